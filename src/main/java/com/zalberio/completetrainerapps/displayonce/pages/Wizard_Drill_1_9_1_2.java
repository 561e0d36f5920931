/*
 * Displays a 2/8 bar of two eighth notes, the note form of the blank bar in Wizard_Drill_1_9_1_1,
 * with setupScore flags true, true, false.
 */
package com.zalberio.completetrainerapps.displayonce.pages;

import android.view.View;

import com.zalberio.musictheory.Bar;
import com.zalberio.musictheory.NoteValue;
import com.zalberio.musictheory.TimeSignature;

import unnamed.WizardStaffPage;

public class Wizard_Drill_1_9_1_2 extends WizardStaffPage {

    @Override
    public final void onContentCreated(View content) {
        Bar bar = new Bar(TimeSignature.TWO_EIGHT, 80, true);
        bar.add(NoteValue.EIGHTH_NOTE);
        // 2 × 1/8 fills 2/8.
        bar.add(NoteValue.EIGHTH_NOTE);

        setupScore(content, true, true, false, bar);
    }
}
