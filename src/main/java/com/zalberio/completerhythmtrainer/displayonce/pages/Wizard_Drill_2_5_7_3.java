/*
 * Builds one 9/8 bar like Wizard_Drill_2_5_7_2's, but ending in two dotted eighths, with only the
 * first showBars flag true.
 */
package com.zalberio.completerhythmtrainer.displayonce.pages;

import android.view.View;

import com.zalberio.musictheory.Bar;
import com.zalberio.musictheory.NoteValue;
import com.zalberio.musictheory.TimeSignature;
import com.zalberio.musictheory.Tuplet;

import filler.ThreeNoteFiller;

import wizard.WizardPage;

public class Wizard_Drill_2_5_7_3 extends WizardPage {

  @Override
  public void populate(View v) {
    Bar bar = new Bar(TimeSignature.NINE_EIGHT, 52.0f, true);
    ThreeNoteFiller.fill(bar, NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE);
    bar.add(Tuplet.EIGHTH_NOTE_DUPLET);
    bar.add(NoteValue.EIGHTH_NOTE);
    bar.add(NoteValue.EIGHTH_NOTE);
    // Two dotted eighths, 3/16 + 3/16, equal the 3/8 that the closing dotted quarter takes in
    // Wizard_Drill_2_5_7_2.
    bar.add(NoteValue.DOTTED_EIGHTH_NOTE);
    bar.add(NoteValue.DOTTED_EIGHTH_NOTE);
    showBars(v, true, false, false, bar);
  }

}
