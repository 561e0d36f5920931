/*
 * Builds a 2/2 bar of four quarter notes, added in one NoteFiller call, and shows it through
 * showBar.
 */
package com.zalberio.completerhythmtrainer.displayonce.pages;

import android.view.View;

import com.zalberio.musictheory.Bar;
import com.zalberio.musictheory.NoteValue;
import com.zalberio.musictheory.TimeSignature;

import filler.NoteFiller;

import wizard.WizardPage;

public class Wizard_Drill_1_4_1_4 extends WizardPage {
	
	@Override
	public void onDisplay(View view) {
		Bar bar = new Bar(TimeSignature.TWO_TWO, 52, true);
		// 4 × 1/4 = 2/2, so this single call spans the whole bar.
		NoteFiller.add(bar, NoteValue.QUARTER_NOTE, NoteValue.QUARTER_NOTE, NoteValue.QUARTER_NOTE, NoteValue.QUARTER_NOTE);
		showBar(view, true, false, false, bar);
	}
	
}
