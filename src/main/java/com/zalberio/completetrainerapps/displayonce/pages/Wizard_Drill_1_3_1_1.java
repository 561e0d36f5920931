/*
 * Builds one 4/4 bar holding an eighth note followed by blanks and passes it to setupScore with
 * all three flags false.
 */
package com.zalberio.completetrainerapps.displayonce.pages;

import android.view.View;

import com.zalberio.musictheory.Bar;
import com.zalberio.musictheory.NoteValue;
import com.zalberio.musictheory.TimeSignature;

import unnamed.WizardStaffPage;

/**
 * Wizard page for 1-3-1-1 drill
 *
 */
public class Wizard_Drill_1_3_1_1 extends WizardStaffPage {

    @Override
    public final void onContentCreated(View view) {
        // The last argument is false here, while the other Wizard_Drill_1_3_* pages pass true.
        Bar firstBar = new Bar(TimeSignature.FOUR_FOUR, 60, false);
        firstBar.add(NoteValue.EIGHTH_NOTE);
        firstBar.add(NoteValue.EIGHTH_BLANK);
        // 1/8 + 1/8 + 3/4 = 1, so the single eighth note plus the blanks fill 4/4.
        firstBar.add(NoteValue.DOTTED_HALF_BLANK);

        setupScore(view, false, false, false, firstBar);
    }

}
