/*
 * Builds one 4/4 bar when the page's content view is created, then passes it to the inherited
 * setupScore to show. Every element is added before setupScore runs, so the score gets the
 * finished bar.
 */
package com.zalberio.completetrainerapps.displayonce.pages;

import android.view.View;

import com.zalberio.musictheory.Bar;
import com.zalberio.musictheory.NoteValue;
import com.zalberio.musictheory.TimeSignature;
import com.zalberio.musictheory.Tuplet;

import unnamed.NumberFormatter;
import unnamed.WizardStaffPage;

public class Wizard_Drill_4_5_4_2 extends WizardStaffPage {

  @Override
  public final void onContentCreated(View view) {
    // The durations fill four beats: the quarter is 1 beat, the two eighths make 1 beat, the five
    // quintuplet sixteenths in the time of four make 1 beat, and the closing quarter is 1 beat.
    Bar topBar = new Bar(TimeSignature.FOUR_FOUR, 54f, true);
    topBar.add(NoteValue.QUARTER_NOTE);
    topBar.add(NoteValue.EIGHTH_NOTE);
    topBar.add(NoteValue.EIGHTH_NOTE);
    // The four sixteenths added by NumberFormatter plus the single one after them make the five notes
    // this quintuplet groups.
    topBar.add(Tuplet.SIXTEENTH_NOTE_5_4_QUINTUPLET);
    NumberFormatter.addFour(topBar, NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE,
        NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE);
    topBar.add(NoteValue.SIXTEENTH_NOTE);
    topBar.add(NoteValue.QUARTER_NOTE);

    setupScore(view, true, false, false, topBar);
  }

}
