/*
 * Models a tuplet as a note value plus two counts, and converts durations between the written
 * ("fake") total and the sounding ("real") total by scaling Fractions by firstNumber and
 * secondNumber. A fixed set of shared constants covers six note values and nine count pairs, and
 * get maps a note-value denominator and a pair onto one of them, or null. The add, subtract and
 * set methods change a Fraction the caller passes in and return nothing, so the caller owns any
 * running total. isTupletConsumed checks such a total against the fake total. equals and hashCode
 * use all four fields.
 */
package com.zalberio.musictheory;

import java.util.Objects;

import unnamed.ArrayUtils;
import unnamed.NumberFormatter;

public class Tuplet extends MusicItem {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Each block of nine repeats the same count pairs for one note value, and get depends on that
	 * layout. The display flag is true only for the 5 and 7 groups, where the second number cannot
	 * be inferred from the first, so getText prints both numbers for them.
	 */
	public static final Tuplet WHOLE_NOTE_DUPLET = new Tuplet(NoteValue.WHOLE_NOTE, 2, 3, false);
	public static final Tuplet WHOLE_NOTE_TRIPLET = new Tuplet(NoteValue.WHOLE_NOTE, 3, 2, false);
	public static final Tuplet WHOLE_NOTE_QUADRUPLET = new Tuplet(NoteValue.WHOLE_NOTE, 4, 6, false);
	public static final Tuplet WHOLE_NOTE_5_4_QUINTUPLET = new Tuplet(NoteValue.WHOLE_NOTE, 5, 4, true);
	/**
	 * 5:4 and 5:6 share a first number and a written total but differ in real length: with a note
	 * fraction of 1/1, the real totals are 4/1 and 6/1.
	 */
	public static final Tuplet WHOLE_NOTE_5_6_QUINTUPLET = new Tuplet(NoteValue.WHOLE_NOTE, 5, 6, true);
	public static final Tuplet WHOLE_NOTE_SEXTUPLET = new Tuplet(NoteValue.WHOLE_NOTE, 6, 4, false);
	public static final Tuplet WHOLE_NOTE_7_4_SEPTUPLET = new Tuplet(NoteValue.WHOLE_NOTE, 7, 4, true);
	public static final Tuplet WHOLE_NOTE_7_6_SEPTUPLET = new Tuplet(NoteValue.WHOLE_NOTE, 7, 6, true);
	public static final Tuplet WHOLE_NOTE_7_8_SEPTUPLET = new Tuplet(NoteValue.WHOLE_NOTE, 7, 8, true);
	
	/**
	 * Same nine pairs as the whole-note block; only the note value changes.
	 */
	public static final Tuplet HALF_NOTE_DUPLET = new Tuplet(NoteValue.HALF_NOTE, 2, 3, false);
	public static final Tuplet HALF_NOTE_TRIPLET = new Tuplet(NoteValue.HALF_NOTE, 3, 2, false);
	public static final Tuplet HALF_NOTE_QUADRUPLET = new Tuplet(NoteValue.HALF_NOTE, 4, 6, false);
	public static final Tuplet HALF_NOTE_5_4_QUINTUPLET = new Tuplet(NoteValue.HALF_NOTE, 5, 4, true);
	public static final Tuplet HALF_NOTE_5_6_QUINTUPLET = new Tuplet(NoteValue.HALF_NOTE, 5, 6, true);
	public static final Tuplet HALF_NOTE_SEXTUPLET = new Tuplet(NoteValue.HALF_NOTE, 6, 4, false);
	public static final Tuplet HALF_NOTE_7_4_SEPTUPLET = new Tuplet(NoteValue.HALF_NOTE, 7, 4, true);
	public static final Tuplet HALF_NOTE_7_6_SEPTUPLET = new Tuplet(NoteValue.HALF_NOTE, 7, 6, true);
	public static final Tuplet HALF_NOTE_7_8_SEPTUPLET = new Tuplet(NoteValue.HALF_NOTE, 7, 8, true);
	
