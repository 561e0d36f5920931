package unnamed;

/**
 * Adds no behaviour of its own and only passes n on to IntArgBase.
 */
public final class IntArgLambdaBase extends IntArgBase {
    public IntArgLambdaBase(int n) {
        super(n);
    }
}
