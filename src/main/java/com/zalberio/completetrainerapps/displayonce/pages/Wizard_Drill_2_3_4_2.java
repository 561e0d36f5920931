/*
 * Same nine-four bar as Wizard_Drill_2_3_4_1, but it uses DOTTED_HALF_NOTE values and sets the
 * first two setupScore flags true. isWizardDrillPage is not overridden.
 */
package com.zalberio.completetrainerapps.displayonce.pages;

import android.view.View;

import com.zalberio.musictheory.Bar;
import com.zalberio.musictheory.NoteValue;
import com.zalberio.musictheory.TimeSignature;

import unnamed.WizardStaffPage;
import unnamed.NumberFormatter;

public class Wizard_Drill_2_3_4_2 extends WizardStaffPage {

    @Override
    public final void onContentCreated(View view) {
        Bar bar = new Bar(TimeSignature.NINE_FOUR, 56, true);
        // Three dotted halves, 3 + 3 + 3 quarters, fill the nine-four bar.
        NumberFormatter.addThree(bar, NoteValue.DOTTED_HALF_NOTE, NoteValue.DOTTED_HALF_NOTE, NoteValue.DOTTED_HALF_NOTE);
        setupScore(view, true, true, false, bar);
    }

}
