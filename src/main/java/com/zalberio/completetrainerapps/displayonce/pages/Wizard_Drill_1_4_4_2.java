/*
 * Puts three half notes into one 3/2 bar through addThree and calls setupScore with the first two
 * flags true.
 */
package com.zalberio.completetrainerapps.displayonce.pages;

import android.view.View;

import com.zalberio.musictheory.Bar;
import com.zalberio.musictheory.NoteValue;
import com.zalberio.musictheory.TimeSignature;

import unnamed.NumberFormatter;
import unnamed.WizardStaffPage;

/**
 * Wizard page for 1-4-4-2 drill
 *
 */
public class Wizard_Drill_1_4_4_2 extends WizardStaffPage {

    @Override
    public final void onContentCreated(View view) {
        // 3 × 1/2 = 3/2, so the three halves fill the bar; it gets 52, unlike the 56 on the blank
        // 3/2 page.
        Bar firstBar = new Bar(TimeSignature.THREE_TWO, 52, true);
        NumberFormatter.addThree(firstBar, NoteValue.HALF_NOTE, NoteValue.HALF_NOTE,
                NoteValue.HALF_NOTE);

        setupScore(view, true, true, false, firstBar);
    }

}
