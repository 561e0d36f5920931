/*
 * Shows a five-eighth bar grouped 2_3 built from EIGHTH_NOTE values, with the first showDrill flag
 * true. It differs from the blank 2_3 page in note value, that flag, and allowsSkip, which is left
 * to WizardPage.
 */
package com.zalberio.completerhythmtrainer.displayonce.pages;

import android.view.View;

import com.zalberio.musictheory.Bar;
import com.zalberio.musictheory.NoteValue;
import com.zalberio.musictheory.TimeSignature;

import bars.NoteFiller;

import wizard.WizardPage;

public class Wizard_Drill_3_1_4_2 extends WizardPage {

    @Override
    public void showExample(View content) {
        Bar bar = new Bar(TimeSignature.FIVE_EIGHT_2_3, 126, true);
        NoteFiller.fill(bar, NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE);
        bar.add(NoteValue.EIGHTH_NOTE);
        showDrill(content, true, false, false, bar);
    }

}
