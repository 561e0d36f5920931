/*
 * Builds a one-bar TimeSignature.NINE_FOUR score of three DOTTED_HALF_BLANK values and passes it
 * to setupScore with all three flags false. isWizardDrillPage returns true here.
 */
package com.zalberio.completetrainerapps.displayonce.pages;

import android.view.View;

import com.zalberio.musictheory.Bar;
import com.zalberio.musictheory.NoteValue;
import com.zalberio.musictheory.TimeSignature;

import unnamed.WizardStaffPage;
import unnamed.NumberFormatter;

public class Wizard_Drill_2_3_4_1 extends WizardStaffPage {
    @Override
    public final boolean isWizardDrillPage() {
        return true;
    }

    @Override
    public final void onContentCreated(View view) {
        Bar bar = new Bar(TimeSignature.NINE_FOUR, 56, true);
        // Three dotted halves of three quarters each make nine quarters, exactly filling the
        // nine-four bar.
        NumberFormatter.addThree(bar, NoteValue.DOTTED_HALF_BLANK, NoteValue.DOTTED_HALF_BLANK, NoteValue.DOTTED_HALF_BLANK);
        setupScore(view, false, false, false, bar);
    }
}
