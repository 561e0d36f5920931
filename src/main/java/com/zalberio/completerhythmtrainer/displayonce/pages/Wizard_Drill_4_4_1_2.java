/*
 * Builds one four-four bar that pairs a tied quarter and dotted eighth with a double-dotted
 * quarter, and passes it to setBars.
 */
package com.zalberio.completerhythmtrainer.displayonce.pages;

import android.view.View;

import com.zalberio.musictheory.Bar;
import com.zalberio.musictheory.NoteValue;
import com.zalberio.musictheory.Tie;
import com.zalberio.musictheory.TimeSignature;

import n1.WizardPage;

public class Wizard_Drill_4_4_1_2 extends WizardPage {

  @Override
  public void setupPage(View view) {
    Bar bar = new Bar(TimeSignature.FOUR_FOUR, 60.0f, true);
    bar.add(NoteValue.QUARTER_NOTE);
    bar.add(Tie.TIE);
    bar.add(NoteValue.DOTTED_EIGHTH_NOTE);
    bar.add(NoteValue.SIXTEENTH_NOTE);
    // The double-dotted quarter lasts 1 + 0.5 + 0.25 = 1.75 beats, the same as the tied pair
    // above.
    bar.add(NoteValue.DOUBLE_DOTTED_QUARTER_NOTE);
    bar.add(NoteValue.SIXTEENTH_NOTE);
    setBars(view, true, false, false, bar);
  }

}
