/*
 * Builds the 6/4 bar of Wizard_Drill_2_3_1_1 with DOTTED_HALF_NOTE values and the first two
 * showBars flags true.
 */
package com.zalberio.completerhythmtrainer.displayonce.pages;

import android.view.View;

import com.zalberio.musictheory.Bar;
import com.zalberio.musictheory.NoteValue;
import com.zalberio.musictheory.TimeSignature;

import wizard.WizardPage;

/**
 * This class leaves isFirstStep to WizardPage.
 */
public class Wizard_Drill_2_3_1_2 extends WizardPage {

  @Override
  public void populate(View v) {
    Bar bar = new Bar(TimeSignature.SIX_FOUR, 56.0f, true);
    bar.add(NoteValue.DOTTED_HALF_NOTE);
    bar.add(NoteValue.DOTTED_HALF_NOTE);
    showBars(v, true, true, false, bar);
  }

}
