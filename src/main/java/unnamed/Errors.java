package unnamed;

/**
 * Fails on a state the code never expects to reach.
 */
public final class Errors {

    private Errors() { }

    public static void fail(String message) {
        throw new IllegalStateException(message);
    }
}
