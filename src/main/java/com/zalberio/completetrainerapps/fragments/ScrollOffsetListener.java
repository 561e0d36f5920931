/*
 * Scroll listener for a RecyclerView that asks the list for its vertical scroll offset on every
 * scroll.
 */
package com.zalberio.completetrainerapps.fragments;

import androidx.recyclerview.widget.RecyclerView;

class ScrollOffsetListener extends RecyclerView.OnScrollListener {

    @Override
    public final void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        recyclerView.computeVerticalScrollOffset();
        throw null;
    }

    public int scrollOffset;

}
