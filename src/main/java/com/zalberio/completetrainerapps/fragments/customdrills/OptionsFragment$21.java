/*
 * Turns number-of-questions progress into a count and hands it to
 * OptionsFragment.updateNumberOfQuestions. On user drags it also lowers points per answer so that
 * questions times points stays at or below 60000.
 */
package com.zalberio.completetrainerapps.fragments.customdrills;

import android.widget.SeekBar;

import unnamed.ArrayUtils;

class OptionsFragment$21 implements SeekBar.OnSeekBarChangeListener {

    public final OptionsFragment fragment;

    public OptionsFragment$21(OptionsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onStartTrackingTouch(SeekBar arg0) {
    }
    @Override
    public final void onStopTrackingTouch(SeekBar arg0) {
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // In a program, progress 0 to 96 gives 4 to 100. Outside a program, progress 0 means
        // unlimited (0), progress 1 gives 4, and 97 gives 100.
        int progressValue = fragment.inProgram ? progress + 4
         : (progress == 0 ? 0 : progress + 3);

        fragment.updateNumberOfQuestions(progressValue);

        if(fragment.numberOfQuestionsFeedback.hasFocus()) {
            fragment.numberOfQuestionsFeedback.selectAll();
        }

        if(fromUser) {
            // Make sure pointsPerAnswer doesn't get too high
            int pointsPerAnswer =
             fragment.pointsPerAnswerSeekBar.getProgress() * 50 + 50;
            int maxPointsPerAnswer = 2000;
            // Steps down by 50. 100 questions caps points at 600, 30 questions leaves 2000, and
            // unlimited skips the loop.
            while(progressValue != 0 && progressValue * maxPointsPerAnswer > 60000)
                maxPointsPerAnswer -= 50;
            if(pointsPerAnswer > maxPointsPerAnswer) {
                // 600 maps back to progress 11.
                fragment.pointsPerAnswerSeekBar
                 .setProgress((maxPointsPerAnswer - 50) / 50);
                ArrayUtils.setFeedbackValue(maxPointsPerAnswer, "", fragment.pointsPerAnswerFeedback);
            }
        }
    }
}
