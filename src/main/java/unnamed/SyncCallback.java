package unnamed;

import android.content.DialogInterface;

import com.zalberio.completetrainerapps.fragments.drills.DrillFragment;

/**
 * Cancel and dismiss listener of several dialogs.
 * <p>
 * kind:
 *   0 — progress dialog of a session sync (target UserSession): stop waiting for the sync
 *   1 — progress dialog of a cloud sync (target SyncTask): cancel the cloud sync
 *   3 — tempo dialog of a drill (target DrillFragment): the drill, stopped while the dialog was
 *       open, is brought back
 */
public final class SyncCallback implements DialogInterface.OnCancelListener, DialogInterface.OnDismissListener {

    public final int kind;
    public final Object target;

    public SyncCallback(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        switch (kind) {
            case 0:
                ((UserSession) target).cancelSync();
                break;
            case 1:
                ((SyncTask) target).cancel();
                break;
            default:
                // A cancelled dialog is dismissed too; onDismiss handles it.
                break;
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (kind == 3) {
            DrillFragment fragment = (DrillFragment) target;
            if (fragment.isAdded()) {
                fragment.refreshDrill();
            }
        }
    }
}
