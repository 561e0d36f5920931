/*
 * Shows a 4/8 bar of four eighth notes passed to NumberFormatter.addFour, the note version of
 * Wizard_Drill_1_9_7_1, with setupScore flags true, true, false.
 */
package com.zalberio.completetrainerapps.displayonce.pages;

import android.view.View;

import com.zalberio.musictheory.Bar;
import com.zalberio.musictheory.NoteValue;
import com.zalberio.musictheory.TimeSignature;

import unnamed.NumberFormatter;
import unnamed.WizardStaffPage;

public class Wizard_Drill_1_9_7_2 extends WizardStaffPage {

    @Override
    public final void onContentCreated(View content) {
        Bar bar = new Bar(TimeSignature.FOUR_EIGHT, 80, true);
        // 4 × 1/8 = 4/8 fills the bar.
        NumberFormatter.addFour(bar, NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE);

        setupScore(content, true, true, false, bar);
    }
}
