/*
 * Builds one EIGHT_EIGHT_3_2_3 bar of eight EIGHTH_BLANK values (4 + 4), marks the page as a drill
 * page, and passes the bar to setupScore with all flags false.
 */
package com.zalberio.completetrainerapps.displayonce.pages;

import android.view.View;

import com.zalberio.musictheory.Bar;
import com.zalberio.musictheory.NoteValue;
import com.zalberio.musictheory.TimeSignature;

import unnamed.NumberFormatter;
import unnamed.WizardStaffPage;

public class Wizard_Drill_3_3_4_1 extends WizardStaffPage {

  @Override
  public final boolean isWizardDrillPage() {
    return true;
  }

  @Override
  public final void onContentCreated(View v) {
    // The note sequence matches Wizard_Drill_3_3_1_1 exactly, so the two pages differ only in the
    // signature passed to Bar.
    Bar bar = new Bar(TimeSignature.EIGHT_EIGHT_3_2_3, 126.0F, true);
    NoteValue eightBlank = NoteValue.EIGHTH_BLANK;
    NumberFormatter.addFour(bar, eightBlank, eightBlank, eightBlank, eightBlank);
    NumberFormatter.addFour(bar, eightBlank, eightBlank, eightBlank, eightBlank);
    setupScore(v, false, false, false, bar);
  }
}
