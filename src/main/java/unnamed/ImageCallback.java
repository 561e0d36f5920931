package unnamed;

/**
 * Told when an image load started by ImageLoader.loadImage ends.
 */
public interface ImageCallback {

    void onSuccess();

    void onError();
}