	public static final Tuplet QUARTER_NOTE_DUPLET = new Tuplet(NoteValue.QUARTER_NOTE, 2, 3, false);
	public static final Tuplet QUARTER_NOTE_TRIPLET = new Tuplet(NoteValue.QUARTER_NOTE, 3, 2, false);
	public static final Tuplet QUARTER_NOTE_QUADRUPLET = new Tuplet(NoteValue.QUARTER_NOTE, 4, 6, false);
	public static final Tuplet QUARTER_NOTE_5_4_QUINTUPLET = new Tuplet(NoteValue.QUARTER_NOTE, 5, 4, true);
	public static final Tuplet QUARTER_NOTE_5_6_QUINTUPLET = new Tuplet(NoteValue.QUARTER_NOTE, 5, 6, true);
	public static final Tuplet QUARTER_NOTE_SEXTUPLET = new Tuplet(NoteValue.QUARTER_NOTE, 6, 4, false);
	public static final Tuplet QUARTER_NOTE_7_4_SEPTUPLET = new Tuplet(NoteValue.QUARTER_NOTE, 7, 4, true);
	public static final Tuplet QUARTER_NOTE_7_6_SEPTUPLET = new Tuplet(NoteValue.QUARTER_NOTE, 7, 6, true);
	public static final Tuplet QUARTER_NOTE_7_8_SEPTUPLET = new Tuplet(NoteValue.QUARTER_NOTE, 7, 8, true);
	
	public static final Tuplet EIGHTH_NOTE_DUPLET = new Tuplet(NoteValue.EIGHTH_NOTE, 2, 3, false);
	public static final Tuplet EIGHTH_NOTE_TRIPLET = new Tuplet(NoteValue.EIGHTH_NOTE, 3, 2, false);
	public static final Tuplet EIGHTH_NOTE_QUADRUPLET = new Tuplet(NoteValue.EIGHTH_NOTE, 4, 6, false);
	public static final Tuplet EIGHTH_NOTE_5_4_QUINTUPLET = new Tuplet(NoteValue.EIGHTH_NOTE, 5, 4, true);
	public static final Tuplet EIGHTH_NOTE_5_6_QUINTUPLET = new Tuplet(NoteValue.EIGHTH_NOTE, 5, 6, true);
	public static final Tuplet EIGHTH_NOTE_SEXTUPLET = new Tuplet(NoteValue.EIGHTH_NOTE, 6, 4, false);
	public static final Tuplet EIGHTH_NOTE_7_4_SEPTUPLET = new Tuplet(NoteValue.EIGHTH_NOTE, 7, 4, true);
	public static final Tuplet EIGHTH_NOTE_7_6_SEPTUPLET = new Tuplet(NoteValue.EIGHTH_NOTE, 7, 6, true);
	public static final Tuplet EIGHTH_NOTE_7_8_SEPTUPLET = new Tuplet(NoteValue.EIGHTH_NOTE, 7, 8, true);
	
	public static final Tuplet SIXTEENTH_NOTE_DUPLET = new Tuplet(NoteValue.SIXTEENTH_NOTE, 2, 3, false);
	public static final Tuplet SIXTEENTH_NOTE_TRIPLET = new Tuplet(NoteValue.SIXTEENTH_NOTE, 3, 2, false);
	public static final Tuplet SIXTEENTH_NOTE_QUADRUPLET = new Tuplet(NoteValue.SIXTEENTH_NOTE, 4, 6, false);
	public static final Tuplet SIXTEENTH_NOTE_5_4_QUINTUPLET = new Tuplet(NoteValue.SIXTEENTH_NOTE, 5, 4, true);
	public static final Tuplet SIXTEENTH_NOTE_5_6_QUINTUPLET = new Tuplet(NoteValue.SIXTEENTH_NOTE, 5, 6, true);
	public static final Tuplet SIXTEENTH_NOTE_SEXTUPLET = new Tuplet(NoteValue.SIXTEENTH_NOTE, 6, 4, false);
	public static final Tuplet SIXTEENTH_NOTE_7_4_SEPTUPLET = new Tuplet(NoteValue.SIXTEENTH_NOTE, 7, 4, true);
	public static final Tuplet SIXTEENTH_NOTE_7_6_SEPTUPLET = new Tuplet(NoteValue.SIXTEENTH_NOTE, 7, 6, true);
	public static final Tuplet SIXTEENTH_NOTE_7_8_SEPTUPLET = new Tuplet(NoteValue.SIXTEENTH_NOTE, 7, 8, true);
	
