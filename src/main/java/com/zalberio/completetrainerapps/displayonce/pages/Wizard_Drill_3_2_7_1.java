/*
 * Builds one bar under TimeSignature.SEVEN_EIGHT_2_3_2 holding only EIGHTH_BLANK values, marks the
 * page as a drill page, and passes the bar to setupScore with all three flags false.
 */
package com.zalberio.completetrainerapps.displayonce.pages;

import android.view.View;

import com.zalberio.musictheory.Bar;
import com.zalberio.musictheory.NoteValue;
import com.zalberio.musictheory.TimeSignature;

import unnamed.NumberFormatter;
import unnamed.WizardStaffPage;

public class Wizard_Drill_3_2_7_1 extends WizardStaffPage {

  @Override
  public final boolean isWizardDrillPage() {
    return true;
  }

  @Override
  public final void onContentCreated(View v) {
    Bar bar = new Bar(TimeSignature.SEVEN_EIGHT_2_3_2, 126.0F, true);
    NoteValue eightBlank = NoteValue.EIGHTH_BLANK;
    // The addFour and addThree calls together put seven blanks into the bar (4 + 3), so changing
    // either call changes the bar's total.
    NumberFormatter.addFour(bar, eightBlank, eightBlank, eightBlank, eightBlank);
    NumberFormatter.addThree(bar, eightBlank, eightBlank, eightBlank);
    setupScore(v, false, false, false, bar);
  }
}
