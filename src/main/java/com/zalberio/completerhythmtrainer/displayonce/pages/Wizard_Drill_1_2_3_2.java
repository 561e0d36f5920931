/*
 * Builds a 4/4 bar of four quarter notes with a tie after the second one, and passes it to showBar
 * on display.
 */
package com.zalberio.completerhythmtrainer.displayonce.pages;

import android.view.View;

import com.zalberio.musictheory.Bar;
import com.zalberio.musictheory.NoteValue;
import com.zalberio.musictheory.Tie;
import com.zalberio.musictheory.TimeSignature;

import wizard.WizardPage;

public class Wizard_Drill_1_2_3_2 extends WizardPage {
	
	@Override
	public void onDisplay(View view) {
		Bar bar = new Bar(TimeSignature.FOUR_FOUR, 76, true);
		bar.add(NoteValue.QUARTER_NOTE);
		bar.add(NoteValue.QUARTER_NOTE);
		// The tie is added between the add calls, so it falls after the second quarter; 1/4 + 1/4
		// + 1/4 + 1/4 = 4/4.
		bar.add(Tie.TIE);
		bar.add(NoteValue.QUARTER_NOTE);
		bar.add(NoteValue.QUARTER_NOTE);
		showBar(view, true, false, false, bar);
	}
	
}
