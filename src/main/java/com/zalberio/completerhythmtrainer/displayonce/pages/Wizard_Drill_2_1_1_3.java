/*
 * Builds a 6/8 bar of a dotted quarter followed by three eighths, with only the first showBars
 * flag true.
 */
package com.zalberio.completerhythmtrainer.displayonce.pages;

import android.view.View;

import com.zalberio.musictheory.Bar;
import com.zalberio.musictheory.NoteValue;
import com.zalberio.musictheory.TimeSignature;

import filler.ThreeNoteFiller;

import wizard.WizardPage;

public class Wizard_Drill_2_1_1_3 extends WizardPage {

  @Override
  public void populate(View v) {
    Bar bar = new Bar(TimeSignature.SIX_EIGHT, 56.0f, true);
    bar.add(NoteValue.DOTTED_QUARTER_NOTE);
    // These three eighths add 3/8 to the dotted quarter's 3/8, completing 6/8.
    ThreeNoteFiller.fill(bar, NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE);
    showBars(v, true, false, false, bar);
  }

}
