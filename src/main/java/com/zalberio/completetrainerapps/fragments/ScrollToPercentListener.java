package com.zalberio.completetrainerapps.fragments;

import unnamed.xo1;
import unnamed.yo1;

/**
 * Scrolls back to a stored percentage of maxScrollY once the layout animation ends. For example,
 * 50 percent of 900 gives 450, using integer division.
 */
class ScrollToPercentListener implements xo1 {

    public final FlexibleEditableCardsFragment fragment;
    public final int percent;

    public ScrollToPercentListener(final FlexibleEditableCardsFragment f, final int p) {
        fragment = f;
        percent = p;
    }

    @Override
    public void b(yo1 animator) {
        throw null;
    }

    @Override
    public void a(yo1 animator) {
        e(animator);
    }

    @Override
    public void c() {
    }

    @Override
    public void d() {
    }

    @Override
    public void e(yo1 animator) {
        // Skipped if edit mode was turned off while the animation ran.
        if (fragment.editMode) {
            fragment.scrollView.smoothScrollTo(0, fragment.maxScrollY * percent / 100);
        }
    }

    @Override
    public void g(yo1 animator) {
    }

    @Override
    public void f(yo1 animator) {
    }

}
