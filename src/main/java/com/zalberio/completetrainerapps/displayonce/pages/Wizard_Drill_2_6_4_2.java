/*
 * Same nine-sixteen bar as Wizard_Drill_2_6_4_1, but it uses DOTTED_EIGHTH_NOTE values, leaves
 * isWizardDrillPage to the base class and sets the first two setupScore flags.
 */
package com.zalberio.completetrainerapps.displayonce.pages;

import android.view.View;

import com.zalberio.musictheory.Bar;
import com.zalberio.musictheory.NoteValue;
import com.zalberio.musictheory.TimeSignature;

import unnamed.WizardStaffPage;
import unnamed.NumberFormatter;

public class Wizard_Drill_2_6_4_2 extends WizardStaffPage {

    @Override
    public final void onContentCreated(View view) {
        Bar bar = new Bar(TimeSignature.NINE_SIXTEEN, 60, true);
        // 3 + 3 + 3 sixteenths fill the bar.
        NumberFormatter.addThree(bar, NoteValue.DOTTED_EIGHTH_NOTE, NoteValue.DOTTED_EIGHTH_NOTE,
                NoteValue.DOTTED_EIGHTH_NOTE);
        setupScore(view, true, true, false, bar);
    }

}
