package unnamed;

import com.zalberio.completetrainerapps.fragments.CalibrateFragment;

/**
 * Runs CalibrateFragment view updates on the UI thread. Kind 0 follows a recorded tap: the tap
 * count shown during the tapping steps is refreshed.
 */
public final class UiRunnable implements Runnable {
    public final CalibrateFragment fragment;
    public final int kind;

    public UiRunnable(CalibrateFragment fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public final void run() {
        // Taps are only recorded from step 6 on; the step may have moved on since.
        if (fragment.step >= 6) {
            fragment.updateViews();
        }
    }
}
