/*
 * Builds one FOUR_FOUR bar in which a QUARTER_NOTE_TRIPLET of three quarters sits between two
 * plain quarters. It is shown with the first setupScore flag true.
 */
package com.zalberio.completetrainerapps.displayonce.pages;

import android.view.View;

import com.zalberio.musictheory.Bar;
import com.zalberio.musictheory.NoteValue;
import com.zalberio.musictheory.TimeSignature;
import com.zalberio.musictheory.Tuplet;

import unnamed.NumberFormatter;
import unnamed.WizardStaffPage;

public class Wizard_Drill_4_2_4_2 extends WizardStaffPage {

  @Override
  public final void onContentCreated(View v) {
    Bar bar = new Bar(TimeSignature.FOUR_FOUR, 60.0F, true);
    bar.add(NoteValue.QUARTER_NOTE);
    NumberFormatter.addTuplet(bar, NoteValue.QUARTER_NOTE,
        NoteValue.QUARTER_NOTE,
        NoteValue.QUARTER_NOTE,
        Tuplet.QUARTER_NOTE_TRIPLET
    );
    // This closing quarter is added after the addTuplet call, so the triplet stays between the two
    // plain quarters. Moving this call changes the note order.
    bar.add(NoteValue.QUARTER_NOTE);
    setupScore(v, true, false, false, bar);
  }
}
