package unnamed;

import androidx.viewpager2.widget.ViewPager2;

import com.zalberio.completetrainerapps.activities.WizardActivity;

/**
 * Page change callback of a ViewPager2. Kind 2: the wizard activity selects the page the pager
 * settled on.
 */
public final class PageChangeCallback extends ViewPager2.OnPageChangeCallback {
    public final int kind;
    public final Object target;

    public PageChangeCallback(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onPageSelected(int position) {
        ((WizardActivity) target).selectPage(position);
    }
}
