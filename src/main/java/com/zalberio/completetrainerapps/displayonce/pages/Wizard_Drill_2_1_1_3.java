/*
 * Shows a 6/8 bar of one dotted quarter note followed by three eighth notes given to
 * NumberFormatter.addThree, through setupScore.
 */
package com.zalberio.completetrainerapps.displayonce.pages;

import android.view.View;

import com.zalberio.musictheory.Bar;
import com.zalberio.musictheory.NoteValue;
import com.zalberio.musictheory.TimeSignature;

import unnamed.NumberFormatter;
import unnamed.WizardStaffPage;

public class Wizard_Drill_2_1_1_3 extends WizardStaffPage {

    @Override
    public final void onContentCreated(View content) {
        Bar bar = new Bar(TimeSignature.SIX_EIGHT, 56, true);
        bar.add(NoteValue.DOTTED_QUARTER_NOTE);
        // The dotted quarter covers three eighths and these three eighths cover the rest: 3 + 3 =
        // 6 eighths.
        NumberFormatter.addThree(bar, NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE);

        setupScore(content, true, false, false, bar);
    }
}
