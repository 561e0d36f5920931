package unnamed;

/**
 * Registered by AudioEngine.runWhenSourcesReady: runs the runnable once, as soon as every source of
 * the engine has loaded, and then unregisters itself.
 */
public final class EngineTask implements AudioEngineCallback {
    public final AudioEngine engine;
    public final Runnable runnable;
    public final int kind;
    public boolean done;

    public EngineTask(AudioEngine engine, Runnable runnable, int kind) {
        this.engine = engine;
        this.runnable = runnable;
        this.kind = kind;
    }

    @Override
    public final void onEngineStarted() {
    }

    // Also called whenever a source has finished loading, and once as the task is registered.
    @Override
    public final synchronized void onEngineStopped() {
        if (!done && engine.allSourcesReady()) {
            done = true;
            engine.removeCallback(this);
            runnable.run();
        }
    }

    @Override
    public final void onSourceStateChanged(AudioSession session) {
    }
}
