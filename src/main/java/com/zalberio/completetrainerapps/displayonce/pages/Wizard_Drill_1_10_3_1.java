/*
 * Builds a two-bar page of quarter blanks in 4/4 and 2/2, both bars given 66. It links the 2/2 bar
 * to the 4/4 one through a mixed-meter helper and answers false from isWizardDrillPage.
 */
package com.zalberio.completetrainerapps.displayonce.pages;

import android.view.View;

import com.zalberio.musictheory.Bar;
import com.zalberio.musictheory.MixedMeterHelper;
import com.zalberio.musictheory.NoteValue;
import com.zalberio.musictheory.TimeSignature;

import unnamed.NumberFormatter;
import unnamed.WizardStaffPage;

/**
 * Wizard page for 1-10-3-1 drill.
 */
public class Wizard_Drill_1_10_3_1 extends WizardStaffPage {

    @Override
    public final boolean isWizardDrillPage() {
        // Answers false with no condition, where several other pages in this package return true.
        return false;
    }


    @Override
    public final void onContentCreated(View view) {
        Bar topBar = new Bar(TimeSignature.FOUR_FOUR, 66, true);
        topBar.add(NoteValue.QUARTER_BLANK);
        topBar.add(NoteValue.QUARTER_BLANK);
        topBar.add(NoteValue.QUARTER_BLANK);
        topBar.add(NoteValue.QUARTER_BLANK);

        // Unlike the 1-10-2-1 page, both bars get the same 66 here.
        Bar bottomBar = new Bar(TimeSignature.TWO_TWO, 66, true);
        NumberFormatter.addFour(bottomBar, NoteValue.QUARTER_BLANK, NoteValue.QUARTER_BLANK,
                NoteValue.QUARTER_BLANK, NoteValue.QUARTER_BLANK);

        // The helper is built from both bars' own time signatures, so both bars must exist first.
        // It is set before setupScore, so the bar already holds it when passed.
        bottomBar.setMixedMeterHelper(MixedMeterHelper.getEqualBeatHelper(topBar.getTimeSignature(),
                bottomBar.getTimeSignature()));

        setupScore(view, false, false, false, topBar, bottomBar);
    }

}
