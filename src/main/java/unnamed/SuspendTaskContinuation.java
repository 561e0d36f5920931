package unnamed;

/**
 * Continuation of the suspending {@link SuspendTask#runSuspending} call.
 */
public final class SuspendTaskContinuation extends ContinuationBase {
    public SuspendTask savedTask;
    public StateHolder savedState;
    public Object result;
    public int resumeState;
    public final SuspendTask owner;

    /**
     * The owner is handed back to runSuspending on every resumption.
     */
    public SuspendTaskContinuation(SuspendTask owner, ContinuationBase completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        // Stores the resumed value before re-entering runSuspending with this continuation.
        result = obj;
        // Flags the continuation as being resumed
        resumeState |= Integer.MIN_VALUE;
        return SuspendTask.runSuspending(owner, this);
    }
}
