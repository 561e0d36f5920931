/*
 * Builds a four-eight bar of one thirty-second note and two blanks for setBars.
 */
package com.zalberio.completerhythmtrainer.displayonce.pages;

import android.view.View;

import com.zalberio.musictheory.Bar;
import com.zalberio.musictheory.NoteValue;
import com.zalberio.musictheory.TimeSignature;

import n1.WizardPage;

public class Wizard_Drill_4_3_1_1 extends WizardPage {

  @Override
  public void setupPage(View view) {
    Bar bar = new Bar(TimeSignature.FOUR_EIGHT, 60.0f, false);
    bar.add(NoteValue.THIRTY_SECOND_NOTE);
    // The thirty-second plus the dotted-sixteenth blank make one eighth, and the dotted-quarter
    // blank adds three more, filling four eighths.
    bar.add(NoteValue.DOTTED_SIXTEENTH_BLANK);
    bar.add(NoteValue.DOTTED_QUARTER_BLANK);
    setBars(view, false, false, false, bar);
  }

}
