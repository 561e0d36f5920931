/*
 * Shows a blank five-eighth example bar grouped 3_2 through WizardPage.showDrill with every flag
 * false, and returns true from allowsSkip so the page can be skipped.
 */
package com.zalberio.completerhythmtrainer.displayonce.pages;

import android.view.View;

import com.zalberio.musictheory.Bar;
import com.zalberio.musictheory.NoteValue;
import com.zalberio.musictheory.TimeSignature;

import bars.NoteFiller;

import wizard.WizardPage;

public class Wizard_Drill_3_1_1_2 extends WizardPage {

    @Override
    public boolean allowsSkip() {
        return true;
    }

    @Override
    public void showExample(View content) {
        Bar bar = new Bar(TimeSignature.FIVE_EIGHT_3_2, 126, true);
        NoteFiller.fill(bar, NoteValue.EIGHTH_BLANK, NoteValue.EIGHTH_BLANK, NoteValue.EIGHTH_BLANK, NoteValue.EIGHTH_BLANK);
        // NoteFiller receives only four blank eighths, so this direct add supplies the fifth.
        bar.add(NoteValue.EIGHTH_BLANK);
        showDrill(content, false, false, false, bar);
    }

}
