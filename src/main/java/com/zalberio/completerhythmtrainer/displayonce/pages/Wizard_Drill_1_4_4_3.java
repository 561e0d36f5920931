/*
 * Builds a 3/2 bar holding one dotted whole note and shows it through showBar.
 */
package com.zalberio.completerhythmtrainer.displayonce.pages;

import android.view.View;

import com.zalberio.musictheory.Bar;
import com.zalberio.musictheory.NoteValue;
import com.zalberio.musictheory.TimeSignature;

import wizard.WizardPage;

public class Wizard_Drill_1_4_4_3 extends WizardPage {
	
	@Override
	public void onDisplay(View view) {
		Bar bar = new Bar(TimeSignature.THREE_TWO, 52, true);
		// A dotted whole is 1 + 1/2 = 3/2, the full bar.
		bar.add(NoteValue.DOTTED_WHOLE_NOTE);
		showBar(view, true, false, false, bar);
	}
	
}
