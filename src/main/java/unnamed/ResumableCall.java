/*
 * Continuation for StepProcessor.process that holds its saved locals and resume label between
 * suspensions.
 */
package unnamed;

public final class ResumableCall extends SuspendContinuation {
    public StepProcessor savedReceiver;
    public Object result;
    public RhythmEmitter savedStep;
    public DataBuffer savedBuffer;

    public int label;
    public final StepProcessor owner;

    public ResumableCall(StepProcessor processor, SuspendContinuation continuation) {
        super(continuation);
        owner = processor;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        result = obj;
        // Sets the sign bit while keeping the low bits of label, then re-enters process with this
        // continuation.
        label |= Integer.MIN_VALUE;
        return owner.process(null, this);
    }
}
