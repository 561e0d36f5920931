/*
 * Builds a 4/4 bar of a sixteenth rest, three sixteenths through ThreeNoteFiller and a dotted half
 * note, then shows it through showBar.
 */
package com.zalberio.completerhythmtrainer.displayonce.pages;

import android.view.View;

import com.zalberio.musictheory.Bar;
import com.zalberio.musictheory.NoteValue;
import com.zalberio.musictheory.TimeSignature;

import filler.ThreeNoteFiller;

import wizard.WizardPage;

public class Wizard_Drill_1_8_7_1 extends WizardPage {
	
	@Override
	public void onDisplay(View view) {
		Bar bar = new Bar(TimeSignature.FOUR_FOUR, 60, true);
		bar.add(NoteValue.SIXTEENTH_REST);
		ThreeNoteFiller.add(bar, NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE);
		// The bar totals 1/16 + 3/16 + 3/4 = 4/4.
		bar.add(NoteValue.DOTTED_HALF_NOTE);
		showBar(view, true, false, false, bar);
	}
	
}
