/*
 * Puts two half notes into one 2/2 bar and calls setupScore with the first two flags true.
 */
package com.zalberio.completetrainerapps.displayonce.pages;

import android.view.View;

import com.zalberio.musictheory.Bar;
import com.zalberio.musictheory.NoteValue;
import com.zalberio.musictheory.TimeSignature;

import unnamed.WizardStaffPage;

/**
 * Wizard page for 1-4-1-2 drill
 *
 */
public class Wizard_Drill_1_4_1_2 extends WizardStaffPage {

    @Override
    public final void onContentCreated(View view) {
        // 2 × 1/2 = 1, so the two halves fill the 2/2 bar.
        Bar topBar = new Bar(TimeSignature.TWO_TWO, 52, true);
        topBar.add(NoteValue.HALF_NOTE);
        topBar.add(NoteValue.HALF_NOTE);

        setupScore(view, true, true, false, topBar);
    }

}
