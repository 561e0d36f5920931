/*
 * Builds a 4/4 bar of mixed quarter, eighth and sixteenth values, four of them passed through
 * NumberFormatter.addFour, and shows it with setupScore.
 */
package com.zalberio.completetrainerapps.displayonce.pages;

import android.view.View;

import com.zalberio.musictheory.Bar;
import com.zalberio.musictheory.NoteValue;
import com.zalberio.musictheory.TimeSignature;

import unnamed.NumberFormatter;
import unnamed.WizardStaffPage;

public class Wizard_Drill_1_6_1_3 extends WizardStaffPage {

    @Override
    public final void onContentCreated(View content) {
        Bar bar = new Bar(TimeSignature.FOUR_FOUR, 60, true);
        bar.add(NoteValue.QUARTER_NOTE);
        bar.add(NoteValue.EIGHTH_NOTE);
        // Counted in sixteenths the whole bar is 4 + 2 + (1 + 1 + 1 + 2) + 1 + 4 = 16; when
        // editing any value, keep that total at 16 for a full 4/4 bar.
        NumberFormatter.addFour(bar, NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE, NoteValue.EIGHTH_NOTE);
        bar.add(NoteValue.SIXTEENTH_NOTE);
        bar.add(NoteValue.QUARTER_NOTE);

        setupScore(content, true, false, false, bar);
    }
}
