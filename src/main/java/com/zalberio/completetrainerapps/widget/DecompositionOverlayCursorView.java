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

    public int columns;
    public int cellSize;
    public int dotRadius;

    public long firstNanos;
    public long secondNanos;
    public long offsetNanos;
    public long stepNanos;
    public long tickNanos;
    public int accentPeriod;

    public DecompositionOverlayCursorView(Context context, AttributeSet attrs) {
        super(context, attrs);

        paint.setColor(ResourceUtils.resolveColorAttr(R.attr.App_PolyrhythmsDecompositionOverlayCursorColor, context));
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
        while (nowNanos >= (firstNanos + secondNanos + offsetNanos + stepNanos)) {
            offsetNanos += stepNanos;
        }
        // Needs non-zero tickNanos, columns and accentPeriod. With tickNanos 100, 450 ns elapsed
        // and 3 columns, position 4 gives row 1, column 1.
        int gridPosition = (int)((nowNanos - (firstNanos + secondNanos + offsetNanos)) / tickNanos);
        int row = gridPosition / columns;
        int column = gridPosition % columns;
        // Draws on the first column of every row, or on every accentPeriod-th position.
        if ((column + 1) == 1 || gridPosition % accentPeriod == 0) {
            canvas.drawCircle(cellSize * 0.5f + column * cellSize + 1, cellSize * 0.5f + row * cellSize + 1, dotRadius, paint);
        }
        // Invalidating on every frame keeps the cursor moving continuously.
        invalidate();
    }
}
