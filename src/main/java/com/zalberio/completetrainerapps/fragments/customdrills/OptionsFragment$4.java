/*
 * Shows the maximum bars per question. It lowers the minimum and aimed bars when they exceed it,
 * keeping minimum, aimed and maximum in order.
 */
package com.zalberio.completetrainerapps.fragments.customdrills;

import android.widget.SeekBar;

import unnamed.ArrayUtils;
import unnamed.DrillUtils;

class OptionsFragment$4 implements SeekBar.OnSeekBarChangeListener {

    public final OptionsFragment fragment;

    public OptionsFragment$4(OptionsFragment fragment) {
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
        // Progress 0 to 2 stands for 1 to 3 bars.
        int progressValue = progress + 1;
        ArrayUtils.setEditValue("", progressValue, fragment.maxBarsPerQuestionFeedback);
        if(fragment.maxBarsPerQuestionFeedback.hasFocus()) {
            fragment.maxBarsPerQuestionFeedback.selectAll();
        }

        // Maximum 1 with minimum 2 drops the minimum to 1. That fires OptionsFragment$3, which
        // only raises values and so finds nothing to move.
        if((fragment.minBarsPerQuestionSeekBar
                .getProgress() + 1) > progressValue) {
            fragment.minBarsPerQuestionSeekBar.setProgress(progress);
            ArrayUtils.setFeedbackValue(progressValue, "", fragment.minBarsPerQuestionFeedback);
        }
        // NB: aimedBarsPerQuestionSeekBar is not defined for reading drills
        if(!DrillUtils.isReadingType(fragment.customDrill.type)
                && (fragment.aimedBarsPerQuestionSeekBar
                .getProgress() + 1) > progressValue) {
            // Aimed 3 with maximum 2 drops aimed to 2. OptionsFragment$2 then finds the minimum
            // and maximum already on either side of it.
            fragment.aimedBarsPerQuestionSeekBar.setProgress(progress);
            ArrayUtils.setFeedbackValue(progressValue, "", fragment.aimedBarsPerQuestionFeedback);
        }
    }
}
