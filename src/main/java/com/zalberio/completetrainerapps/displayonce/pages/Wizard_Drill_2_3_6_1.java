/*
 * Builds a TWELVE_FOUR bar of four DOTTED_HALF_BLANK values and passes it to setupScore with every
 * flag false. isWizardDrillPage returns true.
 */
package com.zalberio.completetrainerapps.displayonce.pages;

import android.view.View;

import com.zalberio.musictheory.Bar;
import com.zalberio.musictheory.NoteValue;
import com.zalberio.musictheory.TimeSignature;

import unnamed.WizardStaffPage;
import unnamed.NumberFormatter;

public class Wizard_Drill_2_3_6_1 extends WizardStaffPage {
    @Override
    public final boolean isWizardDrillPage() {
        return true;
    }

    @Override
    public final void onContentCreated(View view) {
        Bar bar = new Bar(TimeSignature.TWELVE_FOUR, 56, true);
        // Four dotted halves of three quarters each make twelve quarters, the full bar.
        NumberFormatter.addFour(bar, NoteValue.DOTTED_HALF_BLANK, NoteValue.DOTTED_HALF_BLANK, NoteValue.DOTTED_HALF_BLANK, NoteValue.DOTTED_HALF_BLANK);
        setupScore(view, false, false, false, bar);
    }
}
