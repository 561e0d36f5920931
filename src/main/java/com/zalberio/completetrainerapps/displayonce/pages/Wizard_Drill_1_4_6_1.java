/*
 * Marks itself as a wizard drill page and shows one 4/2 bar of four HALF_BLANK values through
 * setupScore, with all three flags false.
 */
package com.zalberio.completetrainerapps.displayonce.pages;

import android.view.View;

import com.zalberio.musictheory.Bar;
import com.zalberio.musictheory.NoteValue;
import com.zalberio.musictheory.TimeSignature;

import unnamed.NumberFormatter;
import unnamed.WizardStaffPage;

public class Wizard_Drill_1_4_6_1 extends WizardStaffPage {

    @Override
    public final boolean isWizardDrillPage() {
        return true;
    }

    @Override
    public final void onContentCreated(View content) {
        Bar bar = new Bar(TimeSignature.FOUR_TWO, 60, true);
        // Four half-length values total four halves, matching the 4/2 signature.
        NumberFormatter.addFour(bar, NoteValue.HALF_BLANK, NoteValue.HALF_BLANK, NoteValue.HALF_BLANK, NoteValue.HALF_BLANK);

        setupScore(content, false, false, false, bar);
    }
}
