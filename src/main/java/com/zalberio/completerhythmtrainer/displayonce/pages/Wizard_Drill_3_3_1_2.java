/*
 * Shows the eight-eighth 3_3_2 bar with EIGHTH_NOTE values and the first showDrill flag true. It
 * does not override allowsSkip.
 */
package com.zalberio.completerhythmtrainer.displayonce.pages;

import android.view.View;

import com.zalberio.musictheory.Bar;
import com.zalberio.musictheory.NoteValue;
import com.zalberio.musictheory.TimeSignature;

import bars.NoteFiller;

import wizard.WizardPage;

public class Wizard_Drill_3_3_1_2 extends WizardPage {

    @Override
    public void showExample(View content) {
        Bar bar = new Bar(TimeSignature.EIGHT_EIGHT_3_3_2, 126, true);
        NoteFiller.fill(bar, NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE);
        // This repeat call adds the second group of four, giving 4 + 4 = 8 eighths.
        NoteFiller.fill(bar, NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE);
        showDrill(content, true, false, false, bar);
    }

}
