/*
 * Turns a user drag of the four-star wrong-answer bar into a new limit for
 * OptionsFragment.updateStarLimits, offset by the level's minimum: progress 2 with minimum 1 gives
 * 3.
 */
package com.zalberio.completetrainerapps.fragments.customdrills;

import android.widget.SeekBar;

class OptionsFragment$11 implements SeekBar.OnSeekBarChangeListener {

    public final OptionsFragment fragment;

    public OptionsFragment$11(OptionsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {}
    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {}

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Changes made by setProgress inside updateStarLimits arrive with fromUser false, so this
        // check keeps them from re-entering it.
        if(fromUser) {
            fragment.updateStarLimits(4, progress + fragment.minWrongAnswers4Stars);
        }
    }
}
