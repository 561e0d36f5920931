package unnamed;

import android.view.View;

import com.zalberio.completetrainerapps.activities.WizardActivity;

/**
 * The wizard's buttons: 0 next (the following page, or the end of the wizard after the last), 1
 * skip and 2 done (close the wizard).
 */
public final class WizardButtonListener implements View.OnClickListener {
    public final WizardActivity activity;
    public final int button;

    public WizardButtonListener(WizardActivity activity, int button) {
        this.activity = activity;
        this.button = button;
    }

    @Override
    public void onClick(View view) {
        if (button == 0) {
            int next = activity.viewPager.getCurrentItem() + 1;
            if (next < activity.wizard.getPageCount()) {
                activity.viewPager.setCurrentItem(next);
            } else {
                activity.finishWizard();
            }
        } else {
            activity.finishWizard();
        }
    }
}
