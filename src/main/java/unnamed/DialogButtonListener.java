package unnamed;

import android.app.Activity;
import android.view.View;

import com.zalberio.completetrainerapps.App;

/**
 * Buttons of the UiDialogs dialogs. 2: the buy button starts buying the full version. 0, 1 and 3
 * are the cancel buttons of the cloud sync, subscription period and buy dialogs. The dialog
 * closes in every case.
 */
public final class DialogButtonListener implements View.OnClickListener {

    public final DialogWrapper dialog;
    public final int kind;

    public DialogButtonListener(DialogWrapper dialog, int kind) {
        this.dialog = dialog;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        if (kind == 2) {
            App.instance.activityTracker.purchase((Activity) dialog.builder.context, "full_app_unlock_crt");
        }
        dialog.dismiss();
    }
}
