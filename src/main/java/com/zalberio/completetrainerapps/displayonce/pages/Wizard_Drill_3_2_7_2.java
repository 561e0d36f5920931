/*
 * Builds the same SEVEN_EIGHT_2_3_2 bar as Wizard_Drill_3_2_7_1, but with seven EIGHTH_NOTE values
 * instead of blanks. It passes true as the first setupScore flag where that page passes false, and
 * it does not override isWizardDrillPage.
 */
package com.zalberio.completetrainerapps.displayonce.pages;

import android.view.View;

import com.zalberio.musictheory.Bar;
import com.zalberio.musictheory.NoteValue;
import com.zalberio.musictheory.TimeSignature;

import unnamed.NumberFormatter;
import unnamed.WizardStaffPage;

public class Wizard_Drill_3_2_7_2 extends WizardStaffPage {

  @Override
  public final void onContentCreated(View v) {
    Bar bar = new Bar(TimeSignature.SEVEN_EIGHT_2_3_2, 126.0F, true);
    NoteValue eight = NoteValue.EIGHTH_NOTE;
    NumberFormatter.addFour(bar, eight, eight, eight, eight);
    NumberFormatter.addThree(bar, eight, eight, eight);
    setupScore(v, true, false, false, bar);
  }
}
