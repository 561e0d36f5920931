/*
 * Continuation state for a call on SuspendingTask. On resume it stores the input and re-enters the
 * task's execute with a null first argument and itself as the continuation.
 */
package unnamed;

public final class SuspendContinuation extends ResumableContinuation {
    public SuspendingTask delegate;
    public Object savedValue;
    public Object input;
    public int label;
    public final SuspendingTask outer;

    public SuspendContinuation(SuspendingTask task, ResumableContinuation completion) {
        super(completion);
        this.outer = task;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        // input keeps the resumed value so execute can read it back from this object.
        this.input = result;
        // flag the continuation as being resumed
        this.label |= Integer.MIN_VALUE;
        return this.outer.execute(null, this);
    }
}
