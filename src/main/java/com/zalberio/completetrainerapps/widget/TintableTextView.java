/*
 * Text view that reads an optional color state list from XML and tints each compound drawable with
 * the color for the current drawable state. SRC_ATOP paints that color over the drawable's pixels
 * but keeps the drawable's own transparency.
 */
package com.zalberio.completetrainerapps.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.zalberio.completerhythmtrainer.R;

public class TintableTextView extends AppCompatTextView {

    public final ColorStateList tintList;

    public TintableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        try (TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TintableTextView, 0, 0)) {
            tintList = a.getColorStateList(0);
        }

        // Applies the color for the initial state now that tintList is set.
        drawableStateChanged();
    }

    @Override
    public final void drawableStateChanged() {
        super.drawableStateChanged();
        if (tintList == null) {
            // Do not process state changes if no tintList was initialized
            return;
        }

        Drawable[] drawables = getCompoundDrawables();
        for (Drawable drawable : drawables) {
            if (drawable != null) {
                // The fallback 0, transparent, is used when no state in the list matches.
                drawable.setColorFilter(tintList.getColorForState(getDrawableState(), 0),
                        PorterDuff.Mode.SRC_ATOP);
            }
        }
    }
}
