/*
 * Models a major or minor key and maps its chord degrees to chord types, root notes and
 * Roman-numeral labels. An instance holds only the mode. getChord and getRootNote write their
 * results into Chord and Note objects passed in by the caller instead of returning new ones. Major
 * keys have seven degrees (0–6) and minor keys nine (0–8), and getNumberOfChordDegrees, every
 * per-degree switch and the name lists follow that count. The static id helpers pack mode,
 * four-note flag and degree into one int and unpack it again.
 */
package com.zalberio.musictheory;

import java.io.Serializable;
import java.util.ArrayList;

import unnamed.ArrayUtils;
import unnamed.ConflictLog;

public class Key implements Serializable {

	private static final long serialVersionUID = 1L;
	
	public static final int MAJOR = 0;
	public static final int MINOR = 1;
	/**
	 * Always MAJOR or MINOR, because the constructor rejects other values and setMode ignores
	 * them.
	 */
	private int mode;

/*
 * Chord degrees are encoded in an int.
 * Starting from right:
 * - first 2 numbers are chord's degree, [0..8]
 * - 3rd number is 1 for four-note chords, 0 otherwise, [0..1]
 * - 4th number is chord mode, i.e. the key's mode, [0..1]
 * Example: 1101 -> II seventh chord in a minor key
 */
	
	public Key() {
		this(Key.MAJOR);
	}
	
	/**
	 * An out-of-range mode is logged, and then `throw null` raises a NullPointerException, so no
	 * Key is created.
	 */
	public Key(int mode) {
		if(mode < Key.MAJOR || mode > Key.MINOR) {
			ConflictLog.invalidMode();
			throw null;
		}
		this.mode = mode;
	}
	
	/**
	 * Fills chord in place with the type number for degree under the current mode, and
	 * extendToSeventhChords selects the four-note table. A degree outside the mode's range (0–6
	 * major, 0–8 minor) matches no case and leaves chord untouched.
	 */
	public void getChord(int degree, boolean extendToSeventhChords, Chord chord) {
		if(mode == Key.MAJOR) {
			if(!extendToSeventhChords) {
				switch(degree) {
					case 0: chord.setType(0); break;
					case 1: chord.setType(1); break;
					case 2: chord.setType(1); break;
					case 3: chord.setType(0); break;
					case 4: chord.setType(0); break;
					case 5: chord.setType(1); break;
					case 6: chord.setType(3); break;
				}
			}
			else {
				switch(degree) {
					case 0: chord.setType(4); break;
					case 1: chord.setType(6); break;
					case 2: chord.setType(6); break;
					case 3: chord.setType(4); break;
					case 4: chord.setType(5); break;
					case 5: chord.setType(6); break;
					case 6: chord.setType(8); break;
				}
			}
		}
		else {
			if(!extendToSeventhChords) {
				switch(degree) {
					case 0: chord.setType(1); break;
					case 1: chord.setType(3); break;
					case 2: chord.setType(0); break;
					case 3: chord.setType(1); break;
					case 4: chord.setType(1); break;
					case 5: chord.setType(0); break;
					case 6: chord.setType(0); break;
					case 7: chord.setType(0); break;
					case 8: chord.setType(3); break;
				}
			}
			else {
				switch(degree) {
					case 0: chord.setType(6); break;
					case 1: chord.setType(8); break;
					case 2: chord.setType(4); break;
					case 3: chord.setType(6); break;
					case 4: chord.setType(6); break;
					case 5: chord.setType(5); break;
					case 6: chord.setType(4); break;
					case 7: chord.setType(5); break;
					case 8: chord.setType(9); break;
				}
			}
		}
	}
	
	/**
	 * Passes a scale step (0–6) and an interval value to Interval.addInterval, starting from
	 * octaveroot and writing into note. For example, in minor, degree 8 gives step 7, which is
	 * clamped to 6, with interval 2, while degree 7 gives step 6 with interval 1.
	 */
	public void getRootNote(int degree, Note octaveroot, Note note) {
		int step = degree;
		if(mode == Key.MINOR && degree > 4) {
			// minor keys list two chords on the fifth degree, later ones shift down by one step
			step = degree - 1;
		}
		
		// Only minor degree 8 can reach step 7 after the shift, so this caps it at the last step.
		if(step > 6)
			step = 6;
		
		int interval;
		
		// Steps 0, 3 and 4 get interval 0 in both modes. For example, major degree 2 gives step 2
		// and interval 2.
		if(step == 0 || step == 3 || step == 4) {
			interval = 0;
		}
		else {
			// Tests the unshifted degree rather than the step. So minor degrees 6 and 7 (steps 5
			// and 6) get 1, while degree 8, also step 6, gets 2.
			if(mode == Key.MINOR && (degree == 2 || degree == 6 || degree == 7))
				interval = 1; 
			else
				interval = 2;
		}
		
		Interval.addInterval(octaveroot, step, interval, note);
	}

	public int getMode() {
		return mode;
	}

	/**
	 * Unlike the constructor, an invalid mode is logged and the current mode is kept, with no
	 * exception.
	 */
	public void setMode(int mode) {
		if(mode < Key.MAJOR || mode > Key.MINOR) {
			ConflictLog.invalidMode();
			return;
		}
		this.mode = mode;
	}
	
	/**
	 * Matches the case ranges of getChord and the name methods, so callers can loop over degrees
	 * from 0 up to, but not including, this value.
	 */
	public int getNumberOfChordDegrees() {
		if(mode == Key.MAJOR)
			return 7;
		else // MINOR
			return 9;
	}
	
	/**
	 * Integer division drops the flag and degree digits, so 1108 / 1000 = 1.
	 */
	public static int getModeFromId(int id) {
		return id / 1000; 
	}
	