	/**
	 * Last block; get covers no note value shorter than this one, so a denominator of 64 returns
	 * null.
	 */
	public static final Tuplet THIRTY_SECOND_NOTE_DUPLET = new Tuplet(NoteValue.THIRTY_SECOND_NOTE, 2, 3, false);
	public static final Tuplet THIRTY_SECOND_NOTE_TRIPLET = new Tuplet(NoteValue.THIRTY_SECOND_NOTE, 3, 2, false);
	public static final Tuplet THIRTY_SECOND_NOTE_QUADRUPLET = new Tuplet(NoteValue.THIRTY_SECOND_NOTE, 4, 6, false);
	public static final Tuplet THIRTY_SECOND_NOTE_5_4_QUINTUPLET = new Tuplet(NoteValue.THIRTY_SECOND_NOTE, 5, 4, true);
	public static final Tuplet THIRTY_SECOND_NOTE_5_6_QUINTUPLET = new Tuplet(NoteValue.THIRTY_SECOND_NOTE, 5, 6, true);
	public static final Tuplet THIRTY_SECOND_NOTE_SEXTUPLET = new Tuplet(NoteValue.THIRTY_SECOND_NOTE, 6, 4, false);
	public static final Tuplet THIRTY_SECOND_NOTE_7_4_SEPTUPLET = new Tuplet(NoteValue.THIRTY_SECOND_NOTE, 7, 4, true);
	public static final Tuplet THIRTY_SECOND_NOTE_7_6_SEPTUPLET = new Tuplet(NoteValue.THIRTY_SECOND_NOTE, 7, 6, true);
	public static final Tuplet THIRTY_SECOND_NOTE_7_8_SEPTUPLET = new Tuplet(NoteValue.THIRTY_SECOND_NOTE, 7, 8, true);
	
	/**
	 * The unit counted by both numbers; its getFraction() supplies the numerator and denominator
	 * used by every arithmetic method below.
	 */
	private NoteValue noteValue;
	/**
	 * Written number of notes in the group, used for the fake total and as the divisor in real
	 * conversions.
	 */
	private int firstNumber;
	/**
	 * Number of plain notes whose time the group fills, used for the real total and as the
	 * multiplier in real conversions.
	 */
	private int secondNumber;
	/**
	 * Only changes the text output and equality, never the arithmetic.
	 */
	private boolean displaySecondNumber;
	
	/**
	 * Leaves noteValue null and both numbers zero, so the fraction methods throw
	 * NullPointerException and getFractionRealFloatValue yields NaN (0f / 0f) until the fields are
	 * filled another way.
	 */
	public Tuplet() { }
	
	/**
	 * Stores the arguments without checks; zero, negative or unusual count pairs are accepted and
	 * are not found by get.
	 */
	public Tuplet(NoteValue noteValue, int firstNumber, int secondNumber, boolean displaySecondNumber) {
		this.noteValue = noteValue;
		this.firstNumber = firstNumber;
		this.secondNumber = secondNumber;
		this.displaySecondNumber = displaySecondNumber;
	}
	
