/*
 * Builds a 4/4 bar of a quarter, two eighths, an eighth-note triplet through TupletNoteFiller and
 * a quarter, then shows it through showBar.
 */
package com.zalberio.completerhythmtrainer.displayonce.pages;

import android.view.View;

import com.zalberio.musictheory.Bar;
import com.zalberio.musictheory.NoteValue;
import com.zalberio.musictheory.TimeSignature;
import com.zalberio.musictheory.Tuplet;

import filler.TupletNoteFiller;

import wizard.WizardPage;

public class Wizard_Drill_1_7_1_2 extends WizardPage {

	@Override
	public void onDisplay(View view) {
		Bar bar = new Bar(TimeSignature.FOUR_FOUR, 60, true);
		bar.add(NoteValue.QUARTER_NOTE);
		bar.add(NoteValue.EIGHTH_NOTE);
		bar.add(NoteValue.EIGHTH_NOTE);
		// An eighth-note triplet puts three eighths in the span of two, which is 1/4, so the bar
		// totals 1/4 + 2/8 + 1/4 + 1/4 = 4/4.
		TupletNoteFiller.add(bar, Tuplet.EIGHTH_NOTE_TRIPLET, NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE);
		bar.add(NoteValue.QUARTER_NOTE);
		showBar(view, true, false, false, bar);
	}

}
