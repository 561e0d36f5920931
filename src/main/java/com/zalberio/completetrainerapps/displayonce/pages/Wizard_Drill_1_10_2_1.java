/*
 * Builds a two-bar staff page: a 4/4 bar and a 2/2 bar, each holding four quarter blanks. Both
 * bars go to the inherited setupScore with all three flags false.
 */
package com.zalberio.completetrainerapps.displayonce.pages;

import android.view.View;

import com.zalberio.musictheory.Bar;
import com.zalberio.musictheory.NoteValue;
import com.zalberio.musictheory.TimeSignature;

import unnamed.NumberFormatter;
import unnamed.WizardStaffPage;

/**
 * Wizard page for 1-10-2-1 drill.
 */
public class Wizard_Drill_1_10_2_1 extends WizardStaffPage {

    @Override
    public final void onContentCreated(View view) {
        Bar topBar = new Bar(TimeSignature.FOUR_FOUR, 112, true);
        topBar.add(NoteValue.QUARTER_BLANK);
        topBar.add(NoteValue.QUARTER_BLANK);
        topBar.add(NoteValue.QUARTER_BLANK);
        topBar.add(NoteValue.QUARTER_BLANK);

        // Gets 56, half of the top bar's 112, and holds the same four quarter blanks under a 2/2
        // signature.
        Bar bottomBar = new Bar(TimeSignature.TWO_TWO, 56, true);
        NumberFormatter.addFour(bottomBar, NoteValue.QUARTER_BLANK, NoteValue.QUARTER_BLANK,
                NoteValue.QUARTER_BLANK, NoteValue.QUARTER_BLANK);

        // The bars are passed in the order topBar, then bottomBar.
        setupScore(view, false, false, false, topBar, bottomBar);
    }

}
