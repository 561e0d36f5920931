/*
 * Listener for a view's window attach and detach events that does nothing when the view is
 * attached.
 */
package com.zalberio.completetrainerapps.fragments;

import android.view.View;

class AttachStateListener implements View.OnAttachStateChangeListener{

    @Override
    public final void onViewAttachedToWindow(View v) {}

    @Override
    public final void onViewDetachedFromWindow(View v) {
        throw null;
    }

}
