/*
 * Shows one 4/4 bar of four quarter blanks, filled through NumberFormatter.addFour, and answers
 * true from isWizardDrillPage.
 */
package com.zalberio.completetrainerapps.displayonce.pages;

import android.view.View;

import com.zalberio.musictheory.Bar;
import com.zalberio.musictheory.NoteValue;
import com.zalberio.musictheory.TimeSignature;

import unnamed.NumberFormatter;
import unnamed.WizardStaffPage;

/**
 * Wizard page for 1-1-1-3 drill
 *
 */
public class Wizard_Drill_1_1_1_3 extends WizardStaffPage {

    @Override
    public final boolean isWizardDrillPage() {
        // Answers true with no condition.
        return true;
    }

    @Override
    public final void onContentCreated(View view) {
        Bar firstBar = new Bar(TimeSignature.FOUR_FOUR, 66, true);
        NumberFormatter.addFour(firstBar, NoteValue.QUARTER_BLANK, NoteValue.QUARTER_BLANK,
                NoteValue.QUARTER_BLANK, NoteValue.QUARTER_BLANK);

        // Single-bar form of setupScore, with all three flags false, as on the other pages in this
        // package whose bars hold only blanks.
        setupScore(view, false, false, false, firstBar);
    }

}
