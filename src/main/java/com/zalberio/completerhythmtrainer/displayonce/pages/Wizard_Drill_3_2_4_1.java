/*
 * Shows a blank seven-eighth bar grouped 3_2_2, with every showDrill flag false, on a page that
 * can be skipped. NoteFiller and ThreeNoteFiller are called in that order to supply the seven
 * blank eighths.
 */
package com.zalberio.completerhythmtrainer.displayonce.pages;

import android.view.View;

import com.zalberio.musictheory.Bar;
import com.zalberio.musictheory.NoteValue;
import com.zalberio.musictheory.TimeSignature;

import bars.ThreeNoteFiller;
import bars.NoteFiller;

import wizard.WizardPage;

public class Wizard_Drill_3_2_4_1 extends WizardPage {

    @Override
    public boolean allowsSkip() {
        return true;
    }

    @Override
    public void showExample(View content) {
        Bar bar = new Bar(TimeSignature.SEVEN_EIGHT_3_2_2, 126, true);
        NoteFiller.fill(bar, NoteValue.EIGHTH_BLANK, NoteValue.EIGHTH_BLANK, NoteValue.EIGHTH_BLANK, NoteValue.EIGHTH_BLANK);
        // This three-value call finishes the bar: the four values from NoteFiller plus these three
        // make 7.
        ThreeNoteFiller.fill(bar, NoteValue.EIGHTH_BLANK, NoteValue.EIGHTH_BLANK, NoteValue.EIGHTH_BLANK);
        showDrill(content, false, false, false, bar);
    }

}
