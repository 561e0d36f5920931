/*
 * Finishes a reading drill's staff display in two main-thread steps. Case 0 renders stage 2,
 * refreshes the completion view and schedules case 1 850 ms later. Case 1 marks the button
 * animation done and may show the helper. Both do nothing once the fragment is detached.
 */
package com.zalberio.completetrainerapps.fragments.drills;

import com.zalberio.completetrainerapps.App;

public final class ReadingStepRunnable implements Runnable {
    public final int caseIndex;
    public final RhythmReadingFragment owner;

    public ReadingStepRunnable(RhythmReadingFragment owner, int caseIndex) {
        this.caseIndex = caseIndex;
        this.owner = owner;
    }

    @Override
    public final void run() {
        switch (caseIndex) {

        case 0: {
            // Render the second step, then run the final step 850 ms later
            RhythmReadingFragment f = owner;
            if (f.isAdded()) {
                f.renderStaff(2);
                f.updateCompletionView();
                // The follow-up is posted only when the fragment is attached, so detaching ends
                // the chain.
                App.instance.getMainHandler().postDelayed(new ReadingStepRunnable(owner, 1), 850);
            }
            return;
        }

        default: {
            RhythmReadingFragment f = owner;
            if (f.isAdded()) {
                // 99 is the finished animation state. DrillUiRunnable uses the same value for
                // tapInputState.
                f.buttonsAnimState = 99;
                f.showHelperIfNeeded();
                f.updateCompletionView();
            }
            return;
        }
        }
    }
}
