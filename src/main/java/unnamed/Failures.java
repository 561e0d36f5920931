package unnamed;

/**
 * Fails a call made in a state that does not allow it.
 */
public final class Failures {
    private Failures() {
    }

    public static void fail(String message) {
        throw new IllegalStateException(message);
    }
}
