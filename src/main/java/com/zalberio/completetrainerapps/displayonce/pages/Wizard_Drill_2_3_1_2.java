/*
 * Shows a 6/4 bar of two dotted half notes, the note version of Wizard_Drill_2_3_1_1, with
 * setupScore flags true, true, false.
 */
package com.zalberio.completetrainerapps.displayonce.pages;

import android.view.View;

import com.zalberio.musictheory.Bar;
import com.zalberio.musictheory.NoteValue;
import com.zalberio.musictheory.TimeSignature;

import unnamed.WizardStaffPage;

public class Wizard_Drill_2_3_1_2 extends WizardStaffPage {

    @Override
    public final void onContentCreated(View content) {
        Bar bar = new Bar(TimeSignature.SIX_FOUR, 56, true);
        bar.add(NoteValue.DOTTED_HALF_NOTE);
        // 3 + 3 quarters = 6/4.
        bar.add(NoteValue.DOTTED_HALF_NOTE);

        setupScore(content, true, true, false, bar);
    }
}
