/*
 * Image button that reads an optional color state list from XML attribute index 0. It tints its
 * image with the color for the current drawable state and reapplies that color on every state
 * change. setColorFilter(ColorStateList) replaces the list at runtime and applies it at once.
 */
package com.zalberio.completetrainerapps.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageButton;

import com.zalberio.completerhythmtrainer.R;

public class TintableImageButton extends AppCompatImageButton {

    public ColorStateList tintList;

    public TintableImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        try (TypedArray a =
                context.obtainStyledAttributes(attrs, R.styleable.TintableImageButton, 0, 0)) {
            tintList = a.getColorStateList(0);
        }

        // Applies the color for the initial state now that tintList is set.
        drawableStateChanged();
    }

    @Override
    public final void drawableStateChanged() {
        super.drawableStateChanged();
        if (tintList != null) {
            setColorFilter(tintList.getColorForState(getDrawableState(), 0));
        }
    }

    public void setColorFilter(ColorStateList tintList) {
        this.tintList = tintList;
        super.setColorFilter(tintList.getColorForState(getDrawableState(), 0));
    }
}
