/*
 * Shows the aimed bars per question, where progress 0 to 2 gives 1 to 3. It moves the minimum and
 * maximum bars so that minimum, aimed and maximum stay in order.
 */
package com.zalberio.completetrainerapps.fragments.customdrills;

import android.widget.SeekBar;

import unnamed.ArrayUtils;

class OptionsFragment$2 implements SeekBar.OnSeekBarChangeListener {

    public final OptionsFragment fragment;

    public OptionsFragment$2(OptionsFragment fragment) {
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
        int progressValue = progress + 1;
        ArrayUtils.setEditValue("", progressValue, fragment.aimedBarsPerQuestionFeedback);
        if(fragment.aimedBarsPerQuestionFeedback.hasFocus()) {
            fragment.aimedBarsPerQuestionFeedback.selectAll();
        }

        // All three bars share the plus-1 mapping, so raw progress can be copied. For example,
        // aimed 1 with minimum 2 drops the minimum to 1.
        if((fragment.minBarsPerQuestionSeekBar.getProgress() + 1) > progressValue) {
            // This setProgress fires OptionsFragment$3, which only raises bars that fall below the
            // new minimum.
            fragment.minBarsPerQuestionSeekBar.setProgress(progress);
            ArrayUtils.setFeedbackValue(progressValue, "", fragment.minBarsPerQuestionFeedback);
        }
        if((fragment.maxBarsPerQuestionSeekBar.getProgress() + 1) < progressValue) {
            // Mirror case: aimed 3 with maximum 2 raises the maximum to 3.
            fragment.maxBarsPerQuestionSeekBar.setProgress(progress);
            ArrayUtils.setFeedbackValue(progressValue, "", fragment.maxBarsPerQuestionFeedback);
        }
    }
}
