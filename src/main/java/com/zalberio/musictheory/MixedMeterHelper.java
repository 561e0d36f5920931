/*
 * Holds a pair of note values printed as "first=second" and builds such pairs from two
 * TimeSignature objects. The two static factories turn denominators into NoteValue constants
 * through private lookup tables and wrap the result. There are no setters, and the no-arg
 * constructor leaves both values null.
 */
package com.zalberio.musictheory;

import java.io.Serializable;

public class MixedMeterHelper implements Serializable {

	private static final long serialVersionUID = 1L;
	private NoteValue firstNoteValue, secondNoteValue;
	
	public MixedMeterHelper() {
		
	}
	
	public MixedMeterHelper(NoteValue firstNoteValue, NoteValue secondNoteValue) {
		this.firstNoteValue = firstNoteValue;
		this.secondNoteValue = secondNoteValue;
	}
	
	/**
	 * Maps a power-of-two denominator from 1 to 32 to the undotted value. Any other denominator
	 * gives null.
	 */
	private static NoteValue _getNoteValueFromDenominator(int denominator) {
		NoteValue noteValue;
		switch(denominator) {
			case 1: noteValue = NoteValue.WHOLE_NOTE; break;
			case 2: noteValue = NoteValue.HALF_NOTE; break;
			case 4: noteValue = NoteValue.QUARTER_NOTE; break;
			case 8: noteValue = NoteValue.EIGHTH_NOTE; break;
			case 16: noteValue = NoteValue.SIXTEENTH_NOTE; break;
			case 32: noteValue = NoteValue.THIRTY_SECOND_NOTE; break;
			default: noteValue = null;
		}
		return noteValue;
	}
	
	/**
	 * The dotted value is one size longer than the denominator's note, so 8 maps to a dotted
	 * quarter. Denominator 1 and non-powers of two give null.
	 */
	private static NoteValue _getCompoundNoteValueFromDenominator(int denominator) {
		NoteValue noteValue;
		switch(denominator) {
			case 2: noteValue = NoteValue.DOTTED_WHOLE_NOTE; break;
			case 4: noteValue = NoteValue.DOTTED_HALF_NOTE; break;
			case 8: noteValue = NoteValue.DOTTED_QUARTER_NOTE; break;
			case 16: noteValue = NoteValue.DOTTED_EIGHTH_NOTE; break;
			case 32: noteValue = NoteValue.DOTTED_SIXTEENTH_NOTE; break;
			default: noteValue = null;
		}
		return noteValue;
	}
	
	/**
	 * Each signature picks its table separately. For example, a non-compound signature with
	 * denominator 4 and a compound one with denominator 8 give quarter=dotted quarter. Nulls from
	 * unsupported denominators are passed through.
	 */
	public static MixedMeterHelper getEqualBeatHelper(TimeSignature firstTimeSignature, 
	                                                  TimeSignature secondTimeSignature) {
		NoteValue firstTimeSignatureBeat;
		if(!firstTimeSignature.isCompoundTimeSignature()) {
			firstTimeSignatureBeat = _getNoteValueFromDenominator(firstTimeSignature.getDenominator());
		}
		else {
			firstTimeSignatureBeat = _getCompoundNoteValueFromDenominator(firstTimeSignature.getDenominator());
		}
		
		NoteValue secondTimeSignatureBeat;
		if(!secondTimeSignature.isCompoundTimeSignature()) {
			secondTimeSignatureBeat = _getNoteValueFromDenominator(secondTimeSignature.getDenominator());
		}
		else {
			secondTimeSignatureBeat = _getCompoundNoteValueFromDenominator(secondTimeSignature.getDenominator());
		}
		
		return new MixedMeterHelper(firstTimeSignatureBeat, secondTimeSignatureBeat);
	}
	
	/**
	 * Uses the larger denominator, which is the shorter note, for both sides and ignores compound
	 * status. For example, denominators 4 and 8 give eighth=eighth.
	 */
	public static MixedMeterHelper getEqualNoteDurationHelper(TimeSignature firstTimeSignature, 
                                                              TimeSignature secondTimeSignature) {
		NoteValue noteDuration;
		if(firstTimeSignature.getDenominator() >= secondTimeSignature.getDenominator()) {
			noteDuration = _getNoteValueFromDenominator(firstTimeSignature.getDenominator());
		}
		else {
			noteDuration = _getNoteValueFromDenominator(secondTimeSignature.getDenominator());
		}
		
		return new MixedMeterHelper(noteDuration, noteDuration);
	}
	
	public NoteValue getFirstNoteValue() {
		return firstNoteValue;
	}

	public NoteValue getSecondNoteValue() {
		return secondNoteValue;
	}
	
	/**
	 * String concatenation prints a null value as "null".
	 */
	@Override
	public String toString() {
		return firstNoteValue + "=" + secondNoteValue;
	}
}
