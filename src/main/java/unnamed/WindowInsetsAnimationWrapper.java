/*
 * Adapts a platform WindowInsetsAnimation to the InsetsAnimationImpl base class. Each getter and
 * setFraction forward to the wrapped animation.
 */
package unnamed;

import android.view.WindowInsetsAnimation;

public final class WindowInsetsAnimationWrapper extends InsetsAnimationImpl {
    public final WindowInsetsAnimation insetsAnimation;
    public WindowInsetsAnimationWrapper(WindowInsetsAnimation insetsAnimation) {
        // The overrides below read the wrapped animation, not the 0, null and 0L passed to super.
        super(0, null, 0L);
        this.insetsAnimation = insetsAnimation;
    }

    @Override
    public final long getDuration() {
        return this.insetsAnimation.getDurationMillis();
    }

    @Override
    public final float getInterpolatedFraction() {
        return this.insetsAnimation.getInterpolatedFraction();
    }

    @Override
    public final int getTypeMask() {
        return this.insetsAnimation.getTypeMask();
    }

    @Override
    public final void setFraction(float fraction) {
        this.insetsAnimation.setFraction(fraction);
    }
}
