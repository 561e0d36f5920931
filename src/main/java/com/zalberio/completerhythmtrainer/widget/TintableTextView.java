/*
 * Tints every compound drawable of a text view with the color a ColorStateList from the first
 * styleable attribute gives for the current drawable state, reapplied whenever that state changes
 * and once at construction.
 */
package com.zalberio.completerhythmtrainer.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.zalberio.completerhythmtrainer.StyleableAttrs;

public class TintableTextView extends TextView {
  public ColorStateList tintList;

  public TintableTextView(Context context, AttributeSet attrs) {
    super(context, attrs);
    TypedArray a = context.obtainStyledAttributes(attrs, StyleableAttrs.tintableTextView, 0, 0);
    tintList = a.getColorStateList(0);
    a.recycle();
    drawableStateChanged();
  }

  @Override
  public void drawableStateChanged() {
    super.drawableStateChanged();
    if (tintList != null) {
      Drawable[] drawables = getCompoundDrawables();
      for (int i = 0; i < drawables.length; i++) {
        if (drawables[i] != null) {
          // SRC_ATOP paints the color only over the drawable's opaque pixels, keeping its shape;
          // entries are null where no drawable is set.
          drawables[i].setColorFilter(tintList.getColorForState(getDrawableState(), 0), PorterDuff.Mode.SRC_ATOP);
        }
      }
    }
  }
}
