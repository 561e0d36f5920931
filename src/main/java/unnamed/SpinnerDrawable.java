/*
 * Draws an indeterminate ring spinner from the shared RingState: draw reads trim, rotation, color
 * and alpha from it and rotates the canvas by this drawable's rotation field. updateArc maps a
 * progress value from 0 to 1 onto those fields, using one of two modes selected by finishing.
 * start snapshots the current arc as the starting values and runs the single infinitely repeating
 * animator, with its update and lifecycle listeners holding this drawable and the state. stop
 * cancels it and zeroes everything.
 */
package unnamed;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.view.animation.LinearInterpolator;

/**
 * Drawable with an indeterminate spinner animation
 */
public final class SpinnerDrawable extends Drawable implements Animatable {

    /**
     * Linear, so animator progress tracks elapsed time evenly; any easing of the arc ends comes
     * from trimInterpolator inside updateArc.
     */
    public static final LinearInterpolator linearInterpolator = new LinearInterpolator();
    /**
     * Eases how the arc's leading and trailing ends move within each half of a cycle.
     */
    public static final TrimInterpolator trimInterpolator = new TrimInterpolator(1);

    /**
     * Colors used in the spinner animation
     */
    public static final int[] colors = new int[] {0xFF000000};

    /**
     * Resources
     */
    public final Resources resources;

    /**
     * Animator used for the spinner animation
     */
    public final ValueAnimator animator;

    /**
     * Animation properties
     */
    public final RingState state;

    /**
     * Degrees the whole canvas is turned in draw, set by updateArc and reset to 0 by stop.
     */
    public float rotation;
    /**
     * Added to progress before scaling by 216 degrees; an offset of 1 at progress 0.5 gives 324
     * degrees.
     */
    public float rotationOffset;

    /**
     * If the spinner is animating back to zero
     */
    public boolean finishing;

    /**
     * Initializes the drawable
     * @param context The context of the view
     */
    public SpinnerDrawable(Context context) {
        context.getClass(); // Throws NPE if context is null
        this.resources = context.getResources();
        this.state = new RingState();
        // The shared array has one color, so (colorIndex + 1) % 1 is 0 and interpolateColor blends
        // that color with itself.
        this.state.colors = colors;
        this.state.setColorIndex(0);

        // Raw pixels here; setStrokeSizes later replaces it with a density-scaled width.
        this.state.strokeWidth = 2.5f;
        this.state.paint.setStrokeWidth(2.5f);

        this.invalidateSelf();

        // Create the animator
        this.animator = ValueAnimator.ofFloat(0.0F, 1.0F);
        this.animator.addUpdateListener(new UpdateListener(this, this.state));
        // Each repeat restarts progress at 0, so the spinner cycles until the animator is
        // cancelled.
        this.animator.setRepeatCount(ValueAnimator.INFINITE);
        this.animator.setRepeatMode(ValueAnimator.RESTART);
        this.animator.setInterpolator(linearInterpolator);
        this.animator.addListener(new PulseAnimatorListener(this, this.state));
    }

    /**
     * Interpolates the color used for the spinner
     * @param interpolatedTime value between 0 and 1 indicating the elapsed time (of current pulse)
     * @param ringProperties RingState to update the color of
     */
    public static void interpolateColor(float interpolatedTime, RingState ringProperties) {
        // The color is held for the first 75% of a cycle and blended toward the next color in the
        // last 25%; progress 0.875 gives amount 0.5.
        if (interpolatedTime > 0.75F) {
            float amount = (interpolatedTime - 0.75F) / 0.25F;
            int[] colors = ringProperties.colors;
            int colorIndex = ringProperties.colorIndex;
            int startColor = colors[colorIndex];
            int endColor = colors[(colorIndex + 1) % colors.length];
            // Each ARGB channel is blended separately and truncated by the int cast, then shifted
            // back into place.
            int a = startColor >> 24 & 255;
            int r = startColor >> 16 & 255;
            int g = startColor >> 8 & 255;
            int b = startColor & 255;
            ringProperties.currentColor =
                    ((a + (int)(((float)(endColor >> 24 & 255) - a) * amount)) << 24) |
                    ((r + (int)(((float) (endColor >> 16 & 255) - r) * amount)) << 16) |
                    ((g + (int)(((float) (endColor >> 8 & 255) - g) * amount)) << 8) |
                    (b + (int)(((float) (endColor & 255) - b) * amount));
        } else {
            ringProperties.currentColor = ringProperties.colors[ringProperties.colorIndex];
        }
    }

