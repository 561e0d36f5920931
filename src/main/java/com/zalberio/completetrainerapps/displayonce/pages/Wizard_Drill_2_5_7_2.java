/*
 * Builds a NINE_EIGHT bar of three eighths, an EIGHTH_NOTE_DUPLET followed by two eighths, and a
 * closing dotted quarter. It displays the bar with only the first setupScore flag true.
 */
package com.zalberio.completetrainerapps.displayonce.pages;

import android.view.View;

import com.zalberio.musictheory.Bar;
import com.zalberio.musictheory.NoteValue;
import com.zalberio.musictheory.TimeSignature;
import com.zalberio.musictheory.Tuplet;

import unnamed.WizardStaffPage;
import unnamed.NumberFormatter;

public class Wizard_Drill_2_5_7_2 extends WizardStaffPage {

    @Override
    public final void onContentCreated(View view) {
        Bar bar = new Bar(TimeSignature.NINE_EIGHT, 52, true);
        NumberFormatter.addThree(bar, NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE);
        // The duplet is added between the first three eighths and the two that follow, so moving
        // this call changes where it sits in the bar.
        bar.add(Tuplet.EIGHTH_NOTE_DUPLET);
        for (int i = 0; i < 2; i++) {
            bar.add(NoteValue.EIGHTH_NOTE);
        }
        bar.add(NoteValue.DOTTED_QUARTER_NOTE);
        setupScore(view, true, false, false, bar);
    }

}
