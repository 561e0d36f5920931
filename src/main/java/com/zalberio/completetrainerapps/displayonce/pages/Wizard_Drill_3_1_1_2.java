/*
 * Builds a FIVE_EIGHT_3_2 bar of five EIGHTH_BLANK values and shows it with all setupScore flags
 * false. isWizardDrillPage returns true.
 */
package com.zalberio.completetrainerapps.displayonce.pages;

import android.view.View;

import com.zalberio.musictheory.Bar;
import com.zalberio.musictheory.NoteValue;
import com.zalberio.musictheory.TimeSignature;

import unnamed.WizardStaffPage;
import unnamed.NumberFormatter;

public class Wizard_Drill_3_1_1_2 extends WizardStaffPage {

    @Override
    public final boolean isWizardDrillPage() {
        return true;
    }

    @Override
    public final void onContentCreated(View view) {
        Bar bar = new Bar(TimeSignature.FIVE_EIGHT_3_2, 126, true);
        NumberFormatter.addFour(bar, NoteValue.EIGHTH_BLANK, NoteValue.EIGHTH_BLANK, NoteValue.EIGHTH_BLANK,
                NoteValue.EIGHTH_BLANK);
        // Four eighths come through addFour, and this fifth brings the total to the bar's five
        // eighths.
        bar.add(NoteValue.EIGHTH_BLANK);
        setupScore(view, false, false, false, bar);
    }
}
