/*
 * Shows a blank seven-eighth bar grouped 2_2_2_1 with every showDrill flag false, on a skippable
 * page. The bar is filled in two steps: four eighths through NoteFiller, then three through
 * ThreeNoteFiller.
 */
package com.zalberio.completerhythmtrainer.displayonce.pages;

import android.view.View;

import com.zalberio.musictheory.Bar;
import com.zalberio.musictheory.NoteValue;
import com.zalberio.musictheory.TimeSignature;

import bars.ThreeNoteFiller;
import bars.NoteFiller;

import wizard.WizardPage;

public class Wizard_Drill_3_2_10_1 extends WizardPage {

    @Override
    public boolean allowsSkip() {
        return true;
    }

    @Override
    public void showExample(View content) {
        Bar bar = new Bar(TimeSignature.SEVEN_EIGHT_2_2_2_1, 126, true);
        NoteFiller.fill(bar, NoteValue.EIGHTH_BLANK, NoteValue.EIGHTH_BLANK, NoteValue.EIGHTH_BLANK, NoteValue.EIGHTH_BLANK);
        // ThreeNoteFiller adds the remaining three blank eighths, giving 4 + 3 = 7 to match the
        // seven-eighth signature.
        ThreeNoteFiller.fill(bar, NoteValue.EIGHTH_BLANK, NoteValue.EIGHTH_BLANK, NoteValue.EIGHTH_BLANK);
        showDrill(content, false, false, false, bar);
    }

}
