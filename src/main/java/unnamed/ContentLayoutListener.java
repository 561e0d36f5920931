package unnamed;

import android.view.ViewTreeObserver;

import com.zalberio.completetrainerapps.fragments.FlexibleSpaceFragment;

/**
 * Listens to the layout passes of a flexible space fragment's scroll content. When the content
 * height changes the maximum scroll, the header is laid out again for the current scroll.
 */
public final class ContentLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final FlexibleSpaceFragment fragment;

    public ContentLayoutListener(FlexibleSpaceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onGlobalLayout() {
        if (fragment.updateScrollLimit()) {
            fragment.onScrollChanged(fragment.scrollView.getCurrentScrollY(), false, false);
        }
    }
}
