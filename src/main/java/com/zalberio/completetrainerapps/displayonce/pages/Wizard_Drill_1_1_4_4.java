/*
 * Builds two 3/4 bars, one with a dotted half note and one with three quarter notes, and passes
 * them to setupScore in that order.
 */
package com.zalberio.completetrainerapps.displayonce.pages;

import android.view.View;

import com.zalberio.musictheory.Bar;
import com.zalberio.musictheory.NoteValue;
import com.zalberio.musictheory.TimeSignature;

import unnamed.NumberFormatter;
import unnamed.WizardStaffPage;

/**
 * Wizard page for 1-1-4-4 drill
 *
 */
public class Wizard_Drill_1_1_4_4 extends WizardStaffPage {

    @Override
    public final void onContentCreated(View view) {
        // A dotted half is 3/4 of a whole, so this single value fills the 3/4 bar.
        Bar firstBar = new Bar(TimeSignature.THREE_FOUR, 66, true);
        firstBar.add(NoteValue.DOTTED_HALF_NOTE);

        // Gets false as the last argument, while the first bar gets true. Its 3 × 1/4 equals the
        // dotted half above, so both bars have the same length.
        Bar secondBar = new Bar(TimeSignature.THREE_FOUR, 66, false);
        NumberFormatter.addThree(secondBar, NoteValue.QUARTER_NOTE, NoteValue.QUARTER_NOTE,
                NoteValue.QUARTER_NOTE);

        setupScore(view, true, false, false, firstBar, secondBar);
    }

}
