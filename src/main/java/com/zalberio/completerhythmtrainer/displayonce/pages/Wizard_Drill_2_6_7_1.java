/*
 * Builds a 12/16 bar of four DOTTED_EIGHTH_BLANK values through NoteFiller, passes it to showBars
 * with all flags false, and reports a first step.
 */
package com.zalberio.completerhythmtrainer.displayonce.pages;

import android.view.View;

import com.zalberio.musictheory.Bar;
import com.zalberio.musictheory.NoteValue;
import com.zalberio.musictheory.TimeSignature;

import filler.NoteFiller;

import wizard.WizardPage;

public class Wizard_Drill_2_6_7_1 extends WizardPage {

  @Override
  public void populate(View v) {
    Bar bar = new Bar(TimeSignature.TWELVE_SIXTEEN, 60.0f, true);
    // Four dotted eighths, 4 × 3/16, make 12/16.
    NoteFiller.fill(bar, NoteValue.DOTTED_EIGHTH_BLANK, NoteValue.DOTTED_EIGHTH_BLANK, NoteValue.DOTTED_EIGHTH_BLANK, NoteValue.DOTTED_EIGHTH_BLANK);
    showBars(v, false, false, false, bar);
  }

  @Override
  public boolean isFirstStep() {
    return true;
  }

}
