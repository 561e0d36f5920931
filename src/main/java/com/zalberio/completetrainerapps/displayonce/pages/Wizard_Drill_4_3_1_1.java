/*
 * Builds one FOUR_EIGHT bar with false as the last Bar argument, unlike the other pages' bars. It
 * holds a thirty-second note followed by two dotted blank values and is shown with every
 * setupScore flag false.
 */
package com.zalberio.completetrainerapps.displayonce.pages;

import android.view.View;

import com.zalberio.musictheory.Bar;
import com.zalberio.musictheory.NoteValue;
import com.zalberio.musictheory.TimeSignature;

import unnamed.WizardStaffPage;

public class Wizard_Drill_4_3_1_1 extends WizardStaffPage {

  @Override
  public final void onContentCreated(View v) {
    Bar bar = new Bar(TimeSignature.FOUR_EIGHT, 60.0F, false);
    bar.add(NoteValue.THIRTY_SECOND_NOTE);
    bar.add(NoteValue.DOTTED_SIXTEENTH_BLANK);
    bar.add(NoteValue.DOTTED_QUARTER_BLANK);
    setupScore(v, false, false, false, bar);
  }
}
