/*
 * Builds a two-four bar that sets tied values against double-dotted ones, for setBars.
 */
package com.zalberio.completerhythmtrainer.displayonce.pages;

import android.view.View;

import com.zalberio.musictheory.Bar;
import com.zalberio.musictheory.NoteValue;
import com.zalberio.musictheory.Tie;
import com.zalberio.musictheory.TimeSignature;

import n1.WizardPage;

public class Wizard_Drill_4_4_4_1 extends WizardPage {

  @Override
  public void setupPage(View view) {
    Bar bar = new Bar(TimeSignature.TWO_FOUR, 42.0f, true);
    bar.add(NoteValue.EIGHTH_NOTE);
    bar.add(Tie.TIE);
    bar.add(NoteValue.DOTTED_SIXTEENTH_NOTE);
    bar.add(NoteValue.THIRTY_SECOND_NOTE);
    // In thirty-seconds, the double-dotted eighth is 4 + 2 + 1 = 7, equal to the tied 4 + 3, and a
    // thirty-second then completes each beat.
    bar.add(NoteValue.DOUBLE_DOTTED_EIGHTH_NOTE);
    bar.add(NoteValue.THIRTY_SECOND_NOTE);
    setBars(view, true, false, false, bar);
  }

}
