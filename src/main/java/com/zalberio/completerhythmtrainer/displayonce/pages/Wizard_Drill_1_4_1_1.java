/*
 * Builds a 2/2 bar of two half-length blanks, shows it with all showBar flags false, and reports
 * keepsBarOnly as true.
 */
package com.zalberio.completerhythmtrainer.displayonce.pages;

import android.view.View;

import com.zalberio.musictheory.Bar;
import com.zalberio.musictheory.NoteValue;
import com.zalberio.musictheory.TimeSignature;

import wizard.WizardPage;

public class Wizard_Drill_1_4_1_1 extends WizardPage {
	
	@Override
	public void onDisplay(View view) {
		Bar bar = new Bar(TimeSignature.TWO_TWO, 52, true);
		bar.add(NoteValue.HALF_BLANK);
		// Two halves give 1/2 + 1/2 = 2/2.
		bar.add(NoteValue.HALF_BLANK);
		showBar(view, false, false, false, bar);
	}
	
	@Override
	public boolean keepsBarOnly() {
		return true;
	}
	
}
