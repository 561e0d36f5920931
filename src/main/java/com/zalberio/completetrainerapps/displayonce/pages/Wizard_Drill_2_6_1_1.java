/*
 * Builds a SIX_SIXTEEN bar of two DOTTED_EIGHTH_BLANK values and shows it with all setupScore
 * flags false. isWizardDrillPage returns true.
 */
package com.zalberio.completetrainerapps.displayonce.pages;

import android.view.View;

import com.zalberio.musictheory.Bar;
import com.zalberio.musictheory.NoteValue;
import com.zalberio.musictheory.TimeSignature;

import unnamed.WizardStaffPage;

public class Wizard_Drill_2_6_1_1 extends WizardStaffPage {

    @Override
    public final boolean isWizardDrillPage() {
        return true;
    }

    @Override
    public final void onContentCreated(View view) {
        Bar bar = new Bar(TimeSignature.SIX_SIXTEEN, 60, true);
        // Each dotted eighth lasts 3 sixteenths, so two of them fill 6.
        for (int i = 0; i < 2; i++) {
            bar.add(NoteValue.DOTTED_EIGHTH_BLANK);
        }
        setupScore(view, false, false, false, bar);
    }
}
