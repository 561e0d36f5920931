/*
 * Builds a 4/4 bar of a quarter, two eighths, an eighth-note triplet passed through
 * NumberFormatter.addTuplet and a final quarter, then shows it via setupScore.
 */
package com.zalberio.completetrainerapps.displayonce.pages;

import android.view.View;

import com.zalberio.musictheory.Bar;
import com.zalberio.musictheory.NoteValue;
import com.zalberio.musictheory.TimeSignature;
import com.zalberio.musictheory.Tuplet;

import unnamed.NumberFormatter;
import unnamed.WizardStaffPage;

public class Wizard_Drill_1_7_1_2 extends WizardStaffPage {

    @Override
    public final void onContentCreated(View content) {
        Bar bar = new Bar(TimeSignature.FOUR_FOUR, 60, true);
        bar.add(NoteValue.QUARTER_NOTE);
        bar.add(NoteValue.EIGHTH_NOTE);
        bar.add(NoteValue.EIGHTH_NOTE);
        // Three triplet eighths take the time of two ordinary eighths, one quarter, so the bar is
        // 1/4 + 1/4 + 1/4 + 1/4 = 4/4.
        NumberFormatter.addTuplet(bar, NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE, Tuplet.EIGHTH_NOTE_TRIPLET);
        bar.add(NoteValue.QUARTER_NOTE);

        setupScore(content, true, false, false, bar);
    }
}
