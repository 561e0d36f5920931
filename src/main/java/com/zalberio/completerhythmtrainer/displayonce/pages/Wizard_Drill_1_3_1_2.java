/*
 * Builds a 4/4 bar of a quarter, two eighths and a half note, and passes it to showBar on display.
 */
package com.zalberio.completerhythmtrainer.displayonce.pages;

import android.view.View;

import com.zalberio.musictheory.Bar;
import com.zalberio.musictheory.NoteValue;
import com.zalberio.musictheory.TimeSignature;

import wizard.WizardPage;

public class Wizard_Drill_1_3_1_2 extends WizardPage {
	
	@Override
	public void onDisplay(View view) {
		Bar bar = new Bar(TimeSignature.FOUR_FOUR, 60, true);
		bar.add(NoteValue.QUARTER_NOTE);
		bar.add(NoteValue.EIGHTH_NOTE);
		bar.add(NoteValue.EIGHTH_NOTE);
		// Once the half note is added, the bar totals 1/4 + 1/8 + 1/8 + 1/2 = 4/4.
		bar.add(NoteValue.HALF_NOTE);
		showBar(view, true, false, false, bar);
	}
	
}
