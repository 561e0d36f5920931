/*
 * Represents a rhythmic duration as a power-of-two denominator, a dot code and a kind (sounding
 * note, rest or blank), and works out its length as a fraction of a whole note when it is built.
 * The constructor checks all three codes and computes that fraction once, and the accessors and
 * predicates only read the stored fields. A table of 54 shared instances covers every valid
 * combination. The static get method maps a reduced fraction and a kind back onto one of those
 * instances, and returns null with a report when no entry fits. Equality and hashing use the three
 * codes, not the fraction object.
 */
package com.zalberio.musictheory;

import unnamed.DialogActionListener;
import unnamed.Logger2;
import unnamed.NumberFormatter;

public class NoteValue extends MusicItem {

	private static final long serialVersionUID = 1L;

	/**
	 * Denominator of the undotted duration, one of the six power-of-two constants below; it is 0
	 * only on an instance made by the no-argument constructor.
	 */
	private int value;
	/**
	 * Dot code: SIMPLE, DOTTED or DOUBLE_DOTTED. It is not a raw count of dots, so SIMPLE is 1
	 * rather than 0.
	 */
	private int dotted;
	/**
	 * Kind code that the is* predicates compare against NOTE, REST and BLANK.
	 */
	private int type;
	/**
	 * Length relative to a whole note (whole = 1/1), set once by the three-argument constructor
	 * and null otherwise.
	 */
	private Fraction fraction;

	/**
	 * Each constant is the denominator of its duration, so a larger number means a shorter value.
	 */
	public static final int WHOLE  = 1;
	public static final int HALF = 2;
	public static final int QUARTER = 4;
	public static final int EIGHTH = 8;
	public static final int SIXTEENTH = 16;
	public static final int THIRTY_SECOND = 32;

	/**
	 * Dot codes start at 1, so a zero-filled instance matches none of them.
	 */
	public static final int SIMPLE = 1;
	public static final int DOTTED = 2;
	public static final int DOUBLE_DOTTED = 3;

	/**
	 * Kind codes; BLANK is a third kind besides note and rest, shown as B by toString.
	 */
	public static final int NOTE = 1;
	public static final int REST = 2;
	public static final int BLANK = 3;

	// Simple Note Values
	public static final NoteValue WHOLE_NOTE = new NoteValue(WHOLE, SIMPLE, NOTE);
	public static final NoteValue HALF_NOTE = new NoteValue(HALF, SIMPLE, NOTE);
	public static final NoteValue QUARTER_NOTE = new NoteValue(QUARTER, SIMPLE, NOTE);
	public static final NoteValue EIGHTH_NOTE = new NoteValue(EIGHTH, SIMPLE, NOTE);
	public static final NoteValue SIXTEENTH_NOTE = new NoteValue(SIXTEENTH, SIMPLE, NOTE);
	public static final NoteValue THIRTY_SECOND_NOTE = new NoteValue(THIRTY_SECOND, SIMPLE, NOTE);

	// Simple Rests
	public static final NoteValue WHOLE_REST = new NoteValue(WHOLE, SIMPLE, REST);
	public static final NoteValue HALF_REST = new NoteValue(HALF, SIMPLE, REST);
	public static final NoteValue QUARTER_REST = new NoteValue(QUARTER, SIMPLE, REST);
	public static final NoteValue EIGHTH_REST = new NoteValue(EIGHTH, SIMPLE, REST);
	public static final NoteValue SIXTEENTH_REST = new NoteValue(SIXTEENTH, SIMPLE, REST);
	public static final NoteValue THIRTY_SECOND_REST = new NoteValue(THIRTY_SECOND, SIMPLE, REST);

	// Simple Blanks
	public static final NoteValue WHOLE_BLANK = new NoteValue(WHOLE, SIMPLE, BLANK);
	public static final NoteValue HALF_BLANK = new NoteValue(HALF, SIMPLE, BLANK);
	public static final NoteValue QUARTER_BLANK = new NoteValue(QUARTER, SIMPLE, BLANK);
	public static final NoteValue EIGHTH_BLANK = new NoteValue(EIGHTH, SIMPLE, BLANK);
	public static final NoteValue SIXTEENTH_BLANK = new NoteValue(SIXTEENTH, SIMPLE, BLANK);
	public static final NoteValue THIRTY_SECOND_BLANK = new NoteValue(THIRTY_SECOND, SIMPLE, BLANK);
	
