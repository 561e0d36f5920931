/*
 * Shows a 4/4 bar of a sixteenth rest, three sixteenth notes passed to NumberFormatter.addThree
 * and a dotted half note, via setupScore.
 */
package com.zalberio.completetrainerapps.displayonce.pages;

import android.view.View;

import com.zalberio.musictheory.Bar;
import com.zalberio.musictheory.NoteValue;
import com.zalberio.musictheory.TimeSignature;

import unnamed.NumberFormatter;
import unnamed.WizardStaffPage;

public class Wizard_Drill_1_8_7_1 extends WizardStaffPage {

    @Override
    public final void onContentCreated(View content) {
        Bar bar = new Bar(TimeSignature.FOUR_FOUR, 60, true);
        bar.add(NoteValue.SIXTEENTH_REST);
        NumberFormatter.addThree(bar, NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE);
        // The rest and three sixteenths make one beat (4/16), leaving 12/16 for the dotted half,
        // which fills the bar.
        bar.add(NoteValue.DOTTED_HALF_NOTE);

        setupScore(content, true, false, false, bar);
    }
}
