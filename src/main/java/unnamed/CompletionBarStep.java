package unnamed;

import android.view.animation.LinearInterpolator;

import com.zalberio.completetrainerapps.fragments.drills.DrillFragment;

/**
 * Posted to a drill's completion bar for a time limit: the hatching shows the share of the time
 * still left and fades out, evenly, over the milliseconds that remain.
 */
public final class CompletionBarStep implements Runnable {
    public final DrillFragment fragment;
    public final float progress;
    public final long remainingMillis;

    public CompletionBarStep(DrillFragment fragment, float progress, long remainingMillis) {
        this.fragment = fragment;
        this.progress = progress;
        this.remainingMillis = remainingMillis;
    }

    @Override
    public final void run() {
        if (!fragment.isAdded()) {
            return;
        }
        fragment.completionHatchingBar.animate().cancel();
        fragment.completionHatchingBar.setAlpha(progress);
        fragment.completionHatchingBar.animate().alpha(0f).setDuration(remainingMillis)
                .setInterpolator(new LinearInterpolator()).start();
    }
}
