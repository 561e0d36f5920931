/*
 * Keeps the maximum tempo text field in step with its seek bar. Progress 0 to 170 stands for 30 to
 * 200, so progress 150 shows 180.
 */
package com.zalberio.completetrainerapps.fragments.customdrills;

import android.widget.SeekBar;

class OptionsFragment$10 implements SeekBar.OnSeekBarChangeListener {

    public final OptionsFragment fragment;

    public OptionsFragment$10(OptionsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        fragment.maxTempoFeedback.setText(
         String.valueOf(progress + 30));
        // Selecting all while the field has focus lets the next keystroke replace the shown number
        // rather than extend it.
        if(fragment.maxTempoFeedback.hasFocus()) {
            fragment.maxTempoFeedback.selectAll();
        }
    }
}
