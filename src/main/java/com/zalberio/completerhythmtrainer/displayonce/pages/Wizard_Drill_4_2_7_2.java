/*
 * Builds one four-four bar of a quarter, an eighth, a sixteenth-note triplet and a half note, and
 * passes it with the view to setBars.
 */
package com.zalberio.completerhythmtrainer.displayonce.pages;

import android.view.View;

import com.zalberio.musictheory.Bar;
import com.zalberio.musictheory.NoteValue;
import com.zalberio.musictheory.TimeSignature;
import com.zalberio.musictheory.Tuplet;

import e.ThreeNoteFiller;

import n1.WizardPage;

public class Wizard_Drill_4_2_7_2 extends WizardPage {

  @Override
  public void setupPage(View view) {
    Bar bar = new Bar(TimeSignature.FOUR_FOUR, 54.0f, true);
    bar.add(NoteValue.QUARTER_NOTE);
    bar.add(NoteValue.EIGHTH_NOTE);
    // Three triplet sixteenths take one eighth, so 1 + 0.5 + 0.5 + 2 fills the four beats.
    bar.add(Tuplet.SIXTEENTH_NOTE_TRIPLET);
    ThreeNoteFiller.fill(bar, NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE,
        NoteValue.SIXTEENTH_NOTE);
    bar.add(NoteValue.HALF_NOTE);
    setBars(view, true, false, false, bar);
  }

}
