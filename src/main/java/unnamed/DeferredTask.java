package unnamed;

import com.zalberio.completerhythmtrainer.CRTActivity;
import com.zalberio.completerhythmtrainer.R;
import com.zalberio.completetrainerapps.App;
import com.zalberio.completetrainerapps.activities.WizardActivity;
import com.zalberio.completetrainerapps.fragments.WizardFragment;

import java.lang.ref.WeakReference;

/**
 * Deferred task that runs one of several callbacks on a target object
 */
public final class DeferredTask implements Runnable {

    public final int kind;
    public final Object target;

    public final boolean flag;
    /**
     * The page index for kind 7.
     */
    public final int value;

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
        this.value = 0;
    }

    /**
     * Initializes a new DeferredTask that carries a value
     * @param value The value (for kind 7, the index of the wizard page to select)
     * @param kind The kind of task
     * @param target The object to run callback onto
     */
    public DeferredTask(int value, int kind, Object target) {
        this.kind = kind;
        this.target = target;
        this.flag = false;
        this.value = value;
    }

    /**
     * The code to run
     */
    @Override
    public final void run() {
        int kind = this.kind;
        boolean mode = this.flag;
        Object obj = this.target;

        // kind decides the type target must have; any kind other than 0, 1 and 7 is treated as a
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
                ((GooglePlayStoreProvider)obj).refresh(mode);
                break;
            case 7:
                // The wizard page at value is selected; it is told whether this is its first
                // selection, which selectedFlags records.
                WizardActivity wizardActivity = (WizardActivity)obj;
                WeakReference fragmentRef = (WeakReference) wizardActivity.fragmentRefs.get(value);
                WizardFragment fragment = fragmentRef != null ? (WizardFragment) fragmentRef.get() : null;
                if (fragment != null) {
                    boolean firstSelection = !((Boolean) wizardActivity.selectedFlags.get(value));
                    wizardActivity.selectedFlags.set(value, true);
                    fragment.onSelected(0, firstSelection);
                }
                break;
            default:
                ((NavigationManager)obj).goToCustomTrainingEntry(mode);
                break;
        }
    }
}
