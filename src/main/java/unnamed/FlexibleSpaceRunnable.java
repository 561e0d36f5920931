package unnamed;

import com.zalberio.completetrainerapps.fragments.FlexibleSpaceFragment;

/**
 * FlexibleSpaceFragment steps. Kind 0 enables pull-to-refresh again once the content is back at
 * its top; kind 1 lays the header out for the saved scroll once the scroll view has its size.
 */
public final class FlexibleSpaceRunnable implements Runnable {
    public final FlexibleSpaceFragment fragment;
    public final int kind;

    public FlexibleSpaceRunnable(FlexibleSpaceFragment fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public final void run() {
        if (kind == 0) {
            // The content may have scrolled away again during the delay.
            if (fragment.swipeRefreshLayout != null && fragment.getCurrentScrollY() == 0 && fragment.canRefresh()) {
                fragment.swipeRefreshLayout.setEnabled(true);
            }
            return;
        }
        if (fragment.isAdded()) {
            fragment.restoreScrollPosition();
        }
    }
}