    /**
     * Updates the ring's trim, rotation and color for the given animation time
     * @param interpolatedTime value between 0 and 1 indicating the elapsed time (of current pulse)
     * @param ringProperties RingState being updated
     * @param finish whether to update even when interpolatedTime is 1
     */
    public final void updateArc(float interpolatedTime, RingState ringProperties, boolean finish) {
        // The finishing mode keeps endTrim fixed and pulls startTrim up to 0.01 behind it.
        // Rotation moves to the next whole turn, floor(f / 0.8) + 1; with a starting rotation of
        // 0.5, that target is 1.0.
        if (this.finishing) {
            interpolateColor(interpolatedTime, ringProperties);
            float f = ringProperties.startingRotation;
            float floorFactor = (float)(Math.floor(f / 0.8F) + 1.0);
            float startingEndTrim = ringProperties.startingEndTrim;
            // With starting trims of 0.1 and 0.6, startTrim runs from 0.1 to 0.59 across the
            // cycle.
            ringProperties.startTrim = (startingEndTrim - 0.01F - ringProperties.startingStartTrim) * interpolatedTime + ringProperties.startingStartTrim;
            ringProperties.endTrim = startingEndTrim;
            ringProperties.rotation = (floorFactor - f) * interpolatedTime + f;
        } else if (interpolatedTime != 1.0F || finish) {
            float startTrim = ringProperties.startingStartTrim;
            float starting = ringProperties.startingRotation;
            float endTrim;
            float linearInterpolation;
            // In the first half the end trim grows: start + 0.01 + 0.79 × the eased value. In the
            // second half the end stays at start + 0.79 and the start chases it, ending 0.01
            // behind it when the eased value is 1.
            if (interpolatedTime < 0.5F) {
                linearInterpolation = interpolatedTime / 0.5F;
                endTrim = 0.79F * trimInterpolator.getInterpolation(linearInterpolation) + 0.01F + startTrim;
            } else { // > 0.5F
                linearInterpolation = (interpolatedTime - 0.5F) / 0.5F;
                endTrim = startTrim + 0.79F;
                startTrim = endTrim - (0.01F + 0.79F * (1.0F - trimInterpolator.getInterpolation(linearInterpolation)));
            }
            // The ring rotation advances by about 0.21 of a turn over a cycle, about 75.6 degrees
            // once draw multiplies by 360.
            starting += 0.20999998F * interpolatedTime;
            // The canvas turns by 216 degrees over one cycle, on top of the ring rotation.
            float rotation = (interpolatedTime + this.rotationOffset) * 216.0F;
            ringProperties.startTrim = startTrim;
            ringProperties.endTrim = endTrim;
            ringProperties.rotation = starting;
            this.rotation = rotation;
        }
    }

    /**
     * Arguments are in dp and are multiplied by screen density; at density 2 a stroke of 3.0
     * becomes 6 px. The arrow sizes are truncated to whole pixels.
     */
    public final void setStrokeSizes(float width, float strokeWidth, float arrowWidth, float arrowHeight) {
        float density = this.resources.getDisplayMetrics().density;
        strokeWidth *= density;
        this.state.strokeWidth = strokeWidth;
        this.state.paint.setStrokeWidth(strokeWidth);
        this.state.inset = width * density;
        // Resets the ring's color index to 0.
        this.state.setColorIndex(0);

        this.state.arrowWidth = (int)(arrowWidth * density);
        this.state.arrowHeight = (int)(arrowHeight * density);
    }

