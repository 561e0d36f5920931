/*
 * Treats a key signature as a signed count of accidentals, positive for sharps and negative for
 * flats (-7 to 7 by the constants). It answers which accidental a note id carries and how many
 * sharps or flats the signature has.
 */
package com.zalberio.musictheory;

import unnamed.ArrayUtils;
import unnamed.Logger2;

public class KeySignature {
	public static final int C_FLAT_MAJOR = -7;
	public static final int G_FLAT_MAJOR = -6;
	public static final int D_FLAT_MAJOR = -5;
	public static final int A_FLAT_MAJOR = -4;
	public static final int E_FLAT_MAJOR = -3;
	public static final int B_FLAT_MAJOR = -2;
	public static final int F_MAJOR      = -1;
	public static final int C_MAJOR      =  0;
	public static final int G_MAJOR      =  1;
	public static final int D_MAJOR      =  2;
	public static final int A_MAJOR      =  3;
	public static final int E_MAJOR      =  4;
	public static final int B_MAJOR      =  5;
	public static final int F_SHARP_MAJOR=  6;
	public static final int C_SHARP_MAJOR=  7;

	public KeySignature() {
		
	}
	
	/**
	 * Each note id 1–7 turns sharp at its own threshold t and flat at t - 8, so every added sharp
	 * or flat alters exactly one more note. For example, keySignature 2 returns 1 for ids 1 and 4
	 * and 0 for the rest. Any other id logs a warning and returns 0.
	 */
	public static int getAlteration(int keySignature, int absoluteNoteId) {
		switch(absoluteNoteId) {
			case 1: if(keySignature >=  2) return  1; else if(keySignature <= -6) return -1; break;
			case 2: if(keySignature >=  4) return  1; else if(keySignature <= -4) return -1; break;
			case 3: if(keySignature >=  6) return  1; else if(keySignature <= -2) return -1; break;
			case 4: if(keySignature >=  1) return  1; else if(keySignature <= -7) return -1; break;
			case 5: if(keySignature >=  3) return  1; else if(keySignature <= -5) return -1; break;
			case 6: if(keySignature >=  5) return  1; else if(keySignature <= -3) return -1; break;
			case 7: if(keySignature >=  7) return  1; else if(keySignature <= -1) return -1; break;
			default: Logger2.warn(ArrayUtils.wrap(absoluteNoteId, "Not a valid note (", ")"));
		}
		return 0;
	}
	
	public static int getNumberOfSharps(int keySignature) {
		return keySignature > 0 ? keySignature : 0;
	}
	
	public static int getNumberOfFlats(int keySignature) {
		return keySignature < 0 ? -keySignature : 0;
	}
}
