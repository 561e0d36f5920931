/*
 * Shows a blank five-eighth bar grouped 2_3 through WizardPage.showDrill with every flag false,
 * and lets the page be skipped.
 */
package com.zalberio.completerhythmtrainer.displayonce.pages;

import android.view.View;

import com.zalberio.musictheory.Bar;
import com.zalberio.musictheory.NoteValue;
import com.zalberio.musictheory.TimeSignature;

import bars.NoteFiller;

import wizard.WizardPage;

public class Wizard_Drill_3_1_4_1 extends WizardPage {

    @Override
    public boolean allowsSkip() {
        return true;
    }

    @Override
    public void showExample(View content) {
        Bar bar = new Bar(TimeSignature.FIVE_EIGHT_2_3, 126, true);
        NoteFiller.fill(bar, NoteValue.EIGHTH_BLANK, NoteValue.EIGHTH_BLANK, NoteValue.EIGHTH_BLANK, NoteValue.EIGHTH_BLANK);
        // This add comes after the four NoteFiller values, so the bar gets 4 + 1 = 5 eighths in
        // all.
        bar.add(NoteValue.EIGHTH_BLANK);
        showDrill(content, false, false, false, bar);
    }

}
