package unnamed;

import android.os.Bundle;

import com.zalberio.completetrainerapps.fragments.drills.RhythmReadingFragment;

/**
 * Set-up of a reading drill that needs its views measured (kind 1), posted at the end of
 * onCreateView. The staffs first show the empty template; the first three bars are made; then a
 * new drill reveals its staffs one after the other, while a restored one shows them at once.
 */
public final class DeferredInit implements Runnable {
    public final RhythmReadingFragment fragment;
    public final Bundle savedInstanceState;
    public final int kind;

    public DeferredInit(RhythmReadingFragment fragment, Bundle savedInstanceState, int kind) {
        this.fragment = fragment;
        this.savedInstanceState = savedInstanceState;
        this.kind = kind;
    }

    @Override
    public final void run() {
        RhythmReadingFragment f = fragment;
        if (!f.isAdded()) {
            return;
        }
        f.staffRenderer = new StaffRenderer(f.activity, f.progressState, f.isTwoVoice());
        // The three staff views share staffView1's size.
        f.staffRenderer.onSizeChanged(f.staffView1.getWidthMinusPadding(), f.staffView1.getHeightMinusPadding());
        f.staffRenderer.renderToView(f.primaryBars, f.staffView1);
        f.staffRenderer.renderToView(f.primaryBars, f.staffView2);

        // On failure the drill has been reported invalid, and the staffs stay covered.
        if (f.generatedBarCount == 0 && !f.generateBars(3)) {
            return;
        }

        if (savedInstanceState == null) {
            f.startRevealAnimation();
        } else {
            f.renderStaff(1);
            f.renderStaff(2);
            f.finishReading();
            f.showHelperIfNeeded();
            // Views jump to their places without animation.
            f.updateStaffPositions(true);
            f.updateCompletionView();
        }
    }
}
