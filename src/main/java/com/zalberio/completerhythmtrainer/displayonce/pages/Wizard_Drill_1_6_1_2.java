/*
 * Builds a 4/4 bar of a quarter, two eighths, four sixteenths added through NoteFiller and a
 * closing quarter, then shows it through showBar.
 */
package com.zalberio.completerhythmtrainer.displayonce.pages;

import android.view.View;

import com.zalberio.musictheory.Bar;
import com.zalberio.musictheory.NoteValue;
import com.zalberio.musictheory.TimeSignature;

import filler.NoteFiller;

import wizard.WizardPage;

public class Wizard_Drill_1_6_1_2 extends WizardPage {
	
	@Override
	public void onDisplay(View view) {
		Bar bar = new Bar(TimeSignature.FOUR_FOUR, 60, true);
		bar.add(NoteValue.QUARTER_NOTE);
		bar.add(NoteValue.EIGHTH_NOTE);
		bar.add(NoteValue.EIGHTH_NOTE);
		NoteFiller.add(bar, NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE);
		// The bar totals 1/4 + 2/8 + 4/16 + 1/4 = 4/4.
		bar.add(NoteValue.QUARTER_NOTE);
		showBar(view, true, false, false, bar);
	}
	
}
