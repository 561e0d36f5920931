package unnamed;

import android.app.Activity;
import android.view.View;
import android.widget.RadioButton;

/**
 * "Choose" button of the cloud sync dialog. The paid option goes on to the subscription period
 * dialog; the free one opens the account screen, where cloud sync comes with an account.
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
        } else {
            NavigationManager.getInstance().goToMyAccount();
        }
    }
}
