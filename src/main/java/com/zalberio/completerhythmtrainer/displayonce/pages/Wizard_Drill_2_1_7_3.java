/*
 * Builds a 12/8 bar split into a dotted half rest and a dotted half note, with only the first
 * showBars flag true.
 */
package com.zalberio.completerhythmtrainer.displayonce.pages;

import android.view.View;

import com.zalberio.musictheory.Bar;
import com.zalberio.musictheory.NoteValue;
import com.zalberio.musictheory.TimeSignature;

import wizard.WizardPage;

public class Wizard_Drill_2_1_7_3 extends WizardPage {

  @Override
  public void populate(View v) {
    Bar bar = new Bar(TimeSignature.TWELVE_EIGHT, 56.0f, true);
    // Each dotted half is 6/8, so the rest and the note together fill 12/8.
    bar.add(NoteValue.DOTTED_HALF_REST);
    bar.add(NoteValue.DOTTED_HALF_NOTE);
    showBars(v, true, false, false, bar);
  }

}
