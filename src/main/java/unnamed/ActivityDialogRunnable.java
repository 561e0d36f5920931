package unnamed;

import android.app.Activity;

/**
 * Shows one of the UiDialogs dialogs on the main thread: 1 the cloud sync subscription chooser,
 * 2 the subscription period chooser, 3 the "our other apps" dialog.
 */
public final class ActivityDialogRunnable implements Runnable {

    public final Activity activity;
    public final int kind;

    public ActivityDialogRunnable(Activity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 1:
                UiDialogs.showCloudSyncDialog(activity);
                return;
            case 2:
                UiDialogs.showSubscriptionPeriodDialog(activity);
                return;
            default:
                UiDialogs.showOurOtherAppsDialog(activity);
        }
    }
}