	// Dotted Note Values
	public static final NoteValue DOTTED_WHOLE_NOTE = new NoteValue(WHOLE, DOTTED, NOTE);
	public static final NoteValue DOTTED_HALF_NOTE = new NoteValue(HALF, DOTTED, NOTE);
	public static final NoteValue DOTTED_QUARTER_NOTE = new NoteValue(QUARTER, DOTTED, NOTE);
	public static final NoteValue DOTTED_EIGHTH_NOTE = new NoteValue(EIGHTH, DOTTED, NOTE);
	public static final NoteValue DOTTED_SIXTEENTH_NOTE = new NoteValue(SIXTEENTH, DOTTED, NOTE);
	public static final NoteValue DOTTED_THIRTY_SECOND_NOTE = new NoteValue(THIRTY_SECOND, DOTTED, NOTE);

	// Dotted Rests
	public static final NoteValue DOTTED_WHOLE_REST = new NoteValue(WHOLE, DOTTED, REST);
	public static final NoteValue DOTTED_HALF_REST = new NoteValue(HALF, DOTTED, REST);
	public static final NoteValue DOTTED_QUARTER_REST = new NoteValue(QUARTER, DOTTED, REST);
	public static final NoteValue DOTTED_EIGHTH_REST = new NoteValue(EIGHTH, DOTTED, REST);
	public static final NoteValue DOTTED_SIXTEENTH_REST = new NoteValue(SIXTEENTH, DOTTED, REST);
	public static final NoteValue DOTTED_THIRTY_SECOND_REST = new NoteValue(THIRTY_SECOND, DOTTED, REST);

	// Dotted Blanks
	public static final NoteValue DOTTED_WHOLE_BLANK = new NoteValue(WHOLE, DOTTED, BLANK);
	public static final NoteValue DOTTED_HALF_BLANK = new NoteValue(HALF, DOTTED, BLANK);
	public static final NoteValue DOTTED_QUARTER_BLANK = new NoteValue(QUARTER, DOTTED, BLANK);
	public static final NoteValue DOTTED_EIGHTH_BLANK = new NoteValue(EIGHTH, DOTTED, BLANK);
	public static final NoteValue DOTTED_SIXTEENTH_BLANK = new NoteValue(SIXTEENTH, DOTTED, BLANK);
	public static final NoteValue DOTTED_THIRTY_SECOND_BLANK = new NoteValue(THIRTY_SECOND, DOTTED, BLANK);
	
	// Double Dotted Note Values
	public static final NoteValue DOUBLE_DOTTED_WHOLE_NOTE = new NoteValue(WHOLE, DOUBLE_DOTTED, NOTE);
	public static final NoteValue DOUBLE_DOTTED_HALF_NOTE = new NoteValue(HALF, DOUBLE_DOTTED, NOTE);
	public static final NoteValue DOUBLE_DOTTED_QUARTER_NOTE = new NoteValue(QUARTER, DOUBLE_DOTTED, NOTE);
	public static final NoteValue DOUBLE_DOTTED_EIGHTH_NOTE = new NoteValue(EIGHTH, DOUBLE_DOTTED, NOTE);
	public static final NoteValue DOUBLE_DOTTED_SIXTEENTH_NOTE = new NoteValue(SIXTEENTH, DOUBLE_DOTTED, NOTE);
	public static final NoteValue DOUBLE_DOTTED_THIRTY_SECOND_NOTE = new NoteValue(THIRTY_SECOND, DOUBLE_DOTTED, NOTE);

