/*
 * Builds one FOUR_FOUR bar: a quarter, two eighths, a SIXTEENTH_NOTE_SEXTUPLET entry, six
 * sixteenths, then a closing quarter. It is shown with the first setupScore flag true.
 */
package com.zalberio.completetrainerapps.displayonce.pages;

import android.view.View;

import com.zalberio.musictheory.Bar;
import com.zalberio.musictheory.NoteValue;
import com.zalberio.musictheory.TimeSignature;
import com.zalberio.musictheory.Tuplet;

import unnamed.NumberFormatter;
import unnamed.WizardStaffPage;

public class Wizard_Drill_4_2_7_3 extends WizardStaffPage {

  @Override
  public final void onContentCreated(View v) {
    Bar bar = new Bar(TimeSignature.FOUR_FOUR, 54.0F, true);
    bar.add(NoteValue.QUARTER_NOTE);
    NoteValue eight = NoteValue.EIGHTH_NOTE;
    bar.add(eight);
    bar.add(eight);
    bar.add(Tuplet.SIXTEENTH_NOTE_SEXTUPLET);
    NoteValue sixteenth = NoteValue.SIXTEENTH_NOTE;
    NumberFormatter.addFour(bar, sixteenth, sixteenth, sixteenth, sixteenth);
    // This call mixes two sixteenths with a QUARTER_NOTE. As a result, the sixteenths after the
    // sextuplet entry total six (4 from addFour + 2 here), and the quarter follows them.
    NumberFormatter.addThree(bar, sixteenth, sixteenth, NoteValue.QUARTER_NOTE);
    setupScore(v, true, false, false, bar);
  }
}
