/*
 * Builds one 4/4 bar of a quarter, two eighths and a half note, and passes it to setupScore with
 * only the first flag true.
 */
package com.zalberio.completetrainerapps.displayonce.pages;

import android.view.View;

import com.zalberio.musictheory.Bar;
import com.zalberio.musictheory.NoteValue;
import com.zalberio.musictheory.TimeSignature;

import unnamed.WizardStaffPage;

/**
 * Wizard page for 1-3-1-2 drill
 *
 */
public class Wizard_Drill_1_3_1_2 extends WizardStaffPage {

    @Override
    public final void onContentCreated(View view) {
        Bar firstBar = new Bar(TimeSignature.FOUR_FOUR, 60, true);
        firstBar.add(NoteValue.QUARTER_NOTE);
        // The two eighths sit between the quarter and the half: 1/4 + 1/8 + 1/8 + 1/2 = 1 whole.
        firstBar.add(NoteValue.EIGHTH_NOTE);
        firstBar.add(NoteValue.EIGHTH_NOTE);
        firstBar.add(NoteValue.HALF_NOTE);

        setupScore(view, true, false, false, firstBar);
    }

}
