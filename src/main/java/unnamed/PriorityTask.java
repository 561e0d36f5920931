/*
 * FutureTask that orders itself for a WorkerScheduler queue: priority tasks sort before others,
 * and ties fall back to a creation index drawn from the shared WorkerScheduler.taskIndex counter.
 * Each task also logs through the scheduler's ServiceHost when its index overflows and when it
 * fails.
 */
package unnamed;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

public final class PriorityTask extends FutureTask implements Comparable {
    public final WorkerScheduler scheduler;
    /**
     * Drawn from one shared counter, so tasks built in sequence get increasing values; this gives
     * first-in, first-out order within a priority level.
     */
    public final long index;
    public final String exceptionMessage;
    public final boolean priority;

    public PriorityTask(WorkerScheduler scheduler, Callable callable, boolean priority) {
        super(callable);
        this.scheduler = scheduler;
        this.index = WorkerScheduler.taskIndex.getAndIncrement();
        this.exceptionMessage = "Task exception on worker thread";
        this.priority = priority;
        // Long.MAX_VALUE is the last value before getAndIncrement wraps the counter, so only the
        // task that draws it logs the overflow.
        if (this.index == Long.MAX_VALUE) {
            ServiceHost host = (ServiceHost) scheduler.service;
            ServiceHost.ensureInitialized(host.log);
            host.log.errorChannel.log("Tasks index overflow");
        }
    }

    /**
     * Wraps a Runnable whose result is null; callers pass the message logged on failure, unlike
     * the Callable form, which uses a fixed one.
     */
    public PriorityTask(WorkerScheduler scheduler, Runnable runnable, boolean priority, String exceptionMessage) {
        super(runnable, null);
        this.scheduler = scheduler;
        this.index = WorkerScheduler.taskIndex.getAndIncrement();
        this.exceptionMessage = exceptionMessage;
        this.priority = priority;
        if (this.index == Long.MAX_VALUE) {
            ServiceHost host = (ServiceHost) scheduler.service;
            ServiceHost.ensureInitialized(host.log);
            host.log.errorChannel.log("Tasks index overflow");
        }
    }

    @Override
    public final int compareTo(Object obj) {
        PriorityTask other = (PriorityTask) obj;
        boolean thisPriority = this.priority;
        boolean otherPriority = other.priority;
        // Example: a priority task against a non-priority one returns -1 whatever their indices.
        // Two non-priority tasks with indices 5 and 7 return -1, so 5 runs first.
        if (thisPriority == otherPriority) {
            long thisIndex = this.index;
            long otherIndex = other.index;
            // Equal indices are not expected from the counter, so a warning is logged and 0
            // returned.
            if (thisIndex == otherIndex) {
                ServiceHost host = (ServiceHost) this.scheduler.service;
                ServiceHost.ensureInitialized(host.log);
                host.log.warningChannel.logValue("Two tasks share the same index. index", thisIndex);
                return 0;
            }
            return thisIndex < otherIndex ? -1 : 1;
        } else if (thisPriority) {
            return -1;
        } else {
            return 1;
        }
    }

    @Override
    public final void setException(Throwable th) {
        // The failure is logged with this task's message before FutureTask records it, so get()
        // still rethrows it afterwards.
        ServiceHost host = (ServiceHost) this.scheduler.service;
        ServiceHost.ensureInitialized(host.log);
        host.log.errorChannel.logValue(this.exceptionMessage, th);
        super.setException(th);
    }
}
