package com.zalberio.completerhythmtrainer.displayonce.pages;

import android.view.View;

import com.zalberio.musictheory.Bar;
import com.zalberio.musictheory.NoteValue;
import com.zalberio.musictheory.TimeSignature;

import bars.ThreeNoteFiller;
import bars.NoteFiller;

import wizard.WizardPage;

/**
 * Shows a blank eleven-eighth bar grouped 2_2_2_2_3 with every showDrill flag false, on a page
 * that can be skipped. It is filled with two groups of four and one group of three blank eighths,
 * in that order.
 */
public class Wizard_Drill_3_4_7_1 extends WizardPage {

    @Override
    public boolean allowsSkip() {
        return true;
    }

    @Override
    public void showExample(View content) {
        Bar bar = new Bar(TimeSignature.ELEVEN_EIGHT_2_2_2_2_3, 126, true);
        NoteFiller.fill(bar, NoteValue.EIGHTH_BLANK, NoteValue.EIGHTH_BLANK, NoteValue.EIGHTH_BLANK, NoteValue.EIGHTH_BLANK);
        NoteFiller.fill(bar, NoteValue.EIGHTH_BLANK, NoteValue.EIGHTH_BLANK, NoteValue.EIGHTH_BLANK, NoteValue.EIGHTH_BLANK);
        // These three blanks follow the eight from NoteFiller, giving 4 + 4 + 3 = 11 in total.
        ThreeNoteFiller.fill(bar, NoteValue.EIGHTH_BLANK, NoteValue.EIGHTH_BLANK, NoteValue.EIGHTH_BLANK);
        showDrill(content, false, false, false, bar);
    }

}
