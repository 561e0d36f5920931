/*
 * Builds a 4/4 bar of one eighth note followed by blank values, and shows it through showBar on
 * display.
 */
package com.zalberio.completerhythmtrainer.displayonce.pages;

import android.view.View;

import com.zalberio.musictheory.Bar;
import com.zalberio.musictheory.NoteValue;
import com.zalberio.musictheory.TimeSignature;

import wizard.WizardPage;

public class Wizard_Drill_1_3_1_1 extends WizardPage {
	
	@Override
	public void onDisplay(View view) {
		Bar bar = new Bar(TimeSignature.FOUR_FOUR, 60, false);
		bar.add(NoteValue.EIGHTH_NOTE);
		bar.add(NoteValue.EIGHTH_BLANK);
		// The durations add to 1/8 + 1/8 + 3/4 = 4/4, so the two blanks take up the rest of the
		// bar after the single note.
		bar.add(NoteValue.DOTTED_HALF_BLANK);
		showBar(view, false, false, false, bar);
	}
	
}
