/*
 * Builds two FOUR_FOUR bars and passes both to a single setupScore call. The first holds a half
 * note tied to a dotted quarter, then an eighth; the second holds a double-dotted half and an
 * eighth.
 */
package com.zalberio.completetrainerapps.displayonce.pages;

import android.view.View;

import com.zalberio.musictheory.Bar;
import com.zalberio.musictheory.NoteValue;
import com.zalberio.musictheory.Tie;
import com.zalberio.musictheory.TimeSignature;

import unnamed.WizardStaffPage;

public class Wizard_Drill_4_4_1_3 extends WizardStaffPage {

  @Override
  public final void onContentCreated(View v) {
    Bar bar  = new Bar(TimeSignature.FOUR_FOUR, 60.0F, true);
    bar .add(NoteValue.HALF_NOTE);
    bar .add(Tie.TIE);
    bar .add(NoteValue.DOTTED_QUARTER_NOTE);
    bar .add(NoteValue.EIGHTH_NOTE);
    // Only this second bar is built with false as its last constructor argument.
    Bar bar2 = new Bar(TimeSignature.FOUR_FOUR, 60.0F, false);
    bar2.add(NoteValue.DOUBLE_DOTTED_HALF_NOTE);
    bar2.add(NoteValue.EIGHTH_NOTE);
    // setupScore receives the bars as trailing arguments in the order bar, bar2.
    setupScore(v, true, false, false, bar, bar2);
  }
}
