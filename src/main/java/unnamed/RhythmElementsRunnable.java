/*
 * Deferred work for a RhythmElementsFragment, run once its views exist. Kind 0 pairs each rhythm
 * element with the view block at the same position, builds a staff from the fragment's time
 * signature and that element, and renders it into the block's StaffView.
 */
package unnamed;

import android.view.ViewGroup;

import com.zalberio.completerhythmtrainer.R;
import com.zalberio.completetrainerapps.drill.DrillRhythmElement;
import com.zalberio.completetrainerapps.fragments.customdrills.RhythmElementsFragment;
import com.zalberio.completetrainerapps.widget.StaffView;

/**
 * Posted by RhythmElementsFragment once its views are laid out.
 * <p>
 * kind:
 *   0 — draws the staff of every element block
 *   other — shows the edition overlay
 */
public final class RhythmElementsRunnable implements Runnable {
    public final RhythmElementsFragment fragment;
    public final int kind;

    public RhythmElementsRunnable(RhythmElementsFragment fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind == 0) {
            // A fragment whose element list is not set yet has nothing to draw, so kind 0 ends
            // here without touching any view.
            if (fragment.rhythmElements == null) {
                return;
            }
            for (DrillRhythmElement rhythmElement : fragment.rhythmElements) {
                // The block is found by the element's position in the list, so rhythmElementViews
                // must hold one block per element in the same order.
                ViewGroup block = fragment.rhythmElementViews.get(fragment.rhythmElements.indexOf(rhythmElement));
                StaffView staffView = block.findViewById(R.id.staff_view);
                fragment.staffRenderer.renderToView(
                        RhythmElementsFragment.buildStaff(fragment.timeSignature, rhythmElement), staffView);
            }
        } else {
            fragment.showEditionOverlay();
        }
    }
}
