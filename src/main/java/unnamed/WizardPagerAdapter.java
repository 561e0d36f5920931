package unnamed;

import com.zalberio.completetrainerapps.activities.WizardActivity;

public final class WizardPagerAdapter extends androidx.viewpager2.adapter.a {
    public final WizardActivity activity;

    public WizardPagerAdapter(WizardActivity wizardActivity, WizardActivity hostActivity) {
        super(hostActivity);
        this.activity = wizardActivity;
    }

    /**
     * Item count is one more than the wizard's page count, and 0 while the activity has no wizard.
     */
    @Override // androidx.viewpager2.adapter.a
    public final int a() {
        Wizard wizard = this.activity.wizard;
        if (wizard == null) {
            return 0;
        }
        return wizard.getPageCount() + 1;
    }
}
