/*
 * When the watched view leaves the window, removes the fragment's layout listener from the
 * RecyclerView's tree observer; reattaching does not add it back.
 */
package com.zalberio.completerhythmtrainer.fragments;

import android.view.View;

class FlexibleSpaceFragment$6 implements View.OnAttachStateChangeListener {
    public FlexibleSpaceFragment fragment;

    @Override
    public void onViewDetachedFromWindow(View v) {
        fragment.recyclerView.getViewTreeObserver()
            .removeOnGlobalLayoutListener(fragment.layoutListener);
    }

    @Override
    public void onViewAttachedToWindow(View v) {}
}
