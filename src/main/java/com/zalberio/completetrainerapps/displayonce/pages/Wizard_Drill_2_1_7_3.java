/*
 * Shows a 12/8 bar whose first half is a dotted half rest and whose second half is a dotted half
 * note, through setupScore.
 */
package com.zalberio.completetrainerapps.displayonce.pages;

import android.view.View;

import com.zalberio.musictheory.Bar;
import com.zalberio.musictheory.NoteValue;
import com.zalberio.musictheory.TimeSignature;

import unnamed.WizardStaffPage;

public class Wizard_Drill_2_1_7_3 extends WizardStaffPage {

    @Override
    public final void onContentCreated(View content) {
        Bar bar = new Bar(TimeSignature.TWELVE_EIGHT, 56, true);
        bar.add(NoteValue.DOTTED_HALF_REST);
        // A dotted half is six eighths, so rest plus note give 6 + 6 = 12.
        bar.add(NoteValue.DOTTED_HALF_NOTE);

        setupScore(content, true, false, false, bar);
    }
}
