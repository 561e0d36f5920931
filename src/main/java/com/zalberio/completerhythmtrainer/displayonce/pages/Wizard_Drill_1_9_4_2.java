/*
 * Builds the same 3/8 bar as Wizard_Drill_1_9_4_1, but with EIGHTH_NOTE values, and passes true
 * for the first two showBars flags.
 */
package com.zalberio.completerhythmtrainer.displayonce.pages;

import android.view.View;

import com.zalberio.musictheory.Bar;
import com.zalberio.musictheory.NoteValue;
import com.zalberio.musictheory.TimeSignature;

import filler.ThreeNoteFiller;

import wizard.WizardPage;

/**
 * Inherits isFirstStep from WizardPage rather than overriding it like its blank counterpart.
 */
public class Wizard_Drill_1_9_4_2 extends WizardPage {

  @Override
  public void populate(View v) {
    Bar bar = new Bar(TimeSignature.THREE_EIGHT, 80.0f, true);
    ThreeNoteFiller.fill(bar, NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE);
    showBars(v, true, true, false, bar);
  }

}
