/*
 * Counterpart of Wizard_Drill_2_6_1_1 that fills six-sixteen with two DOTTED_EIGHTH_NOTE values
 * and sets the first two setupScore flags true.
 */
package com.zalberio.completetrainerapps.displayonce.pages;

import android.view.View;

import com.zalberio.musictheory.Bar;
import com.zalberio.musictheory.NoteValue;
import com.zalberio.musictheory.TimeSignature;

import unnamed.WizardStaffPage;

public class Wizard_Drill_2_6_1_2 extends WizardStaffPage {

    @Override
    public final void onContentCreated(View view) {
        Bar bar = new Bar(TimeSignature.SIX_SIXTEEN, 60, true);
        // 2 × 3 sixteenths = 6, the whole bar.
        for (int i = 0; i < 2; i++) {
            bar.add(NoteValue.DOTTED_EIGHTH_NOTE);
        }
        setupScore(view, true, true, false, bar);
    }

}
