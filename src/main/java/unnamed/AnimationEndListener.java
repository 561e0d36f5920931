package unnamed;

import android.view.View;
import android.view.animation.Animation;

/**
 * Steps of the input wheel's show animation. Kind 2: the inner circle has been drawn in, so the
 * outer circle follows on a dual wheel. Kind 1: the circles are drawn, so the buttons fade in and
 * the wheel is reported as shown.
 */
public final class AnimationEndListener implements Animation.AnimationListener {
    public final WheelLayout wheel;
    public final int kind;

    public AnimationEndListener(WheelLayout wheel, int kind) {
        this.wheel = wheel;
        this.kind = kind;
    }

    @Override
    public final void onAnimationStart(Animation animation) {
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        if (kind == 2 && wheel.dualWheel && wheel.outerCircle != null) {
            Animation sweepAnimation = new SweepAnimation(wheel.outerCircle, 400);
            sweepAnimation.setAnimationListener(new AnimationEndListener(wheel, 1));
            wheel.outerCircle.startAnimation(sweepAnimation);
            return;
        }
        for (Object button : wheel.mainButtons) {
            ((View) button).animate().alpha(1f).setDuration(200);
        }
        if (wheel.dualWheel) {
            for (Object button : wheel.secondaryButtons) {
                ((View) button).animate().alpha(1f).setDuration(200);
            }
        }
        wheel.animating = false;
        wheel.done();
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }
}
