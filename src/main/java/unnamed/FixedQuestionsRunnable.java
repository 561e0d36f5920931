/*
 * Runs one layout-dependent step of the fixed questions form, chosen by kind. Kind 1 redraws every
 * question. Any kind other than 0 and 1 re-lays out the edition staff and reattaches its overlay.
 */
package unnamed;

import android.view.ViewGroup;

import com.zalberio.completerhythmtrainer.R;
import com.zalberio.completetrainerapps.fragments.customdrills.FixedQuestionsFragment;
import com.zalberio.completetrainerapps.widget.StaffView;

import java.util.List;

/**
 * Posted by FixedQuestionsFragment once its views are laid out.
 * <p>
 * kind:
 *   0 — shows the edition overlay
 *   1 — draws every question into its staff view
 *   other — the edition staff changed its ratio: its renderer takes the new size and redraws
 */
public final class FixedQuestionsRunnable implements Runnable {
    public final FixedQuestionsFragment fragment;
    public final int kind;

    public FixedQuestionsRunnable(FixedQuestionsFragment fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0:
                fragment.showEditionOverlay();
                break;
            case 1:
                // The questions may not be loaded yet, in which case there is nothing to draw.
                if (fragment.questions == null) {
                    return;
                }
                for (int i = 0; i < fragment.questions.size(); i++) {
                    List question = (List) fragment.questions.get(i);
                    // Views are matched to questions by index. questionViews must therefore hold
                    // at least as many entries as questions, with entry i showing question i.
                    StaffView staffView = ((ViewGroup) fragment.questionViews.get(i)).findViewById(R.id.staff_view);
                    fragment.questionRenderer.renderToView(fragment.buildStaffModel(question, false), staffView);
                }
                break;
            default:
                // The edition renderer or its model may not exist yet. Resizing then has nothing
                // to redraw.
                if (fragment.editionRenderer == null || fragment.staffModel == null) {
                    return;
                }
                // The size is passed before rendering so the staff is drawn at the new width and
                // height, not the old ratio.
                fragment.editionRenderer.onSizeChanged(fragment.staffView.getWidthMinusPadding(),
                        fragment.staffView.getHeightMinusPadding());
                fragment.editionRenderer.renderToView(fragment.staffModel, fragment.staffView);
                // The overlay is attached again after the redraw, so it uses the freshly sized
                // renderer and view.
                fragment.editionOverlay.attach(fragment.staffModel, fragment.editionRenderer,
                        fragment.staffView, fragment.inputCursor);
                break;
        }
    }
}
