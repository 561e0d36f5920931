/*
 * Marks itself as a wizard drill page and displays a 2/8 bar of two EIGHTH_BLANK values, passing
 * every setupScore flag as false.
 */
package com.zalberio.completetrainerapps.displayonce.pages;

import android.view.View;

import com.zalberio.musictheory.Bar;
import com.zalberio.musictheory.NoteValue;
import com.zalberio.musictheory.TimeSignature;

import unnamed.WizardStaffPage;

public class Wizard_Drill_1_9_1_1 extends WizardStaffPage {

    @Override
    public final boolean isWizardDrillPage() {
        return true;
    }

    @Override
    public final void onContentCreated(View content) {
        Bar bar = new Bar(TimeSignature.TWO_EIGHT, 80, true);
        bar.add(NoteValue.EIGHTH_BLANK);
        // Two eighths equal the 2/8 signature.
        bar.add(NoteValue.EIGHTH_BLANK);

        setupScore(content, false, false, false, bar);
    }
}
