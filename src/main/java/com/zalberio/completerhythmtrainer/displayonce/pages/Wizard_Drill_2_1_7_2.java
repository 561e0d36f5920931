/*
 * Builds the 12/8 bar of Wizard_Drill_2_1_7_1 with DOTTED_QUARTER_NOTE values, setting the first
 * two showBars flags true.
 */
package com.zalberio.completerhythmtrainer.displayonce.pages;

import android.view.View;

import com.zalberio.musictheory.Bar;
import com.zalberio.musictheory.NoteValue;
import com.zalberio.musictheory.TimeSignature;

import filler.NoteFiller;

import wizard.WizardPage;

public class Wizard_Drill_2_1_7_2 extends WizardPage {

  @Override
  public void populate(View v) {
    Bar bar = new Bar(TimeSignature.TWELVE_EIGHT, 56.0f, true);
    // 4 × 3/8 = 12/8, so the four values exactly fill the bar.
    NoteFiller.fill(bar, NoteValue.DOTTED_QUARTER_NOTE, NoteValue.DOTTED_QUARTER_NOTE, NoteValue.DOTTED_QUARTER_NOTE, NoteValue.DOTTED_QUARTER_NOTE);
    showBars(v, true, true, false, bar);
  }

}
