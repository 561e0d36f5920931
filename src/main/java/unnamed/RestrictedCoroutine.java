/*
 * Base continuation for restricted suspension. The constructor rejects a completion whose context
 * is not EmptyEnvironment.INSTANCE, and getContext always reports that empty environment.
 */
package unnamed;

public abstract class RestrictedCoroutine extends BaseContinuation {
    public RestrictedCoroutine(CoroutineContinuation continuation) {
        super(continuation);
        // A null completion passes this check; only a non-null one with another context is
        // refused.
        if (continuation != null && continuation.getContext() != EmptyEnvironment.INSTANCE) {
            // the helper throws, so the following line is never reached
            Logger2.illegalArgument("Coroutines with restricted suspension must have EmptyCoroutineContext");
            throw null;
        }
    }

    @Override
    public final CoroutineEnvironment getContext() {
        return EmptyEnvironment.INSTANCE;
    }
}
