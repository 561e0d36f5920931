/*
 * Builds one FOUR_FOUR bar: a quarter, an eighth, three sixteenths preceded by a
 * SIXTEENTH_NOTE_TRIPLET entry, then a half note. It is shown with the first setupScore flag true.
 */
package com.zalberio.completetrainerapps.displayonce.pages;

import android.view.View;

import com.zalberio.musictheory.Bar;
import com.zalberio.musictheory.NoteValue;
import com.zalberio.musictheory.TimeSignature;
import com.zalberio.musictheory.Tuplet;

import unnamed.NumberFormatter;
import unnamed.WizardStaffPage;

public class Wizard_Drill_4_2_7_2 extends WizardStaffPage {

  @Override
  public final void onContentCreated(View v) {
    Bar bar = new Bar(TimeSignature.FOUR_FOUR, 54.0F, true);
    bar.add(NoteValue.QUARTER_NOTE);
    bar.add(NoteValue.EIGHTH_NOTE);
    // The triplet entry goes in just before the three sixteenths from addThree, so it must stay
    // ahead of that call.
    bar.add(Tuplet.SIXTEENTH_NOTE_TRIPLET);
    NoteValue sixteenth = NoteValue.SIXTEENTH_NOTE;
    NumberFormatter.addThree(bar, sixteenth, sixteenth, sixteenth);
    bar.add(NoteValue.HALF_NOTE);
    setupScore(v, true, false, false, bar);
  }
}
