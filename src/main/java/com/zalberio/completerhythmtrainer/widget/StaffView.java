/*
 * Stacks a full-size ImageView showing an off-screen bitmap under a StaffDrawView that receives
 * the notes and the selected beat. The bitmap is sized to the view minus padding and replaced on
 * each size change, so a reference taken before a resize no longer reaches the screen;
 * refreshStaff redraws the image view after drawing into it.
 */
package com.zalberio.completerhythmtrainer.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zalberio.completerhythmtrainer.App;
import com.zalberio.completerhythmtrainer.StaffElement;
import runnables.InvalidateRunnable;
import drawing.StaffDrawView;

import java.util.ArrayList;

public class StaffView extends RelativeLayout {
  public int widthMinusPadding, heightMinusPadding;
  public StaffDrawView staffDrawView;
  public ImageView staffImageView;
  public Bitmap staffBitmap;
  // These are used to trigger only one layout-changed update per change
  public int lastWidth, lastHeight;

  public StaffView(Context context) {
    super(context);
    initViews(context);
  }

  public StaffView(Context context, AttributeSet attrs) {
    super(context, attrs);
    initViews(context);
  }

  public final void initViews(Context context) {
    staffImageView = new ImageView(context);
    LayoutParams staffImageViewLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    staffImageView.setLayoutParams(staffImageViewLayoutParams);
    // Added first, so the StaffDrawView added next is drawn above it; both share one MATCH_PARENT
    // layout params object.
    addView(staffImageView);

    staffDrawView = new StaffDrawView(context);
    staffDrawView.setLayoutParams(staffImageViewLayoutParams);
    addView(staffDrawView);
  }

  public int getWidthMinusPadding() {
    return this.widthMinusPadding;
  }

  public int getHeightMinusPadding() {
    return this.heightMinusPadding;
  }

  public Bitmap getStaffBitmap() {
    return this.staffBitmap;
  }

  public void refreshStaff() {
    // invalidate must run on the UI thread, so calls from other threads post an InvalidateRunnable
    // instead.
    if (Looper.myLooper() == Looper.getMainLooper()) {
      staffImageView.invalidate();
    } else {
      App.runOnUiThread(new InvalidateRunnable(staffImageView));
    }
  }

  public void setNotes(ArrayList<StaffElement> staffElements, long staffMeasureCount) {
    staffDrawView.setStaffElements(staffElements, staffMeasureCount, false);
  }

  public void setSelectedBeat(int selectedBeat) {
    staffDrawView.setSelectedBeat(selectedBeat);
  }

  public int getSelectedBeat() {
    return staffDrawView.getSelectedBeat();
  }

  @Override
  public void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);
    // Example: width 300 with 10 px padding left and right gives 280; a result of 0 leaves
    // getStaffBitmap returning null.
    if(lastWidth != w || lastHeight != h) {
      lastWidth = w;
      lastHeight = h;

      widthMinusPadding = lastWidth - getPaddingLeft() - getPaddingRight();
      heightMinusPadding = lastHeight - getPaddingTop() - getPaddingBottom();

      // Bitmap.createBitmap rejects a zero or negative width or height, so the bitmap is dropped instead.
      if(widthMinusPadding > 0 && heightMinusPadding > 0) {
        staffBitmap = Bitmap.createBitmap(widthMinusPadding, heightMinusPadding, Bitmap.Config.ARGB_8888);
        staffImageView.setImageBitmap(staffBitmap);
      } else {
        staffBitmap = null;
        staffImageView.setImageBitmap(null);
      }
    }
  }
}
