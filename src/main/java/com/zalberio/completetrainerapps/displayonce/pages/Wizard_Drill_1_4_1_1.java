/*
 * Shows one 2/2 bar of two half blanks and answers true from isWizardDrillPage.
 */
package com.zalberio.completetrainerapps.displayonce.pages;

import android.view.View;

import com.zalberio.musictheory.Bar;
import com.zalberio.musictheory.NoteValue;
import com.zalberio.musictheory.TimeSignature;

import unnamed.WizardStaffPage;

/**
 * Wizard page for 1-4-1-1 drill
 *
 */
public class Wizard_Drill_1_4_1_1 extends WizardStaffPage {

    @Override
    public final boolean isWizardDrillPage() {
        return true;
    }

    @Override
    public final void onContentCreated(View view) {
        // Two half blanks fill 2/2; the bar gets 52, like the other Wizard_Drill_1_4_1_* pages.
        Bar topBar = new Bar(TimeSignature.TWO_TWO, 52, true);
        topBar.add(NoteValue.HALF_BLANK);
        topBar.add(NoteValue.HALF_BLANK);

        // All three flags are false, as on the other blank-only pages.
        setupScore(view, false, false, false, topBar);
    }

}
