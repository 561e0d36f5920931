/*
 * Builds a 4/2 bar of four half-length blanks through NoteFiller, shows it with all showBar flags
 * false, and reports keepsBarOnly as true.
 */
package com.zalberio.completerhythmtrainer.displayonce.pages;

import android.view.View;

import com.zalberio.musictheory.Bar;
import com.zalberio.musictheory.NoteValue;
import com.zalberio.musictheory.TimeSignature;

import filler.NoteFiller;

import wizard.WizardPage;

public class Wizard_Drill_1_4_6_1 extends WizardPage {
	
	@Override
	public void onDisplay(View view) {
		Bar bar = new Bar(TimeSignature.FOUR_TWO, 60, true);
		// Four halves give 4 × 1/2 = 4/2.
		NoteFiller.add(bar, NoteValue.HALF_BLANK, NoteValue.HALF_BLANK, NoteValue.HALF_BLANK, NoteValue.HALF_BLANK);
		showBar(view, false, false, false, bar);
	}
	
	@Override
	public boolean keepsBarOnly() {
		return true;
	}
	
}
