/*
 * Builds the 12/16 bar of Wizard_Drill_2_6_7_1 with DOTTED_EIGHTH_NOTE values and the first two
 * showBars flags true.
 */
package com.zalberio.completerhythmtrainer.displayonce.pages;

import android.view.View;

import com.zalberio.musictheory.Bar;
import com.zalberio.musictheory.NoteValue;
import com.zalberio.musictheory.TimeSignature;

import filler.NoteFiller;

import wizard.WizardPage;

public class Wizard_Drill_2_6_7_2 extends WizardPage {

  @Override
  public void populate(View v) {
    Bar bar = new Bar(TimeSignature.TWELVE_SIXTEEN, 60.0f, true);
    // 4 × 3/16 = 12/16, so the four values fill the bar exactly.
    NoteFiller.fill(bar, NoteValue.DOTTED_EIGHTH_NOTE, NoteValue.DOTTED_EIGHTH_NOTE, NoteValue.DOTTED_EIGHTH_NOTE, NoteValue.DOTTED_EIGHTH_NOTE);
    showBars(v, true, true, false, bar);
  }

}
