/*
 * Builds a 9/8 bar of three DOTTED_QUARTER_BLANK values through ThreeNoteFiller, passes it to
 * showBars with all flags false, and reports a first step.
 */
package com.zalberio.completerhythmtrainer.displayonce.pages;

import android.view.View;

import com.zalberio.musictheory.Bar;
import com.zalberio.musictheory.NoteValue;
import com.zalberio.musictheory.TimeSignature;

import filler.ThreeNoteFiller;

import wizard.WizardPage;

public class Wizard_Drill_2_1_4_1 extends WizardPage {

  @Override
  public void populate(View v) {
    Bar bar = new Bar(TimeSignature.NINE_EIGHT, 56.0f, true);
    // Three dotted quarters at 3/8 each give 9/8.
    ThreeNoteFiller.fill(bar, NoteValue.DOTTED_QUARTER_BLANK, NoteValue.DOTTED_QUARTER_BLANK, NoteValue.DOTTED_QUARTER_BLANK);
    showBars(v, false, false, false, bar);
  }

  @Override
  public boolean isFirstStep() {
    return true;
  }

}
