/*
 * Shows the maximum bars per time signature and lowers the minimum bar when it rises above the
 * maximum.
 */
package com.zalberio.completetrainerapps.fragments.customdrills;

import android.widget.SeekBar;

import unnamed.ArrayUtils;

class OptionsFragment$8 implements SeekBar.OnSeekBarChangeListener {

    public final OptionsFragment fragment;

    public OptionsFragment$8(OptionsFragment fragment) {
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
        ArrayUtils.setEditValue("", progressValue, fragment.maxBarsPerTimeSignatureFeedback);
        if(fragment.maxBarsPerTimeSignatureFeedback.hasFocus()) {
            fragment.maxBarsPerTimeSignatureFeedback.selectAll();
        }

        // Both bars share the plus-1 mapping. Maximum 3 with minimum 5 moves the minimum to
        // progress 2, which is 3 bars.
        if((fragment.minBarsPerTimeSignatureSeekBar
                .getProgress() + 1) > progressValue) {
            fragment.minBarsPerTimeSignatureSeekBar.setProgress(progress);
            ArrayUtils.setFeedbackValue(progressValue, "", fragment.minBarsPerTimeSignatureFeedback);
        }
    }
}