	// Double Dotted Rests
	public static final NoteValue DOUBLE_DOTTED_WHOLE_REST = new NoteValue(WHOLE, DOUBLE_DOTTED, REST);
	public static final NoteValue DOUBLE_DOTTED_HALF_REST = new NoteValue(HALF, DOUBLE_DOTTED, REST);
	public static final NoteValue DOUBLE_DOTTED_QUARTER_REST = new NoteValue(QUARTER, DOUBLE_DOTTED, REST);
	public static final NoteValue DOUBLE_DOTTED_EIGHTH_REST = new NoteValue(EIGHTH, DOUBLE_DOTTED, REST);
	public static final NoteValue DOUBLE_DOTTED_SIXTEENTH_REST = new NoteValue(SIXTEENTH, DOUBLE_DOTTED, REST);
	public static final NoteValue DOUBLE_DOTTED_THIRTY_SECOND_REST = new NoteValue(THIRTY_SECOND, DOUBLE_DOTTED, REST);

	// Double Dotted Blanks
	public static final NoteValue DOUBLE_DOTTED_WHOLE_BLANK = new NoteValue(WHOLE, DOUBLE_DOTTED, BLANK);
	public static final NoteValue DOUBLE_DOTTED_HALF_BLANK = new NoteValue(HALF, DOUBLE_DOTTED, BLANK);
	public static final NoteValue DOUBLE_DOTTED_QUARTER_BLANK = new NoteValue(QUARTER, DOUBLE_DOTTED, BLANK);
	public static final NoteValue DOUBLE_DOTTED_EIGHTH_BLANK = new NoteValue(EIGHTH, DOUBLE_DOTTED, BLANK);
	public static final NoteValue DOUBLE_DOTTED_SIXTEENTH_BLANK = new NoteValue(SIXTEENTH, DOUBLE_DOTTED, BLANK);
	public static final NoteValue DOUBLE_DOTTED_THIRTY_SECOND_BLANK = new NoteValue(THIRTY_SECOND, DOUBLE_DOTTED, BLANK);

	public NoteValue(int value, int dotted, int type) {
		// Rejects any code outside its constant set, so this constructor can only build the 54
		// combinations in the table above.
		if (
			(value != WHOLE &&
			 value != HALF &&
			 value != QUARTER &&
			 value != EIGHTH &&
			 value != SIXTEENTH &&
			 value != THIRTY_SECOND) ||
			(dotted != SIMPLE && dotted != DOTTED && dotted != DOUBLE_DOTTED) ||
			(type != NOTE && type != REST && type != BLANK)
		) {
			throw new IllegalArgumentException("Invalid note value: " + value + ", " + dotted + ", " + type);
		}

		this.value = value;
		this.dotted = dotted;
		this.type = type;
		
		// Starts from 1/value and scales it by 3/2 for one dot or 7/4 for two. For a dotted
		// quarter, 1/4 times 3/2 gives 3/8, which get maps back through numerator 3 and
		// denominator 8.
		fraction = new Fraction(1, value);
		if (dotted == DOTTED)
			fraction.multiply(3, 2);
		else if (dotted == DOUBLE_DOTTED)
			fraction.multiply(7, 4);
	}

	/**
	 * Leaves every code at 0 and fraction null, so getFraction returns null and isNote, isRest,
	 * isBlank, isDotted and isDoubleDotted are all false for such an instance.
	 */
	public NoteValue() {
	}

	public int getValue() {
		return value;
	}

	public int getType() {
		return type;
	}

	public Fraction getFraction() {
		return fraction;
	}

    /**
     * Compares durations, not the stored numbers: because value is a denominator, an eighth (8) is
     * smaller than a quarter (4) since 8 > 4.
     */
    public boolean isValueSmallerThan(int value) {
        return getValue() > value;
    }

	/**
	 * Mirror of the check above: a half (2) is greater than a quarter (4) since 2 < 4, and equal
	 * values give false in both methods.
	 */
	public boolean isValueGreaterThan(int value) {
		return getValue() < value;
	}

	/**
	 * True only for a single dot; a double-dotted value returns false here and true from
	 * isDoubleDotted.
	 */
	public boolean isDotted() {
		return dotted == DOTTED;
	}

	public boolean isDoubleDotted() {
		return dotted == DOUBLE_DOTTED;
	}
	
