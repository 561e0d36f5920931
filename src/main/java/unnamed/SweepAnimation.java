package unnamed;

import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Draws an OverlayView's circle in: its sweep angle grows from 0 to a full turn over the duration.
 */
public final class SweepAnimation extends Animation {
    public final OverlayView view;

    public SweepAnimation(OverlayView view, int durationMs) {
        this.view = view;
        setDuration(durationMs);
    }

    @Override
    public final void applyTransformation(float interpolatedTime, Transformation t) {
        view.setSweepAngle((int) (360 * interpolatedTime));
        view.invalidate();
    }
}
