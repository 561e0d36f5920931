/*
 * Fills a 4/4 bar with a dotted-eighth and sixteenth pair, a quarter, the same pair reversed and
 * another quarter, four values going through NumberFormatter.addFour, and shows it with
 * setupScore.
 */
package com.zalberio.completetrainerapps.displayonce.pages;

import android.view.View;

import com.zalberio.musictheory.Bar;
import com.zalberio.musictheory.NoteValue;
import com.zalberio.musictheory.TimeSignature;

import unnamed.NumberFormatter;
import unnamed.WizardStaffPage;

public class Wizard_Drill_1_8_1_2 extends WizardStaffPage {

    @Override
    public final void onContentCreated(View content) {
        Bar bar = new Bar(TimeSignature.FOUR_FOUR, 60, true);
        bar.add(NoteValue.DOTTED_EIGHTH_NOTE);
        bar.add(NoteValue.SIXTEENTH_NOTE);
        // In sixteenths: 3 + 1 + 4 + 1 + 3 + 4 = 16, one full 4/4 bar.
        NumberFormatter.addFour(bar, NoteValue.QUARTER_NOTE, NoteValue.SIXTEENTH_NOTE, NoteValue.DOTTED_EIGHTH_NOTE, NoteValue.QUARTER_NOTE);

        setupScore(content, true, false, false, bar);
    }
}
