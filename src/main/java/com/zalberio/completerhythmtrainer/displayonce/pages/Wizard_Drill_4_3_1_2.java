/*
 * Builds one four-eight bar that steps from an eighth down to thirty-seconds and back, and passes
 * it with the view to setBars.
 */
package com.zalberio.completerhythmtrainer.displayonce.pages;

import android.view.View;

import com.zalberio.musictheory.Bar;
import com.zalberio.musictheory.NoteValue;
import com.zalberio.musictheory.TimeSignature;

import e.NoteFiller;

import n1.WizardPage;

public class Wizard_Drill_4_3_1_2 extends WizardPage {

  @Override
  public void setupPage(View view) {
    Bar bar = new Bar(TimeSignature.FOUR_EIGHT, 60.0f, true);
    bar.add(NoteValue.EIGHTH_NOTE);
    bar.add(NoteValue.SIXTEENTH_NOTE);
    bar.add(NoteValue.SIXTEENTH_NOTE);
    // Four thirty-seconds make one eighth, so 1 + 1 + 1 + 1 eighths fill the bar.
    NoteFiller.fill(bar, NoteValue.THIRTY_SECOND_NOTE, NoteValue.THIRTY_SECOND_NOTE,
        NoteValue.THIRTY_SECOND_NOTE, NoteValue.THIRTY_SECOND_NOTE);
    bar.add(NoteValue.EIGHTH_NOTE);
    setBars(view, true, false, false, bar);
  }

}
