/*
 * Shows a 12/8 bar of four dotted quarter notes through NumberFormatter.addFour, the note form of
 * Wizard_Drill_2_1_7_1, with setupScore flags true, true, false.
 */
package com.zalberio.completetrainerapps.displayonce.pages;

import android.view.View;

import com.zalberio.musictheory.Bar;
import com.zalberio.musictheory.NoteValue;
import com.zalberio.musictheory.TimeSignature;

import unnamed.NumberFormatter;
import unnamed.WizardStaffPage;

public class Wizard_Drill_2_1_7_2 extends WizardStaffPage {

    @Override
    public final void onContentCreated(View content) {
        Bar bar = new Bar(TimeSignature.TWELVE_EIGHT, 56, true);
        // Four groups of three eighths make the 12 eighths of the signature.
        NumberFormatter.addFour(bar, NoteValue.DOTTED_QUARTER_NOTE, NoteValue.DOTTED_QUARTER_NOTE, NoteValue.DOTTED_QUARTER_NOTE, NoteValue.DOTTED_QUARTER_NOTE);

        setupScore(content, true, true, false, bar);
    }
}
