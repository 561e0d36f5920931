/*
 * Marks itself as a wizard drill page and shows a 6/8 bar of two DOTTED_QUARTER_BLANK values, with
 * all setupScore flags false.
 */
package com.zalberio.completetrainerapps.displayonce.pages;

import android.view.View;

import com.zalberio.musictheory.Bar;
import com.zalberio.musictheory.NoteValue;
import com.zalberio.musictheory.TimeSignature;

import unnamed.WizardStaffPage;

public class Wizard_Drill_2_1_1_1 extends WizardStaffPage {

    @Override
    public final boolean isWizardDrillPage() {
        return true;
    }

    @Override
    public final void onContentCreated(View content) {
        Bar bar = new Bar(TimeSignature.SIX_EIGHT, 56, true);
        bar.add(NoteValue.DOTTED_QUARTER_BLANK);
        // Each dotted quarter is three eighths, so two make 6/8.
        bar.add(NoteValue.DOTTED_QUARTER_BLANK);

        setupScore(content, false, false, false, bar);
    }
}
