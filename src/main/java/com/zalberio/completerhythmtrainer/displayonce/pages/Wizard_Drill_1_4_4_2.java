/*
 * Builds a 3/2 bar of three half notes through ThreeNoteFiller and shows it through showBar with
 * the first two flags set.
 */
package com.zalberio.completerhythmtrainer.displayonce.pages;

import android.view.View;

import com.zalberio.musictheory.Bar;
import com.zalberio.musictheory.NoteValue;
import com.zalberio.musictheory.TimeSignature;

import filler.ThreeNoteFiller;

import wizard.WizardPage;

public class Wizard_Drill_1_4_4_2 extends WizardPage {
	
	@Override
	public void onDisplay(View view) {
		Bar bar = new Bar(TimeSignature.THREE_TWO, 52, true);
		// 3 × 1/2 fills the 3/2 bar.
		ThreeNoteFiller.add(bar, NoteValue.HALF_NOTE, NoteValue.HALF_NOTE, NoteValue.HALF_NOTE);
		showBar(view, true, true, false, bar);
	}
	
}
