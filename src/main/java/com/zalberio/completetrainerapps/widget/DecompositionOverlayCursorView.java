package com.zalberio.completetrainerapps.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.zalberio.completerhythmtrainer.R;

import unnamed.ResourceUtils;

public class DecompositionOverlayCursorView extends View {
    public final Paint paint = new Paint();

    public int sequenceLength;

    public int subdivisions;
    public int itemSize;
    public int cursorRadius;

    public long sessionStartTime;
    public long playbackOffset;
    public long lastPosition;
    public long cycleDuration;
    public long subdivisionDuration;
    public int focusInterval;

    public DecompositionOverlayCursorView(Context context, AttributeSet attrs) {
        super(context, attrs);

        paint.setColor(ResourceUtils.getThemeColor(R.attr.App_PolyrhythmsDecompositionOverlayCursorColor, context));
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    public final void onDraw(Canvas canvas) {
        // Returning without invalidate stops the redraw loop.
        if (sequenceLength <= 0) {
            return;
        }
        long nowNanos = System.nanoTime();
        // Advance the offset until the current time falls within the active cycle
        while (nowNanos >= (sessionStartTime + playbackOffset + lastPosition + cycleDuration)) {
            lastPosition += cycleDuration;
        }
        // Needs non-zero subdivisionDuration, subdivisions and focusInterval. With
        // subdivisionDuration 100, 450 ns elapsed and 3 subdivisions, position 4 gives row 1,
        // column 1.
        int gridPosition = (int)((nowNanos - (sessionStartTime + playbackOffset + lastPosition)) / subdivisionDuration);
        int row = gridPosition / subdivisions;
        int column = gridPosition % subdivisions;
        // Draws on the first column of every row, or on every focusInterval-th position, once the
        // pattern has started.
        if (nowNanos >= sessionStartTime + playbackOffset + lastPosition
                && ((column + 1) == 1 || gridPosition % focusInterval == 0)) {
            canvas.drawCircle(itemSize * 0.5f + column * itemSize + 1, itemSize * 0.5f + row * itemSize + 1, cursorRadius, paint);
        }
        // Invalidating on every frame keeps the cursor moving continuously.
        invalidate();
    }
}
