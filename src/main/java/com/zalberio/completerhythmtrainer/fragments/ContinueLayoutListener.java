/*
 * Waits for a layout pass in which the continue card's content view has a nonzero height. It then
 * stretches the card's background image to that height and unregisters itself from the card's view
 * tree observer. MainFragment registers it whenever the continue card is shown.
 */
package com.zalberio.completerhythmtrainer.fragments;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.zalberio.completerhythmtrainer.R;

// Sizes the continue card background to the height of its content once laid out
class ContinueLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    public final MainFragment fragment;
    public final View view;

    public ContinueLayoutListener(MainFragment fragment, View v) {
        this.fragment = fragment;
        view = v;
    }

    @Override
    public void onGlobalLayout(
    ) {
        // Layout callbacks can arrive before the content is measured; at height 0 the listener
        // stays registered and tries again on the next pass.
        if (view.getHeight() != 0) {
            View cardBackground = fragment.continueCard.findViewById(
                    R.id.continue_card_background
            );
            ViewGroup.LayoutParams params = cardBackground.getLayoutParams();
            params.height = view.getHeight();
            cardBackground.setLayoutParams(params);
            fragment.continueCard.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }
    }

}
