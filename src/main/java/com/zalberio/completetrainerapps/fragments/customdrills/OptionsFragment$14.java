/*
 * Shows the points-per-answer value for its seek bar, where progress 0 to 39 gives 50 to 2000 in
 * steps of 50. On user drags it lowers the number of questions so that questions times points
 * stays at or below 60000.
 */
package com.zalberio.completetrainerapps.fragments.customdrills;

import android.widget.SeekBar;

import unnamed.ArrayUtils;

class OptionsFragment$14 implements SeekBar.OnSeekBarChangeListener {

    public final OptionsFragment fragment;

    public OptionsFragment$14(OptionsFragment fragment) {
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
        int progressValue = progress * 50 + 50;
        ArrayUtils.setEditValue("", progressValue, fragment.pointsPerAnswerFeedback);
        if(fragment.pointsPerAnswerFeedback.hasFocus()) {
            fragment.pointsPerAnswerFeedback.selectAll();
        }

        if(fromUser) {
            // Make sure numberOfQuestions doesn't get too high
            int numberOfQuestions =
             fragment.numberOfQuestionsSeekBar.getProgress();
            // Rebuilds the count with the same mapping as OptionsFragment$21. Outside a program,
            // progress 0 means unlimited (0), which is never above the cap.
            if(fragment.inProgram) {
                numberOfQuestions += 4;
            } else {
                numberOfQuestions = numberOfQuestions == 0 ? 0 : numberOfQuestions + 3;
            }
            int maxNumberOfQuestions = 100;
            // At 1000 points the cap drops from 100 to 60, and at 2000 points it drops to 30.
            while(maxNumberOfQuestions * progressValue > 60000) {
                maxNumberOfQuestions--;
            }
            if(numberOfQuestions > maxNumberOfQuestions) {
                // Reverse mapping: 60 questions becomes progress 56 in a program and 57 outside.
                // OptionsFragment$21 gets this change with fromUser false, so it does not cap
                // points in return.
                fragment.numberOfQuestionsSeekBar.setProgress(maxNumberOfQuestions
                        - 4 + (fragment.inProgram ? 0 : 1));
                ArrayUtils.setFeedbackValue(maxNumberOfQuestions, "", fragment.numberOfQuestionsFeedback);
            }
        }
    }
}
