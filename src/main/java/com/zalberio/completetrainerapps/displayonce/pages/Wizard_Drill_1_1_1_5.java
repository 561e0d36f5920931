/*
 * Builds one 4/4 bar holding a quarter, a half and a quarter note, added in that order. The bar
 * goes to setupScore with only the first flag true.
 */
package com.zalberio.completetrainerapps.displayonce.pages;

import android.view.View;

import com.zalberio.musictheory.Bar;
import com.zalberio.musictheory.NoteValue;
import com.zalberio.musictheory.TimeSignature;

import unnamed.WizardStaffPage;

/**
 * Wizard page for 1-1-1-5 drill
 *
 */
public class Wizard_Drill_1_1_1_5 extends WizardStaffPage {

    @Override
    public final void onContentCreated(View view) {
        // At standard lengths 1/4 + 1/2 + 1/4 = 1, so the three values exactly fill the four beats
        // of 4/4.
        Bar firstBar = new Bar(TimeSignature.FOUR_FOUR, 66, true);
        firstBar.add(NoteValue.QUARTER_NOTE);
        firstBar.add(NoteValue.HALF_NOTE);
        firstBar.add(NoteValue.QUARTER_NOTE);

        setupScore(view, true, false, false, firstBar);
    }

}
