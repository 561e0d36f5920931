/*
 * Pins down the arithmetic of the music model: Fraction, Bar, Cursor, TimeSignature, Tuplet and
 * Tie. Each test builds values directly and asserts exact results, and durations are in
 * nanoseconds, so one beat at tempo 60 is 1e9. The tests run with a plain android Application
 * rather than the app's own.
 */
package com.zalberio.musictheory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The rules of bars, fractions, tuplets and ties that the drills rest on. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MusicRulesTest {

	@Test
	public void fractionsAddSubtractAndReduce() {
		// 1/4 + 1/8 gives 3/8; subtracting 3/8 then leaves a zero numerator.
		Fraction f = new Fraction(1, 4);
		f.add(1, 8);
		assertEquals("3/8", f.toString());
		f.subtract(3, 8);
		assertEquals(0, f.getNumerator());
		// 6/8 reports 3/4 through the reduced getters, and isEqualTo compares by value.
		Fraction g = new Fraction(6, 8);
		assertEquals(3, g.getReducedNumerator());
		assertEquals(4, g.getReducedDenominator());
		assertTrue(g.isEqualTo(3, 4));
		assertTrue(new Fraction(1, 2).isGreaterThan(3, 8));
	}

	@Test
	public void barsFillWithOneBlankPerBeatOfTheirTimeSignature() {
		// 4/4 fills with four quarter blanks, and the first is the same instance that
		// NoteValue.get returns.
		Bar simple = new Bar(TimeSignature.FOUR_FOUR, 60, true);
		simple.clearAndFillWithBlanks();
		assertEquals(4, simple.getElements().size());
		assertSame(NoteValue.get(new Fraction(1, 4), NoteValue.BLANK), simple.getElements().get(0));
		assertTrue(simple.isOnlyBlanksOrEmpty());

		Bar compound = new Bar(TimeSignature.SIX_EIGHT, 60, true);
		// 6/8 has two beats, so it gets two blanks.
		compound.clearAndFillWithBlanks();
		assertEquals(2, compound.getElements().size());
		assertEquals("1/4DB", compound.getElements().get(0).toString());
		// A compound tempo counts dotted beats: 6/8 at 60 lasts two seconds.
		assertEquals(2e9, compound.getDuration(), 1e3);
		// 4/4 at 60 is four beats of one second each.
		assertEquals(4e9, simple.getDuration(), 1e3);
	}

	@Test
	public void aFullBarRefusesAnotherNoteAndKeepsItsLength() {
		// Three quarters fill 3/4 exactly, so every add reports true.
		Bar bar = new Bar(TimeSignature.THREE_FOUR, 60, true);
		bar.clearAndFillWithBlanks();
		Cursor cursor = new Cursor(TimeSignature.THREE_FOUR);
		for(int i = 0; i < 3; i++) {
			assertTrue(bar.addElementAtCursor(cursor, NoteValue.QUARTER_NOTE));
		}
		// The overflow is rolled back: the bar stays 3/4 long, not 7/8.
		assertFalse(bar.addElementAtCursor(cursor, NoteValue.EIGHTH_NOTE));
		// After the refused eighth, the bar still holds only the three quarters.
		assertEquals("[1/4, 1/4, 1/4]", bar.getElements().toString());
		assertEquals(3e9, bar.getDuration(), 1e3);
		try {
			// Plain add on a full bar throws IllegalStateException rather than returning false.
			bar.add(NoteValue.EIGHTH_NOTE);
			fail();
		} catch(IllegalStateException e) {
			assertTrue(e.getMessage().startsWith("Bar is inconsistent: "));
		}
	}

	@Test
	public void cursorCompletesBeatsAsNotesFillTheBar() {
		Cursor cursor = new Cursor(TimeSignature.FOUR_FOUR);
		cursor.moveForward(NoteValue.QUARTER_NOTE);
		cursor.moveForward(NoteValue.EIGHTH_NOTE);
		// Quarter plus eighth consumes 3/8 of 4/4, leaving 5/8; the cursor is on beat 2, which is
		// not yet complete.
		assertEquals(2, cursor.beat);
		assertTrue(cursor.barRemainingFraction.isEqualTo(5, 8));
		cursor.moveForward(NoteValue.EIGHTH_NOTE);
		// The second eighth completes beat 2, so the cursor moves on to beat 3.
		assertEquals(3, cursor.beat);
		// A value past the end of the bar pins the cursor at its end.
		cursor.moveForward(NoteValue.WHOLE_NOTE);
		assertEquals(0, cursor.barRemainingFraction.getNumerator());
		assertEquals(4, cursor.beat);
	}

	@Test
	public void cursorMovedBackPastTheBarStartStopsThere() {
		// Forward 1/8 and then back 1/4 would end at -1/8, so the cursor clamps to the bar start:
		// beat 1, nothing consumed, the whole 1/1 remaining.
		Cursor cursor = new Cursor(TimeSignature.FOUR_FOUR);
		cursor.moveForward(NoteValue.EIGHTH_NOTE);
		cursor.moveBackwardBy(new Fraction(1, 4));
		assertEquals(1, cursor.beat);
		assertEquals(0, cursor.completedBeats);
		assertEquals(0, cursor.barConsumedFraction.getNumerator());
		assertTrue(cursor.barRemainingFraction.isEqualTo(1, 1));
	}

	@Test
	public void simpleBeatsAreCheckedFromTheFirstBeatOfTheRange() {
		// Over the same beat range 1 to 2, FIVE_EIGHT_3_2 reports false and SEVEN_EIGHT_2_2_3
		// reports true.
		assertFalse(TimeSignature.FIVE_EIGHT_3_2.hasSimpleBeats(1, 2));
		assertTrue(TimeSignature.SEVEN_EIGHT_2_2_3.hasSimpleBeats(1, 2));
	}

	@Test
	public void equalValuesHashAlike() {
		// 1/2 and 2/4 hash alike, so hashing follows the value, not the stored terms.
		assertEquals(new Fraction(1, 2).hashCode(), new Fraction(2, 4).hashCode());
		assertEquals(Tuplet.EIGHTH_NOTE_TRIPLET.hashCode(), new Tuplet(NoteValue.EIGHTH_NOTE, 3, 2, false).hashCode());
	}


	@Test
	public void tripletEighthsTakeOneQuarterAndCloseTheTuplet() {
		// In 2/4, the triplet marker opens the tuplet and the cursor stays inside it through the
		// second eighth.
		Cursor cursor = new Cursor(TimeSignature.TWO_FOUR);
		cursor.moveForward(Tuplet.EIGHTH_NOTE_TRIPLET);
		cursor.moveForward(NoteValue.EIGHTH_NOTE);
		cursor.moveForward(NoteValue.EIGHTH_NOTE);
		assertSame(Tuplet.EIGHTH_NOTE_TRIPLET, cursor.tuplet);
		// The third eighth closes the triplet; the triplet took 1/4, leaving 1/4 of the bar on
		// beat 2.
		cursor.moveForward(NoteValue.EIGHTH_NOTE);
		assertNull(cursor.tuplet);
		assertEquals(2, cursor.beat);
		assertTrue(cursor.barRemainingFraction.isEqualTo(1, 4));
		// Tuplet.get returns the shared constant for a known combination and null for an unknown
		// one.
		assertSame(Tuplet.QUARTER_NOTE_5_4_QUINTUPLET, Tuplet.get(4, 5, 4));
		assertNull(Tuplet.get(4, 5, 5));
		assertEquals("3(:2){1/8}", Tuplet.EIGHTH_NOTE_TRIPLET.toString());
	}

	@Test
	public void tiesLinkNotesAcrossTheBarLine() {
		Bar first = new Bar(TimeSignature.TWO_FOUR, 60, true);
		// Two quarters fill the first 2/4 bar, and the tie at its end links to the next bar.
		first.add(NoteValue.QUARTER_NOTE);
		first.add(NoteValue.QUARTER_NOTE);
		first.add(Tie.TIE);
		Bar second = new Bar(TimeSignature.TWO_FOUR, 60, false);
		second.add(Tie.TIE);
		second.add(NoteValue.QUARTER_NOTE);
		second.add(NoteValue.QUARTER_NOTE);
		assertTrue(first.isEndingWithATie());
		assertFalse(first.isStartingWithATie());
		assertTrue(second.isStartingWithATie());
		// The tied quarter at 60 adds one second to the note before the bar line.
		assertEquals(1e9, second.getLinkedNoteValuesDuration(false), 1e3);
		second.removeStartingTie();
		assertFalse(second.isStartingWithATie());
		// With its starting tie removed, the second bar adds no linked time.
		assertEquals(0, second.getLinkedNoteValuesDuration(false));
		// A doubled tie is only logged: the tied notes add no time.
		Bar doubled = new Bar(TimeSignature.TWO_FOUR, 60, false);
		doubled.add(Tie.TIE);
		doubled.add(Tie.TIE);
		doubled.add(NoteValue.HALF_NOTE);
		assertEquals(0, doubled.getLinkedNoteValuesDuration(false));

		// The trailing tie gets no timecode, so the two quarters give two entries, the second at
		// one second.
		ArrayList<Long> timecodes = first.getElementTimecodes(0, true, false);
		assertEquals(2, timecodes.size());
		assertEquals(1e9, timecodes.get(1), 1e3);
	}

	@Test
	public void serializedBarsReadBackEqualWithTheirTiesAndTuplets() throws Exception {
		// The triplet takes 1/4 and the quarter takes 1/4, so the bar fills 2/4 exactly, with the
		// tie after the quarter at index 5.
		Bar bar = new Bar(TimeSignature.TWO_FOUR, 90, true);
		bar.add(Tuplet.EIGHTH_NOTE_TRIPLET);
		bar.add(NoteValue.EIGHTH_NOTE);
		bar.add(NoteValue.EIGHTH_NOTE);
		bar.add(NoteValue.EIGHTH_NOTE);
		bar.add(NoteValue.QUARTER_NOTE);
		bar.add(Tie.TIE);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try(ObjectOutputStream out = new ObjectOutputStream(bytes)) {
			out.writeObject(bar);
		}
		Bar copy;
		try(ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
			copy = (Bar) in.readObject();
		}
		assertEquals(bar, copy);
		// After Java serialization, the tie is the shared Tie.TIE instance again, so identity
		// checks on ties keep working on restored bars.
		assertSame(Tie.TIE, copy.getElements().get(5));
		assertTrue(copy.isEndingWithATie());
	}
}
