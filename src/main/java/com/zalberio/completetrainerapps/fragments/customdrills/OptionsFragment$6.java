/*
 * Shows the maximum notes per question and lowers the minimum notes bar when it rises above the
 * maximum.
 */
package com.zalberio.completetrainerapps.fragments.customdrills;

import android.widget.SeekBar;

import unnamed.ArrayUtils;

class OptionsFragment$6 implements SeekBar.OnSeekBarChangeListener {

    public final OptionsFragment fragment;

    public OptionsFragment$6(OptionsFragment fragment) {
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
        // Offset 2: progress 0 to 14 gives 2 to 16 notes, matching setMax(14) in OptionsFragment.
        int progressValue = progress + 2;
        ArrayUtils.setEditValue("", progressValue, fragment.maxNotesPerQuestionFeedback);
        if(fragment.maxNotesPerQuestionFeedback.hasFocus()) {
            fragment.maxNotesPerQuestionFeedback.selectAll();
        }
        // Same offset on both bars. Maximum 4 with minimum 6 sets the minimum's progress to 2,
        // which is 4 notes.
        if((fragment.minNotesPerQuestionSeekBar
                .getProgress() + 2) > progressValue) {
            fragment.minNotesPerQuestionSeekBar.setProgress(progress);
            ArrayUtils.setFeedbackValue(progressValue, "", fragment.minNotesPerQuestionFeedback);
        }
    }
}
