/*
 * Turns a user drag of the three-star wrong-answer bar into a new limit for
 * OptionsFragment.updateStarLimits, offset by the level's minimum: progress 2 with minimum 2 gives
 * 4.
 */
package com.zalberio.completetrainerapps.fragments.customdrills;

import android.widget.SeekBar;

class OptionsFragment$12 implements SeekBar.OnSeekBarChangeListener {

    public final OptionsFragment fragment;

    public OptionsFragment$12(OptionsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {}
    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {}

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Programmatic setProgress calls from updateStarLimits arrive with fromUser false and are
        // ignored here, which stops recursion.
        if(fromUser) {
            fragment.updateStarLimits(3, progress + fragment.minWrongAnswers3Stars);
        }
    }
}
