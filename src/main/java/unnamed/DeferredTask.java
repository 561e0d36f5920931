package unnamed;

import com.zalberio.completerhythmtrainer.CRTActivity;
import com.zalberio.completerhythmtrainer.R;
import com.zalberio.completetrainerapps.App;

/**
 * Deferred task that runs one of several callbacks on a target object
 */
public final class DeferredTask implements Runnable {

    public final int kind;
    public final Object target;

    public final boolean flag;

    /**
     * Initializes a new DeferredTask
     * @param kind The kind of task
     * @param target The object to run callback onto
     * @param flag The flag associated with this task (meaning depends on the type of task)
     */
    public DeferredTask(int kind, Object target, boolean flag) {
        this.kind = kind;
        this.target = target;
        this.flag = flag;
    }

    /**
     * The code to run
     */
    @Override
    public final void run() {
        int kind = this.kind;
        boolean mode = this.flag;
        Object obj = this.target;

        // kind decides the type target must have; any kind other than 0 and 1 is treated as a
        // NavigationManager.
        switch (kind) {
            case 0:
                SyncTask async_task = (SyncTask)obj;
                CRTActivity activity = App.instance.currentActivity;
                // With no current activity, or one that is finishing, the dialog update is
                // dropped, not queued.
                if (activity != null && !activity.isFinishing()) {
                    // flag true shows the cloud sync progress dialog; false hides it.
                    if (mode) {
                        activity.showProgressDialog(true, R.string.cloud_sync_in_progress, true,
                                new SyncCallback(1, async_task));
                    } else {
                        activity.showProgressDialog(false, 0, false, null);
                    }

                    activity.invalidateOptionsMenu();
                }
                break;
            case 1:
                ((Refreshable)obj).refresh(mode);
                break;
            default:
                ((NavigationManager)obj).goToCustomTrainingEntry(mode);
                break;
        }
    }
}
