/*
 * Builds a 2/8 bar of two eighth notes and shows it through showBar with the first two flags set.
 */
package com.zalberio.completerhythmtrainer.displayonce.pages;

import android.view.View;

import com.zalberio.musictheory.Bar;
import com.zalberio.musictheory.NoteValue;
import com.zalberio.musictheory.TimeSignature;

import wizard.WizardPage;

public class Wizard_Drill_1_9_1_2 extends WizardPage {
	
	@Override
	public void onDisplay(View view) {
		Bar bar = new Bar(TimeSignature.TWO_EIGHT, 80, true);
		bar.add(NoteValue.EIGHTH_NOTE);
		// Two eighths, 1/8 + 1/8, fill 2/8.
		bar.add(NoteValue.EIGHTH_NOTE);
		showBar(view, true, true, false, bar);
	}
	
}
