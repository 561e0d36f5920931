/*
 * Builds the 9/16 bar of Wizard_Drill_2_6_4_1 with DOTTED_EIGHTH_NOTE values, setting the first
 * two showBars flags true.
 */
package com.zalberio.completerhythmtrainer.displayonce.pages;

import android.view.View;

import com.zalberio.musictheory.Bar;
import com.zalberio.musictheory.NoteValue;
import com.zalberio.musictheory.TimeSignature;

import filler.ThreeNoteFiller;

import wizard.WizardPage;

public class Wizard_Drill_2_6_4_2 extends WizardPage {

  @Override
  public void populate(View v) {
    Bar bar = new Bar(TimeSignature.NINE_SIXTEEN, 60.0f, true);
    // 3 × 3/16 = 9/16, a full bar, so nothing else is added.
    ThreeNoteFiller.fill(bar, NoteValue.DOTTED_EIGHTH_NOTE, NoteValue.DOTTED_EIGHTH_NOTE, NoteValue.DOTTED_EIGHTH_NOTE);
    showBars(v, true, true, false, bar);
  }

}
