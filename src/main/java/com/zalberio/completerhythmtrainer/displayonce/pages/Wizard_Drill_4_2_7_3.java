/*
 * Builds one four-four bar ending in a sixteenth-note sextuplet and a quarter, and passes it with
 * the view to setBars.
 */
package com.zalberio.completerhythmtrainer.displayonce.pages;

import android.view.View;

import com.zalberio.musictheory.Bar;
import com.zalberio.musictheory.NoteValue;
import com.zalberio.musictheory.TimeSignature;
import com.zalberio.musictheory.Tuplet;

import e.ThreeNoteFiller;
import e.NoteFiller;

import n1.WizardPage;

public class Wizard_Drill_4_2_7_3 extends WizardPage {

  @Override
  public void setupPage(View view) {
    Bar bar = new Bar(TimeSignature.FOUR_FOUR, 54.0f, true);
    bar.add(NoteValue.QUARTER_NOTE);
    bar.add(NoteValue.EIGHTH_NOTE);
    bar.add(NoteValue.EIGHTH_NOTE);
    bar.add(Tuplet.SIXTEENTH_NOTE_SEXTUPLET);
    // Four sextuplet sixteenths come from this call and two more from the next; with six in one
    // beat, 1 + 0.5 + 0.5 + 1 + 1 = 4 once the closing quarter is counted.
    NoteFiller.fill(bar, NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE,
        NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE);
    ThreeNoteFiller.fill(bar, NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE,
        NoteValue.QUARTER_NOTE);
    setBars(view, true, false, false, bar);
  }

}
