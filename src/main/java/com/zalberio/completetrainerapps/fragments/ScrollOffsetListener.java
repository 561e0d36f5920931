package com.zalberio.completetrainerapps.fragments;

import androidx.recyclerview.widget.RecyclerView;

import unnamed.ScrollListener;

/**
 * Receives RecyclerView scroll callbacks; dx and dy are this scroll's pixel deltas.
 */
class ScrollOffsetListener extends ScrollListener {

    @Override
    public final void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        recyclerView.computeVerticalScrollOffset();
        throw null;
    }

    public int scrollOffset;

}
