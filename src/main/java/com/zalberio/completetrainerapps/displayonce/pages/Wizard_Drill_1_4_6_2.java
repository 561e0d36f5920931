/*
 * Shows one 4/2 bar of four half notes, the note-filled counterpart of the HALF_BLANK bar in
 * Wizard_Drill_1_4_6_1, passing true, true, false to setupScore.
 */
package com.zalberio.completetrainerapps.displayonce.pages;

import android.view.View;

import com.zalberio.musictheory.Bar;
import com.zalberio.musictheory.NoteValue;
import com.zalberio.musictheory.TimeSignature;

import unnamed.NumberFormatter;
import unnamed.WizardStaffPage;

public class Wizard_Drill_1_4_6_2 extends WizardStaffPage {

    @Override
    public final void onContentCreated(View content) {
        Bar bar = new Bar(TimeSignature.FOUR_TWO, 60, true);
        // Four halves fill 4/2 exactly: 4 × 1/2 = 2 whole notes.
        NumberFormatter.addFour(bar, NoteValue.HALF_NOTE, NoteValue.HALF_NOTE, NoteValue.HALF_NOTE, NoteValue.HALF_NOTE);

        setupScore(content, true, true, false, bar);
    }
}
