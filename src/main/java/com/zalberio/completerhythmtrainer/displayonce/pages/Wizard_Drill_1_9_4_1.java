/*
 * Builds one 3/8 bar from three EIGHTH_BLANK values and passes it to showBars with all three flags
 * false; the page also reports itself as a first step.
 */
package com.zalberio.completerhythmtrainer.displayonce.pages;

import android.view.View;

import com.zalberio.musictheory.Bar;
import com.zalberio.musictheory.NoteValue;
import com.zalberio.musictheory.TimeSignature;

import filler.ThreeNoteFiller;

import wizard.WizardPage;

public class Wizard_Drill_1_9_4_1 extends WizardPage {

  @Override
  public void populate(View v) {
    Bar bar = new Bar(TimeSignature.THREE_EIGHT, 80.0f, true);
    // Three eighths exactly fill 3/8.
    ThreeNoteFiller.fill(bar, NoteValue.EIGHTH_BLANK, NoteValue.EIGHTH_BLANK, NoteValue.EIGHTH_BLANK);
    showBars(v, false, false, false, bar);
  }

  @Override
  public boolean isFirstStep() {
    return true;
  }

}
