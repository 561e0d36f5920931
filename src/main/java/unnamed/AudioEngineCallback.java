package unnamed;

/**
 * Receives the audio engine's events. Callbacks are registered with AudioEngine.addCallback and
 * called on the engine's queue thread.
 */
public interface AudioEngineCallback {

    /**
     * The output started playing.
     */
    void onEngineStarted();

    /**
     * Called after a session has been stopped and flushed, and after a source finished loading.
     */
    void onEngineStopped();

    /**
     * A session started rendering (its startTime is set) or ended (its state is 4).
     */
    void onSourceStateChanged(AudioSession session);
}
