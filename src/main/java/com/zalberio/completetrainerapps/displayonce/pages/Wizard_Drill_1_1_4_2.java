/*
 * Puts three quarter notes into one 3/4 bar through NumberFormatter.addThree and calls setupScore
 * with the first two flags true.
 */
package com.zalberio.completetrainerapps.displayonce.pages;

import android.view.View;

import com.zalberio.musictheory.Bar;
import com.zalberio.musictheory.NoteValue;
import com.zalberio.musictheory.TimeSignature;

import unnamed.NumberFormatter;
import unnamed.WizardStaffPage;

/**
 * Wizard page for 1-1-4-2 drill
 *
 */
public class Wizard_Drill_1_1_4_2 extends WizardStaffPage {

    @Override
    public final void onContentCreated(View view) {
        // 3 × 1/4 = 3/4, so three quarters fill the bar.
        Bar firstBar = new Bar(TimeSignature.THREE_FOUR, 66, true);
        NumberFormatter.addThree(firstBar, NoteValue.QUARTER_NOTE, NoteValue.QUARTER_NOTE,
                NoteValue.QUARTER_NOTE);

        setupScore(view, true, true, false, firstBar);
    }

}
