/*
 * Positions a floating action button at the lower edge of a flexible header image and keeps it in
 * step with scrolling. Each scroll change recomputes the button's translation from the image
 * height, the overlay width and resource offsets, then scales the button in or out and fades it
 * near the top. setupFlexibleSpace must run first, because it looks up the button and loads the
 * offsets that onScrollChanged reads. fabVisible is shared by the hide/show pair and the click
 * listener, so taps reach onFloatingActionButtonClick only while the button is shown.
 */
package com.zalberio.completerhythmtrainer.fragments;

import android.os.Build;
import android.view.View;

import com.zalberio.completerhythmtrainer.R;
import com.melnykov.fab.FloatingActionButton;

public class FlexibleSpaceWithFloatingActionButtonFragment extends FlexibleSpaceFragment {

    public boolean fabVisible;
    public boolean fabDisabled;
    public FloatingActionButton floatingActionButton;
    public int fabOffset, fabDeltaX, fabDeltaY,
            fabFadeStart, fabShadowOffset;


    @Override
    public void onScrollChanged(int scrollY, boolean fromUser, boolean finished) {
        super.onScrollChanged(scrollY, fromUser, finished);

        // Worked example: imageHeight 300, button width 56, shadow offset 0, fabDeltaY 28 and
        // scrollY 100 give 300 - 56 + 0 + 28 - 100 = 172.
        int fabY = imageHeight - floatingActionButton.getWidth() + fabShadowOffset + fabDeltaY -
                scrollY;
        // Places the button at the overlay's right edge, shifted left by fabDeltaX.
        int fabX = imageOverlay.getWidth() - floatingActionButton.getWidth() + fabShadowOffset -
                fabDeltaX;
        fabY = (int)w2.c_2.b(fabY, 0, imageHeight - floatingActionButton.getWidth() + fabShadowOffset + fabDeltaY);
        floatingActionButton.setTranslationX(fabX);
        floatingActionButton.setTranslationY(fabY);

        // Below fabOffset the button is scaled out. Below fabFadeStart its alpha is (fabY -
        // statusBarHeight) / (fabFadeStart - statusBarHeight), floored at 0. For example, status
        // bar 24, fade start 80 and fabY 52 give 28 / 56 = 0.5.
        if (fabY < fabOffset) {
            hideFloatingActionButton();
            if (fabY < fabFadeStart) {
                float newAlpha = Math.max((fabY - statusBarHeight) /
                        ((float) (fabFadeStart - statusBarHeight)), 0);
                floatingActionButton.setAlpha(newAlpha);
            }
        } else {
            // Restores full opacity before the button is scaled back in.
            if (floatingActionButton.getAlpha() != 1)
                floatingActionButton.setAlpha(1f);
            showFloatingActionButton();
        }
    }

    /**
     * Acts only while the button is visible, so repeated scroll events do not restart the
     * animation. Cancelling first stops a running scale-in from finishing after the hide.
     */
    public final void hideFloatingActionButton() {
        if (fabVisible) {
            floatingActionButton.animate().cancel();
            floatingActionButton.animate().scaleX(0.0F).scaleY(0.0F).setDuration(200).start();
            fabVisible = false;
            floatingActionButton.setClickable(false);
        }
    }

    /**
     * Shows the button only once flexibleSpaceReady is set and fabDisabled is clear. Because hide
     * clears clickability, each show that follows a hide attaches a fresh listener in place of the
     * old one.
     */
    public final void showFloatingActionButton() {
        if (!fabVisible && flexibleSpaceReady && !fabDisabled) {
            if (!floatingActionButton.isClickable()) {
                floatingActionButton.setClickable(true);
                floatingActionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Drops taps that land during or after a scale-out.
                        if (fabVisible) {
                            onFloatingActionButtonClick();
                        }
                    }
                });
            }
            floatingActionButton.animate().cancel();
            floatingActionButton.animate().scaleX(1.0F).scaleY(1.0F).setDuration(200).start();
            fabVisible = true;
        }
    }

    @Override
    public void setupFlexibleSpace(String chapterTitle) {
        super.setupFlexibleSpace(chapterTitle);

        floatingActionButton = (FloatingActionButton) rootView.findViewById(
                R.id.floatingActionButton);
        // The button becomes visible here but stays unclickable and at zero scale, so the first
        // show animates it in.
        floatingActionButton.setVisibility(View.VISIBLE);
        floatingActionButton.setClickable(false);
        floatingActionButton.setColorNormal(actionBarColor);
        floatingActionButton.setColorPressed(s1.c_2.b(
                actionBarColor, 0.8f));
        floatingActionButton.setColorRipple(s1.c_2.b(
                actionBarColor, 1.1f));

        fabOffset = getResources().getDimensionPixelSize(R.dimen.floatingActionButton_offset);
        fabDeltaX = getResources().getDimensionPixelSize(R.dimen.floatingActionButton_deltaX);
        fabDeltaY = getResources().getDimensionPixelSize(R.dimen.floatingActionButton_deltaY);
        // fabFadeStart is at most fabOffset, so fading never begins before hiding.
        fabFadeStart = Math.min(actionBarHeight + statusBarHeight, fabOffset);

        // On Lollipop and later, fabShadowOffset keeps its field default of 0.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            fabShadowOffset = getResources().getDimensionPixelSize(R.dimen.fab_shadow_size) * 2;
        }

        floatingActionButton.setScaleX(0.0f);
        floatingActionButton.setScaleY(0.0f);
    }

    /**
     * Hook for subclasses; it does nothing here.
     */
    public void onFloatingActionButtonClick() {

    }

}