    /**
     * 0 selects the larger set (inset 11, stroke 3, arrow 12 by 6); any other value selects the
     * smaller one.
     */
    public final void setSizeVariant(int strokeWidth) {
        if (strokeWidth == 0) {
            this.setStrokeSizes(11.0f, 3.0f, 12.0f, 6.0f);
        } else {
            this.setStrokeSizes(7.5f, 2.5f, 10.0f, 5.0f);
        }
        this.invalidateSelf();
    }

    /**
     * Draws the drawable
     * @param canvas The canvas to draw to
     */
    @Override
    public final void draw(Canvas canvas) {
        Rect bounds = this.getBounds();

        canvas.save();
        // Turns around the exact center; the matching restore is the last step of draw.
        canvas.rotate(this.rotation, bounds.exactCenterX(), bounds.exactCenterY());

        RingState ringProperties = this.state;
        Paint paint = ringProperties.paint;
        RectF arcBounds = ringProperties.arcBounds;

        // Calculate arc bounds
        float arcRadius = ringProperties.inset + ringProperties.strokeWidth / 2.0F;
        // When there is no positive inset, the radius fills the bounds minus the larger of half
        // the arrow width and half the stroke. For 48 by 40 bounds, a stroke of 4 and an arrow
        // width of 10 at scale 1, that is 20 − max(5, 2) = 15.
        if (ringProperties.inset <= 0.0F) {
            float minDimension = Math.min(bounds.width(), bounds.height());
            float arrowRadius = ringProperties.arrowWidth * ringProperties.arrowScale / 2.0F;
            arcRadius = minDimension / 2.0F - Math.max(arrowRadius, ringProperties.strokeWidth / 2.0F);
        }

        arcBounds.set(
                bounds.centerX() - arcRadius,
                bounds.centerY() - arcRadius,
                bounds.centerX() + arcRadius,
                bounds.centerY() + arcRadius
        );

        // Calculate start and sweep angles
        float startAngle = (ringProperties.startTrim + ringProperties.rotation) * 360.0F;
        // Trims and rotation are fractions of a turn; a startTrim of 0.1 with a rotation of 0.25
        // starts the arc at 126 degrees.
        float endAngle = (ringProperties.endTrim + ringProperties.rotation) * 360.0F;
        float sweepAngle = endAngle - startAngle;

        paint.setColor(ringProperties.currentColor);
        paint.setAlpha(ringProperties.alpha);

        // Draw background circle
        float halfStroke = ringProperties.strokeWidth / 2.0F;
        // Shrunk by half a stroke so the background circle sits inside the stroke, then grown back
        // because the arc's stroke is centered on its bounds.
        arcBounds.inset(halfStroke, halfStroke);
        canvas.drawCircle(arcBounds.centerX(), arcBounds.centerY(), arcBounds.width() / 2.0F, ringProperties.circlePaint);

        // Draw arc
        arcBounds.inset(-halfStroke, -halfStroke);
        canvas.drawArc(arcBounds, startAngle, sweepAngle, false, paint);

        // Draw arrow
        Paint arrowPaint = ringProperties.arrowPaint;
        // The arrow is a triangle built at the origin and moved to the ring's right edge at center
        // height. It is then rotated by the arc's end angle so that it sits at the leading end.
        if (ringProperties.showArrow) {
            // The path is created once and reset on later frames.
            if (ringProperties.arrowPath == null) {
                ringProperties.arrowPath = new Path();
                ringProperties.arrowPath.setFillType(Path.FillType.EVEN_ODD);
            } else {
                ringProperties.arrowPath.reset();
            }

            // Calculate arrow position
            float arrowRadius = Math.min(arcBounds.width(), arcBounds.height()) / 2.0F;
            float arrowCenter = arcBounds.centerX() + arrowRadius
                    - ringProperties.arrowWidth * ringProperties.arrowScale / 2.0F;
            float arrowTop = arcBounds.centerY() + ringProperties.strokeWidth / 2.0F;

            // Create arrow path
            ringProperties.arrowPath.moveTo(0.0F, 0.0F);
            ringProperties.arrowPath.lineTo(ringProperties.arrowWidth * ringProperties.arrowScale, 0.0F);
            ringProperties.arrowPath.lineTo(
                    ringProperties.arrowWidth * ringProperties.arrowScale / 2.0F,
                    ringProperties.arrowHeight * ringProperties.arrowScale
            );

            // Position arrow
            ringProperties.arrowPath.offset(arrowCenter, arrowTop);
            ringProperties.arrowPath.close();

            // Draw arrow
            arrowPaint.setColor(ringProperties.currentColor);
            arrowPaint.setAlpha(ringProperties.alpha);

            // Isolates the arrow's extra rotation so the outer rotation stays in force for the
            // final restore.
            canvas.save();
            canvas.rotate(startAngle + sweepAngle, arcBounds.centerX(), arcBounds.centerY());
            canvas.drawPath(ringProperties.arrowPath, arrowPaint);
            canvas.restore();
        }

        canvas.restore();
    }

