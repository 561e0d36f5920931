package unnamed;

/**
 * Engine housekeeping posted by AudioEngine.renderAudio to its queue thread. Kind 0 follows every
 * rendered buffer; kind 1 follows a buffer in which a session ended and drops finished sessions
 * from the pool.
 */
public final class QueueTask implements Runnable {
    public final AudioEngine engine;
    public final int kind;

    public QueueTask(AudioEngine engine, int kind) {
        this.engine = engine;
        this.kind = kind;
    }

    @Override
    public final void run() {
        if (kind == 1) {
            engine.removeFinishedSessions();
        } else {
            engine.trimSourceBuffersUnused();
        }
    }
}