	/**
	 * Matches the count pair first, then the denominator. For example, get(8, 3, 2) returns
	 * EIGHTH_NOTE_TRIPLET. A listed pair with an unlisted denominator, such as get(12, 3, 2),
	 * falls through every branch. Results are the shared constants, so == against them holds.
	 */
	public static Tuplet get(int noteValueDenominator, int firstNumber, int secondNumber) {
		if(firstNumber == 2 && secondNumber == 3) {
			if(noteValueDenominator==1) return WHOLE_NOTE_DUPLET;
			else if(noteValueDenominator==2) return HALF_NOTE_DUPLET;
			else if(noteValueDenominator==4) return QUARTER_NOTE_DUPLET;
			else if(noteValueDenominator==8) return EIGHTH_NOTE_DUPLET;
			else if(noteValueDenominator==16) return SIXTEENTH_NOTE_DUPLET;
			else if(noteValueDenominator==32) return THIRTY_SECOND_NOTE_DUPLET;
		} else if(firstNumber == 3 && secondNumber == 2) {
			if(noteValueDenominator==1) return WHOLE_NOTE_TRIPLET;
			else if(noteValueDenominator==2) return HALF_NOTE_TRIPLET;
			else if(noteValueDenominator==4) return QUARTER_NOTE_TRIPLET;
			else if(noteValueDenominator==8) return EIGHTH_NOTE_TRIPLET;
			else if(noteValueDenominator==16) return SIXTEENTH_NOTE_TRIPLET;
			else if(noteValueDenominator==32) return THIRTY_SECOND_NOTE_TRIPLET;
		} else if(firstNumber == 4 && secondNumber == 6) {
			if(noteValueDenominator==1) return WHOLE_NOTE_QUADRUPLET;
			else if(noteValueDenominator==2) return HALF_NOTE_QUADRUPLET;
			else if(noteValueDenominator==4) return QUARTER_NOTE_QUADRUPLET;
			else if(noteValueDenominator==8) return EIGHTH_NOTE_QUADRUPLET;
			else if(noteValueDenominator==16) return SIXTEENTH_NOTE_QUADRUPLET;
			else if(noteValueDenominator==32) return THIRTY_SECOND_NOTE_QUADRUPLET;
		} else if(firstNumber == 5 && secondNumber == 4) {
			if(noteValueDenominator==1) return WHOLE_NOTE_5_4_QUINTUPLET;
			else if(noteValueDenominator==2) return HALF_NOTE_5_4_QUINTUPLET;
			else if(noteValueDenominator==4) return QUARTER_NOTE_5_4_QUINTUPLET;
			else if(noteValueDenominator==8) return EIGHTH_NOTE_5_4_QUINTUPLET;
			else if(noteValueDenominator==16) return SIXTEENTH_NOTE_5_4_QUINTUPLET;
			else if(noteValueDenominator==32) return THIRTY_SECOND_NOTE_5_4_QUINTUPLET;
		} else if(firstNumber == 5 && secondNumber == 6) {
			if(noteValueDenominator==1) return WHOLE_NOTE_5_6_QUINTUPLET;
			else if(noteValueDenominator==2) return HALF_NOTE_5_6_QUINTUPLET;
			else if(noteValueDenominator==4) return QUARTER_NOTE_5_6_QUINTUPLET;
			else if(noteValueDenominator==8) return EIGHTH_NOTE_5_6_QUINTUPLET;
			else if(noteValueDenominator==16) return SIXTEENTH_NOTE_5_6_QUINTUPLET;
			else if(noteValueDenominator==32) return THIRTY_SECOND_NOTE_5_6_QUINTUPLET;
		} else if(firstNumber == 6 && secondNumber == 4) {
			if(noteValueDenominator==1) return WHOLE_NOTE_SEXTUPLET;
			else if(noteValueDenominator==2) return HALF_NOTE_SEXTUPLET;
			else if(noteValueDenominator==4) return QUARTER_NOTE_SEXTUPLET;
			else if(noteValueDenominator==8) return EIGHTH_NOTE_SEXTUPLET;
			else if(noteValueDenominator==16) return SIXTEENTH_NOTE_SEXTUPLET;
			else if(noteValueDenominator==32) return THIRTY_SECOND_NOTE_SEXTUPLET;
		} else if(firstNumber == 7 && secondNumber == 4) {
			if(noteValueDenominator==1) return WHOLE_NOTE_7_4_SEPTUPLET;
			else if(noteValueDenominator==2) return HALF_NOTE_7_4_SEPTUPLET;
			else if(noteValueDenominator==4) return QUARTER_NOTE_7_4_SEPTUPLET;
			else if(noteValueDenominator==8) return EIGHTH_NOTE_7_4_SEPTUPLET;
			else if(noteValueDenominator==16) return SIXTEENTH_NOTE_7_4_SEPTUPLET;
			else if(noteValueDenominator==32) return THIRTY_SECOND_NOTE_7_4_SEPTUPLET;
		} else if(firstNumber == 7 && secondNumber == 6) {
			if(noteValueDenominator==1) return WHOLE_NOTE_7_6_SEPTUPLET;
			else if(noteValueDenominator==2) return HALF_NOTE_7_6_SEPTUPLET;
			else if(noteValueDenominator==4) return QUARTER_NOTE_7_6_SEPTUPLET;
			else if(noteValueDenominator==8) return EIGHTH_NOTE_7_6_SEPTUPLET;
			else if(noteValueDenominator==16) return SIXTEENTH_NOTE_7_6_SEPTUPLET;
			else if(noteValueDenominator==32) return THIRTY_SECOND_NOTE_7_6_SEPTUPLET;
		} else if(firstNumber == 7 && secondNumber == 8) {
			if(noteValueDenominator==1) return WHOLE_NOTE_7_8_SEPTUPLET;
			else if(noteValueDenominator==2) return HALF_NOTE_7_8_SEPTUPLET;
			else if(noteValueDenominator==4) return QUARTER_NOTE_7_8_SEPTUPLET;
			else if(noteValueDenominator==8) return EIGHTH_NOTE_7_8_SEPTUPLET;
			else if(noteValueDenominator==16) return SIXTEENTH_NOTE_7_8_SEPTUPLET;
			else if(noteValueDenominator==32) return THIRTY_SECOND_NOTE_7_8_SEPTUPLET;
		}
			
		// Reached for any unlisted pair or denominator, such as get(4, 3, 4); callers must handle
		// null.
		return null;
	}
	
