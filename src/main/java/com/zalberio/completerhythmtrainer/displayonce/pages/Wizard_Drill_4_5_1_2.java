/*
 * Builds one six-eight bar of three eighths and a sixteenth-note quadruplet, and passes it with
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

public class Wizard_Drill_4_5_1_2 extends WizardPage {

  @Override
  public void setupPage(View view) {
    Bar bar = new Bar(TimeSignature.SIX_EIGHT, 52.0f, true);
    ThreeNoteFiller.fill(bar, NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE);
    // The quadruplet goes in before the four sixteenths given to NoteFiller, which sets duple
    // sixteenths against the three eighths before them.
    bar.add(Tuplet.SIXTEENTH_NOTE_QUADRUPLET);
    NoteFiller.fill(bar, NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE,
        NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE);
    setBars(view, true, false, false, bar);
  }

}
