/*
 * Builds the ELEVEN_EIGHT_2_2_2_2_3 bar with eleven EIGHTH_NOTE values and shows it with the first
 * setupScore flag true. It does not override isWizardDrillPage, and it matches
 * Wizard_Drill_3_4_4_2 except for the signature.
 */
package com.zalberio.completetrainerapps.displayonce.pages;

import android.view.View;

import com.zalberio.musictheory.Bar;
import com.zalberio.musictheory.NoteValue;
import com.zalberio.musictheory.TimeSignature;

import unnamed.NumberFormatter;
import unnamed.WizardStaffPage;

public class Wizard_Drill_3_4_7_2 extends WizardStaffPage {

  @Override
  public final void onContentCreated(View v) {
    Bar bar = new Bar(TimeSignature.ELEVEN_EIGHT_2_2_2_2_3, 126.0F, true);
    NoteValue eight = NoteValue.EIGHTH_NOTE;
    NumberFormatter.addFour(bar, eight, eight, eight, eight);
    NumberFormatter.addFour(bar, eight, eight, eight, eight);
    NumberFormatter.addThree(bar, eight, eight, eight);
    setupScore(v, true, false, false, bar);
  }
}
