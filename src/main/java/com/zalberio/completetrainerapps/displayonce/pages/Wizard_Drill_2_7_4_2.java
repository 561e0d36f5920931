/*
 * Builds a single THREE_FOUR bar of six eighth notes, four through NumberFormatter.addFour and two
 * in a loop, and shows it with only the first setupScore flag true.
 */
package com.zalberio.completetrainerapps.displayonce.pages;

import android.view.View;

import com.zalberio.musictheory.Bar;
import com.zalberio.musictheory.NoteValue;
import com.zalberio.musictheory.TimeSignature;

import unnamed.WizardStaffPage;
import unnamed.NumberFormatter;

public class Wizard_Drill_2_7_4_2 extends WizardStaffPage {

    @Override
    public final void onContentCreated(View view) {
        Bar bar1 = new Bar(TimeSignature.THREE_FOUR, 88, true);

        NumberFormatter.addFour(bar1, NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE,
                NoteValue.EIGHTH_NOTE);
        // The loop's two eighths bring the count to six, which equals the bar's three quarters.
        for (int i = 0; i < 2; i++) {
            bar1.add(NoteValue.EIGHTH_NOTE);
        }

        setupScore(view, true, false, false, bar1);
    }
}
