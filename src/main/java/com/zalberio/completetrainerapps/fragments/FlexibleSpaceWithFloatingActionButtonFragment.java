/*
 * Adds a floating action button to the collapsing header: it rides on the header's bottom edge,
 * scrolls up with it, and scales in or out as the header collapses. initLayout sets up the header
 * and button and reads the offsets, updateLayout derives the height below which the button fades,
 * and onScrollChanged places the button after the header transforms, then calls showFab or
 * hideFab. fabVisible tracks the animated state, so an animation starts only on a change.
 */
package com.zalberio.completetrainerapps.fragments;

import android.view.View;

import com.zalberio.completerhythmtrainer.R;
import com.melnykov.fab.FloatingActionButton;

import unnamed.ActionClickListener;
import unnamed.MathHelper;
import unnamed.ResourceUtils;

public class FlexibleSpaceWithFloatingActionButtonFragment extends FlexibleSpaceFragment {
    public FloatingActionButton fab;

    /**
     * fabOffset is the translation below which the button hides; fabDeltaX and fabDeltaY move it
     * from the right edge and the header's bottom edge.
     */
    public int fabOffset, fabDeltaX, fabDeltaY;
    public boolean fabSuppressed, fabVisible;

    public int fabMinTranslation;

    @Override
    public final void updateLayout() {
        super.updateLayout();

        // setUpHeader calls this before initLayout reads fabOffset, so the first result uses 0;
        // the call from onResume uses the real value.
        fabMinTranslation = Math.min(
                actionBarHeight + windowInsets.top,
                fabOffset
        );
    }

    @Override
    public final void initLayout() {
        setUpHeader();

        fab = (FloatingActionButton) rootView.findViewById(R.id.floating_action_button);
        fab.setVisibility(View.VISIBLE);
        fab.setClickable(false);
        fab.setColorNormal(primaryColor);
        fab.setColorPressed(ResourceUtils.multiplyColor(primaryColor, 0.8f));
        fab.setColorRipple(ResourceUtils.multiplyColor(primaryColor, 1.1f));
        fabOffset = getResources().getDimensionPixelSize(R.dimen.floatingActionButton_offset);
        fabDeltaX = getResources().getDimensionPixelSize(R.dimen.floatingActionButton_deltaX);
        fabDeltaY = getResources().getDimensionPixelSize(R.dimen.floatingActionButton_deltaY);
        // Starts scaled to zero and unclickable; showFab scales it in.
        fab.setScaleX(0f);
        fab.setScaleY(0f);
    }

    @Override
    public final void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
        super.onScrollChanged(scrollY, firstScroll, dragging);

        // The button sits over the header's bottom edge and moves up with the raw scrollY,
        // stopping at 0.
        int origin = headerHeight - fab.getWidth() + fabDeltaY;
        int offset = imageOverlay.getWidth() - windowInsets.right - fab.getWidth() - fabDeltaX;
        int translationY = (int) MathHelper.clamp(origin - scrollY, 0, origin);

        fab.setTranslationX(offset);
        fab.setTranslationY(translationY);

        // Below fabOffset the button hides; below fabMinTranslation it also fades, e.g. top inset
        // 60, fabMinTranslation 200 and translation 130 give 70 / 140 = 0.5.
        if(translationY < fabOffset) {
            hideFab();
            if(translationY < fabMinTranslation) {
                fab.setAlpha(Math.max((translationY - windowInsets.top) /
                     (float)(fabMinTranslation - windowInsets.top), 0));
            }
        }
        else {
            if(fab.getAlpha() != 1f) {
                fab.setAlpha(1f);
            }
            showFab();
        }
    }

    public final void showFab() {
        // Only animates when hidden, the fragment is visible and the button is not suppressed;
        // clickability marks whether a listener is attached. Cancelling first keeps a running hide
        // animation from fighting this one.
        if (!fabVisible && isVisible()) {
            if(!fabSuppressed) {
                if(!fab.isClickable()) {
                    fab.setClickable(true);
                    fab.setOnClickListener(new ActionClickListener(5, this));
                }

                fab.animate().cancel();
                fab.animate().scaleX(1f).scaleY(1f).setDuration(200).start();

                fabVisible = true;
            }
        }
    }

    public final void hideFab() {
        // Making it unclickable lets showFab attach a new listener on the next show.
        if(fabVisible) {
            fab.animate().cancel();
            fab.animate().scaleX(0f).scaleY(0f).setDuration(200).start();
            fabVisible = false;
            fab.setClickable(false);
        }
    }

    public void onFabAnimationEnd() {}

}
