package unnamed;

import android.app.Activity;
import android.view.View;
import android.widget.RadioButton;

/**
 * "Choose" button of the cloud sync dialog, which My account opens. The paid option goes on to the
 * subscription period dialog; the free one closes the dialog and leaves the user on My account.
 */
public final class SubscriptionChoiceListener implements View.OnClickListener {

    public final RadioButton paidRadioButton;
    public final DialogWrapper dialog;
    public final Activity activity;

    public SubscriptionChoiceListener(RadioButton paidRadioButton, DialogWrapper dialog, Activity activity) {
        this.paidRadioButton = paidRadioButton;
        this.dialog = dialog;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        dialog.dismiss();
        if (paidRadioButton.isChecked()) {
            UiDialogs.showSubscriptionPeriodDialog(activity);
        }
    }
}
