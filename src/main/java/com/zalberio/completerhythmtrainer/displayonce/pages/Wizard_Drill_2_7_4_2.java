/*
 * Uses bar1's 3/4 signature and 88.0f from Wizard_Drill_2_7_4_1, filled with six eighth notes,
 * with only the first showBars flag true.
 */
package com.zalberio.completerhythmtrainer.displayonce.pages;

import android.view.View;

import com.zalberio.musictheory.Bar;
import com.zalberio.musictheory.NoteValue;
import com.zalberio.musictheory.TimeSignature;

import filler.NoteFiller;

import wizard.WizardPage;

public class Wizard_Drill_2_7_4_2 extends WizardPage {

  @Override
  public void populate(View v) {
    Bar bar1 = new Bar(TimeSignature.THREE_FOUR, 88.0f, true);
    // The four eighths here plus the two added below give 6 × 1/8 = 3/4.
    NoteFiller.fill(bar1, NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE);
    bar1.add(NoteValue.EIGHTH_NOTE);
    bar1.add(NoteValue.EIGHTH_NOTE);
    showBars(v, true, false, false, bar1);
  }

}
