/*
 * Builds a 4/4 bar of a half and two quarters and a 2/2 bar of two quarters then a half, both
 * given 66. It links the 2/2 bar to the 4/4 one with an equal-beat helper before calling
 * setupScore.
 */
package com.zalberio.completetrainerapps.displayonce.pages;

import android.view.View;

import com.zalberio.musictheory.Bar;
import com.zalberio.musictheory.MixedMeterHelper;
import com.zalberio.musictheory.NoteValue;
import com.zalberio.musictheory.TimeSignature;

import unnamed.WizardStaffPage;

/**
 * Wizard page for 1-10-3-2 drill.
 */
public class Wizard_Drill_1_10_3_2 extends WizardStaffPage {

    @Override
    public final void onContentCreated(View view) {
        Bar topBar = new Bar(TimeSignature.FOUR_FOUR, 66, true);
        topBar.add(NoteValue.HALF_NOTE);
        topBar.add(NoteValue.QUARTER_NOTE);
        topBar.add(NoteValue.QUARTER_NOTE);

        // Filled with three separate add calls rather than NumberFormatter.addThree; at standard
        // lengths the three values still sum to one whole.
        Bar bottomBar = new Bar(TimeSignature.TWO_TWO, 66, true);
        bottomBar.add(NoteValue.QUARTER_NOTE);
        bottomBar.add(NoteValue.QUARTER_NOTE);
        bottomBar.add(NoteValue.HALF_NOTE);

        // Needs both time signatures, so it comes after both bars are built and before setupScore
        // receives them.
        bottomBar.setMixedMeterHelper(MixedMeterHelper.getEqualBeatHelper(topBar.getTimeSignature(),
                bottomBar.getTimeSignature()));

        setupScore(view, true, false, false, topBar, bottomBar);
    }

}
