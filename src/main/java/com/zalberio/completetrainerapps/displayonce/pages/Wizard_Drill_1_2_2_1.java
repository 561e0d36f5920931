/*
 * Shows one 4/4 bar holding only a whole rest, with all three setupScore flags false.
 */
package com.zalberio.completetrainerapps.displayonce.pages;

import android.view.View;

import com.zalberio.musictheory.Bar;
import com.zalberio.musictheory.NoteValue;
import com.zalberio.musictheory.TimeSignature;

import unnamed.WizardStaffPage;

/**
 * Wizard page for 1-2-2-1 drill
 *
 */
public class Wizard_Drill_1_2_2_1 extends WizardStaffPage {

    @Override
    public final void onContentCreated(View view) {
        Bar firstBar = new Bar(TimeSignature.FOUR_FOUR, 76, true);
        firstBar.add(NoteValue.WHOLE_REST);

        // All flags are false, as on the other pages whose bars hold no notes.
        setupScore(view, false, false, false, firstBar);
    }

}
