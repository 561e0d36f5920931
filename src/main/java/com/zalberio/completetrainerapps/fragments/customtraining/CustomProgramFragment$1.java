/*
 * Maps the required-stars slider position onto the fragment's form program, then refreshes the
 * stars label and the enabled state of dependent option rows.
 */
package com.zalberio.completetrainerapps.fragments.customtraining;

import android.widget.SeekBar;

class CustomProgramFragment$1 implements SeekBar.OnSeekBarChangeListener {
    public final CustomProgramFragment fragment;

    public CustomProgramFragment$1(CustomProgramFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Position 0 means no requirement; any other position p becomes p + 1 stars, so 1 gives 2
        // and 2 gives 3, and one star can never be chosen.
        this.fragment.formProgram.setRequiredStars(progress == 0 ? 0 : progress + 1);
        this.fragment.updateRequiredStarsText();
        this.fragment.updateOptionEnabledStates();
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
