/*
 * Builds one 4/4 bar of a half note and two quarters with a tie marker between the quarters, then
 * passes it to setupScore with only the first flag true.
 */
package com.zalberio.completetrainerapps.displayonce.pages;

import android.view.View;

import com.zalberio.musictheory.Bar;
import com.zalberio.musictheory.NoteValue;
import com.zalberio.musictheory.Tie;
import com.zalberio.musictheory.TimeSignature;

import unnamed.WizardStaffPage;

/**
 * Wizard page for 1-2-5-2 drill
 *
 */
public class Wizard_Drill_1_2_5_2 extends WizardStaffPage {

    @Override
    public final void onContentCreated(View view) {
        Bar firstBar = new Bar(TimeSignature.FOUR_FOUR, 76, true);
        firstBar.add(NoteValue.HALF_NOTE);
        firstBar.add(NoteValue.QUARTER_NOTE);
        // Added after the half and the first quarter, so the marker falls between the two quarters
        // rather than after the half.
        firstBar.add(Tie.TIE);
        firstBar.add(NoteValue.QUARTER_NOTE);

        setupScore(view, true, false, false, firstBar);
    }

}
