/*
 * Marks itself as a wizard drill page and shows a 12/8 bar of four DOTTED_QUARTER_BLANK values
 * through NumberFormatter.addFour, with every setupScore flag false.
 */
package com.zalberio.completetrainerapps.displayonce.pages;

import android.view.View;

import com.zalberio.musictheory.Bar;
import com.zalberio.musictheory.NoteValue;
import com.zalberio.musictheory.TimeSignature;

import unnamed.NumberFormatter;
import unnamed.WizardStaffPage;

public class Wizard_Drill_2_1_7_1 extends WizardStaffPage {

    @Override
    public final boolean isWizardDrillPage() {
        return true;
    }

    @Override
    public final void onContentCreated(View content) {
        Bar bar = new Bar(TimeSignature.TWELVE_EIGHT, 56, true);
        // 4 × 3 eighths = 12 eighths, one full 12/8 bar.
        NumberFormatter.addFour(bar, NoteValue.DOTTED_QUARTER_BLANK, NoteValue.DOTTED_QUARTER_BLANK, NoteValue.DOTTED_QUARTER_BLANK, NoteValue.DOTTED_QUARTER_BLANK);

        setupScore(content, false, false, false, bar);
    }
}
