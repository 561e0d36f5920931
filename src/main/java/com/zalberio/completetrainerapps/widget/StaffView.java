/*
 * Stacks a full-size ImageView showing an offscreen staff bitmap, with a StaffCursorView drawn
 * over it. onSizeChanged allocates the bitmap at the padded size and gives it to the image view.
 * Other code obtains the bitmap through getStaffBitmap, draws into it, then calls invalidateStaff
 * to have it shown again. Beat selection and cursor timing are passed straight to the cursor view.
 */
package com.zalberio.completetrainerapps.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zalberio.completerhythmtrainer.R;
import com.zalberio.completetrainerapps.App;

import java.util.ArrayList;

import unnamed.ResourceUtils;
import unnamed.StaffCursorView;

public class StaffView extends RelativeLayout {


    public int width;
    public int height;
    public int widthMinusPadding;
    public int heightMinusPadding;
    public Bitmap staffBitmap;
    public ImageView imageView;
    public StaffCursorView cursor;

    /**
     * This constructor adds no child views, so imageView and cursor stay null unless initViews is
     * called.
     */
    public StaffView(Context context) {
        super(context);
    }

    public StaffView(Context context, AttributeSet attr) {
        super(context, attr);

        initViews(context);
    }

    /**
     * The image view is added first and the cursor second, so the cursor draws on top. Both share
     * one MATCH_PARENT layout params object.
     */
    public final void initViews(Context context) {
        // Add the image view
        imageView = new ImageView(context);
        RelativeLayout.LayoutParams imageViewLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        imageView.setLayoutParams(imageViewLayoutParams);
        addView(imageView);

        // Add the cursor
        StaffCursorView staffCursor = new StaffCursorView(context);
        staffCursor.selectedBeat = 0;
        staffCursor.animationDuration = 120000000L;
        staffCursor.stepDelay = 50;
        staffCursor.cursorPaint = new Paint();
        staffCursor.cursorPaint.setColor(ResourceUtils.getThemeColor(R.attr.App_DrillBeatCursorColor, context));
        staffCursor.cursorPaint.setStyle(Paint.Style.FILL);
        staffCursor.xRadius = context.getResources().getDimensionPixelSize(R.dimen.staffCursorXRadius);
        staffCursor.yRadius = context.getResources().getDimensionPixelSize(R.dimen.staffCursorYRadius);
        staffCursor.interpolator = new AccelerateDecelerateInterpolator();
        cursor = staffCursor;
        staffCursor.setLayoutParams(imageViewLayoutParams);
        addView(cursor);
    }


    // Just invalidate so we draw again
    public final void invalidateStaff() {
        // Invalidation is done on the main thread, directly when already there and otherwise
        // posted through App.postToMain, so this method may be called from any thread.
        if (ResourceUtils.isMainThread()) {
            imageView.invalidate();
        }
        else {
            App.postToMain(imageView::invalidate);
        }
    }

    // Pass the beats to the cursor
    public final void updateCursor(ArrayList beats, long duration) {
        cursor.updateCursor(beats, duration, false);
    }

    public int getHeightMinusPadding() {
        return heightMinusPadding;
    }

    public int getSelectedBeat() {
        return cursor.getSelectedBeat();
    }

    public Bitmap getStaffBitmap() {
        return staffBitmap;
    }

    public int getWidthMinusPadding() {
        return widthMinusPadding;
    }

    @Override
    public final void onSizeChanged(int newWidth, int newHeight, int oldWidth, int oldHeight) {
        super.onSizeChanged(newWidth, newHeight, oldWidth, oldHeight);

        // Only a real change in size is acted on, so repeated callbacks keep the same bitmap and
        // whatever was drawn in it. Example: 300 by 120 with 10 px padding on every side gives a
        // 280 by 100 bitmap. If the padding uses up either dimension, the bitmap is null and
        // getStaffBitmap returns null.
        if (width != newWidth || height != newHeight) {
            width = newWidth;
            height = newHeight;
            widthMinusPadding = width - getPaddingLeft() - getPaddingRight();
            heightMinusPadding = height - getPaddingTop() - getPaddingBottom();
            if (widthMinusPadding > 0 && heightMinusPadding > 0) {
                staffBitmap = Bitmap.createBitmap(widthMinusPadding, heightMinusPadding, Bitmap.Config.ARGB_8888);
                imageView.setImageBitmap(staffBitmap);
            }
            else {
                staffBitmap = null;
                imageView.setImageBitmap(null);
            }
        }
    }

    public void setSelectedBeat(int selectedBeat) {
        cursor.setSelectedBeat(selectedBeat);
    }
}
