/*
 * Builds a TWELVE_SIXTEEN bar by passing four DOTTED_EIGHTH_BLANK values to
 * NumberFormatter.addFour and shows it with all setupScore flags false. isWizardDrillPage returns
 * true.
 */
package com.zalberio.completetrainerapps.displayonce.pages;

import android.view.View;

import com.zalberio.musictheory.Bar;
import com.zalberio.musictheory.NoteValue;
import com.zalberio.musictheory.TimeSignature;

import unnamed.WizardStaffPage;
import unnamed.NumberFormatter;

public class Wizard_Drill_2_6_7_1 extends WizardStaffPage {

    @Override
    public final boolean isWizardDrillPage() {
        return true;
    }

    @Override
    public final void onContentCreated(View view) {
        Bar bar = new Bar(TimeSignature.TWELVE_SIXTEEN, 60, true);
        // Four dotted eighths at 3 sixteenths each give 12, the full bar.
        NumberFormatter.addFour(bar, NoteValue.DOTTED_EIGHTH_BLANK, NoteValue.DOTTED_EIGHTH_BLANK,
                NoteValue.DOTTED_EIGHTH_BLANK, NoteValue.DOTTED_EIGHTH_BLANK);
        setupScore(view, false, false, false, bar);
    }

}
