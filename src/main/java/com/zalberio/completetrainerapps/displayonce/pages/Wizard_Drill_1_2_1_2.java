/*
 * Builds one 4/4 bar of note, note, rest, note in quarter values and passes it to setupScore with
 * only the first flag true.
 */
package com.zalberio.completetrainerapps.displayonce.pages;

import android.view.View;

import com.zalberio.musictheory.Bar;
import com.zalberio.musictheory.NoteValue;
import com.zalberio.musictheory.TimeSignature;

import unnamed.WizardStaffPage;

/**
 * Wizard page for 1-2-1-2 drill
 *
 */
public class Wizard_Drill_1_2_1_2 extends WizardStaffPage {

    @Override
    public final void onContentCreated(View view) {
        Bar firstBar = new Bar(TimeSignature.FOUR_FOUR, 76, true);
        firstBar.add(NoteValue.QUARTER_NOTE);
        firstBar.add(NoteValue.QUARTER_NOTE);
        // The rest takes the third quarter slot, so the bar still sums to four quarters.
        firstBar.add(NoteValue.QUARTER_REST);
        firstBar.add(NoteValue.QUARTER_NOTE);

        setupScore(view, true, false, false, firstBar);
    }

}
