/*
 * Builds a two-bar page with a half and two quarters in a 4/4 bar, and the reverse order, two
 * quarters then a half, in a 2/2 bar. Both bars go to setupScore with only the first flag true.
 */
package com.zalberio.completetrainerapps.displayonce.pages;

import android.view.View;

import com.zalberio.musictheory.Bar;
import com.zalberio.musictheory.NoteValue;
import com.zalberio.musictheory.TimeSignature;

import unnamed.NumberFormatter;
import unnamed.WizardStaffPage;

/**
 * Wizard page for 1-10-2-2 drill.
 */
public class Wizard_Drill_1_10_2_2 extends WizardStaffPage {

    @Override
    public final void onContentCreated(View view) {
        Bar topBar = new Bar(TimeSignature.FOUR_FOUR, 112, true);
        topBar.add(NoteValue.HALF_NOTE);
        topBar.add(NoteValue.QUARTER_NOTE);
        topBar.add(NoteValue.QUARTER_NOTE);

        Bar bottomBar = new Bar(TimeSignature.TWO_TWO, 56, true);
        // Takes three values, so addThree is used rather than addFour; at standard lengths 1/4 +
        // 1/4 + 1/2 = 1 fills the 2/2 bar.
        NumberFormatter.addThree(bottomBar, NoteValue.QUARTER_NOTE, NoteValue.QUARTER_NOTE,
                NoteValue.HALF_NOTE);

        setupScore(view, true, false, false, topBar, bottomBar);
    }

}
