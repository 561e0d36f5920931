/*
 * Builds one 4/4 bar of four quarter notes with a tie marker added between the second and third,
 * then passes it to setupScore with only the first flag true.
 */
package com.zalberio.completetrainerapps.displayonce.pages;

import android.view.View;

import com.zalberio.musictheory.Bar;
import com.zalberio.musictheory.NoteValue;
import com.zalberio.musictheory.Tie;
import com.zalberio.musictheory.TimeSignature;

import unnamed.WizardStaffPage;

/**
 * Wizard page for 1-2-3-2 drill
 *
 */
public class Wizard_Drill_1_2_3_2 extends WizardStaffPage {

    @Override
    public final void onContentCreated(View view) {
        Bar firstBar = new Bar(TimeSignature.FOUR_FOUR, 76, true);
        firstBar.add(NoteValue.QUARTER_NOTE);
        firstBar.add(NoteValue.QUARTER_NOTE);
        // The marker's place comes only from the order of the add calls, so moving this line
        // changes where it sits in the bar.
        firstBar.add(Tie.TIE);
        firstBar.add(NoteValue.QUARTER_NOTE);
        firstBar.add(NoteValue.QUARTER_NOTE);

        // The tie marker is not a note value, so the bar still holds four quarters.
        setupScore(view, true, false, false, firstBar);
    }

}
