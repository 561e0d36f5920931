/*
 * Builds a SEVEN_EIGHT_3_2_2 bar of seven EIGHTH_BLANK values, added by addFour and then addThree.
 * It shows the bar with all setupScore flags false, and isWizardDrillPage returns true.
 */
package com.zalberio.completetrainerapps.displayonce.pages;

import android.view.View;

import com.zalberio.musictheory.Bar;
import com.zalberio.musictheory.NoteValue;
import com.zalberio.musictheory.TimeSignature;

import unnamed.WizardStaffPage;
import unnamed.NumberFormatter;

public class Wizard_Drill_3_2_4_1 extends WizardStaffPage {

    @Override
    public final boolean isWizardDrillPage() {
        return true;
    }

    @Override
    public final void onContentCreated(View view) {
        Bar bar = new Bar(TimeSignature.SEVEN_EIGHT_3_2_2, 126, true);
        NumberFormatter.addFour(bar, NoteValue.EIGHTH_BLANK, NoteValue.EIGHTH_BLANK, NoteValue.EIGHTH_BLANK,
                NoteValue.EIGHTH_BLANK);
        // These three follow the earlier four, so 4 + 3 = 7 eighths fill the bar.
        NumberFormatter.addThree(bar, NoteValue.EIGHTH_BLANK, NoteValue.EIGHTH_BLANK, NoteValue.EIGHTH_BLANK);
        setupScore(view, false, false, false, bar);
    }
}
