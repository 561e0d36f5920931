/*
 * Transition listener that, once the card editor's layout transition ends, scrolls to the same
 * percentage of the new maximum scroll, and only if edit mode is still on. For example, percent 25
 * with maxScrollY 2000 scrolls to y 500.
 */
package com.zalberio.completetrainerapps.fragments;

import androidx.transition.Transition;

class ScrollToPercentListener implements Transition.TransitionListener {

    public final FlexibleEditableCardsFragment fragment;
    public final int percent;

    public ScrollToPercentListener(final FlexibleEditableCardsFragment f, final int p) {
        fragment = f;
        percent = p;
    }

    public void b(Transition animator) {
        throw null;
    }

    /**
     * This forwards to onTransitionEnd. The pause, resume, start and cancel callbacks do nothing.
     */
    public void a(Transition animator) {
        onTransitionEnd(animator);
    }

    @Override
    public void onTransitionPause(Transition animator) {
    }

    @Override
    public void onTransitionResume(Transition animator) {
    }

    @Override
    public void onTransitionEnd(Transition animator) {
        if (fragment.editMode) {
            fragment.scrollView.smoothScrollTo(0, fragment.maxScrollY * percent / 100);
        }
    }

    @Override
    public void onTransitionStart(Transition animator) {
    }

    @Override
    public void onTransitionCancel(Transition animator) {
    }

}
