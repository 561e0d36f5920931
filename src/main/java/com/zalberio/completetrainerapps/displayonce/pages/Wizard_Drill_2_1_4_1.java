/*
 * Marks itself as a wizard drill page and shows a 9/8 bar of three DOTTED_QUARTER_BLANK values
 * given to NumberFormatter.addThree, with all setupScore flags false.
 */
package com.zalberio.completetrainerapps.displayonce.pages;

import android.view.View;

import com.zalberio.musictheory.Bar;
import com.zalberio.musictheory.NoteValue;
import com.zalberio.musictheory.TimeSignature;

import unnamed.NumberFormatter;
import unnamed.WizardStaffPage;

public class Wizard_Drill_2_1_4_1 extends WizardStaffPage {

    @Override
    public final boolean isWizardDrillPage() {
        return true;
    }

    @Override
    public final void onContentCreated(View content) {
        Bar bar = new Bar(TimeSignature.NINE_EIGHT, 56, true);
        // 3 × 3 eighths = 9 eighths, filling 9/8.
        NumberFormatter.addThree(bar, NoteValue.DOTTED_QUARTER_BLANK, NoteValue.DOTTED_QUARTER_BLANK, NoteValue.DOTTED_QUARTER_BLANK);

        setupScore(content, false, false, false, bar);
    }
}
