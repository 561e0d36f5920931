/*
 * Fills one 4/4 bar with eight eighth notes through two addFour calls and passes it to setupScore
 * with only the first flag true.
 */
package com.zalberio.completetrainerapps.displayonce.pages;

import android.view.View;

import com.zalberio.musictheory.Bar;
import com.zalberio.musictheory.NoteValue;
import com.zalberio.musictheory.TimeSignature;

import unnamed.NumberFormatter;
import unnamed.WizardStaffPage;

/**
 * Wizard page for 1-3-1-3 drill
 *
 */
public class Wizard_Drill_1_3_1_3 extends WizardStaffPage {

    @Override
    public final void onContentCreated(View view) {
        Bar firstBar = new Bar(TimeSignature.FOUR_FOUR, 60, true);

        NumberFormatter.addFour(firstBar, NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE,
                NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE);
        // This second call appends to the same bar, giving eight eighths: 8 × 1/8 = 1 whole,
        // filling 4/4. One addFour call takes only four values.
        NumberFormatter.addFour(firstBar, NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE,
                NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE);

        setupScore(view, true, false, false, firstBar);
    }

}
