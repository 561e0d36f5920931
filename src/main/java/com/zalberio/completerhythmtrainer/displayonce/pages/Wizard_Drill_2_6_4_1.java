/*
 * Builds a 9/16 bar of three DOTTED_EIGHTH_BLANK values through ThreeNoteFiller, passes it to
 * showBars with all flags false, and reports a first step.
 */
package com.zalberio.completerhythmtrainer.displayonce.pages;

import android.view.View;

import com.zalberio.musictheory.Bar;
import com.zalberio.musictheory.NoteValue;
import com.zalberio.musictheory.TimeSignature;

import filler.ThreeNoteFiller;

import wizard.WizardPage;

public class Wizard_Drill_2_6_4_1 extends WizardPage {

  @Override
  public void populate(View v) {
    Bar bar = new Bar(TimeSignature.NINE_SIXTEEN, 60.0f, true);
    // Three dotted eighths at 3/16 each give 9/16.
    ThreeNoteFiller.fill(bar, NoteValue.DOTTED_EIGHTH_BLANK, NoteValue.DOTTED_EIGHTH_BLANK, NoteValue.DOTTED_EIGHTH_BLANK);
    showBars(v, false, false, false, bar);
  }

  @Override
  public boolean isFirstStep() {
    return true;
  }

}
