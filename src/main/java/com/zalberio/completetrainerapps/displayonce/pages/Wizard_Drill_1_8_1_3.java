/*
 * Shows a 4/4 bar that opens with a dotted eighth rest, followed by a sixteenth note and a dotted
 * half note, through setupScore.
 */
package com.zalberio.completetrainerapps.displayonce.pages;

import android.view.View;

import com.zalberio.musictheory.Bar;
import com.zalberio.musictheory.NoteValue;
import com.zalberio.musictheory.TimeSignature;

import unnamed.WizardStaffPage;

public class Wizard_Drill_1_8_1_3 extends WizardStaffPage {

    @Override
    public final void onContentCreated(View content) {
        Bar bar = new Bar(TimeSignature.FOUR_FOUR, 60, true);
        bar.add(NoteValue.DOTTED_EIGHTH_REST);
        bar.add(NoteValue.SIXTEENTH_NOTE);
        // 3 + 1 + 12 sixteenths = 16, so the dotted half completes the bar.
        bar.add(NoteValue.DOTTED_HALF_NOTE);

        setupScore(content, true, false, false, bar);
    }
}
