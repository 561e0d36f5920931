/*
 * On each layout pass, refreshes the fragment's scroll range first, because onScrollChanged clamps
 * to it, then reapplies the header for the list offset plus imageHeight.
 */
package com.zalberio.completerhythmtrainer.fragments;

import android.view.ViewTreeObserver;

class FlexibleSpaceFragment$5 implements ViewTreeObserver.OnGlobalLayoutListener {
    public FlexibleSpaceFragment fragment;

    @Override
    public void onGlobalLayout() {
        fragment.updateScrollRange();

        int scroll = fragment.recyclerView.computeVerticalScrollOffset() + fragment.imageHeight;

        fragment.onScrollChanged(scroll, false, false);
    }

}
