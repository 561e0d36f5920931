/*
 * Builds one FOUR_FOUR bar: a quarter and two eighths, followed by a quarter, eighth, quarter
 * group tagged EIGHTH_NOTE_TRIPLET. The bar is shown with the first and third setupScore flags
 * true.
 */
package com.zalberio.completetrainerapps.displayonce.pages;

import android.view.View;

import com.zalberio.musictheory.Bar;
import com.zalberio.musictheory.NoteValue;
import com.zalberio.musictheory.TimeSignature;
import com.zalberio.musictheory.Tuplet;

import unnamed.NumberFormatter;
import unnamed.WizardStaffPage;

public class Wizard_Drill_4_1_1_2 extends WizardStaffPage {

  @Override
  public final void onContentCreated(View v) {
    Bar bar = new Bar(TimeSignature.FOUR_FOUR, 66.0F, true);
    bar.add(NoteValue.QUARTER_NOTE);
    bar.add(NoteValue.EIGHTH_NOTE);
    bar.add(NoteValue.EIGHTH_NOTE);
    // addTuplet takes the bar, then three values in order, then the tuplet kind last. Other pages
    // here instead add a Tuplet entry with bar.add before its notes.
    NumberFormatter.addTuplet(bar, NoteValue.QUARTER_NOTE,
        NoteValue.EIGHTH_NOTE,
        NoteValue.QUARTER_NOTE,
        Tuplet.EIGHTH_NOTE_TRIPLET
    );
    // Only this page, in this document, passes true as the third setupScore flag.
    setupScore(v, true, false, true, bar);
  }
}
