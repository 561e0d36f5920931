/*
 * Builds a 6/16 bar of two DOTTED_EIGHTH_BLANK values, passes it to showBars with all flags false,
 * and reports a first step.
 */
package com.zalberio.completerhythmtrainer.displayonce.pages;

import android.view.View;

import com.zalberio.musictheory.Bar;
import com.zalberio.musictheory.NoteValue;
import com.zalberio.musictheory.TimeSignature;

import wizard.WizardPage;

public class Wizard_Drill_2_6_1_1 extends WizardPage {

  @Override
  public void populate(View v) {
    Bar bar = new Bar(TimeSignature.SIX_SIXTEEN, 60.0f, true);
    // A dotted eighth is 3/16, so two of them fill 6/16.
    bar.add(NoteValue.DOTTED_EIGHTH_BLANK);
    bar.add(NoteValue.DOTTED_EIGHTH_BLANK);
    showBars(v, false, false, false, bar);
  }

  @Override
  public boolean isFirstStep() {
    return true;
  }

}
