/*
 * Builds one four-four bar of two tied eighth-note triplet beats and a closing quarter-note
 * triplet, and passes it with the view to setBars.
 */
package com.zalberio.completerhythmtrainer.displayonce.pages;

import android.view.View;

import com.zalberio.musictheory.Bar;
import com.zalberio.musictheory.NoteValue;
import com.zalberio.musictheory.Tie;
import com.zalberio.musictheory.TimeSignature;
import com.zalberio.musictheory.Tuplet;

import e.TupletNoteFiller;

import n1.WizardPage;

public class Wizard_Drill_4_2_4_3 extends WizardPage {

  @Override
  public void setupPage(View view) {
    Bar bar = new Bar(TimeSignature.FOUR_FOUR, 60.0f, true);
    // The quarter plus the eighth fill the triplet's three eighth slots, so this group takes one
    // beat.
    bar.add(Tuplet.EIGHTH_NOTE_TRIPLET);
    bar.add(NoteValue.QUARTER_NOTE);
    bar.add(NoteValue.EIGHTH_NOTE);
    // The tie links this eighth to the first eighth of the next triplet.
    bar.add(Tie.TIE);
    bar.add(Tuplet.EIGHTH_NOTE_TRIPLET);
    bar.add(NoteValue.EIGHTH_NOTE);
    bar.add(NoteValue.QUARTER_NOTE);
    TupletNoteFiller.fill(bar, Tuplet.QUARTER_NOTE_TRIPLET, NoteValue.QUARTER_NOTE,
        NoteValue.QUARTER_NOTE, NoteValue.QUARTER_NOTE);
    setBars(view, true, false, false, bar);
  }

}
