/*
 * Builds one SIX_EIGHT bar: three eighths from addThree, then a SIXTEENTH_NOTE_QUADRUPLET entry
 * followed by four sixteenths from addFour. It is shown with the first setupScore flag true.
 */
package com.zalberio.completetrainerapps.displayonce.pages;

import android.view.View;

import com.zalberio.musictheory.Bar;
import com.zalberio.musictheory.NoteValue;
import com.zalberio.musictheory.TimeSignature;
import com.zalberio.musictheory.Tuplet;

import unnamed.NumberFormatter;
import unnamed.WizardStaffPage;

public class Wizard_Drill_4_5_1_2 extends WizardStaffPage {

  @Override
  public final void onContentCreated(View v) {
    Bar bar = new Bar(TimeSignature.SIX_EIGHT, 52.0F, true);
    NoteValue eight = NoteValue.EIGHTH_NOTE;
    NumberFormatter.addThree(bar, eight, eight, eight);
    // The quadruplet entry is added just before the four sixteenths, so it must stay between the
    // addThree and addFour calls.
    bar.add(Tuplet.SIXTEENTH_NOTE_QUADRUPLET);
    NoteValue sixteenth = NoteValue.SIXTEENTH_NOTE;
    NumberFormatter.addFour(bar, sixteenth, sixteenth, sixteenth, sixteenth);
    setupScore(v, true, false, false, bar);
  }
}
