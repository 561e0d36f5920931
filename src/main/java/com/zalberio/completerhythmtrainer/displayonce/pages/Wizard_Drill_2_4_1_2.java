/*
 * Builds one 6/8 bar and passes it to showBars with only the first flag true.
 */
package com.zalberio.completerhythmtrainer.displayonce.pages;

import android.view.View;

import com.zalberio.musictheory.Bar;
import com.zalberio.musictheory.NoteValue;
import com.zalberio.musictheory.TimeSignature;

import filler.ThreeNoteFiller;

import wizard.WizardPage;

public class Wizard_Drill_2_4_1_2 extends WizardPage {

  @Override
  public void populate(View v) {
    Bar bar = new Bar(TimeSignature.SIX_EIGHT, 42.0f, true);
    bar.add(NoteValue.EIGHTH_NOTE);
    // Counted in sixteenths, the leading eighth plus this group is 2 + (1 + 1 + 2) = 6, which is
    // 3/8; the dotted quarter that follows adds the other 3/8.
    ThreeNoteFiller.fill(bar, NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE, NoteValue.EIGHTH_NOTE);
    bar.add(NoteValue.DOTTED_QUARTER_NOTE);
    showBars(v, true, false, false, bar);
  }

}