    /**
     * Gets the alpha of the drawable
     */
    @Override
    public final int getAlpha() { return this.state.alpha; }

    /**
     * Gets the opacity of the drawable
     * @return -3 (translucent)
     */
    @Override
    public final int getOpacity() { return PixelFormat.TRANSLUCENT; }

    @Override
    public final boolean isRunning() {
        return this.animator.isRunning();
    }

    /**
     * Sets the alpha of the drawable
     * @param alpha The alpha of the drawable
     */
    @Override
    public final void setAlpha(int alpha) {
        // Stored in the state and applied to the arc and arrow paints on every draw.
        this.state.alpha = alpha;
        this.invalidateSelf();
    }

    /**
     * Sets the color filter of the drawable
     * @param colorFilter The color filter of the drawable
     */
    @Override
    public final void setColorFilter(ColorFilter colorFilter) {
        // Applied only to the arc paint; the arrow and circle paints don't get the filter.
        this.state.paint.setColorFilter(colorFilter);
        this.invalidateSelf();
    }

    /**
     * Starts the animation
     */
    @Override
    public final void start() {
        ValueAnimator animator = this.animator;
        // Cancelled first so a restart never overlaps a running cycle.
        animator.cancel();

        RingState ringProperties = this.state;
        // The current arc becomes the starting point that updateArc interpolates from.
        ringProperties.startingStartTrim = ringProperties.startTrim;
        ringProperties.startingEndTrim = ringProperties.endTrim;
        ringProperties.startingRotation = ringProperties.rotation;

        // A visible arc (end differs from start) is first wound down in finishing mode over 666
        // ms. Otherwise everything is zeroed and the normal 1332 ms cycle runs.
        if (ringProperties.endTrim != ringProperties.startTrim) {
            this.finishing = true;
            animator.setDuration(666L);
            animator.start();
        } else {
            ringProperties.setColorIndex(0);
            ringProperties.startingStartTrim = 0.0F;
            ringProperties.startingEndTrim = 0.0F;
            ringProperties.startingRotation = 0.0F;
            ringProperties.startTrim = 0.0F;
            ringProperties.endTrim = 0.0F;
            ringProperties.rotation = 0.0F;
            animator.setDuration(1332L);
            animator.start();
        }
    }

    /**
     * Stops the animation
     */
    @Override
    public final void stop() {
        this.animator.cancel();
        this.rotation = 0.0F;

        RingState ringProperties = this.state;
        // The arrow is hidden as part of stopping.
        if (ringProperties.showArrow) {
            ringProperties.showArrow = false;
        }

        ringProperties.setColorIndex(0);
        ringProperties.startingStartTrim = 0.0F;
        ringProperties.startingEndTrim = 0.0F;
        ringProperties.startingRotation = 0.0F;
        ringProperties.startTrim = 0.0F;
        ringProperties.endTrim = 0.0F;
        ringProperties.rotation = 0.0F;
        // Requests a redraw so the zeroed ring replaces the last animated frame.
        this.invalidateSelf();
    }
}
