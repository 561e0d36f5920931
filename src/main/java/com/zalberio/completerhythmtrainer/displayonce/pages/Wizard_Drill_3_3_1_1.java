/*
 * Shows a blank eight-eighth bar grouped 3_3_2 with every showDrill flag false, and makes the page
 * skippable.
 */
package com.zalberio.completerhythmtrainer.displayonce.pages;

import android.view.View;

import com.zalberio.musictheory.Bar;
import com.zalberio.musictheory.NoteValue;
import com.zalberio.musictheory.TimeSignature;

import bars.NoteFiller;

import wizard.WizardPage;

public class Wizard_Drill_3_3_1_1 extends WizardPage {

    @Override
    public boolean allowsSkip() {
        return true;
    }

    @Override
    public void showExample(View content) {
        Bar bar = new Bar(TimeSignature.EIGHT_EIGHT_3_3_2, 126, true);
        NoteFiller.fill(bar, NoteValue.EIGHTH_BLANK, NoteValue.EIGHTH_BLANK, NoteValue.EIGHTH_BLANK, NoteValue.EIGHTH_BLANK);
        // A second NoteFiller call with the same four blank eighths is needed to reach 4 + 4 = 8
        // values, because one call supplies only four.
        NoteFiller.fill(bar, NoteValue.EIGHTH_BLANK, NoteValue.EIGHTH_BLANK, NoteValue.EIGHTH_BLANK, NoteValue.EIGHTH_BLANK);
        showDrill(content, false, false, false, bar);
    }

}