	/**
	 * Adds note fraction × firstNumber over the same denominator; with a note fraction of 1/8 in a
	 * 3:2 tuplet this adds 3/8.
	 */
	public void addFakeTotalTupletFraction(Fraction fraction) {
		fraction.add(getNoteValue().getFraction().getNumerator() * getFirstNumber(), getNoteValue().getFraction().getDenominator());
	}
	
	/**
	 * Scales a written duration to its sounding length by second/first: 1/8 in a 3:2 tuplet adds
	 * 2/24, i.e. 1/12.
	 */
	public void addRealFraction(Fraction original, Fraction target) {
		target.add(original.getNumerator() * getSecondNumber(), original.getDenominator() * getFirstNumber());
	}
	
	/**
	 * Same scaling as addRealFraction, but the source is the note value's own fraction rather than
	 * an arbitrary Fraction.
	 */
	public void addRealNoteValueFraction(NoteValue noteValue, Fraction target) {
		target.add(noteValue.getFraction().getNumerator() * getSecondNumber(), noteValue.getFraction().getDenominator() * getFirstNumber());
	}
	
	/**
	 * Adds note fraction × secondNumber: for 1/8 in 3:2 this is 2/8, which matches three real
	 * notes of 2/24 each.
	 */
	public void addRealTotalTupletFraction(Fraction fraction) {
		fraction.add(getNoteValue().getFraction().getNumerator() * getSecondNumber(), getNoteValue().getFraction().getDenominator());
	}
	
	/**
	 * Subtracts exactly what addFakeTotalTupletFraction adds, so calling both with the same tuplet
	 * leaves the Fraction unchanged.
	 */
	public void subtractFakeTotalTupletFraction(Fraction fraction) {
		fraction.subtract(getNoteValue().getFraction().getNumerator() * getFirstNumber(), getNoteValue().getFraction().getDenominator());
	}
	
	/**
	 * Reverses addRealNoteValueFraction for the same note value and tuplet.
	 */
	public void subtractRealNoteValueFraction(NoteValue noteValue, Fraction target) {
		target.subtract(noteValue.getFraction().getNumerator() * getSecondNumber(), noteValue.getFraction().getDenominator() * getFirstNumber());
	}

	/**
	 * Reverses addRealTotalTupletFraction.
	 */
	public void subtractRealTotalTupletFraction(Fraction fraction) {
		fraction.subtract(getNoteValue().getFraction().getNumerator() * getSecondNumber(), getNoteValue().getFraction().getDenominator());
	}
	
