/*
 * Builds one FOUR_EIGHT bar: an eighth, two sixteenths, four thirty-seconds, then another eighth.
 * It is shown with the first setupScore flag true.
 */
package com.zalberio.completetrainerapps.displayonce.pages;

import android.view.View;

import com.zalberio.musictheory.Bar;
import com.zalberio.musictheory.NoteValue;
import com.zalberio.musictheory.TimeSignature;

import unnamed.NumberFormatter;
import unnamed.WizardStaffPage;

public class Wizard_Drill_4_3_1_2 extends WizardStaffPage {

  @Override
  public final void onContentCreated(View v) {
    Bar bar = new Bar(TimeSignature.FOUR_EIGHT, 60.0F, true);
    // The same eighth value is reused for the first and the last note of the bar.
    NoteValue eight = NoteValue.EIGHTH_NOTE;
    bar.add(eight);
    NoteValue sixteenth = NoteValue.SIXTEENTH_NOTE;
    bar.add(sixteenth);
    bar.add(sixteenth);
    NoteValue thirtySecond = NoteValue.THIRTY_SECOND_NOTE;
    // This single addFour call supplies all four thirty-seconds. It sits between the sixteenths
    // and the final eighth because values enter the bar in call order.
    NumberFormatter.addFour(bar, thirtySecond, thirtySecond, thirtySecond, thirtySecond);
    bar.add(eight);
    setupScore(v, true, false, false, bar);
  }
}
