/*
 * Shows one 4/4 bar holding a single whole note and answers true from isWizardDrillPage.
 */
package com.zalberio.completetrainerapps.displayonce.pages;

import android.view.View;

import com.zalberio.musictheory.Bar;
import com.zalberio.musictheory.NoteValue;
import com.zalberio.musictheory.TimeSignature;

import unnamed.WizardStaffPage;

/**
 * Wizard page for 1-1-7-2 drill
 *
 */
public class Wizard_Drill_1_1_7_2 extends WizardStaffPage {

    @Override
    public final boolean isWizardDrillPage() {
        return true;
    }

    @Override
    public final void onContentCreated(View view) {
        // Gets 76 rather than the 66 used by every other Wizard_Drill_1_1_* page here. A whole
        // note alone fills the 4/4 bar.
        Bar firstBar = new Bar(TimeSignature.FOUR_FOUR, 76, true);
        firstBar.add(NoteValue.WHOLE_NOTE);

        setupScore(view, true, false, false, firstBar);
    }

}
