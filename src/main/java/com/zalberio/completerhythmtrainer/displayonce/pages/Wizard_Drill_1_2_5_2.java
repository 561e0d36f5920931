/*
 * Builds a 4/4 bar of a half note and two tied quarter notes, and shows it through showBar when
 * displayed.
 */
package com.zalberio.completerhythmtrainer.displayonce.pages;

import android.view.View;

import com.zalberio.musictheory.Bar;
import com.zalberio.musictheory.NoteValue;
import com.zalberio.musictheory.Tie;
import com.zalberio.musictheory.TimeSignature;

import wizard.WizardPage;

public class Wizard_Drill_1_2_5_2 extends WizardPage {
	
	@Override
	public void onDisplay(View view) {
		Bar bar = new Bar(TimeSignature.FOUR_FOUR, 76, true);
		bar.add(NoteValue.HALF_NOTE);
		bar.add(NoteValue.QUARTER_NOTE);
		// The durations sum to 1/2 + 1/4 + 1/4 = 4/4, and the tie comes between the two quarters.
		bar.add(Tie.TIE);
		bar.add(NoteValue.QUARTER_NOTE);
		showBar(view, true, false, false, bar);
	}
	
}
