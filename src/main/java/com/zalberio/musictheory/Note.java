package com.zalberio.musictheory;

import java.io.Serializable;

/**
 * A written pitch: a letter (0 = C to 6 = B), an alteration in semitones (-2 to 2) and an octave.
 */
public class Note implements Serializable {

	private static final long serialVersionUID = 1L;

	private static final String[] LETTERS = { "C", "D", "E", "F", "G", "A", "B" };
	private static final int[] NATURAL_SEMITONES = { 0, 2, 4, 5, 7, 9, 11 };

	private int note;
	private int alteration;
	private int octave;

	public Note(int note) {
		setNote(note);
	}

	/** Letters past B wrap around: 7 is C again. The octave is set apart. */
	public void setNote(int note) {
		this.note = ((note % 7) + 7) % 7;
	}

	public int getNote() {
		return note;
	}

	public void setAlteration(int alteration) {
		this.alteration = alteration;
	}

	public void setOctave(int octave) {
		this.octave = octave;
	}

	public int getOctave() {
		return octave;
	}

	/** The pitch class, 0 to 11, alteration included: Cb gives 11 and B# gives 0. */
	public int getNumber() {
		return Math.floorMod(NATURAL_SEMITONES[note] + alteration, 12);
	}

	/** The octave the pitch sounds in: Cb4 sounds in octave 3 and B#3 in octave 4. */
	public int getSoundingOctave() {
		return octave + Math.floorDiv(NATURAL_SEMITONES[note] + alteration, 12);
	}

	/** The letter with its accidentals, e.g. "F#", "Bb" or "Cx". */
	public String getName() {
		switch(alteration) {
			case -2: return LETTERS[note] + "bb";
			case -1: return LETTERS[note] + "b";
			case 1: return LETTERS[note] + "#";
			case 2: return LETTERS[note] + "x";
			default: return LETTERS[note];
		}
	}

	@Override
	public String toString() {
		return getName() + octave;
	}
}
