/*
 * Shows a 9/8 bar of three dotted quarter notes via NumberFormatter.addThree, the note version of
 * Wizard_Drill_2_1_4_1, with setupScore flags true, true, false.
 */
package com.zalberio.completetrainerapps.displayonce.pages;

import android.view.View;

import com.zalberio.musictheory.Bar;
import com.zalberio.musictheory.NoteValue;
import com.zalberio.musictheory.TimeSignature;

import unnamed.NumberFormatter;
import unnamed.WizardStaffPage;

public class Wizard_Drill_2_1_4_2 extends WizardStaffPage {

    @Override
    public final void onContentCreated(View content) {
        Bar bar = new Bar(TimeSignature.NINE_EIGHT, 56, true);
        // Each dotted quarter is three eighths; three of them give 9/8.
        NumberFormatter.addThree(bar, NoteValue.DOTTED_QUARTER_NOTE, NoteValue.DOTTED_QUARTER_NOTE, NoteValue.DOTTED_QUARTER_NOTE);

        setupScore(content, true, true, false, bar);
    }
}
