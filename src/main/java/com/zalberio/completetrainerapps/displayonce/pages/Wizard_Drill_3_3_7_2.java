/*
 * Builds the EIGHT_EIGHT_2_3_3 bar with eight EIGHTH_NOTE values (4 + 4) and passes it to
 * setupScore with the first flag true. It does not override isWizardDrillPage, and it differs from
 * its blank-valued partner in the note values and that flag.
 */
package com.zalberio.completetrainerapps.displayonce.pages;

import android.view.View;

import com.zalberio.musictheory.Bar;
import com.zalberio.musictheory.NoteValue;
import com.zalberio.musictheory.TimeSignature;

import unnamed.NumberFormatter;
import unnamed.WizardStaffPage;

public class Wizard_Drill_3_3_7_2 extends WizardStaffPage {

  @Override
  public final void onContentCreated(View v) {
    Bar bar = new Bar(TimeSignature.EIGHT_EIGHT_2_3_3, 126.0F, true);
    NoteValue eight = NoteValue.EIGHTH_NOTE;
    NumberFormatter.addFour(bar, eight, eight, eight, eight);
    NumberFormatter.addFour(bar, eight, eight, eight, eight);
    setupScore(v, true, false, false, bar);
  }
}
