/*
 * Builds the NINE_EIGHT_2_2_2_3 bar with nine EIGHTH_NOTE values and shows it with the first
 * setupScore flag true. isWizardDrillPage is left to the base class.
 */
package com.zalberio.completetrainerapps.displayonce.pages;

import android.view.View;

import com.zalberio.musictheory.Bar;
import com.zalberio.musictheory.NoteValue;
import com.zalberio.musictheory.TimeSignature;

import unnamed.NumberFormatter;
import unnamed.WizardStaffPage;

public class Wizard_Drill_3_4_1_2 extends WizardStaffPage {

  @Override
  public final void onContentCreated(View v) {
    Bar bar = new Bar(TimeSignature.NINE_EIGHT_2_2_2_3, 126.0F, true);
    NoteValue eight = NoteValue.EIGHTH_NOTE;
    NumberFormatter.addFour(bar, eight, eight, eight, eight);
    NumberFormatter.addFour(bar, eight, eight, eight, eight);
    // A single add after the two addFour calls supplies the ninth eighth (4 + 4 + 1).
    bar.add(eight);
    setupScore(v, true, false, false, bar);
  }
}
