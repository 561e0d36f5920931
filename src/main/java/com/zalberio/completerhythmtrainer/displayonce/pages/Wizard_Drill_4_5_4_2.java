/*
 * Builds a four-four bar around a five-in-four sixteenth group, for setBars.
 */
package com.zalberio.completerhythmtrainer.displayonce.pages;

import android.view.View;

import com.zalberio.musictheory.Bar;
import com.zalberio.musictheory.NoteValue;
import com.zalberio.musictheory.TimeSignature;
import com.zalberio.musictheory.Tuplet;

import e.NoteFiller;

import n1.WizardPage;

public class Wizard_Drill_4_5_4_2 extends WizardPage {

  @Override
  public void setupPage(View view) {
    Bar bar = new Bar(TimeSignature.FOUR_FOUR, 54.0f, true);
    bar.add(NoteValue.QUARTER_NOTE);
    bar.add(NoteValue.EIGHTH_NOTE);
    bar.add(NoteValue.EIGHTH_NOTE);

    // Quintuplet
    bar.add(Tuplet.SIXTEENTH_NOTE_5_4_QUINTUPLET);
    NoteFiller.fill(bar, NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE,
        NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE);

    // This completes five sixteenths after the four passed to NoteFiller; at five in the time of
    // four they take one beat, giving 1 + 0.5 + 0.5 + 1 + 1 = 4.
    bar.add(NoteValue.SIXTEENTH_NOTE);
    bar.add(NoteValue.QUARTER_NOTE);

    setBars(view, true, false, false, bar);
  }

}
