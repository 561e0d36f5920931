/*
 * Marks itself as a wizard drill page and shows a 6/4 bar of two DOTTED_HALF_BLANK values, with
 * every setupScore flag false.
 */
package com.zalberio.completetrainerapps.displayonce.pages;

import android.view.View;

import com.zalberio.musictheory.Bar;
import com.zalberio.musictheory.NoteValue;
import com.zalberio.musictheory.TimeSignature;

import unnamed.WizardStaffPage;

public class Wizard_Drill_2_3_1_1 extends WizardStaffPage {

    @Override
    public final boolean isWizardDrillPage() {
        return true;
    }

    @Override
    public final void onContentCreated(View content) {
        Bar bar = new Bar(TimeSignature.SIX_FOUR, 56, true);
        bar.add(NoteValue.DOTTED_HALF_BLANK);
        // Each dotted half is three quarters, so two fill 6/4.
        bar.add(NoteValue.DOTTED_HALF_BLANK);

        setupScore(content, false, false, false, bar);
    }
}
