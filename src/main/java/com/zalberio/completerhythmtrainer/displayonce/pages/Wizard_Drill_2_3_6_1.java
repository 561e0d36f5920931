/*
 * Builds a 12/4 bar of four DOTTED_HALF_BLANK values through NoteFiller, passes it to showBars
 * with all flags false, and reports a first step.
 */
package com.zalberio.completerhythmtrainer.displayonce.pages;

import android.view.View;

import com.zalberio.musictheory.Bar;
import com.zalberio.musictheory.NoteValue;
import com.zalberio.musictheory.TimeSignature;

import filler.NoteFiller;

import wizard.WizardPage;

public class Wizard_Drill_2_3_6_1 extends WizardPage {

  @Override
  public void populate(View v) {
    Bar bar = new Bar(TimeSignature.TWELVE_FOUR, 56.0f, true);
    // Four dotted halves, 4 × 3/4, make 12/4.
    NoteFiller.fill(bar, NoteValue.DOTTED_HALF_BLANK, NoteValue.DOTTED_HALF_BLANK, NoteValue.DOTTED_HALF_BLANK, NoteValue.DOTTED_HALF_BLANK);
    showBars(v, false, false, false, bar);
  }

  @Override
  public boolean isFirstStep() {
    return true;
  }

}
