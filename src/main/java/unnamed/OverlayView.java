package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

/**
 * A ring drawn over another view: an arc of the given stroke width and colour, starting at the
 * top and running clockwise over sweepAngle degrees (360 draws the whole circle). It shows
 * achievement progress, and SweepAnimation draws it in around tap buttons and the input wheel.
 */
public class OverlayView extends View {
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final RectF bounds = new RectF();
    public final int strokeWidth;
    public int sweepAngle;

    public OverlayView(Context context, int strokeWidth, int color, int sweepAngle) {
        super(context);
        this.strokeWidth = strokeWidth;
        this.sweepAngle = sweepAngle;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        paint.setColor(color);
    }

    public final void setSweepAngle(int sweepAngle) {
        this.sweepAngle = sweepAngle;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The stroke is centred on the arc, so the arc is inset by half of it to stay inside.
        float inset = strokeWidth / 2f;
        bounds.set(getPaddingLeft() + inset, getPaddingTop() + inset,
                getWidth() - getPaddingRight() - inset, getHeight() - getPaddingBottom() - inset);
        canvas.drawArc(bounds, -90, sweepAngle, false, paint);
    }
}
