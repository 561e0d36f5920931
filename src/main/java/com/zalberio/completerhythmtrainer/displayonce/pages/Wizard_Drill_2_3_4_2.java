/*
 * Builds the 9/4 bar of Wizard_Drill_2_3_4_1 with DOTTED_HALF_NOTE values, setting the first two
 * showBars flags true.
 */
package com.zalberio.completerhythmtrainer.displayonce.pages;

import android.view.View;

import com.zalberio.musictheory.Bar;
import com.zalberio.musictheory.NoteValue;
import com.zalberio.musictheory.TimeSignature;

import filler.ThreeNoteFiller;

import wizard.WizardPage;

public class Wizard_Drill_2_3_4_2 extends WizardPage {

  @Override
  public void populate(View v) {
    Bar bar = new Bar(TimeSignature.NINE_FOUR, 56.0f, true);
    // 3 × 3/4 = 9/4, so nothing else is added.
    ThreeNoteFiller.fill(bar, NoteValue.DOTTED_HALF_NOTE, NoteValue.DOTTED_HALF_NOTE, NoteValue.DOTTED_HALF_NOTE);
    showBars(v, true, true, false, bar);
  }

}
