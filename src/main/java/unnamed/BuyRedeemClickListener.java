package unnamed;

import android.app.Activity;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.zalberio.completetrainerapps.App;

/**
 * Kind 0: "choose" button of the subscription period dialog; buys the yearly or the monthly cloud
 * sync subscription. Kind 1: the "cannot afford it" helper of the buy dialog; opens a mail to the
 * developer, with the helper's text as subject. The dialog closes in both cases.
 */
public final class BuyRedeemClickListener implements View.OnClickListener {

    public final int kind;
    public final Activity activity;
    public final DialogWrapper dialog;
    public final RadioButton yearlyRadioButton;

    public BuyRedeemClickListener(int kind, DialogWrapper dialog, RadioButton yearlyRadioButton) {
        this.kind = kind;
        this.activity = (Activity) dialog.builder.context;
        this.dialog = dialog;
        this.yearlyRadioButton = yearlyRadioButton;
    }

    public BuyRedeemClickListener(Activity activity, DialogWrapper dialog) {
        this.kind = 1;
        this.activity = activity;
        this.dialog = dialog;
        this.yearlyRadioButton = null;
    }

    @Override
    public final void onClick(View view) {
        dialog.dismiss();
        if (kind == 0) {
            String sku = yearlyRadioButton.isChecked() ? "cloud_sync_and_web_access_crt_yearly" : "cloud_sync_and_web_access_crt";
            App.instance.activityTracker.purchase(activity, sku);
        } else {
            AppHelper.sendFeedbackEmail(activity, view instanceof TextView ? ((TextView) view).getText().toString() : "");
        }
    }
}
