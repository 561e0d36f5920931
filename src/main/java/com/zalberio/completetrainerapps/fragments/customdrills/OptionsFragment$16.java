/*
 * Shows bonus points for its seek bar, where progress 0 to 39 gives 5 to 200 in steps of 5. On
 * user drags it lowers the time limit so that time limit times bonus stays at or below 39999.
 */
package com.zalberio.completetrainerapps.fragments.customdrills;

import android.widget.SeekBar;

import unnamed.ArrayUtils;
import unnamed.DrillUtils;

class OptionsFragment$16 implements SeekBar.OnSeekBarChangeListener {

    public final OptionsFragment fragment;

    public OptionsFragment$16(OptionsFragment fragment) {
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
        int progressValue = progress * 5 + 5;
        ArrayUtils.setEditValue("", progressValue, fragment.bonusPointsFeedback);
        if(fragment.bonusPointsFeedback.hasFocus()) {
            fragment.bonusPointsFeedback.selectAll();
        }

        if(fromUser) {
            // The time limit is rebuilt with the mapping for the drill type, because standard and
            // other drills use different scales on the same bar.
            if(DrillUtils.isStandardType(fragment.customDrill.type)) {
                // Make sure timeLimit doesn't get too high
                int timeLimit = fragment.timeLimitSeekBar.getProgress() + 1;
                int maxTimeLimit = 180;
                // Counts seconds from 1 to 180. Even 200 bonus points allows 180, since 180 times
                // 200 is 36000, so with bonus at most 200 this cap stays at 180.
                while(maxTimeLimit > 1
                      && maxTimeLimit * progressValue > 39999)
                    maxTimeLimit--;
                if(timeLimit > maxTimeLimit) {
                    fragment.timeLimitSeekBar.setProgress(maxTimeLimit - 1);
                    ArrayUtils.setFeedbackValue(maxTimeLimit, "", fragment.timeLimitFeedback);
                }
            } else {
                // Make sure timeLimit doesn't get too high
                int timeLimit = fragment.timeLimitSeekBar.getProgress() * 5 + 50;
                int maxTimeLimit = 500;
                // Steps down by 5 with a floor of 50. 200 bonus points allows 195, since 195 times
                // 200 is 39000 while 200 times 200 is 40000.
                while(maxTimeLimit > 50
                      && maxTimeLimit * progressValue > 39999)
                    maxTimeLimit -= 5;
                if(timeLimit > maxTimeLimit) {
                    // 195 maps back to progress 29. OptionsFragment$15 then receives fromUser
                    // false and leaves bonus points alone.
                    fragment.timeLimitSeekBar.setProgress(
                            (maxTimeLimit - 50) / 5);
                    ArrayUtils.setFeedbackValue(maxTimeLimit, "", fragment.timeLimitFeedback);
                }
            }
        }
    }
}
