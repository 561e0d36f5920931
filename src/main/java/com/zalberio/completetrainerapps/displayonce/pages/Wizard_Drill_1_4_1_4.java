/*
 * Fills one 2/2 bar with four quarter notes through addFour and passes it to setupScore with only
 * the first flag true.
 */
package com.zalberio.completetrainerapps.displayonce.pages;

import android.view.View;

import com.zalberio.musictheory.Bar;
import com.zalberio.musictheory.NoteValue;
import com.zalberio.musictheory.TimeSignature;

import unnamed.NumberFormatter;
import unnamed.WizardStaffPage;

/**
 * Wizard page for 1-4-1-4 drill
 *
 */
public class Wizard_Drill_1_4_1_4 extends WizardStaffPage {

    @Override
    public final void onContentCreated(View view) {
        Bar firstBar = new Bar(TimeSignature.TWO_TWO, 52, true);
        // Four quarters fill 2/2 just as two halves do: 4 × 1/4 = 1.
        NumberFormatter.addFour(firstBar, NoteValue.QUARTER_NOTE, NoteValue.QUARTER_NOTE,
                NoteValue.QUARTER_NOTE, NoteValue.QUARTER_NOTE);

        // The second flag is false here, while the two-half page in the same meter passes true.
        setupScore(view, true, false, false, firstBar);
    }

}
