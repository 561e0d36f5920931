/*
 * Shows the seven-eighth 2_3_2 bar with EIGHTH_NOTE values and true as the first showDrill flag,
 * leaving allowsSkip to WizardPage.
 */
package com.zalberio.completerhythmtrainer.displayonce.pages;

import android.view.View;

import com.zalberio.musictheory.Bar;
import com.zalberio.musictheory.NoteValue;
import com.zalberio.musictheory.TimeSignature;

import bars.ThreeNoteFiller;
import bars.NoteFiller;

import wizard.WizardPage;

public class Wizard_Drill_3_2_7_2 extends WizardPage {

    @Override
    public void showExample(View content) {
        Bar bar = new Bar(TimeSignature.SEVEN_EIGHT_2_3_2, 126, true);
        NoteFiller.fill(bar, NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE);
        // This three-value call comes after NoteFiller's four, so the bar holds 4 + 3 = 7 eighths.
        ThreeNoteFiller.fill(bar, NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE);
        showDrill(content, true, false, false, bar);
    }

}