	public boolean isNote() {
		return (type == NOTE);
	}

	public boolean isRest() {
		return (type == REST);
	}
	
	public boolean isBlank() {
		return (type == BLANK);
	}

	@Override
	public boolean equals(Object other) {
		if (this == other)
			return true;
		// Requires the exact same runtime class, so an instance of a subclass never equals a plain
		// NoteValue, even when all its codes match.
		if (other == null || getClass() != other.getClass())
			return false;
		NoteValue noteValue = (NoteValue)other;
		// fraction is not compared, since the constructor derives it from value and dotted alone.
		return value == noteValue.value && type == noteValue.type && dotted == noteValue.dotted;
	}

	@Override
	public int hashCode() {
		// Combines the same three codes that equals compares; a simple quarter note gives
		// 31*(31*4+1)+1 = 3876.
		return 31 * (31 * value + type) + dotted;
	}

	@Override
	public String toString() {
		// Formats as 1/denominator, then D or DD for dots, then R for a rest or B for a blank. A
		// double-dotted eighth rest prints as 1/8DDR and a plain quarter note as 1/4.
		return "1/" + value + (dotted == DOTTED ? "D" : (dotted == DOUBLE_DOTTED ? "DD":"")) + (type == REST ? "R" : (type == BLANK ? "B" : ""));
	}

