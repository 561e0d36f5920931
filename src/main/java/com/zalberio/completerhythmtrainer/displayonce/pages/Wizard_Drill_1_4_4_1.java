/*
 * Builds a 3/2 bar of three half-length blanks through ThreeNoteFiller, shows it with all showBar
 * flags false, and reports keepsBarOnly as true.
 */
package com.zalberio.completerhythmtrainer.displayonce.pages;

import android.view.View;

import com.zalberio.musictheory.Bar;
import com.zalberio.musictheory.NoteValue;
import com.zalberio.musictheory.TimeSignature;

import filler.ThreeNoteFiller;

import wizard.WizardPage;

public class Wizard_Drill_1_4_4_1 extends WizardPage {
	
	@Override
	public void onDisplay(View view) {
		Bar bar = new Bar(TimeSignature.THREE_TWO, 56, true);
		// Three halves give 3 × 1/2 = 3/2.
		ThreeNoteFiller.add(bar, NoteValue.HALF_BLANK, NoteValue.HALF_BLANK, NoteValue.HALF_BLANK);
		showBar(view, false, false, false, bar);
	}
	
	@Override
	public boolean keepsBarOnly() {
		return true;
	}
	
}
