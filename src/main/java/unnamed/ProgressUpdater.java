package unnamed;

import com.zalberio.completetrainerapps.fragments.drills.DrillFragment;

/**
 * Posted to a drill's completion bar, whose width is known by then: sets the two bars to their
 * fractions of it, the second one animated over 300 ms when asked.
 */
public final class ProgressUpdater implements Runnable {
    public static final int ANIMATION_DURATION = 300;

    public final DrillFragment fragment;
    public final float progress0;
    public final float progress1;
    public final boolean animating;

    public ProgressUpdater(DrillFragment fragment, float progress0, float progress1, boolean animating) {
        this.fragment = fragment;
        this.progress0 = progress0;
        this.progress1 = progress1;
        this.animating = animating;
    }

    @Override
    public final void run() {
        if (fragment.isAdded()) {
            fragment.updateCompletionBars(progress0, progress1, animating, ANIMATION_DURATION, null);
        }
    }
}
