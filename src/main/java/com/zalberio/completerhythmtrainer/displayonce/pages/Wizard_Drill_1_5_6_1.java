/*
 * Builds a 4/4 bar of an eighth rest, a note–rest–note group of eighths through ThreeNoteFiller,
 * and a half rest, then shows it.
 */
package com.zalberio.completerhythmtrainer.displayonce.pages;

import android.view.View;

import com.zalberio.musictheory.Bar;
import com.zalberio.musictheory.NoteValue;
import com.zalberio.musictheory.TimeSignature;

import filler.ThreeNoteFiller;

import wizard.WizardPage;

public class Wizard_Drill_1_5_6_1 extends WizardPage {
	
	@Override
	public void onDisplay(View view) {
		Bar bar = new Bar(TimeSignature.FOUR_FOUR, 60, true);
		bar.add(NoteValue.EIGHTH_REST);
		ThreeNoteFiller.add(bar, NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_REST, NoteValue.EIGHTH_NOTE);
		// The bar totals 1/8 + 3/8 + 1/2 = 4/4.
		bar.add(NoteValue.HALF_REST);
		showBar(view, true, false, false, bar);
	}
	
}