	/**
	 * Returns the shared constant whose duration equals the given fraction. It returns null when
	 * the kind code is invalid or when the fraction matches no duration in the table.
	 */
	public static NoteValue get(Fraction fraction, int type) {

		// An invalid kind is reported through Logger2 and returns null before the fraction is
		// read.
		if (type != NOTE && type != REST && type != BLANK) {
			Logger2.error(NumberFormatter.format(type, "Invalid type: "));
			return null;
		}

		// Reduced terms let equivalent fractions match, so 2/8 with NOTE resolves to QUARTER_NOTE.
		int n = fraction.getReducedNumerator();
		int d = fraction.getReducedDenominator();
		
		// Numerator 1 can only come from an undotted value, whose denominator is the value itself.
		if (n == 1) {

			if (type == NOTE) {

				if (d == 1)
					return NoteValue.WHOLE_NOTE;
				else if (d == 2)
					return NoteValue.HALF_NOTE;
				else if (d == 4)
					return NoteValue.QUARTER_NOTE;
				else if (d == 8)
					return NoteValue.EIGHTH_NOTE;
				else if (d == 16)
					return NoteValue.SIXTEENTH_NOTE;
				else if (d == 32)
					return NoteValue.THIRTY_SECOND_NOTE;

			}
			else if (type == REST) {

				if (d == 1)
					return NoteValue.WHOLE_REST;
				else if (d == 2)
					return NoteValue.HALF_REST;
				else if (d == 4)
					return NoteValue.QUARTER_REST;
				else if (d == 8)
					return NoteValue.EIGHTH_REST;
				else if (d == 16)
					return NoteValue.SIXTEENTH_REST;
				else if (d == 32)
					return NoteValue.THIRTY_SECOND_REST;

			}
			else {
				
				if (d == 1)
					return NoteValue.WHOLE_BLANK;
				else if (d == 2)
					return NoteValue.HALF_BLANK;
				else if (d == 4)
					return NoteValue.QUARTER_BLANK;
				else if (d == 8)
					return NoteValue.EIGHTH_BLANK;
				else if (d == 16)
					return NoteValue.SIXTEENTH_BLANK;
				else if (d == 32)
					return NoteValue.THIRTY_SECOND_BLANK;
				
			}

		}
		else if (n == 3) {

			// Numerator 3 means one dot, so each denominator is twice the undotted value: 3/8 is a
			// dotted quarter and 3/64 a dotted thirty-second.
			if (type == NOTE) {

				if (d == 2)
					return NoteValue.DOTTED_WHOLE_NOTE;
				else if (d == 4)
					return NoteValue.DOTTED_HALF_NOTE;
				else if (d == 8)
					return NoteValue.DOTTED_QUARTER_NOTE;
				else if (d == 16)
					return NoteValue.DOTTED_EIGHTH_NOTE;
				else if (d == 32)
					return NoteValue.DOTTED_SIXTEENTH_NOTE;
				else if (d == 64)
					return NoteValue.DOTTED_THIRTY_SECOND_NOTE;

			}
			else if (type == REST) {

				if (d == 2)
					return NoteValue.DOTTED_WHOLE_REST;
				else if (d == 4)
					return NoteValue.DOTTED_HALF_REST;
				else if (d == 8)
					return NoteValue.DOTTED_QUARTER_REST;
				else if (d == 16)
					return NoteValue.DOTTED_EIGHTH_REST;
				else if (d == 32)
					return NoteValue.DOTTED_SIXTEENTH_REST;
				else if (d == 64)
					return NoteValue.DOTTED_THIRTY_SECOND_REST;

			}
			else {
				
				if (d == 2)
					return NoteValue.DOTTED_WHOLE_BLANK;
				else if (d == 4)
					return NoteValue.DOTTED_HALF_BLANK;
				else if (d == 8)
					return NoteValue.DOTTED_QUARTER_BLANK;
				else if (d == 16)
					return NoteValue.DOTTED_EIGHTH_BLANK;
				else if (d == 32)
					return NoteValue.DOTTED_SIXTEENTH_BLANK;
				else if (d == 64)
					return NoteValue.DOTTED_THIRTY_SECOND_BLANK;
				
			}
			
		}
		else if (n == 7) {

            // Numerator 7 means two dots, with denominators four times the undotted value, from
            // 7/4 for a whole up to 7/128 for a thirty-second.
            if (type == NOTE) {

                if (d == 4)
                    return NoteValue.DOUBLE_DOTTED_WHOLE_NOTE;
                else if (d == 8)
                    return NoteValue.DOUBLE_DOTTED_HALF_NOTE;
                else if (d == 16)
                    return NoteValue.DOUBLE_DOTTED_QUARTER_NOTE;
                else if (d == 32)
                    return NoteValue.DOUBLE_DOTTED_EIGHTH_NOTE;
                else if (d == 64)
                    return NoteValue.DOUBLE_DOTTED_SIXTEENTH_NOTE;
                else if (d == 128)
                    return NoteValue.DOUBLE_DOTTED_THIRTY_SECOND_NOTE;

            }
            else if (type == REST) {

                if (d == 4)
                    return NoteValue.DOUBLE_DOTTED_WHOLE_REST;
                else if (d == 8)
                    return NoteValue.DOUBLE_DOTTED_HALF_REST;
                else if (d == 16)
                    return NoteValue.DOUBLE_DOTTED_QUARTER_REST;
                else if (d == 32)
                    return NoteValue.DOUBLE_DOTTED_EIGHTH_REST;
                else if (d == 64)
                    return NoteValue.DOUBLE_DOTTED_SIXTEENTH_REST;
                else if (d == 128)
                    return NoteValue.DOUBLE_DOTTED_THIRTY_SECOND_REST;

            }
            else {
				
                if (d == 4)
                    return NoteValue.DOUBLE_DOTTED_WHOLE_BLANK;
                else if (d == 8)
                    return NoteValue.DOUBLE_DOTTED_HALF_BLANK;
                else if (d == 16)
                    return NoteValue.DOUBLE_DOTTED_QUARTER_BLANK;
                else if (d == 32)
                    return NoteValue.DOUBLE_DOTTED_EIGHTH_BLANK;
                else if (d == 64)
                    return NoteValue.DOUBLE_DOTTED_SIXTEENTH_BLANK;
                else if (d == 128)
                    return NoteValue.DOUBLE_DOTTED_THIRTY_SECOND_BLANK;
				
            }
			
		}
		
		// Reached when the numerator is not 1, 3 or 7, or when the denominator is outside the
		// range for that numerator, such as 5/8 or 1/64. The fraction is passed to
		// DialogActionListener.show before null is returned.
		DialogActionListener.show("Invalid fraction: ", fraction);

		return null;
	}

}
