/*
 * Lays out a 4/4 bar alternating eighth rests and eighth notes, closed by a half rest, and hands
 * it to setupScore.
 */
package com.zalberio.completetrainerapps.displayonce.pages;

import android.view.View;

import com.zalberio.musictheory.Bar;
import com.zalberio.musictheory.NoteValue;
import com.zalberio.musictheory.TimeSignature;

import unnamed.NumberFormatter;
import unnamed.WizardStaffPage;

public class Wizard_Drill_1_5_6_1 extends WizardStaffPage {

    @Override
    public final void onContentCreated(View content) {
        Bar bar = new Bar(TimeSignature.FOUR_FOUR, 60, true);
        bar.add(NoteValue.EIGHTH_REST);
        // The leading rest plus these three values make four eighths, or one half; with the
        // trailing half rest the bar totals 1/2 + 1/2 = 4/4.
        NumberFormatter.addThree(bar, NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_REST, NoteValue.EIGHTH_NOTE);
        bar.add(NoteValue.HALF_REST);

        setupScore(content, true, false, false, bar);
    }
}
