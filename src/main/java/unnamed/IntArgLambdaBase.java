package unnamed;

/**
 * Adds no behaviour of its own and only passes the arity n on to the served Kotlin Lambda.
 */
public final class IntArgLambdaBase extends kotlin.jvm.internal.Lambda {
    public IntArgLambdaBase(int n) {
        super(n);
    }
}
