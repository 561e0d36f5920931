/*
 * Builds a 4/4 bar that alternates dotted-quarter values with eighth notes, the third value being
 * a rest, and shows it through showBar.
 */
package com.zalberio.completerhythmtrainer.displayonce.pages;

import android.view.View;

import com.zalberio.musictheory.Bar;
import com.zalberio.musictheory.NoteValue;
import com.zalberio.musictheory.TimeSignature;

import wizard.WizardPage;

public class Wizard_Drill_1_3_7_3 extends WizardPage {
	
	@Override
	public void onDisplay(View view) {
		Bar bar = new Bar(TimeSignature.FOUR_FOUR, 60, true);
		bar.add(NoteValue.DOTTED_QUARTER_NOTE);
		bar.add(NoteValue.EIGHTH_NOTE);
		// The bar totals 3/8 + 1/8 + 3/8 + 1/8 = 8/8, which fills 4/4.
		bar.add(NoteValue.DOTTED_QUARTER_REST);
		bar.add(NoteValue.EIGHTH_NOTE);
		showBar(view, true, false, false, bar);
	}
	
}
