/*
 * Builds a 4/4 bar of a quarter tied to an eighth, then an eighth, a dotted quarter and an eighth,
 * and shows it through showBar.
 */
package com.zalberio.completerhythmtrainer.displayonce.pages;

import android.view.View;

import com.zalberio.musictheory.Bar;
import com.zalberio.musictheory.NoteValue;
import com.zalberio.musictheory.Tie;
import com.zalberio.musictheory.TimeSignature;

import wizard.WizardPage;

public class Wizard_Drill_1_3_7_2 extends WizardPage {
	
	@Override
	public void onDisplay(View view) {
		Bar bar = new Bar(TimeSignature.FOUR_FOUR, 60, true);
		bar.add(NoteValue.QUARTER_NOTE);
		bar.add(Tie.TIE);
		bar.add(NoteValue.EIGHTH_NOTE);
		bar.add(NoteValue.EIGHTH_NOTE);
		// The durations sum to 2/8 + 1/8 + 1/8 + 3/8 + 1/8 = 8/8, one full 4/4 bar.
		bar.add(NoteValue.DOTTED_QUARTER_NOTE);
		bar.add(NoteValue.EIGHTH_NOTE);
		showBar(view, true, false, false, bar);
	}
	
}
