/*
 * Builds one 3/2 bar holding a single dotted whole note and hands it, with the content view, to
 * the inherited setupScore.
 */
package com.zalberio.completetrainerapps.displayonce.pages;

import android.view.View;

import com.zalberio.musictheory.Bar;
import com.zalberio.musictheory.NoteValue;
import com.zalberio.musictheory.TimeSignature;

import unnamed.WizardStaffPage;

public class Wizard_Drill_1_4_4_3 extends WizardStaffPage {

    @Override
    public final void onContentCreated(View content) {
        Bar bar = new Bar(TimeSignature.THREE_TWO, 52, true);
        // A dotted whole note lasts three half notes, so it alone fills the 3/2 bar.
        bar.add(NoteValue.DOTTED_WHOLE_NOTE);

        setupScore(content, true, false, false, bar);
    }
}
