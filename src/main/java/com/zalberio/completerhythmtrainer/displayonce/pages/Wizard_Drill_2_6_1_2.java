/*
 * Builds the 6/16 bar of Wizard_Drill_2_6_1_1 with DOTTED_EIGHTH_NOTE values and the first two
 * showBars flags true.
 */
package com.zalberio.completerhythmtrainer.displayonce.pages;

import android.view.View;

import com.zalberio.musictheory.Bar;
import com.zalberio.musictheory.NoteValue;
import com.zalberio.musictheory.TimeSignature;

import wizard.WizardPage;

/**
 * There is no isFirstStep override here, so WizardPage's applies.
 */
public class Wizard_Drill_2_6_1_2 extends WizardPage {

  @Override
  public void populate(View v) {
    Bar bar = new Bar(TimeSignature.SIX_SIXTEEN, 60.0f, true);
    bar.add(NoteValue.DOTTED_EIGHTH_NOTE);
    bar.add(NoteValue.DOTTED_EIGHTH_NOTE);
    showBars(v, true, true, false, bar);
  }

}
