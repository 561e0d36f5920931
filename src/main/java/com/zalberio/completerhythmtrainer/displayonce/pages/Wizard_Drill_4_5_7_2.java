/*
 * Builds a four-four bar of a half note, a sixteenth septuplet and a quarter, for setBars.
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

public class Wizard_Drill_4_5_7_2 extends WizardPage {

  @Override
  public void setupPage(View view) {
    Bar bar = new Bar(TimeSignature.FOUR_FOUR, 48.0f, true);
    bar.add(NoteValue.HALF_NOTE);

    // Septuplet
    bar.add(Tuplet.SIXTEENTH_NOTE_7_4_SEPTUPLET);
    NoteFiller.fill(bar, NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE,
        NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE);

    // Three more sixteenths bring the group to seven after the four above; at seven in the time of
    // four they take one beat, so 2 + 1 + 1 = 4.
    ThreeNoteFiller.fill(bar, NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE,
        NoteValue.SIXTEENTH_NOTE);

    bar.add(NoteValue.QUARTER_NOTE);
    setBars(view, true, false, false, bar);
  }

}
