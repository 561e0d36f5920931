package unnamed;

/**
 * Called on the main thread once a user-session operation (sign-in, sync, refresh) has completed.
 */
public interface SessionCallback {

    void onSuccess();
}
