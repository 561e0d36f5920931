/*
 * Builds a 4/4 bar of one sixteenth note followed by blank values, and shows it with all showBar
 * flags false.
 */
package com.zalberio.completerhythmtrainer.displayonce.pages;

import android.view.View;

import com.zalberio.musictheory.Bar;
import com.zalberio.musictheory.NoteValue;
import com.zalberio.musictheory.TimeSignature;

import wizard.WizardPage;

public class Wizard_Drill_1_6_1_1 extends WizardPage {
	
	@Override
	public void onDisplay(View view) {
		Bar bar = new Bar(TimeSignature.FOUR_FOUR, 60, false);
		bar.add(NoteValue.SIXTEENTH_NOTE);
		bar.add(NoteValue.DOTTED_EIGHTH_BLANK);
		// The durations add to 1/16 + 3/16 + 3/4 = 4/4, so the blanks fill the bar after the note.
		bar.add(NoteValue.DOTTED_HALF_BLANK);
		showBar(view, false, false, false, bar);
	}
	
}
