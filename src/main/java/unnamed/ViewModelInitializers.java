package unnamed;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.zalberio.completetrainerapps.activities.WizardActivity;

/**
 * Page transformer of a ViewPager2. Kind 22, the wizard: as the pages scroll, the illustration
 * behind them moves with them, each layer by its own amount per page (the clouds one way, the
 * halo the other), so that the layers drift at different speeds.
 */
public final class ViewModelInitializers implements ViewPager2.PageTransformer {
    public final int kind;
    public final Object target;

    public ViewModelInitializers(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void transformPage(@NonNull View page, float position) {
        WizardActivity activity = (WizardActivity) target;
        if (!(page.getParent() instanceof RecyclerView)) {
            return;
        }
        int index = ((RecyclerView) page.getParent()).getChildAdapterPosition(page);
        // Only the page nearest the middle drives the illustration.
        if (index == RecyclerView.NO_POSITION || position <= -0.5f || position > 0.5f) {
            return;
        }
        // The scroll in pages: the page's index minus its offset from the middle.
        float scroll = index - position;
        activity.cloud1View.setTranslationX(scroll * activity.cloud1Scale);
        activity.cloud2View.setTranslationX(scroll * activity.cloud2Scale);
        activity.cloud3View.setTranslationX(scroll * activity.cloud3Scale);
        activity.haloView.setTranslationX(scroll * activity.haloScale);
    }
}
