/*
 * Drives a spinner's ring across repeats of its animator. Each repeat completes the arc, snapshots
 * the trim and rotation as the next cycle's starting values and advances the color cyclically. If
 * the spinner is finishing, it restarts the animator at 1332 ms and hides the arrow; otherwise it
 * advances rotationOffset by one. Start resets that offset.
 */
package unnamed;

import android.animation.Animator;

public final class PulseAnimatorListener implements Animator.AnimatorListener {
    public final SpinnerDrawable spinner;
    public final RingState animationState;

    @Override
    public final void onAnimationCancel(Animator animation) {
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
    }

    @Override
    public final void onAnimationRepeat(Animator animation) {
        spinner.updateArc(1.00f, animationState, true);
        // Without these snapshots the next cycle would animate from stale starting values and the
        // arc would jump.
        animationState.startingStartTrim = animationState.startTrim;
        animationState.startingEndTrim = animationState.endTrim;
        animationState.startingRotation = animationState.rotation;
        // Wraps around, so with three colors index 2 goes back to 0.
        animationState.setColorIndex((animationState.colorIndex + 1) % animationState.colors.length);
        // The finishing path returns before rotationOffset is incremented.
        if (spinner.finishing) {
            spinner.finishing = false;
            animation.cancel();
            animation.setDuration(1332L);
            animation.start();
            if (animationState.showArrow) {
                animationState.showArrow = false;
            }
            return;
        }
        spinner.rotationOffset += 1.00F;
    }

    @Override
    public final void onAnimationStart(Animator animation) {
        spinner.rotationOffset = 0.00f;
    }

    public PulseAnimatorListener(SpinnerDrawable spinnerDrawable, RingState ringState) {
        spinner = spinnerDrawable;
        animationState = ringState;
    }
}
