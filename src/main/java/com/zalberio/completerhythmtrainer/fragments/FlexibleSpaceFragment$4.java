/*
 * Converts RecyclerView scroll into header scroll, which is the list offset plus imageHeight, and
 * passes it to the fragment's onScrollChanged.
 */
package com.zalberio.completerhythmtrainer.fragments;

import androidx.recyclerview.widget.RecyclerView;

class FlexibleSpaceFragment$4 extends RecyclerView.OnScrollListener {
    public int overscroll;
    public FlexibleSpaceFragment fragment;

    @Override
    public void onScrolled(RecyclerView view, int dX, int dY) {
        int scroll = view.computeVerticalScrollOffset() + fragment.imageHeight;

        // overscroll records the deepest negative value seen, so the sum starts at 0.
        if (scroll < 0 && (overscroll < 0 || scroll < -overscroll)) {
            overscroll = -scroll;
        }

        fragment.onScrollChanged(scroll + overscroll, false, false);
    }

}
