/*
 * Builds a single 4/4 bar containing only a whole rest and hands it to showBar whenever the page
 * is displayed.
 */
package com.zalberio.completerhythmtrainer.displayonce.pages;

import android.view.View;

import com.zalberio.musictheory.Bar;
import com.zalberio.musictheory.NoteValue;
import com.zalberio.musictheory.TimeSignature;

import wizard.WizardPage;

public class Wizard_Drill_1_2_2_1 extends WizardPage {
	
	@Override
	public void onDisplay(View view) {
		Bar bar = new Bar(TimeSignature.FOUR_FOUR, 76, true);
		// A whole rest spans all of 4/4 on its own, so no other value is added.
		bar.add(NoteValue.WHOLE_REST);
		showBar(view, false, false, false, bar);
	}
	
}
