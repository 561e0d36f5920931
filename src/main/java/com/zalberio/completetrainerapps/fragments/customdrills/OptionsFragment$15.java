/*
 * Shows the time limit for its seek bar. On user drags it lowers bonus points so that time limit
 * times bonus stays at or below 39999.
 */
package com.zalberio.completetrainerapps.fragments.customdrills;

import android.widget.SeekBar;

import unnamed.ArrayUtils;
import unnamed.DrillUtils;

class OptionsFragment$15 implements SeekBar.OnSeekBarChangeListener {

    public final OptionsFragment fragment;

    public OptionsFragment$15(OptionsFragment fragment) {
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
        int progressValue;
        // Standard drills count 1 to 180 (progress plus 1). Other types count 50 to 500 in steps
        // of 5, matching the bar maximums OptionsFragment sets.
        if(DrillUtils.isStandardType(fragment.customDrill.type)) {
            progressValue = progress + 1;
            ArrayUtils.setEditValue("", progressValue, fragment.timeLimitFeedback);
        } else {
            progressValue = progress * 5 + 50;
            ArrayUtils.setEditValue("", progressValue, fragment.timeLimitFeedback);
        }
        if(fragment.timeLimitFeedback.hasFocus()) {
            fragment.timeLimitFeedback.selectAll();
        }

        if(fromUser) {
            // Make sure bonusPoints doesn't get too high
            int bonusPoints = fragment.bonusPointsSeekBar.getProgress() * 5 + 5;
            int maxBonusPoints = 200;
            // Bonus steps down by 5 with a floor of 5. A time of 500 caps bonus at 75. Standard
            // times up to 180 leave 200 in place, because 180 times 200 is 36000.
            while(maxBonusPoints > 5
                  && progressValue * maxBonusPoints > 39999)
                maxBonusPoints -= 5;
            if(bonusPoints > maxBonusPoints) {
                // The cap maps back to progress, so 75 becomes 14.
                fragment.bonusPointsSeekBar.setProgress((maxBonusPoints - 5) / 5);
                ArrayUtils.setFeedbackValue(maxBonusPoints, "", fragment.bonusPointsFeedback);
            }
        }
    }
}
