/*
 * Builds one 4/4 bar when the page's content view is created and passes it to the inherited
 * setupScore to show. All notes are added before that call, so the score gets the complete bar.
 */
package com.zalberio.completetrainerapps.displayonce.pages;

import android.view.View;

import com.zalberio.musictheory.Bar;
import com.zalberio.musictheory.NoteValue;
import com.zalberio.musictheory.TimeSignature;
import com.zalberio.musictheory.Tuplet;

import unnamed.NumberFormatter;
import unnamed.WizardStaffPage;

public class Wizard_Drill_4_5_7_2 extends WizardStaffPage {

  @Override
  public final void onContentCreated(View view) {
    // The durations fill four beats: the half note is 2 beats, the seven septuplet sixteenths in
    // the time of four make 1 beat, and the closing quarter is 1 beat.
    Bar topBar = new Bar(TimeSignature.FOUR_FOUR, 48f, true);
    topBar.add(NoteValue.HALF_NOTE);
    // NumberFormatter adds four and then three sixteenths, seven in all, matching the count this
    // septuplet groups.
    topBar.add(Tuplet.SIXTEENTH_NOTE_7_4_SEPTUPLET);
    NumberFormatter.addFour(topBar, NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE,
        NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE);
    NumberFormatter.addThree(topBar, NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE,
        NoteValue.SIXTEENTH_NOTE);
    topBar.add(NoteValue.QUARTER_NOTE);

    setupScore(view, true, false, false, topBar);
  }

}
