/*
 * Counterpart of Wizard_Drill_3_1_1_2 that puts five EIGHTH_NOTE values in the same signature and
 * sets only the first setupScore flag true.
 */
package com.zalberio.completetrainerapps.displayonce.pages;

import android.view.View;

import com.zalberio.musictheory.Bar;
import com.zalberio.musictheory.NoteValue;
import com.zalberio.musictheory.TimeSignature;

import unnamed.WizardStaffPage;
import unnamed.NumberFormatter;

public class Wizard_Drill_3_1_1_3 extends WizardStaffPage {

    @Override
    public final void onContentCreated(View view) {
        Bar bar = new Bar(TimeSignature.FIVE_EIGHT_3_2, 126, true);
        NumberFormatter.addFour(bar, NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE,
                NoteValue.EIGHTH_NOTE);
        // The fifth eighth completes 4 + 1 = 5.
        bar.add(NoteValue.EIGHTH_NOTE);
        setupScore(view, true, false, false, bar);
    }
}
