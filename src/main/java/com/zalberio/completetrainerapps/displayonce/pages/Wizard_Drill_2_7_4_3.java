/*
 * Builds a single SIX_EIGHT bar with the same six-eighth sequence as Wizard_Drill_2_7_4_2 and
 * shows it with only the first setupScore flag true.
 */
package com.zalberio.completetrainerapps.displayonce.pages;

import android.view.View;

import com.zalberio.musictheory.Bar;
import com.zalberio.musictheory.NoteValue;
import com.zalberio.musictheory.TimeSignature;

import unnamed.WizardStaffPage;
import unnamed.NumberFormatter;

public class Wizard_Drill_2_7_4_3 extends WizardStaffPage {

    @Override
    public final void onContentCreated(View view) {
        // The 58.6666 here matches bar2 of Wizard_Drill_2_7_4_1 rather than the 88 used with
        // THREE_FOUR.
        Bar bar1 = new Bar(TimeSignature.SIX_EIGHT, 58.6666F, true);

        NumberFormatter.addFour(bar1, NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE,
                NoteValue.EIGHTH_NOTE);
        // Four eighths from addFour plus these two fill the six eighths.
        for (int i = 0; i < 2; i++) {
            bar1.add(NoteValue.EIGHTH_NOTE);
        }

        setupScore(view, true, false, false, bar1);
    }
}
