/*
 * Counterpart of Wizard_Drill_2_3_6_1 that uses DOTTED_HALF_NOTE values instead of blank ones and
 * sets the first two setupScore flags true.
 */
package com.zalberio.completetrainerapps.displayonce.pages;

import android.view.View;

import com.zalberio.musictheory.Bar;
import com.zalberio.musictheory.NoteValue;
import com.zalberio.musictheory.TimeSignature;

import unnamed.WizardStaffPage;
import unnamed.NumberFormatter;

public class Wizard_Drill_2_3_6_2 extends WizardStaffPage {

    @Override
    public final void onContentCreated(View view) {
        Bar bar = new Bar(TimeSignature.TWELVE_FOUR, 56, true);
        // 4 × 3 quarters = 12, so the four dotted halves exactly fill twelve-four.
        NumberFormatter.addFour(bar, NoteValue.DOTTED_HALF_NOTE, NoteValue.DOTTED_HALF_NOTE, NoteValue.DOTTED_HALF_NOTE,
                NoteValue.DOTTED_HALF_NOTE);
        setupScore(view, true, true, false, bar);
    }

}
