/*
 * Shows one 4/4 bar of a sixteenth note followed by two blank values, built with false as the
 * Bar's third argument, the only such Bar in these pages.
 */
package com.zalberio.completetrainerapps.displayonce.pages;

import android.view.View;

import com.zalberio.musictheory.Bar;
import com.zalberio.musictheory.NoteValue;
import com.zalberio.musictheory.TimeSignature;

import unnamed.WizardStaffPage;

public class Wizard_Drill_1_6_1_1 extends WizardStaffPage {

    @Override
    public final void onContentCreated(View content) {
        Bar bar = new Bar(TimeSignature.FOUR_FOUR, 60, false);
        bar.add(NoteValue.SIXTEENTH_NOTE);
        bar.add(NoteValue.DOTTED_EIGHTH_BLANK);
        // 1/16 + 3/16 + 12/16 = 16/16, so the three values fill the 4/4 bar.
        bar.add(NoteValue.DOTTED_HALF_BLANK);

        setupScore(content, false, false, false, bar);
    }
}
