/*
 * Builds a 4/4 bar of a quarter, two eighths, four sixteenths passed through
 * NumberFormatter.addFour and a closing quarter, then passes it to setupScore.
 */
package com.zalberio.completetrainerapps.displayonce.pages;

import android.view.View;

import com.zalberio.musictheory.Bar;
import com.zalberio.musictheory.NoteValue;
import com.zalberio.musictheory.TimeSignature;

import unnamed.NumberFormatter;
import unnamed.WizardStaffPage;

public class Wizard_Drill_1_6_1_2 extends WizardStaffPage {

    @Override
    public final void onContentCreated(View content) {
        Bar bar = new Bar(TimeSignature.FOUR_FOUR, 60, true);
        bar.add(NoteValue.QUARTER_NOTE);
        bar.add(NoteValue.EIGHTH_NOTE);
        bar.add(NoteValue.EIGHTH_NOTE);
        // The four sixteenths make one beat: counted in sixteenths the bar is 4 + 2 + 2 + 4 × 1 +
        // 4 = 16, exactly 4/4.
        NumberFormatter.addFour(bar, NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE);
        bar.add(NoteValue.QUARTER_NOTE);

        setupScore(content, true, false, false, bar);
    }
}
