/*
 * Builds a 12/8 bar of four DOTTED_QUARTER_BLANK values through NoteFiller, passes it to showBars
 * with all flags false, and reports a first step.
 */
package com.zalberio.completerhythmtrainer.displayonce.pages;

import android.view.View;

import com.zalberio.musictheory.Bar;
import com.zalberio.musictheory.NoteValue;
import com.zalberio.musictheory.TimeSignature;

import filler.NoteFiller;

import wizard.WizardPage;

public class Wizard_Drill_2_1_7_1 extends WizardPage {

  @Override
  public void populate(View v) {
    Bar bar = new Bar(TimeSignature.TWELVE_EIGHT, 56.0f, true);
    // Four dotted quarters, 4 × 3/8, make 12/8.
    NoteFiller.fill(bar, NoteValue.DOTTED_QUARTER_BLANK, NoteValue.DOTTED_QUARTER_BLANK, NoteValue.DOTTED_QUARTER_BLANK, NoteValue.DOTTED_QUARTER_BLANK);
    showBars(v, false, false, false, bar);
  }

  @Override
  public boolean isFirstStep() {
    return true;
  }

}
