/*
 * Shows the minimum bars per question. It raises the aimed and maximum bars when they fall below
 * it, keeping minimum, aimed and maximum in order.
 */
package com.zalberio.completetrainerapps.fragments.customdrills;

import android.widget.SeekBar;

import unnamed.ArrayUtils;
import unnamed.DrillUtils;

class OptionsFragment$3 implements SeekBar.OnSeekBarChangeListener {

    public final OptionsFragment fragment;

    public OptionsFragment$3(OptionsFragment fragment) {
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
        ArrayUtils.setEditValue("", progressValue, fragment.minBarsPerQuestionFeedback);
        if(fragment.minBarsPerQuestionFeedback.hasFocus()) {
            fragment.minBarsPerQuestionFeedback.selectAll();
        }
        // NB: aimedBarsPerQuestionSeekBar is not defined for reading drills
        if(!DrillUtils.isReadingType(fragment.customDrill.type)
                && (fragment.aimedBarsPerQuestionSeekBar
                .getProgress() + 1) < progressValue) {
            // Aimed and minimum share the plus-1 mapping, so progress is copied: minimum 3 with
            // aimed 2 sets aimed to 3. That fires OptionsFragment$2, which may raise the maximum
            // itself.
            fragment.aimedBarsPerQuestionSeekBar.setProgress(progress);
            ArrayUtils.setFeedbackValue(progressValue, "", fragment.aimedBarsPerQuestionFeedback);
        }
        if((fragment.maxBarsPerQuestionSeekBar.getProgress()
                + 1) < progressValue) {
            // The maximum is checked after aimed, so it ends at least as high as the new minimum
            // in either case.
            fragment.maxBarsPerQuestionSeekBar.setProgress(progress);
            ArrayUtils.setFeedbackValue(progressValue, "", fragment.maxBarsPerQuestionFeedback);
        }
    }
}
