/*
 * Shows one 3/2 bar of three half blanks, added through addThree, and answers true from
 * isWizardDrillPage.
 */
package com.zalberio.completetrainerapps.displayonce.pages;

import android.view.View;

import com.zalberio.musictheory.Bar;
import com.zalberio.musictheory.NoteValue;
import com.zalberio.musictheory.TimeSignature;

import unnamed.NumberFormatter;
import unnamed.WizardStaffPage;

/**
 * Wizard page for 1-4-4-1 drill
 *
 */
public class Wizard_Drill_1_4_4_1 extends WizardStaffPage {

    @Override
    public final boolean isWizardDrillPage() {
        return true;
    }

    @Override
    public final void onContentCreated(View view) {
        // 3/2 holds three half-length values, so addThree takes half blanks. This bar gets 56,
        // while the 1-4-4-2 page passes 52 in the same meter.
        Bar firstBar = new Bar(TimeSignature.THREE_TWO, 56, true);
        NumberFormatter.addThree(firstBar, NoteValue.HALF_BLANK, NoteValue.HALF_BLANK,
                NoteValue.HALF_BLANK);

        setupScore(view, false, false, false, firstBar);
    }

}
