/*
 * Marks itself as a wizard drill page and shows a 3/8 bar of three EIGHTH_BLANK values given to
 * NumberFormatter.addThree, with every setupScore flag false.
 */
package com.zalberio.completetrainerapps.displayonce.pages;

import android.view.View;

import com.zalberio.musictheory.Bar;
import com.zalberio.musictheory.NoteValue;
import com.zalberio.musictheory.TimeSignature;

import unnamed.NumberFormatter;
import unnamed.WizardStaffPage;

public class Wizard_Drill_1_9_4_1 extends WizardStaffPage {

    @Override
    public final boolean isWizardDrillPage() {
        return true;
    }

    @Override
    public final void onContentCreated(View content) {
        Bar bar = new Bar(TimeSignature.THREE_EIGHT, 80, true);
        // Three eighths match the 3/8 signature.
        NumberFormatter.addThree(bar, NoteValue.EIGHTH_BLANK, NoteValue.EIGHTH_BLANK, NoteValue.EIGHTH_BLANK);

        setupScore(content, false, false, false, bar);
    }
}
