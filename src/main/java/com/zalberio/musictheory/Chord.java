package com.zalberio.musictheory;

import java.io.Serializable;

/**
 * A chord type, set by Key.getChord from a key and a scale degree.
 */
public class Chord implements Serializable {

	private static final long serialVersionUID = 1L;

	private int type;

	public void setType(int type) {
		this.type = type;
	}
}
