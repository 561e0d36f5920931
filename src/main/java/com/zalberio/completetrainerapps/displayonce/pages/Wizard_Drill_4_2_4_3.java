/*
 * Builds one FOUR_FOUR bar by passing Tuplet and Tie entries to bar.add in the same sequence as
 * the notes, then ends with a QUARTER_NOTE_TRIPLET of three quarters added through addTuplet.
 */
package com.zalberio.completetrainerapps.displayonce.pages;

import android.view.View;

import com.zalberio.musictheory.Bar;
import com.zalberio.musictheory.NoteValue;
import com.zalberio.musictheory.Tie;
import com.zalberio.musictheory.TimeSignature;
import com.zalberio.musictheory.Tuplet;

import unnamed.NumberFormatter;
import unnamed.WizardStaffPage;

public class Wizard_Drill_4_2_4_3 extends WizardStaffPage {

  @Override
  public final void onContentCreated(View v) {
    Bar bar = new Bar(TimeSignature.FOUR_FOUR, 60.0F, true);
    // Tuplet and Tie entries go through the same bar.add call as the notes, so where they sit
    // relative to the notes depends only on call order. Reordering these lines moves the markers.
    bar.add(Tuplet.EIGHTH_NOTE_TRIPLET);
    bar.add(NoteValue.QUARTER_NOTE);
    bar.add(NoteValue.EIGHTH_NOTE);
    bar.add(Tie.TIE);
    bar.add(Tuplet.EIGHTH_NOTE_TRIPLET);
    bar.add(NoteValue.EIGHTH_NOTE);
    bar.add(NoteValue.QUARTER_NOTE);
    // Unlike the markers above, this triplet is passed as addTuplet's last argument, after its
    // three quarters.
    NumberFormatter.addTuplet(bar, NoteValue.QUARTER_NOTE,
        NoteValue.QUARTER_NOTE,
        NoteValue.QUARTER_NOTE,
        Tuplet.QUARTER_NOTE_TRIPLET
    );
    setupScore(v, true, false, false, bar);
  }
}
