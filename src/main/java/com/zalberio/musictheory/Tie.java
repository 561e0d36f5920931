package com.zalberio.musictheory;

/**
 * A tie between the note before it and the note after it, within a bar or across a bar line.
 * A tie holds no state, so the one instance TIE is shared.
 */
public class Tie extends MusicItem {

	private static final long serialVersionUID = 1L;

	public static final Tie TIE = new Tie();

	private Tie() { }

	// Deserialized ties are the shared instance too.
	private Object readResolve() {
		return TIE;
	}

	@Override
	public String toString() {
		return "T";
	}
}
