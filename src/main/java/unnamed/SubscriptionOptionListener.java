package unnamed;

import android.view.View;
import android.widget.RadioButton;
import android.widget.RelativeLayout;

import com.zalberio.completerhythmtrainer.R;
import com.zalberio.completetrainerapps.App;

/**
 * A row of a two-option subscription chooser: a click selects and highlights this row and clears
 * the other one. Kinds 0 and 1 are the paid and free rows of the cloud sync dialog, 2 and 3 the
 * monthly and yearly rows of the period dialog.
 */
public final class SubscriptionOptionListener implements View.OnClickListener {

    public final RelativeLayout layout;
    public final RelativeLayout otherLayout;
    public final RadioButton radioButton;
    public final RadioButton otherRadioButton;
    public final int kind;

    public SubscriptionOptionListener(RelativeLayout layout, RelativeLayout otherLayout, RadioButton radioButton, RadioButton otherRadioButton, int kind) {
        this.layout = layout;
        this.otherLayout = otherLayout;
        this.radioButton = radioButton;
        this.otherRadioButton = otherRadioButton;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        layout.setBackgroundResource(App.instance.isDarkMode() ? R.drawable.standard_selectable_background_active_dark : R.drawable.standard_selectable_background_active);
        otherLayout.setBackgroundResource(0);
        radioButton.setChecked(true);
        otherRadioButton.setChecked(false);
    }
}
