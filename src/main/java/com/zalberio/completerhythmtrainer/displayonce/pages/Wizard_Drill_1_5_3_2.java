/*
 * Builds a 4/4 bar of two eighths, then a tie with three eighths through TieNoteFiller, then a
 * quarter and an eighth, and shows it through showBar.
 */
package com.zalberio.completerhythmtrainer.displayonce.pages;

import android.view.View;

import com.zalberio.musictheory.Bar;
import com.zalberio.musictheory.NoteValue;
import com.zalberio.musictheory.Tie;
import com.zalberio.musictheory.TimeSignature;

import filler.TieNoteFiller;

import wizard.WizardPage;

public class Wizard_Drill_1_5_3_2 extends WizardPage {
	
	@Override
	public void onDisplay(View view) {
		Bar bar = new Bar(TimeSignature.FOUR_FOUR, 60, true);
		bar.add(NoteValue.EIGHTH_NOTE);
		bar.add(NoteValue.EIGHTH_NOTE);
		// This call comes after the first two eighths; by the end of the method the bar totals 2/8
		// + 3/8 + 2/8 + 1/8 = 8/8.
		TieNoteFiller.add(bar, Tie.TIE, NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE);
		bar.add(NoteValue.QUARTER_NOTE);
		bar.add(NoteValue.EIGHTH_NOTE);
		showBar(view, true, false, false, bar);
	}
	
}
