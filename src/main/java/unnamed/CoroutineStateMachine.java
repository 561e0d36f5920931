/*
 * Continuation state for a suspending call on SuspendingWorker. On resume it stores the result and
 * re-enters SuspendingWorker.run, passing itself as the continuation.
 */
package unnamed;

public final class CoroutineStateMachine extends ResumableContinuation {
    public SuspendingWorker delegate;
    public Object result;
    /**
     * invokeSuspend sets the sign bit of this value on each resume, before control goes back to
     * the worker.
     */
    public int label;
    public final SuspendingWorker outer;

    public CoroutineStateMachine(SuspendingWorker worker, ResumableContinuation completion) {
        super(completion);
        this.outer = worker;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // flag the continuation as being resumed
        this.label |= Integer.MIN_VALUE;
        return SuspendingWorker.run(this.outer, this);
    }
}
