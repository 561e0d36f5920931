/*
 * Builds one 4/8 bar from four EIGHTH_BLANK values through NoteFiller and passes it to showBars
 * with every flag false; the page also reports itself as a first step.
 */
package com.zalberio.completerhythmtrainer.displayonce.pages;

import android.view.View;

import com.zalberio.musictheory.Bar;
import com.zalberio.musictheory.NoteValue;
import com.zalberio.musictheory.TimeSignature;

import filler.NoteFiller;

import wizard.WizardPage;

public class Wizard_Drill_1_9_7_1 extends WizardPage {

  @Override
  public void populate(View v) {
    Bar bar = new Bar(TimeSignature.FOUR_EIGHT, 80.0f, true);
    // Four eighths add up to 4/8.
    NoteFiller.fill(bar, NoteValue.EIGHTH_BLANK, NoteValue.EIGHTH_BLANK, NoteValue.EIGHTH_BLANK, NoteValue.EIGHTH_BLANK);
    showBars(v, false, false, false, bar);
  }

  @Override
  public boolean isFirstStep() {
    return true;
  }

}
