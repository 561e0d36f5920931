/*
 * A future whose timing belongs to a scheduled task: the constructor schedules a runnable that
 * refers back to this future, and delay and ordering queries are answered by that scheduled
 * delegate.
 */
package unnamed;

import java.util.concurrent.Delayed;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public final class DelayedFuture extends BaseFuture implements ScheduledFuture {
    public final ScheduledFuture delegate;

    public DelayedFuture(FutureScheduler scheduler) {
        super();
        this.delegate = scheduler.schedule(new SwitchRunnable(10, this));
    }

    @Override
    public final void afterDone() {
        // Completion cancels the scheduled task, interrupting it only when the final value is a
        // CancelledState that recorded an interruption.
        this.delegate.cancel(this.value instanceof CancelledState && ((CancelledState) this.value).wasInterrupted);
    }

    @Override
    public final int compareTo(Object object0) {
        return this.delegate.compareTo(((Delayed) object0));
    }

    @Override  // java.util.concurrent.Delayed
    public final long getDelay(TimeUnit timeUnit0) {
        return this.delegate.getDelay(timeUnit0);
    }
}
