/*
 * Draws one dot that steps through a grid of cells in time with a repeating cycle, redrawing each
 * frame through invalidate. Callers set the nanosecond timing fields and the grid sizes; a
 * cellCount of 0 or less draws nothing.
 */
package com.zalberio.completerhythmtrainer.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.zalberio.completerhythmtrainer.R;

import utils.ThemeUtils;

public class DecompositionOverlayCursorView extends View {
  public int columns, groupSize;
  public long startTime, gapTime, elapsedTime, stepTime, nanosPerTick;
  public Paint cursorPaint;
  public int cellSize, dotRadius, cellCount;

  public DecompositionOverlayCursorView(Context context, AttributeSet attrs) {
    super(context, attrs);
    cursorPaint = new Paint();
    cursorPaint.setColor(ThemeUtils.getAttrColor(context, R.attr.App_PolyrhythmsDecompositionOverlayCursorColor));
    cursorPaint.setStyle(Paint.Style.FILL);
  }

  @Override
  public void onDraw(Canvas canvas) {
    if(cellCount <= 0) {
      return;
    }

    long now = System.nanoTime();

    // Advance elapsedTime by whole steps until the current step contains now
    while (now >= (startTime + gapTime + elapsedTime + stepTime)) {
      elapsedTime += stepTime;
    }

    // Example: startTime 0, gapTime 100, stepTime 1000, elapsedTime starting at 0 and now 2350
    // give elapsedTime 2000 and 250 into the step; with nanosPerTick 100, columns 4 and groupSize
    // 2, tick 2 is row 1, column 3, and is drawn.
    long fromStartToNow = now - (startTime + gapTime + elapsedTime);
    int tickCount = (int) (fromStartToNow / nanosPerTick);
    int row = tickCount / columns + 1;
    int column = tickCount % columns + 1;

    boolean drawCursor = fromStartToNow >= 0 && (column == 1 || tickCount % groupSize == 0);
    if (drawCursor) {
      canvas.drawCircle(1 + (column-1)*cellSize + cellSize/2, 1 + (row-1)*cellSize + cellSize/2, dotRadius, cursorPaint);
    }

    invalidate();
  }
}
