/*
 * Same layout as Wizard_Drill_3_1_1_2, five EIGHTH_BLANK values with all setupScore flags false
 * and isWizardDrillPage returning true, but built on FIVE_EIGHT_2_3.
 */
package com.zalberio.completetrainerapps.displayonce.pages;

import android.view.View;

import com.zalberio.musictheory.Bar;
import com.zalberio.musictheory.NoteValue;
import com.zalberio.musictheory.TimeSignature;

import unnamed.WizardStaffPage;
import unnamed.NumberFormatter;

public class Wizard_Drill_3_1_4_1 extends WizardStaffPage {

    @Override
    public final boolean isWizardDrillPage() {
        return true;
    }

    @Override
    public final void onContentCreated(View view) {
        Bar bar = new Bar(TimeSignature.FIVE_EIGHT_2_3, 126, true);
        NumberFormatter.addFour(bar, NoteValue.EIGHTH_BLANK, NoteValue.EIGHTH_BLANK, NoteValue.EIGHTH_BLANK,
                NoteValue.EIGHTH_BLANK);
        // The addFour call plus this single eighth give 4 + 1 = 5 eighths.
        bar.add(NoteValue.EIGHTH_BLANK);
        setupScore(view, false, false, false, bar);
    }
}
