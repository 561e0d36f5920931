/*
 * Drives a process-wide lifecycle, held in shared, from activity resumes. Each activityResumed
 * call increments startedCount. When the count reaches 1, it either fires ON_RESUME once while
 * resumeDue is set, or cancels a pending delayedPauseTask on the handler. getLifecycle exposes the
 * registry to observers.
 */
package unnamed;

import android.os.Handler;

import androidx.lifecycle.LifecycleRegistry;

public final class ForegroundTracker implements LifecycleSource {
    public static final ForegroundTracker shared = new ForegroundTracker();
    public Handler handler;
    public int pendingCount;
    public int startedCount;
    public boolean resumeDue = true;
    public boolean stopDue = true;
    public final LifecycleRegistry registry = new LifecycleRegistry(this);
    public final PostedRunnable delayedPauseTask = new PostedRunnable(4, this);
    public final IndexedTask stopTask = new IndexedTask(18, this);

    public final void activityResumed() {
        int count = this.startedCount + 1;
        this.startedCount = count;
        if (count == 1) {
            if (this.resumeDue) {
                this.registry.handleLifecycleEvent(LifecycleEvent.ON_RESUME);
                this.resumeDue = false;
            } else {
                Handler handler = this.handler;
                // getClass() works as a null check: if no handler is set, this path throws
                // NullPointerException before any removal.
                handler.getClass();
                handler.removeCallbacks(this.delayedPauseTask);
            }
        }
    }

    @Override
    public final LifecycleRegistry getLifecycle() {
        return this.registry;
    }
}
