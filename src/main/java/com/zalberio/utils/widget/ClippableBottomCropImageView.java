package com.zalberio.utils.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An image scaled to cover the whole view and aligned on its bottom edge, so only the top is cut
 * when the proportions differ. The lowest clipAmount pixels of the view are left undrawn: a
 * header that scrolls away at half speed uses it to keep its bottom edge under the content that
 * covers it.
 */
public class ClippableBottomCropImageView extends AppCompatImageView {
    /**
     * Height in pixels cut from the bottom of the view; call invalidate() after changing it.
     */
    public int clipAmount = 0;

    public ClippableBottomCropImageView(Context context) {
        super(context);
        setScaleType(ScaleType.MATRIX);
    }

    public ClippableBottomCropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
    }

    public ClippableBottomCropImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setScaleType(ScaleType.MATRIX);
    }

    @Override
    protected boolean setFrame(int l, int t, int r, int b) {
        boolean changed = super.setFrame(l, t, r, b);
        updateMatrix();
        return changed;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        updateMatrix();
    }

    /**
     * Scales by the larger of the width and height ratios, then moves the image up so that its
     * bottom meets the view's bottom. A 1000x800 image in a 500x300 view is scaled by 0.5 to
     * 500x400 and moved up by 100.
     */
    public final void updateMatrix() {
        Drawable drawable = getDrawable();
        int viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        if (drawable == null || viewWidth <= 0 || viewHeight <= 0
                || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return;
        }
        float scale = Math.max((float) viewWidth / drawable.getIntrinsicWidth(),
                (float) viewHeight / drawable.getIntrinsicHeight());
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        matrix.postTranslate((viewWidth - drawable.getIntrinsicWidth() * scale) / 2f,
                viewHeight - drawable.getIntrinsicHeight() * scale);
        setImageMatrix(matrix);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (clipAmount > 0) {
            canvas.save();
            canvas.clipRect(0, 0, getWidth(), Math.max(0, getHeight() - clipAmount));
            super.onDraw(canvas);
            canvas.restore();
        } else {
            super.onDraw(canvas);
        }
    }
}
