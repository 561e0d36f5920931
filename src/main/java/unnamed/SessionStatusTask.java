package unnamed;

/**
 * Posted by AudioEngine.renderAudio to its queue thread when a session changes state. Kind 0: the
 * fade out of a stopped session is over. Kind 1: the session has played all its events. Kind 2:
 * the session started rendering.
 */
public final class SessionStatusTask implements Runnable {
    public final AudioEngine engine;
    public final AudioSession session;
    public final int kind;

    public SessionStatusTask(AudioEngine engine, AudioSession session, int kind) {
        this.engine = engine;
        this.session = session;
        this.kind = kind;
    }

    @Override
    public final void run() {
        if (kind != 2) {
            // An ended session gives its sources back before the callbacks hear of it.
            engine.flushSession(session);
        }
        engine.onSessionStateChanged(session);
    }
}
