/*
 * Counterpart of Wizard_Drill_3_1_7_1 that places five EIGHTH_NOTE values in FIVE_EIGHT_2_2_1 and
 * sets only the first setupScore flag.
 */
package com.zalberio.completetrainerapps.displayonce.pages;

import android.view.View;

import com.zalberio.musictheory.Bar;
import com.zalberio.musictheory.NoteValue;
import com.zalberio.musictheory.TimeSignature;

import unnamed.WizardStaffPage;
import unnamed.NumberFormatter;

public class Wizard_Drill_3_1_7_2 extends WizardStaffPage {

    @Override
    public final void onContentCreated(View view) {
        Bar bar = new Bar(TimeSignature.FIVE_EIGHT_2_2_1, 126, true);
        NumberFormatter.addFour(bar, NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE,
                NoteValue.EIGHTH_NOTE);
        // 4 + 1 = 5 eighths fill the bar.
        bar.add(NoteValue.EIGHTH_NOTE);
        setupScore(view, true, false, false, bar);
    }
}
