/*
 * Builds a 6/8 bar of two DOTTED_QUARTER_BLANK values, passes it to showBars with all flags false,
 * and reports a first step.
 */
package com.zalberio.completerhythmtrainer.displayonce.pages;

import android.view.View;

import com.zalberio.musictheory.Bar;
import com.zalberio.musictheory.NoteValue;
import com.zalberio.musictheory.TimeSignature;

import wizard.WizardPage;

public class Wizard_Drill_2_1_1_1 extends WizardPage {

  @Override
  public void populate(View v) {
    Bar bar = new Bar(TimeSignature.SIX_EIGHT, 56.0f, true);
    // Each dotted quarter is 3/8, so two of them fill 6/8.
    bar.add(NoteValue.DOTTED_QUARTER_BLANK);
    bar.add(NoteValue.DOTTED_QUARTER_BLANK);
    showBars(v, false, false, false, bar);
  }

  @Override
  public boolean isFirstStep() {
    return true;
  }

}
