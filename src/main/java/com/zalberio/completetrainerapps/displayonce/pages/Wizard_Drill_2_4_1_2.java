/*
 * Builds one SIX_EIGHT bar from an eighth, then a sixteenth-sixteenth-eighth group passed to
 * addThree, then a dotted quarter, and shows it with only the first setupScore flag true.
 */
package com.zalberio.completetrainerapps.displayonce.pages;

import android.view.View;

import com.zalberio.musictheory.Bar;
import com.zalberio.musictheory.NoteValue;
import com.zalberio.musictheory.TimeSignature;

import unnamed.WizardStaffPage;
import unnamed.NumberFormatter;

public class Wizard_Drill_2_4_1_2 extends WizardStaffPage {

    @Override
    public final void onContentCreated(View view) {
        Bar bar = new Bar(TimeSignature.SIX_EIGHT, 42, true);
        bar.add(NoteValue.EIGHTH_NOTE);
        NumberFormatter.addThree(bar, NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE, NoteValue.EIGHTH_NOTE);
        // The add order sets the rhythm: 1 + 0.5 + 0.5 + 1 eighths so far, and this dotted quarter
        // adds 3 to reach the bar's 6.
        bar.add(NoteValue.DOTTED_QUARTER_NOTE);

        setupScore(view, true, false, false, bar);
    }

}
