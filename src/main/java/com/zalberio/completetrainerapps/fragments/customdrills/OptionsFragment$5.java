/*
 * Shows the minimum notes per question and raises the maximum notes bar when it falls below the
 * minimum.
 */
package com.zalberio.completetrainerapps.fragments.customdrills;

import android.widget.SeekBar;

import unnamed.ArrayUtils;

class OptionsFragment$5 implements SeekBar.OnSeekBarChangeListener {

    public final OptionsFragment fragment;

    public OptionsFragment$5(OptionsFragment fragment) {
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
        ArrayUtils.setEditValue("", progressValue, fragment.minNotesPerQuestionFeedback);
        if(fragment.minNotesPerQuestionFeedback.hasFocus()) {
            fragment.minNotesPerQuestionFeedback.selectAll();
        }
        // Both bars use the same offset, so copying progress is enough. Minimum 8 with maximum 5
        // sets the maximum's progress to 6, which is 8 notes.
        if((fragment.maxNotesPerQuestionSeekBar
                .getProgress() + 2) < progressValue) {
            fragment.maxNotesPerQuestionSeekBar.setProgress(progress);
            ArrayUtils.setFeedbackValue(progressValue, "", fragment.maxNotesPerQuestionFeedback);
        }
    }
}
