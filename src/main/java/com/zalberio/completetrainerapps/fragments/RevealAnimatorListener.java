package com.zalberio.completetrainerapps.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

/**
 * End of a fragment's fade-in. The content is left fully shown, and the listener is taken off the
 * view's animator so later animations of the view do not call it again.
 */
public final class RevealAnimatorListener extends AnimatorListenerAdapter {
    public final BaseFragment fragment;

    public RevealAnimatorListener(BaseFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        if (fragment.contentView != null) {
            fragment.contentView.setAlpha(1f);
            fragment.contentView.animate().setListener(null);
        }
    }
}
