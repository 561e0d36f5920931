/*
 * Exposes a default value of zero, assigned in its static initializer.
 */
package unnamed;

public abstract class Constants2 {
    public static final int DEFAULT_VALUE;

    static {
        DEFAULT_VALUE = 0;
        // Forces ConstantsHolder to initialize
        ConstantsHolder instance = ConstantsHolder.INSTANCE;
    }
}
