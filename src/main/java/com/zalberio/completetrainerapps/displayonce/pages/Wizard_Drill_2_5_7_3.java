/*
 * Follows the same NINE_EIGHT sequence as Wizard_Drill_2_5_7_2 up to the duplet and its two
 * eighths, but ends with two dotted eighths instead of one dotted quarter.
 */
package com.zalberio.completetrainerapps.displayonce.pages;

import android.view.View;

import com.zalberio.musictheory.Bar;
import com.zalberio.musictheory.NoteValue;
import com.zalberio.musictheory.TimeSignature;
import com.zalberio.musictheory.Tuplet;

import unnamed.WizardStaffPage;
import unnamed.NumberFormatter;

public class Wizard_Drill_2_5_7_3 extends WizardStaffPage {

    @Override
    public final void onContentCreated(View view) {
        Bar bar = new Bar(TimeSignature.NINE_EIGHT, 52, true);
        NumberFormatter.addThree(bar, NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE);
        bar.add(Tuplet.EIGHTH_NOTE_DUPLET);
        for (int i = 0; i < 2; i++) {
            bar.add(NoteValue.EIGHTH_NOTE);
        }
        // Two dotted eighths span 1.5 + 1.5 = 3 eighths, the same length as a dotted quarter, so
        // the bar total stays the same.
        for (int i = 0; i < 2; i++) {
            bar.add(NoteValue.DOTTED_EIGHTH_NOTE);
        }
        setupScore(view, true, false, false, bar);
    }

}
