/*
 * Builds the 12/4 bar of Wizard_Drill_2_3_6_1 with DOTTED_HALF_NOTE values and the first two
 * showBars flags true.
 */
package com.zalberio.completerhythmtrainer.displayonce.pages;

import android.view.View;

import com.zalberio.musictheory.Bar;
import com.zalberio.musictheory.NoteValue;
import com.zalberio.musictheory.TimeSignature;

import filler.NoteFiller;

import wizard.WizardPage;

public class Wizard_Drill_2_3_6_2 extends WizardPage {

  @Override
  public void populate(View v) {
    // The constructor arguments are the same as on the blank page.
    Bar bar = new Bar(TimeSignature.TWELVE_FOUR, 56.0f, true);
    // 4 × 3/4 = 12/4, exactly one bar.
    NoteFiller.fill(bar, NoteValue.DOTTED_HALF_NOTE, NoteValue.DOTTED_HALF_NOTE, NoteValue.DOTTED_HALF_NOTE, NoteValue.DOTTED_HALF_NOTE);
    showBars(v, true, true, false, bar);
  }

}
