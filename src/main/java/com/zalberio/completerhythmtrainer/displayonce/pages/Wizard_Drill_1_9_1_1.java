/*
 * Builds a 2/8 bar of two eighth-length blanks, shows it with all showBar flags false, and reports
 * keepsBarOnly as true.
 */
package com.zalberio.completerhythmtrainer.displayonce.pages;

import android.view.View;

import com.zalberio.musictheory.Bar;
import com.zalberio.musictheory.NoteValue;
import com.zalberio.musictheory.TimeSignature;

import wizard.WizardPage;

public class Wizard_Drill_1_9_1_1 extends WizardPage {
	
	@Override
	public void onDisplay(View view) {
		Bar bar = new Bar(TimeSignature.TWO_EIGHT, 80, true);
		bar.add(NoteValue.EIGHTH_BLANK);
		// Two eighths give 2 × 1/8 = 2/8.
		bar.add(NoteValue.EIGHTH_BLANK);
		showBar(view, false, false, false, bar);
	}
	
	@Override
	public boolean keepsBarOnly() {
		return true;
	}
	
}
