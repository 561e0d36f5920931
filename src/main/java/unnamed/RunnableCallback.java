package unnamed;

/**
 * Runs the wrapped runnable when the awaited work is done.
 */
public final class RunnableCallback implements Runnable {
    public final Runnable runnable;

    public RunnableCallback(Runnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void run() {
        runnable.run();
    }
}
