/*
 * Puts four quarter notes into one 4/4 bar through NumberFormatter.addFour and sets up the score
 * with the first two flags true.
 */
package com.zalberio.completetrainerapps.displayonce.pages;

import android.view.View;

import com.zalberio.musictheory.Bar;
import com.zalberio.musictheory.NoteValue;
import com.zalberio.musictheory.TimeSignature;

import unnamed.NumberFormatter;
import unnamed.WizardStaffPage;

/**
 * Wizard page for 1-1-1-4 drill
 *
 */
public class Wizard_Drill_1_1_1_4 extends WizardStaffPage {

    @Override
    public final void onContentCreated(View view) {
        Bar firstBar = new Bar(TimeSignature.FOUR_FOUR, 66, true);
        NumberFormatter.addFour(firstBar, NoteValue.QUARTER_NOTE, NoteValue.QUARTER_NOTE,
                NoteValue.QUARTER_NOTE, NoteValue.QUARTER_NOTE);

        // The first two flags are true here, whereas the blank-only pages pass false for all
        // three.
        setupScore(view, true, true, false, firstBar);
    }

}
