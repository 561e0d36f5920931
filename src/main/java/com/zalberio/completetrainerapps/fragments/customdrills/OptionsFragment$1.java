/*
 * Keeps the tempo text field in step with the tempo seek bar. Progress 0 to 170 stands for 30 to
 * 200, so progress 90 shows 120.
 */
package com.zalberio.completetrainerapps.fragments.customdrills;

import android.widget.SeekBar;

class OptionsFragment$1 implements SeekBar.OnSeekBarChangeListener {

    public final OptionsFragment fragment;

    public OptionsFragment$1(OptionsFragment fragment) {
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
        fragment.tempoFeedback.setText(
         String.valueOf(progress + 30));
        // Selecting all while the field has focus means the next keystroke replaces the shown
        // number instead of adding to it.
        if(fragment.tempoFeedback.hasFocus()) {
            fragment.tempoFeedback.selectAll();
        }
    }
}
