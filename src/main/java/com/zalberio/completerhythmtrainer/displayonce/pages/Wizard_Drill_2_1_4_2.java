/*
 * Builds the 9/8 bar of Wizard_Drill_2_1_4_1 filled with DOTTED_QUARTER_NOTE values, with the
 * first two showBars flags true.
 */
package com.zalberio.completerhythmtrainer.displayonce.pages;

import android.view.View;

import com.zalberio.musictheory.Bar;
import com.zalberio.musictheory.NoteValue;
import com.zalberio.musictheory.TimeSignature;

import filler.ThreeNoteFiller;

import wizard.WizardPage;

/**
 * Unlike the blank page, this class keeps WizardPage's own isFirstStep.
 */
public class Wizard_Drill_2_1_4_2 extends WizardPage {

  @Override
  public void populate(View v) {
    Bar bar = new Bar(TimeSignature.NINE_EIGHT, 56.0f, true);
    ThreeNoteFiller.fill(bar, NoteValue.DOTTED_QUARTER_NOTE, NoteValue.DOTTED_QUARTER_NOTE, NoteValue.DOTTED_QUARTER_NOTE);
    showBars(v, true, true, false, bar);
  }

}
