/*
 * Builds one FOUR_FOUR bar: a quarter tied to a dotted eighth, a sixteenth, a double-dotted
 * quarter, and a closing sixteenth. It is shown with the first setupScore flag true.
 */
package com.zalberio.completetrainerapps.displayonce.pages;

import android.view.View;

import com.zalberio.musictheory.Bar;
import com.zalberio.musictheory.NoteValue;
import com.zalberio.musictheory.Tie;
import com.zalberio.musictheory.TimeSignature;

import unnamed.WizardStaffPage;

public class Wizard_Drill_4_4_1_2 extends WizardStaffPage {

  @Override
  public final void onContentCreated(View v) {
    Bar bar = new Bar(TimeSignature.FOUR_FOUR, 60.0F, true);
    bar.add(NoteValue.QUARTER_NOTE);
    // The Tie entry is added between the quarter and the dotted eighth, so keep it between those
    // two calls.
    bar.add(Tie.TIE);
    bar.add(NoteValue.DOTTED_EIGHTH_NOTE);
    bar.add(NoteValue.SIXTEENTH_NOTE);
    bar.add(NoteValue.DOUBLE_DOTTED_QUARTER_NOTE);
    bar.add(NoteValue.SIXTEENTH_NOTE);
    setupScore(v, true, false, false, bar);
  }
}
