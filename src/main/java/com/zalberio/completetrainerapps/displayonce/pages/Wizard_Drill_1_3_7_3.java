/*
 * Builds one 4/4 bar of a dotted quarter note and an eighth, then a dotted quarter rest and an
 * eighth, and passes it to setupScore with only the first flag true.
 */
package com.zalberio.completetrainerapps.displayonce.pages;

import android.view.View;

import com.zalberio.musictheory.Bar;
import com.zalberio.musictheory.NoteValue;
import com.zalberio.musictheory.TimeSignature;

import unnamed.WizardStaffPage;

/**
 * Wizard page for 1-3-7-3 drill
 *
 */
public class Wizard_Drill_1_3_7_3 extends WizardStaffPage {

    @Override
    public final void onContentCreated(View view) {
        Bar firstBar = new Bar(TimeSignature.FOUR_FOUR, 60, true);
        firstBar.add(NoteValue.DOTTED_QUARTER_NOTE);
        firstBar.add(NoteValue.EIGHTH_NOTE);
        // Repeats the first half's lengths with a rest in place of the note: 3/8 + 1/8 = 1/2, so
        // both halves of the bar are equal.
        firstBar.add(NoteValue.DOTTED_QUARTER_REST);
        firstBar.add(NoteValue.EIGHTH_NOTE);

        setupScore(view, true, false, false, firstBar);
    }

}
