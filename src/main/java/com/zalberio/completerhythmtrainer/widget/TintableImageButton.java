/*
 * Tints the button's image with the color a ColorStateList gives for its current drawable state,
 * reapplied on each state change.
 */
package com.zalberio.completerhythmtrainer.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageButton;

import com.zalberio.completerhythmtrainer.StyleableAttrs;

public class TintableImageButton extends ImageButton {
  public ColorStateList tintList;

  public TintableImageButton(Context context, AttributeSet attrs) {
    super(context, attrs);
    TypedArray a = context.obtainStyledAttributes(attrs, StyleableAttrs.tintableImageButton, 0, 0);
    // The list comes from the first attribute of the styleable array; without it no tint is
    // applied.
    tintList = a.getColorStateList(0);
    a.recycle();
    drawableStateChanged();
  }

  @Override
  public void drawableStateChanged() {
    super.drawableStateChanged();
    // Applied both here and at construction.
    if (tintList != null) {
      setColorFilter(tintList.getColorForState(getDrawableState(), 0));
    }
  }

  public void setColorFilter(ColorStateList tint) {
    tintList = tint;
    super.setColorFilter(tintList.getColorForState(getDrawableState(), 0));
  }
}