	/*
	 * The "real" total of a tuplet is its note value times the second number,
	 * the "fake" total is its note value times the first number.
	 */
	public void setRealTotalTupletFraction(Fraction fraction) {
		// Overwrites the target instead of accumulating, so any earlier value in it is lost.
		fraction.setValue(getNoteValue().getFraction().getNumerator() * getSecondNumber(), getNoteValue().getFraction().getDenominator());
	}
	
	public void setFakeTotalTupletFraction(Fraction fraction) {
		// Overwrites the target with the written total; with a note fraction of 1/8 and a first
		// number of 5, the result is 5/8.
		fraction.setValue(getNoteValue().getFraction().getNumerator() * getFirstNumber(), getNoteValue().getFraction().getDenominator());
	}
	
	public void setRealFraction(Fraction original, Fraction target) {
		// The overwriting form of addRealFraction; the original Fraction is only read.
		target.setValue(original.getNumerator() * getSecondNumber(), original.getDenominator() * getFirstNumber());
	}
	
	public void setRealNoteValueFraction(NoteValue noteValue, Fraction target) {
		target.setValue(noteValue.getFraction().getNumerator() * getSecondNumber(), noteValue.getFraction().getDenominator() * getFirstNumber());
	}
	
	public boolean isTupletConsumed(Fraction fraction) {
		// True when the Fraction equals the fake total, so the caller must accumulate written note
		// lengths, not real ones. For an eighth-note triplet with a note fraction of 1/8, the
		// total must reach 3/8.
		return fraction.isEqualTo(getNoteValue().getFraction().getNumerator() * getFirstNumber(), getNoteValue().getFraction().getDenominator());
	}

	public int getFirstNumber() {
		return firstNumber;
	}

	public NoteValue getNoteValue() {
		return noteValue;
	}

	public int getSecondNumber() {
		return secondNumber;
	}
	
	public float getFractionRealFloatValue(Fraction fraction) {
		// Both products are computed in int before the float cast, so very large numerators or
		// denominators wrap before dividing. Example: 1/8 in 3:2 gives 2f / 24f ≈ 0.0833.
		return (float)(fraction.getNumerator() * getSecondNumber()) / (float)(fraction.getDenominator() * getFirstNumber());
	}

	public boolean isSecondNumberDisplayed() {
		return displaySecondNumber;
	}
	
	public String getText() {
		// The initial empty string is replaced in both branches.
		String numbers = "";
		// Without the flag, only the first number is shown; with it, the text is first:second,
		// e.g. "7:8".
		if(!isSecondNumberDisplayed())
			numbers = NumberFormatter.format(firstNumber, "");
		else
			numbers = firstNumber+":"+secondNumber;
		return numbers;
	}
	
	@Override
	public String toString() {
		// Both branches include the second number, and the display flag only selects the formatter
		// used for it. The note value's text follows in braces; a null noteValue throws here.
		return firstNumber + (displaySecondNumber ? NumberFormatter.format(secondNumber, ":") : ArrayUtils.wrap(secondNumber, "(:", ")"))
				+ "{" + noteValue.toString() + "}";
	}
	
	@Override
	public boolean equals(Object o) {
		// Identity shortcut; the shared constants usually match here.
		if(this==o)
			return true;
		// Uses a getClass comparison rather than instanceof, so an instance of a subclass never
		// equals a plain Tuplet.
		if(o==null || getClass()!=o.getClass())
			return false;
		
		Tuplet tuplet = (Tuplet)o;
		
		if(firstNumber!=tuplet.firstNumber) return false;
		if(secondNumber!=tuplet.secondNumber) return false;
		// The display flag takes part, so new Tuplet(QUARTER_NOTE, 3, 2, true) does not equal
		// QUARTER_NOTE_TRIPLET even though their arithmetic is identical.
		if(displaySecondNumber!=tuplet.displaySecondNumber) return false;
		// Objects.equals allows both note values to be null, as after the no-arg constructor.
		if(!Objects.equals(noteValue, tuplet.noteValue)) return false;
		
		return true;
	}
	
	@Override
	public int hashCode() {
		// Hashes the same four fields that equals compares; changing one without the other breaks
		// lookups in hash-based collections.
		return Objects.hash(noteValue, firstNumber, secondNumber, displaySecondNumber);
	}

}
