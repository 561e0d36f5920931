/*
 * Builds a 4/4 bar of four eighth notes, with the second tied to the third, followed by a half
 * note, and shows it through showBar.
 */
package com.zalberio.completerhythmtrainer.displayonce.pages;

import android.view.View;

import com.zalberio.musictheory.Bar;
import com.zalberio.musictheory.NoteValue;
import com.zalberio.musictheory.Tie;
import com.zalberio.musictheory.TimeSignature;

import wizard.WizardPage;

public class Wizard_Drill_1_5_1_1 extends WizardPage {
	
	@Override
	public void onDisplay(View view) {
		Bar bar = new Bar(TimeSignature.FOUR_FOUR, 60, true);
		bar.add(NoteValue.EIGHTH_NOTE);
		bar.add(NoteValue.EIGHTH_NOTE);
		bar.add(Tie.TIE);
		bar.add(NoteValue.EIGHTH_NOTE);
		bar.add(NoteValue.EIGHTH_NOTE);
		// The bar totals 4 × 1/8 + 1/2 = 4/4.
		bar.add(NoteValue.HALF_NOTE);
		showBar(view, true, false, false, bar);
	}
	
}
