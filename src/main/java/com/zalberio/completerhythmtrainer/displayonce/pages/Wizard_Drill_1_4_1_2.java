/*
 * Builds a 2/2 bar of two half notes and shows it through showBar with the first two flags set.
 */
package com.zalberio.completerhythmtrainer.displayonce.pages;

import android.view.View;

import com.zalberio.musictheory.Bar;
import com.zalberio.musictheory.NoteValue;
import com.zalberio.musictheory.TimeSignature;

import wizard.WizardPage;

public class Wizard_Drill_1_4_1_2 extends WizardPage {
	
	@Override
	public void onDisplay(View view) {
		Bar bar = new Bar(TimeSignature.TWO_TWO, 52, true);
		bar.add(NoteValue.HALF_NOTE);
		// Two halves, 1/2 + 1/2, fill 2/2.
		bar.add(NoteValue.HALF_NOTE);
		showBar(view, true, true, false, bar);
	}
	
}
