/*
 * Builds two four-four bars, tied values in the first and a double-dotted half in the second, and
 * passes both to setBars in that order.
 */
package com.zalberio.completerhythmtrainer.displayonce.pages;

import android.view.View;

import com.zalberio.musictheory.Bar;
import com.zalberio.musictheory.NoteValue;
import com.zalberio.musictheory.Tie;
import com.zalberio.musictheory.TimeSignature;

import n1.WizardPage;

public class Wizard_Drill_4_4_1_3 extends WizardPage {

  @Override
  public void setupPage(View view) {
    Bar bar1 = new Bar(TimeSignature.FOUR_FOUR, 60.0f, true);
    bar1.add(NoteValue.HALF_NOTE);
    bar1.add(Tie.TIE);
    bar1.add(NoteValue.DOTTED_QUARTER_NOTE);
    bar1.add(NoteValue.EIGHTH_NOTE);

    Bar bar2 = new Bar(TimeSignature.FOUR_FOUR, 60.0f, false);
    // A double-dotted half lasts 2 + 1 + 0.5 = 3.5 beats, matching the tied half and dotted
    // quarter of the first bar.
    bar2.add(NoteValue.DOUBLE_DOTTED_HALF_NOTE);
    bar2.add(NoteValue.EIGHTH_NOTE);

    setBars(view, true, false, false, bar1, bar2);
  }

}
