/*
 * Builds one ELEVEN_EIGHT_3_3_3_2 bar of EIGHTH_BLANK values, marks the page as a drill page, and
 * passes the bar to setupScore with all flags false.
 */
package com.zalberio.completetrainerapps.displayonce.pages;

import android.view.View;

import com.zalberio.musictheory.Bar;
import com.zalberio.musictheory.NoteValue;
import com.zalberio.musictheory.TimeSignature;

import unnamed.NumberFormatter;
import unnamed.WizardStaffPage;

public class Wizard_Drill_3_4_4_1 extends WizardStaffPage {

  @Override
  public final boolean isWizardDrillPage() {
    return true;
  }

  @Override
  public final void onContentCreated(View v) {
    Bar bar = new Bar(TimeSignature.ELEVEN_EIGHT_3_3_3_2, 126.0F, true);
    NoteValue eightBlank = NoteValue.EIGHTH_BLANK;
    NumberFormatter.addFour(bar, eightBlank, eightBlank, eightBlank, eightBlank);
    NumberFormatter.addFour(bar, eightBlank, eightBlank, eightBlank, eightBlank);
    // The closing addThree follows two addFour calls, giving 4 + 4 + 3 = 11 blanks. The order of
    // the calls is the order the values enter the bar.
    NumberFormatter.addThree(bar, eightBlank, eightBlank, eightBlank);
    setupScore(v, false, false, false, bar);
  }
}
