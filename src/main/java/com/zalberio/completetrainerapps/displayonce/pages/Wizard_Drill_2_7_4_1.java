/*
 * Builds two bars, three QUARTER_BLANK values in THREE_FOUR and two DOTTED_QUARTER_BLANK values in
 * SIX_EIGHT. It passes both, in that order, to setupScore with every flag false. isWizardDrillPage
 * returns true.
 */
package com.zalberio.completetrainerapps.displayonce.pages;

import android.view.View;

import com.zalberio.musictheory.Bar;
import com.zalberio.musictheory.NoteValue;
import com.zalberio.musictheory.TimeSignature;

import unnamed.WizardStaffPage;

public class Wizard_Drill_2_7_4_1 extends WizardStaffPage {

    @Override
    public final boolean isWizardDrillPage() {
        return true;
    }

    @Override
    public final void onContentCreated(View view) {
        Bar bar1 = new Bar(TimeSignature.THREE_FOUR, 88, true);
        for (int i = 0; i < 3; i++) {
            bar1.add(NoteValue.QUARTER_BLANK);
        }

        // The second argument, 58.6666, is about two thirds of the 88 given to bar1, and two
        // dotted quarters fill 6 eighths.
        Bar bar2 = new Bar(TimeSignature.SIX_EIGHT, 58.6666F, true);
        for (int i = 0; i < 2; i++) {
            bar2.add(NoteValue.DOTTED_QUARTER_BLANK);
        }

        setupScore(view, false, false, false, bar1, bar2);
    }
}
