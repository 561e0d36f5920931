/*
 * Shows a five-eighth bar grouped 3_2 made of EIGHTH_NOTE values and passes true as the first
 * showDrill flag. Unlike the blank 3_2 page, it leaves allowsSkip to WizardPage.
 */
package com.zalberio.completerhythmtrainer.displayonce.pages;

import android.view.View;

import com.zalberio.musictheory.Bar;
import com.zalberio.musictheory.NoteValue;
import com.zalberio.musictheory.TimeSignature;

import bars.NoteFiller;

import wizard.WizardPage;

public class Wizard_Drill_3_1_1_3 extends WizardPage {

    @Override
    public void showExample(View content) {
        Bar bar = new Bar(TimeSignature.FIVE_EIGHT_3_2, 126, true);
        NoteFiller.fill(bar, NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE);
        // This is the fifth eighth, following NoteFiller's four.
        bar.add(NoteValue.EIGHTH_NOTE);
        showDrill(content, true, false, false, bar);
    }

}
