/*
 * Continuation that SuspendingTask.execute resumes through. invokeSuspend stores the incoming
 * result in receiver, sets the sign bit of label, and calls execute again with this state. job
 * holds data between suspension points.
 */
package unnamed;

public final class ResumeState extends Continuation {

    public PendingJob job;
    public Object receiver;
    public final SuspendingTask owner;
    public int label;

    public ResumeState(SuspendingTask owner, Continuation continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.receiver = obj;
        this.label |= Integer.MIN_VALUE;
        return this.owner.execute(null, this);
    }
}
