package unnamed;

/**
 * Image load callback. Kind 0: when the image is in memory, or could not be read, the callback
 * (a RunnableCallback) is run, so the screen waiting for its header image is shown either way.
 */
public final class LoadingListener implements ImageLoader.LoadCallback {
    public final int kind;
    public final Object callback;

    public LoadingListener(int kind, Object callback) {
        this.kind = kind;
        this.callback = callback;
    }

    @Override
    public void onLoaded() {
        ((RunnableCallback) callback).run();
    }

    @Override
    public void onError() {
        ((RunnableCallback) callback).run();
    }
}
