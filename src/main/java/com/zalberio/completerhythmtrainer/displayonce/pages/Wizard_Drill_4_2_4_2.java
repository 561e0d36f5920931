/*
 * Builds a single four-four bar of a quarter, a quarter-note triplet and a quarter, and passes it
 * with the page view to setBars.
 */
package com.zalberio.completerhythmtrainer.displayonce.pages;

import android.view.View;

import com.zalberio.musictheory.Bar;
import com.zalberio.musictheory.NoteValue;
import com.zalberio.musictheory.TimeSignature;
import com.zalberio.musictheory.Tuplet;

import e.TupletNoteFiller;

import n1.WizardPage;

public class Wizard_Drill_4_2_4_2 extends WizardPage {

  @Override
  public void setupPage(View view) {
    Bar bar = new Bar(TimeSignature.FOUR_FOUR, 60.0f, true);
    bar.add(NoteValue.QUARTER_NOTE);
    // If the triplet's three quarters span two beats, then 1 + 2 + 1 gives the four quarters the
    // bar needs.
    TupletNoteFiller.fill(bar, Tuplet.QUARTER_NOTE_TRIPLET, NoteValue.QUARTER_NOTE,
        NoteValue.QUARTER_NOTE, NoteValue.QUARTER_NOTE);
    bar.add(NoteValue.QUARTER_NOTE);
    setBars(view, true, false, false, bar);
  }

}