	/**
	 * Isolates the hundreds digit: 1108 % 1000 = 108, and 108 / 100 = 1, so the result is true.
	 */
	public static boolean isFourNotesFromId(int id) {
		return (((id % 1000) / 100) == 1);
	}
	
	/**
	 * Keeps the last two digits, so 1108 % 100 = 8.
	 */
	public static int getIndexFromId(int id) {
		return (id % 100); 
	}
	
	/**
	 * This is the inverse of the three getters above only while degree stays within 0–99. For
	 * example, (MINOR, true, 8) gives 1000 + 100 + 8 = 1108.
	 */
	public static int getChordDegreeId(int mode, boolean fourNotes, int degree) {
		return (1000 * mode + 100 * (fourNotes ? 1 : 0) + degree);
	}
	
	/**
	 * Four-note labels are built from the numeral, majMinPart, the suffix "7" or "Ø", and then
	 * majPart. An invalid mode logs and returns null, while a valid mode with an out-of-range
	 * degree falls through to the empty string.
	 */
	public static String getChordDegreeName(int mode, boolean fourNotes, int degree, String majMinPart, String majPart) {
		// Mode should be MAJOR or MINOR
		if(mode != Key.MAJOR && mode != Key.MINOR) {
			ConflictLog.invalidMode();
			return null;
		}
		
		if(mode == Key.MAJOR) {
			if(!fourNotes) {
				switch(degree) {
					case 0: return "I";
					case 1: return "IIm";
					case 2: return "IIIm";
					case 3: return "IV";
					case 4: return "V";
					case 5: return "VIm";
					case 6: return "VII°";
				}
			}
			else {
				switch(degree) {
					case 0: return ArrayUtils.concat("IM", majMinPart, "7", majPart);
					case 1: return ArrayUtils.concat("IIm", majMinPart, "7", majPart);
					case 2: return ArrayUtils.concat("IIIm", majMinPart, "7", majPart);
					case 3: return ArrayUtils.concat("IVM", majMinPart, "7", majPart);
					case 4: return ArrayUtils.concat("V", majMinPart, "7", majPart);
					case 5: return ArrayUtils.concat("VIm", majMinPart, "7", majPart);
					case 6: return ArrayUtils.concat("VII", majMinPart, "Ø", majPart);
				}
			}
		}
		else { // MINOR
			if(!fourNotes) {
				switch(degree) {
					case 0: return "Im";
					case 1: return "II°";
					case 2: return "III";
					case 3: return "IVm";
					case 4: return "Vm";
					case 5: return "V";
					case 6: return "VI";
					case 7: return "bVII";
					case 8: return "VII°";
				}
			}
			else {
				switch(degree) {
					case 0: return ArrayUtils.concat("Im", majMinPart, "7", majPart);
					case 1: return ArrayUtils.concat("II", majMinPart, "Ø", majPart);
					case 2: return ArrayUtils.concat("IIIM", majMinPart, "7", majPart);
					case 3: return ArrayUtils.concat("IVm", majMinPart, "7", majPart);
					case 4: return ArrayUtils.concat("Vm", majMinPart, "7", majPart);
					case 5: return ArrayUtils.concat("V", majMinPart, "7", majPart);
					case 6: return ArrayUtils.concat("VIM", majMinPart, "7", majPart);
					case 7: return ArrayUtils.concat("bVII", majMinPart, "7", majPart);
					case 8: return ArrayUtils.concat("VII°", majMinPart, "7", majPart);
				}
			}
		}
		
		return "";
	}
	
	/**
	 * Lists the mode's labels indexed by degree, using the same numerals and suffix order as
	 * getChordDegreeName, joined with string concatenation. An invalid mode logs and returns null
	 * instead of a list.
	 */
	public static ArrayList<String> getChordDegreesNames(int mode, boolean fourNotes, String majMinPart, String majPart) {
		// Mode should be MAJOR or MINOR
		if(mode != Key.MAJOR && mode != Key.MINOR) {
			ConflictLog.invalidMode();
			return null;
		}
		
		ArrayList<String> list = new ArrayList<String>();
		
		if(mode == Key.MAJOR) {
			if(!fourNotes) {
				list.add("I");
				list.add("IIm");
				list.add("IIIm");
				list.add("IV");
				list.add("V");
				list.add("VIm");
				list.add("VII°");
			}
			else {
				list.add("IM" + majMinPart + "7" + majPart);
				list.add("IIm" + majMinPart + "7" + majPart);
				list.add("IIIm" + majMinPart + "7" + majPart);
				list.add("IVM" + majMinPart + "7" + majPart);
				list.add("V" + majMinPart + "7" + majPart);
				list.add("VIm" + majMinPart + "7" + majPart);
				list.add("VII" + majMinPart + "Ø" + majPart);
			}
		}
		else { // MINOR
			if(!fourNotes) {
				list.add("Im");
				list.add("II°");
				list.add("III");
				list.add("IVm");
				list.add("Vm");
				list.add("V");
				list.add("VI");
				list.add("bVII");
				list.add("VII°");
			}
			else {
				list.add("Im" + majMinPart + "7" + majPart);
				list.add("II" + majMinPart + "Ø" + majPart);
				list.add("IIIM" + majMinPart + "7" + majPart);
				list.add("IVm" + majMinPart + "7" + majPart);
				list.add("Vm" + majMinPart + "7" + majPart);
				list.add("V" + majMinPart + "7" + majPart);
				list.add("VIM" + majMinPart + "7" + majPart);
				list.add("bVII" + majMinPart + "7" + majPart);
				list.add("VII°" + majMinPart + "7" + majPart);
			}
		}
		
		return list;
	}
}
