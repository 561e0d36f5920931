/*
 * Represents a meter as a Fraction (numerator over denominator) together with an ordered list of
 * beat lengths that must add up to that meter. The constructor reads beats as
 * numerator/denominator pairs and checks both the meter and the sum. The shared constants cover
 * common simple, compound and additive meters, and getClassVariable maps any equal instance back
 * to one of them through equals, which compares the meter and every beat in order. The remaining
 * queries inspect the beat list to classify the meter or to render groupings such as "2+2+3".
 */
package com.zalberio.musictheory;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TimeSignature extends Fraction implements Serializable {

  private static final long serialVersionUID = 1L;

  /**
   * Arguments after the meter are beat pairs, so SIX_TWO builds beats 3/2 and 3/2, whose sum
   * matches 6/2.
   */
  public static final TimeSignature TWO_TWO = new TimeSignature(2, 2, 1, 2, 1, 2);
  public static final TimeSignature THREE_TWO = new TimeSignature(3, 2, 1, 2, 1, 2, 1, 2);
  public static final TimeSignature FOUR_TWO = new TimeSignature(4, 2, 1, 2, 1, 2, 1, 2, 1, 2);
  public static final TimeSignature SIX_TWO = new TimeSignature(6, 2, 3, 2, 3, 2);
  public static final TimeSignature NINE_TWO = new TimeSignature(9, 2, 3, 2, 3, 2, 3, 2);
  public static final TimeSignature TWELVE_TWO = new TimeSignature(12, 2, 3, 2, 3, 2, 3, 2, 3, 2);

  public static final TimeSignature TWO_FOUR = new TimeSignature(2, 4, 1, 4, 1, 4);
  public static final TimeSignature THREE_FOUR = new TimeSignature(3, 4, 1, 4, 1, 4, 1, 4);
  public static final TimeSignature FOUR_FOUR = new TimeSignature(4, 4, 1, 4, 1, 4, 1, 4, 1, 4);
  public static final TimeSignature SIX_FOUR = new TimeSignature(6, 4, 3, 4, 3, 4);
  public static final TimeSignature NINE_FOUR = new TimeSignature(9, 4, 3, 4, 3, 4, 3, 4);
  public static final TimeSignature TWELVE_FOUR =
      new TimeSignature(12, 4, 3, 4, 3, 4, 3, 4, 3, 4);

  public static final TimeSignature TWO_EIGHT = new TimeSignature(2, 8, 1, 8, 1, 8);
  public static final TimeSignature THREE_EIGHT = new TimeSignature(3, 8, 1, 8, 1, 8, 1, 8);
  public static final TimeSignature FOUR_EIGHT =
      new TimeSignature(4, 8, 1, 8, 1, 8, 1, 8, 1, 8);
  public static final TimeSignature SIX_EIGHT = new TimeSignature(6, 8, 3, 8, 3, 8);
  public static final TimeSignature NINE_EIGHT = new TimeSignature(9, 8, 3, 8, 3, 8, 3, 8);
  public static final TimeSignature TWELVE_EIGHT =
      new TimeSignature(12, 8, 3, 8, 3, 8, 3, 8, 3, 8);

  public static final TimeSignature TWO_SIXTEEN = new TimeSignature(2, 16, 1, 16, 1, 16);
  public static final TimeSignature THREE_SIXTEEN =
      new TimeSignature(3, 16, 1, 16, 1, 16, 1, 16);
  public static final TimeSignature FOUR_SIXTEEN =
      new TimeSignature(4, 16, 1, 16, 1, 16, 1, 16, 1, 16);
  public static final TimeSignature SIX_SIXTEEN =
      new TimeSignature(6, 16, 3, 16, 3, 16);
  public static final TimeSignature NINE_SIXTEEN =
      new TimeSignature(9, 16, 3, 16, 3, 16, 3, 16);
  public static final TimeSignature TWELVE_SIXTEEN =
      new TimeSignature(12, 16, 3, 16, 3, 16, 3, 16, 3, 16);

  /**
   * Additive meters name their grouping in beat order; 3+2 and 2+3 hold the same beats in a
   * different order, so equals tells them apart.
   */
  public static final TimeSignature FIVE_EIGHT_3_2 =
      new TimeSignature(5, 8, 3, 8, 2, 8);
  public static final TimeSignature FIVE_EIGHT_2_3 =
      new TimeSignature(5, 8, 2, 8, 3, 8);
  public static final TimeSignature FIVE_EIGHT_2_2_1 =
      new TimeSignature(5, 8, 2, 8, 2, 8, 1, 8);

  public static final TimeSignature SEVEN_EIGHT_2_2_3 =
      new TimeSignature(7, 8, 2, 8, 2, 8, 3, 8);
  public static final TimeSignature SEVEN_EIGHT_3_2_2 =
      new TimeSignature(7, 8, 3, 8, 2, 8, 2, 8);
  public static final TimeSignature SEVEN_EIGHT_2_3_2 =
      new TimeSignature(7, 8, 2, 8, 3, 8, 2, 8);
  public static final TimeSignature SEVEN_EIGHT_2_2_2_1 =
      new TimeSignature(7, 8, 2, 8, 2, 8, 2, 8, 1, 8);

  public static final TimeSignature EIGHT_EIGHT_3_3_2 =
      new TimeSignature(8, 8, 3, 8, 3, 8, 2, 8);
  public static final TimeSignature EIGHT_EIGHT_3_2_3 =
      new TimeSignature(8, 8, 3, 8, 2, 8, 3, 8);
  public static final TimeSignature EIGHT_EIGHT_2_3_3 =
      new TimeSignature(8, 8, 2, 8, 3, 8, 3, 8);

  public static final TimeSignature NINE_EIGHT_2_2_2_3 =
      new TimeSignature(9, 8, 2, 8, 2, 8, 2, 8, 3, 8);

  public static final TimeSignature ELEVEN_EIGHT_3_3_3_2 =
      new TimeSignature(11, 8, 3, 8, 3, 8, 3, 8, 2, 8);
  public static final TimeSignature ELEVEN_EIGHT_2_2_2_2_3 =
      new TimeSignature(11, 8, 2, 8, 2, 8, 2, 8, 2, 8, 3, 8);

  /**
   * Odd quarter meters are built as runs of single 1/4 beats, so FIVE_FOUR has five equal beats
   * and counts as regular.
   */
  public static final TimeSignature FIVE_FOUR = new TimeSignature(5, 4, 1, 4, 1, 4, 1, 4, 1, 4, 1, 4);
  public static final TimeSignature SEVEN_FOUR =
      new TimeSignature(7, 4, 1, 4, 1, 4, 1, 4, 1, 4, 1, 4, 1, 4, 1, 4);
  public static final TimeSignature EIGHT_FOUR =
      new TimeSignature(8, 4, 1, 4, 1, 4, 1, 4, 1, 4, 1, 4, 1, 4, 1, 4, 1, 4);

  /**
   * Beat lengths in playing order, each a fraction of a whole note; getBeat indexes it from 1, not
   * 0.
   */
  private List<Fraction> beats;

  /**
   * beats must be an even-length list of numerator/denominator pairs; an odd length fails at
   * beats[i + 1], and an empty one fails at get(0) before the sum check.
   */
  public TimeSignature(int numerator, int denominator, int... beats) {
    super(numerator, denominator);

    // The numerator must lie in 1..24 and the denominator must be one of 1, 2, 4, 8, 16 or 32.
    if (numerator < 1 || numerator > 24
        || (denominator != 1 && denominator != 2 && denominator != 4 && denominator !=
            8 && denominator != 16 && denominator != 32)) {
      throw new IllegalArgumentException("Invalid time signature: " + numerator + ", " +
          denominator + ", " + Arrays.toString(beats));
    }

    this.beats = new ArrayList<>();

    for (int i = 0; i < beats.length; i += 2) {
      this.beats.add(new Fraction(beats[i], beats[i + 1]));
    }

    // Adds up all the beats starting from a clone of the first; for SEVEN_EIGHT_2_2_3 that is 2/8
    // + 2/8 + 3/8 = 7/8, which equals the meter.
    Fraction beatsSum = Fraction.clone(this.beats.get(0));
    for (int i = 1; i < this.beats.size(); i++) {
      beatsSum.add(this.beats.get(i));
    }

    // Rejects beat lists whose total differs from the meter, such as 5/8 given as 3/8 + 3/8.
    if (!isEqualTo(beatsSum)) {
      throw new IllegalArgumentException("Invalid time signature: " + numerator + ", " +
          denominator + ", " + Arrays.toString(beats));
    }
  }

  // Returns a local static instance for a time signature, or null
  public static TimeSignature getClassVariable(TimeSignature t) {
    if (TWO_TWO.equals(t)) {
      return TWO_TWO;
    }
    if (THREE_TWO.equals(t)) {
      return THREE_TWO;
    }
    if (FOUR_TWO.equals(t)) {
      return FOUR_TWO;
    }
    if (SIX_TWO.equals(t)) {
      return SIX_TWO;
    }
    if (NINE_TWO.equals(t)) {
      return NINE_TWO;
    }
    if (TWELVE_TWO.equals(t)) {
      return TWELVE_TWO;
    }
    if (TWO_FOUR.equals(t)) {
      return TWO_FOUR;
    }
    if (THREE_FOUR.equals(t)) {
      return THREE_FOUR;
    }
    if (FOUR_FOUR.equals(t)) {
      return FOUR_FOUR;
    }
    if (SIX_FOUR.equals(t)) {
      return SIX_FOUR;
    }
    if (NINE_FOUR.equals(t)) {
      return NINE_FOUR;
    }
    if (TWELVE_FOUR.equals(t)) {
      return TWELVE_FOUR;
    }
    if (TWO_EIGHT.equals(t)) {
      return TWO_EIGHT;
    }
    if (THREE_EIGHT.equals(t)) {
      return THREE_EIGHT;
    }
    if (FOUR_EIGHT.equals(t)) {
      return FOUR_EIGHT;
    }
    if (SIX_EIGHT.equals(t)) {
      return SIX_EIGHT;
    }
    if (NINE_EIGHT.equals(t)) {
      return NINE_EIGHT;
    }
    if (TWELVE_EIGHT.equals(t)) {
      return TWELVE_EIGHT;
    }
    if (TWO_SIXTEEN.equals(t)) {
      return TWO_SIXTEEN;
    }
    if (THREE_SIXTEEN.equals(t)) {
      return THREE_SIXTEEN;
    }
    if (FOUR_SIXTEEN.equals(t)) {
      return FOUR_SIXTEEN;
    }
    if (SIX_SIXTEEN.equals(t)) {
      return SIX_SIXTEEN;
    }
    if (NINE_SIXTEEN.equals(t)) {
      return NINE_SIXTEEN;
    }
    if (TWELVE_SIXTEEN.equals(t)) {
      return TWELVE_SIXTEEN;
    }
    if (FIVE_EIGHT_3_2.equals(t)) {
      return FIVE_EIGHT_3_2;
    }
    if (FIVE_EIGHT_2_3.equals(t)) {
      return FIVE_EIGHT_2_3;
    }
    if (FIVE_EIGHT_2_2_1.equals(t)) {
      return FIVE_EIGHT_2_2_1;
    }
    if (SEVEN_EIGHT_2_2_3.equals(t)) {
      return SEVEN_EIGHT_2_2_3;
    }
    if (SEVEN_EIGHT_3_2_2.equals(t)) {
      return SEVEN_EIGHT_3_2_2;
    }
    if (SEVEN_EIGHT_2_3_2.equals(t)) {
      return SEVEN_EIGHT_2_3_2;
    }
    if (SEVEN_EIGHT_2_2_2_1.equals(t)) {
      return SEVEN_EIGHT_2_2_2_1;
    }
    if (EIGHT_EIGHT_3_3_2.equals(t)) {
      return EIGHT_EIGHT_3_3_2;
    }
    if (EIGHT_EIGHT_3_2_3.equals(t)) {
      return EIGHT_EIGHT_3_2_3;
    }
    if (EIGHT_EIGHT_2_3_3.equals(t)) {
      return EIGHT_EIGHT_2_3_3;
    }
    if (NINE_EIGHT_2_2_2_3.equals(t)) {
      return NINE_EIGHT_2_2_2_3;
    }
    if (ELEVEN_EIGHT_3_3_3_2.equals(t)) {
      return ELEVEN_EIGHT_3_3_3_2;
    }
    if (ELEVEN_EIGHT_2_2_2_2_3.equals(t)) {
      return ELEVEN_EIGHT_2_2_2_2_3;
    }
    if (FIVE_FOUR.equals(t)) {
      return FIVE_FOUR;
    }
    if (SEVEN_FOUR.equals(t)) {
      return SEVEN_FOUR;
    }
    if (EIGHT_FOUR.equals(t)) {
      return EIGHT_FOUR;
    }
    return null;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    // The exact class must match, so an instance of a subclass never equals a TimeSignature.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }

    TimeSignature that = (TimeSignature) o;

    if (getNumerator() != that.getNumerator()
        || getDenominator() != that.getDenominator()) {
      return false;
    }

    // Same meter is not enough: beats are compared position by position, so 7/8 as 2+2+3 differs
    // from 7/8 as 3+2+2.
    if (beats.size() != that.beats.size()) {
      return false;
    }
    for (int i = 0; i < beats.size(); i++) {
      if (!beats.get(i).isEqualTo(that.beats.get(i))) {
        return false;
      }
    }

    return true;
  }

  /**
   * Beat numbers are 1-based; 0 or a value past the last beat throws IllegalArgumentException.
   */
  public Fraction getBeat(int nBeat) {
    if (nBeat < 1 || nBeat > beats.size()) {
      throw new IllegalArgumentException("Wrong beat for time signature " + this + ": " +
          nBeat);
    }
    return beats.get(nBeat - 1);
  }

  /**
   * Returns the stored list itself, so changes made through it alter this signature's beats.
   */
  public List<Fraction> getBeats() {
    return beats;
  }

  /**
   * Returns "" when all beats are equal; otherwise it joins only the beat numerators with "+",
   * dropping the denominators, so ELEVEN_EIGHT_3_3_3_2 gives "3+3+3+2".
   */
  public String getIrregularBeatsString() {
    if (hasRegularBeats()) {
      return "";
    }

    StringBuilder beatsString = new StringBuilder();
    for (Fraction f : beats) {
      beatsString.append(f.getNumerator()).append("+");
    }
    // Strips the "+" left after the last numerator.
    beatsString.deleteCharAt(beatsString.length() - 1);

    return beatsString.toString();
  }

  public int getNumberOfBeats() {
    return beats.size();
  }

  /**
   * Compares each beat in the inclusive range with the first one; fromBeat is always
   * range-checked, and when toBeat < fromBeat the loop does not run and the result is true.
   */
  public boolean hasRegularBeats(int fromBeat, int toBeat) {
    Fraction beat = getBeat(fromBeat);
    for (int i = fromBeat + 1; i <= toBeat; i++) {
      if (!getBeat(i).isEqualTo(beat)) {
        return false;
      }
    }
    return true;
  }

  /**
   * A beat whose numerator is 3 counts as compound, so FIVE_EIGHT_3_2 over beats 1..2 gives false;
   * when fromBeat > toBeat nothing is checked and the result is true.
   */
  public boolean hasSimpleBeats(int fromBeat, int toBeat) {
    for (int i = fromBeat; i <= toBeat; i++) {
      if (getBeat(i).getNumerator() == 3) {
        return false;
      }
    }
    return true;
  }

  /**
   * Needs a numerator that is a multiple of 3 of at least 6 and every beat with numerator 3:
   * SIX_EIGHT is compound, NINE_EIGHT_2_2_2_3 is not because of its 2s, and THREE_FOUR is ruled
   * out by the first test.
   */
  public boolean isCompoundTimeSignature() {
    if (getNumerator() < 6 || getNumerator() % 3 != 0) {
      return false;
    }
    for (Fraction f : beats) {
      if (f.getNumerator() != 3) {
        return false;
      }
    }
    return true;
  }

  /**
   * Both parts must be below 10, so 12/8 and 4/16 are both false.
   */
  public boolean isSingleDigit() {
    return getNumerator() < 10 && getDenominator() < 10;
  }

  /**
   * Regular meters print as the plain fraction; irregular ones add the numerator grouping in
   * parentheses, such as the fraction text followed by " (2+2+3)".
   */
  @Override
  public String toString() {
    if (hasRegularBeats()) {
      return super.toString();
    }
    StringBuilder value = new StringBuilder();
    value.append(super.toString()).append(" (");

    for (Fraction f : beats) {
      value.append(f.getNumerator()).append("+");
    }
    value.deleteCharAt(value.length() - 1).append(")");
    return value.toString();
  }

  /**
   * Checks the whole bar; FOUR_FOUR gives true and FIVE_EIGHT_3_2 gives false.
   */
  public boolean hasRegularBeats() {
    return hasRegularBeats(1, getNumberOfBeats());
  }

  /**
   * Runs no validation and leaves beats null, so any beat-based method on such an instance throws
   * NullPointerException until beats is set.
   */
  public TimeSignature() {}
}
