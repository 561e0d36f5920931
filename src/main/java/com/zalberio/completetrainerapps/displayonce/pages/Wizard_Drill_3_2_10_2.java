/*
 * Counterpart of Wizard_Drill_3_2_10_1 that puts seven EIGHTH_NOTE values in SEVEN_EIGHT_2_2_2_1
 * and sets only the first setupScore flag true.
 */
package com.zalberio.completetrainerapps.displayonce.pages;

import android.view.View;

import com.zalberio.musictheory.Bar;
import com.zalberio.musictheory.NoteValue;
import com.zalberio.musictheory.TimeSignature;

import unnamed.WizardStaffPage;
import unnamed.NumberFormatter;

public class Wizard_Drill_3_2_10_2 extends WizardStaffPage {

    @Override
    public final void onContentCreated(View view) {
        Bar bar = new Bar(TimeSignature.SEVEN_EIGHT_2_2_2_1, 126, true);
        NumberFormatter.addFour(bar, NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE,
                NoteValue.EIGHTH_NOTE);
        // 4 + 3 = 7 eighths, the full bar.
        NumberFormatter.addThree(bar, NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE);
        setupScore(view, true, false, false, bar);
    }
}
