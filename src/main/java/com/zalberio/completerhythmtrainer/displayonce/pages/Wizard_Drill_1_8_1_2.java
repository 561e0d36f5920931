/*
 * Builds a 4/4 bar of dotted-eighth and sixteenth values around quarters, partly added through
 * NoteFiller, and shows it through showBar.
 */
package com.zalberio.completerhythmtrainer.displayonce.pages;

import android.view.View;

import com.zalberio.musictheory.Bar;
import com.zalberio.musictheory.NoteValue;
import com.zalberio.musictheory.TimeSignature;

import filler.NoteFiller;

import wizard.WizardPage;

public class Wizard_Drill_1_8_1_2 extends WizardPage {
	
	@Override
	public void onDisplay(View view) {
		Bar bar = new Bar(TimeSignature.FOUR_FOUR, 60, true);
		bar.add(NoteValue.DOTTED_EIGHTH_NOTE);
		bar.add(NoteValue.SIXTEENTH_NOTE);
		// The bar totals 3/16 + 1/16 + 4/16 + 1/16 + 3/16 + 4/16 = 16/16.
		NoteFiller.add(bar, NoteValue.QUARTER_NOTE, NoteValue.SIXTEENTH_NOTE, NoteValue.DOTTED_EIGHTH_NOTE, NoteValue.QUARTER_NOTE);
		showBar(view, true, false, false, bar);
	}
	
}
