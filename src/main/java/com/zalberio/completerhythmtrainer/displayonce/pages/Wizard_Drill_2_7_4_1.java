/*
 * Passes two blank bars, one in 3/4 and one in 6/8, together to showBars with all flags false, and
 * reports a first step.
 */
package com.zalberio.completerhythmtrainer.displayonce.pages;

import android.view.View;

import com.zalberio.musictheory.Bar;
import com.zalberio.musictheory.NoteValue;
import com.zalberio.musictheory.TimeSignature;

import wizard.WizardPage;

public class Wizard_Drill_2_7_4_1 extends WizardPage {

  @Override
  public void populate(View v) {
    Bar bar1 = new Bar(TimeSignature.THREE_FOUR, 88.0f, true);
    bar1.add(NoteValue.QUARTER_BLANK);
    bar1.add(NoteValue.QUARTER_BLANK);
    bar1.add(NoteValue.QUARTER_BLANK);

    // 58.6666f is 88 × 2 / 3 cut off after four decimals, the 2 : 3 ratio of bar2's two dotted
    // quarters to bar1's three quarters.
    Bar bar2 = new Bar(TimeSignature.SIX_EIGHT, 58.6666f, true);
    bar2.add(NoteValue.DOTTED_QUARTER_BLANK);
    bar2.add(NoteValue.DOTTED_QUARTER_BLANK);

    showBars(v, false, false, false, bar1, bar2);
  }

  @Override
  public boolean isFirstStep() {
    return true;
  }

}
