/*
 * Fills a 4/4 bar with two eighths, then four values through NumberFormatter.addFour whose last is
 * a tie, then a quarter and an eighth, and displays it via setupScore.
 */
package com.zalberio.completetrainerapps.displayonce.pages;

import android.view.View;

import com.zalberio.musictheory.Bar;
import com.zalberio.musictheory.NoteValue;
import com.zalberio.musictheory.Tie;
import com.zalberio.musictheory.TimeSignature;

import unnamed.NumberFormatter;
import unnamed.WizardStaffPage;

public class Wizard_Drill_1_5_3_2 extends WizardStaffPage {

    @Override
    public final void onContentCreated(View content) {
        Bar bar = new Bar(TimeSignature.FOUR_FOUR, 60, true);
        bar.add(NoteValue.EIGHTH_NOTE);
        bar.add(NoteValue.EIGHTH_NOTE);
        // Tie.TIE is the last argument here, and the quarter is added right after this call; the
        // note values alone sum to 5/8 + 1/4 + 1/8 = 4/4.
        NumberFormatter.addFour(bar, NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE, Tie.TIE);
        bar.add(NoteValue.QUARTER_NOTE);
        bar.add(NoteValue.EIGHTH_NOTE);

        setupScore(content, true, false, false, bar);
    }

}
