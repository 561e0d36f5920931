/*
 * Builds one TWO_FOUR bar: an eighth tied to a dotted sixteenth, a thirty-second, a double-dotted
 * eighth, and a closing thirty-second. Each value is half the one at the same place in
 * Wizard_Drill_4_4_1_2's bar.
 */
package com.zalberio.completetrainerapps.displayonce.pages;

import android.view.View;

import com.zalberio.musictheory.Bar;
import com.zalberio.musictheory.NoteValue;
import com.zalberio.musictheory.Tie;
import com.zalberio.musictheory.TimeSignature;

import unnamed.WizardStaffPage;

public class Wizard_Drill_4_4_4_1 extends WizardStaffPage {

  @Override
  public final void onContentCreated(View v) {
    Bar bar = new Bar(TimeSignature.TWO_FOUR, 42.0F, true);
    bar.add(NoteValue.EIGHTH_NOTE);
    // The Tie entry sits between the eighth and the dotted sixteenth, so call order places it
    // between those two notes.
    bar.add(Tie.TIE);
    bar.add(NoteValue.DOTTED_SIXTEENTH_NOTE);
    bar.add(NoteValue.THIRTY_SECOND_NOTE);
    bar.add(NoteValue.DOUBLE_DOTTED_EIGHTH_NOTE);
    bar.add(NoteValue.THIRTY_SECOND_NOTE);
    setupScore(v, true, false, false, bar);
  }
}
