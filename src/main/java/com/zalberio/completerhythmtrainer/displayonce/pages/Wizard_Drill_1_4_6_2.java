/*
 * Builds a 4/2 bar of four half notes through NoteFiller and shows it through showBar with the
 * first two flags set.
 */
package com.zalberio.completerhythmtrainer.displayonce.pages;

import android.view.View;

import com.zalberio.musictheory.Bar;
import com.zalberio.musictheory.NoteValue;
import com.zalberio.musictheory.TimeSignature;

import filler.NoteFiller;

import wizard.WizardPage;

public class Wizard_Drill_1_4_6_2 extends WizardPage {
	
	@Override
	public void onDisplay(View view) {
		Bar bar = new Bar(TimeSignature.FOUR_TWO, 60, true);
		// Four halves, 4 × 1/2, span 4/2.
		NoteFiller.add(bar, NoteValue.HALF_NOTE, NoteValue.HALF_NOTE, NoteValue.HALF_NOTE, NoteValue.HALF_NOTE);
		showBar(view, true, true, false, bar);
	}
	
}
