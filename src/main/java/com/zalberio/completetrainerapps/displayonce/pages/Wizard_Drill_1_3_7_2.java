/*
 * Builds one 4/4 bar of a quarter, a tie marker, two eighths, a dotted quarter and an eighth, and
 * passes it to setupScore with only the first flag true.
 */
package com.zalberio.completetrainerapps.displayonce.pages;

import android.view.View;

import com.zalberio.musictheory.Bar;
import com.zalberio.musictheory.NoteValue;
import com.zalberio.musictheory.Tie;
import com.zalberio.musictheory.TimeSignature;

import unnamed.WizardStaffPage;

/**
 * Wizard page for 1-3-7-2 drill
 *
 */
public class Wizard_Drill_1_3_7_2 extends WizardStaffPage {

    @Override
    public final void onContentCreated(View view) {
        Bar firstBar = new Bar(TimeSignature.FOUR_FOUR, 60, true);
        firstBar.add(NoteValue.QUARTER_NOTE);
        // Added right after the first quarter, so the marker sits between that quarter and the
        // following eighth.
        firstBar.add(Tie.TIE);
        firstBar.add(NoteValue.EIGHTH_NOTE);
        firstBar.add(NoteValue.EIGHTH_NOTE);
        // Bar total: 1/4 + 1/8 + 1/8 + 3/8 + 1/8 = 1, filling 4/4.
        firstBar.add(NoteValue.DOTTED_QUARTER_NOTE);
        firstBar.add(NoteValue.EIGHTH_NOTE);

        setupScore(view, true, false, false, firstBar);
    }

}
