/*
 * Builds the 4/8 bar of Wizard_Drill_1_9_7_1 with EIGHTH_NOTE values instead, setting the first
 * two showBars flags to true.
 */
package com.zalberio.completerhythmtrainer.displayonce.pages;

import android.view.View;

import com.zalberio.musictheory.Bar;
import com.zalberio.musictheory.NoteValue;
import com.zalberio.musictheory.TimeSignature;

import filler.NoteFiller;

import wizard.WizardPage;

public class Wizard_Drill_1_9_7_2 extends WizardPage {

  @Override
  public void populate(View v) {
    Bar bar = new Bar(TimeSignature.FOUR_EIGHT, 80.0f, true);
    // Four eighths, 4 × 1/8, fill the 4/8 bar.
    NoteFiller.fill(bar, NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE);
    showBars(v, true, true, false, bar);
  }

}
