/*
 * Uses bar2's 6/8 signature and 58.6666f from Wizard_Drill_2_7_4_1, filled with six eighth notes,
 * with only the first showBars flag true.
 */
package com.zalberio.completerhythmtrainer.displayonce.pages;

import android.view.View;

import com.zalberio.musictheory.Bar;
import com.zalberio.musictheory.NoteValue;
import com.zalberio.musictheory.TimeSignature;

import filler.NoteFiller;

import wizard.WizardPage;

public class Wizard_Drill_2_7_4_3 extends WizardPage {

  @Override
  public void populate(View v) {
    Bar bar2 = new Bar(TimeSignature.SIX_EIGHT, 58.6666f, true);
    // The four eighths here plus the two added below give 6 × 1/8, which fills 6/8.
    NoteFiller.fill(bar2, NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE);
    bar2.add(NoteValue.EIGHTH_NOTE);
    bar2.add(NoteValue.EIGHTH_NOTE);
    showBars(v, true, false, false, bar2);
  }

}
