/*
 * Shows a four-four bar of a quarter and two eighths followed by an eighth-note triplet group of
 * quarter, eighth and quarter. Unlike the other drill pages, it passes true as both the first and
 * the third showDrill flag.
 */
package com.zalberio.completerhythmtrainer.displayonce.pages;

import android.view.View;

import com.zalberio.musictheory.Bar;
import com.zalberio.musictheory.NoteValue;
import com.zalberio.musictheory.TimeSignature;
import com.zalberio.musictheory.Tuplet;

import bars.TupletNoteFiller;

import wizard.WizardPage;

public class Wizard_Drill_4_1_1_2 extends WizardPage {

    @Override
    public void showExample(View content) {
        // This bar is built with 66 in place of the 126 that the other drill pages pass.
        Bar bar = new Bar(TimeSignature.FOUR_FOUR, 66, true);
        bar.add(NoteValue.QUARTER_NOTE);
        bar.add(NoteValue.EIGHTH_NOTE);
        bar.add(NoteValue.EIGHTH_NOTE);
        TupletNoteFiller.fill(bar, Tuplet.EIGHTH_NOTE_TRIPLET, NoteValue.QUARTER_NOTE, NoteValue.EIGHTH_NOTE, NoteValue.QUARTER_NOTE);
        showDrill(content, true, false, true, bar);
    }

}
