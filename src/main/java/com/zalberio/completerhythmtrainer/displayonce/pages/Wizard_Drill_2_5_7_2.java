/*
 * Builds one 9/8 bar and passes it to showBars with only the first flag true.
 */
package com.zalberio.completerhythmtrainer.displayonce.pages;

import android.view.View;

import com.zalberio.musictheory.Bar;
import com.zalberio.musictheory.NoteValue;
import com.zalberio.musictheory.TimeSignature;
import com.zalberio.musictheory.Tuplet;

import filler.ThreeNoteFiller;

import wizard.WizardPage;

public class Wizard_Drill_2_5_7_2 extends WizardPage {

  @Override
  public void populate(View v) {
    Bar bar = new Bar(TimeSignature.NINE_EIGHT, 52.0f, true);
    ThreeNoteFiller.fill(bar, NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE);
    // The three eighths before this point and the closing dotted quarter each take 3/8 of the 9/8,
    // which leaves 3/8 for the duplet and the two eighths after it.
    bar.add(Tuplet.EIGHTH_NOTE_DUPLET);
    bar.add(NoteValue.EIGHTH_NOTE);
    bar.add(NoteValue.EIGHTH_NOTE);
    bar.add(NoteValue.DOTTED_QUARTER_NOTE);
    showBars(v, true, false, false, bar);
  }

}
