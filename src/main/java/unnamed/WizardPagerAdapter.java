package unnamed;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.zalberio.completetrainerapps.activities.WizardActivity;
import com.zalberio.completetrainerapps.fragments.WizardFragment;

import java.lang.ref.WeakReference;

public final class WizardPagerAdapter extends FragmentStateAdapter {
    public final WizardActivity activity;

    public WizardPagerAdapter(WizardActivity wizardActivity, WizardActivity hostActivity) {
        super(hostActivity);
        this.activity = wizardActivity;
    }

    /**
     * Item count is one more than the wizard's page count, and 0 while the activity has no wizard.
     */
    @Override // androidx.viewpager2.adapter.FragmentStateAdapter
    public final int getItemCount() {
        Wizard wizard = this.activity.wizard;
        if (wizard == null) {
            return 0;
        }
        return wizard.getPageCount() + 1;
    }

    /**
     * Position 0 shows page 1. The extra last position has no page, so its fragment shows the
     * transparent layout and swiping onto it closes the wizard. The activity keeps a weak
     * reference to each page's fragment to deselect it later.
     */
    @Override // androidx.viewpager2.adapter.FragmentStateAdapter
    public final Fragment createFragment(int position) {
        WizardFragment fragment = new WizardFragment();
        fragment.wizard = this.activity.wizard;
        fragment.pageNumber = position + 1;
        if (position < this.activity.fragmentRefs.size()) {
            this.activity.fragmentRefs.set(position, new WeakReference(fragment));
        }
        return fragment;
    }
}
