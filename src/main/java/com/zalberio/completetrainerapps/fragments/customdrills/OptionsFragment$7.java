/*
 * Shows the minimum bars per time signature and raises the maximum bar when it falls below the
 * minimum.
 */
package com.zalberio.completetrainerapps.fragments.customdrills;

import android.widget.SeekBar;

import unnamed.ArrayUtils;

class OptionsFragment$7 implements SeekBar.OnSeekBarChangeListener {

    public final OptionsFragment fragment;

    public OptionsFragment$7(OptionsFragment fragment) {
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
        // Progress 0 to 15 stands for 1 to 16 bars, matching setMax(15) in OptionsFragment.
        int progressValue = progress + 1;
        ArrayUtils.setEditValue("", progressValue, fragment.minBarsPerTimeSignatureFeedback);
        if(fragment.minBarsPerTimeSignatureFeedback.hasFocus()) {
            fragment.minBarsPerTimeSignatureFeedback.selectAll();
        }

        // Both bars share the plus-1 mapping. Minimum 10 with maximum 6 moves the maximum to
        // progress 9, which is 10 bars.
        if((fragment.maxBarsPerTimeSignatureSeekBar
                .getProgress() + 1) < progressValue) {
            fragment.maxBarsPerTimeSignatureSeekBar.setProgress(progress);
            ArrayUtils.setFeedbackValue(progressValue, "", fragment.maxBarsPerTimeSignatureFeedback);
        }
    }
}
