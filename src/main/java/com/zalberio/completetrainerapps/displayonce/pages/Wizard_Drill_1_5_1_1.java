/*
 * Builds a 4/4 bar of eighths and a half note, with a tie added between the second and third
 * eighths, then passes it to setupScore.
 */
package com.zalberio.completetrainerapps.displayonce.pages;

import android.view.View;

import com.zalberio.musictheory.Bar;
import com.zalberio.musictheory.NoteValue;
import com.zalberio.musictheory.Tie;
import com.zalberio.musictheory.TimeSignature;

import unnamed.WizardStaffPage;

public class Wizard_Drill_1_5_1_1 extends WizardStaffPage {

    @Override
    public final void onContentCreated(View content) {
        Bar bar = new Bar(TimeSignature.FOUR_FOUR, 60, true);
        bar.add(NoteValue.EIGHTH_NOTE);
        bar.add(NoteValue.EIGHTH_NOTE);
        // The tie is added as its own element in sequence, so moving this call changes which
        // eighths it sits between; counting only note values, 4 × 1/8 + 1/2 fills one bar.
        bar.add(Tie.TIE);
        bar.add(NoteValue.EIGHTH_NOTE);
        bar.add(NoteValue.EIGHTH_NOTE);
        bar.add(NoteValue.HALF_NOTE);

        setupScore(content, true, false, false, bar);
    }
}
