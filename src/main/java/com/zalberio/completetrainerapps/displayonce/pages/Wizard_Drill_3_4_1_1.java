/*
 * Builds one NINE_EIGHT_2_2_2_3 bar of EIGHTH_BLANK values, marks the page as a drill page, and
 * passes the bar to setupScore with all three flags false.
 */
package com.zalberio.completetrainerapps.displayonce.pages;

import android.view.View;

import com.zalberio.musictheory.Bar;
import com.zalberio.musictheory.NoteValue;
import com.zalberio.musictheory.TimeSignature;

import unnamed.NumberFormatter;
import unnamed.WizardStaffPage;

public class Wizard_Drill_3_4_1_1 extends WizardStaffPage {

  @Override
  public final boolean isWizardDrillPage() {
    return true;
  }

  @Override
  public final void onContentCreated(View v) {
    Bar bar = new Bar(TimeSignature.NINE_EIGHT_2_2_2_3, 126.0F, true);
    NoteValue eightBlank = NoteValue.EIGHTH_BLANK;
    NumberFormatter.addFour(bar, eightBlank, eightBlank, eightBlank, eightBlank);
    NumberFormatter.addFour(bar, eightBlank, eightBlank, eightBlank, eightBlank);
    // The ninth blank goes in directly through bar.add after the two groups of four, making 4 + 4
    // + 1 = 9 values. It must come last to keep that order.
    bar.add(eightBlank);
    setupScore(v, false, false, false, bar);
  }
}
