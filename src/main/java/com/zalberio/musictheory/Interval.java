/*
 * Represents a diatonic interval as a zero-based step count, 0 for a unison up to 17 for an
 * eighteenth, plus a quality code. It converts between intervals, semitone counts and notes, with
 * isValid and numberOfSemitones holding the rules. addInterval and addDescendingInterval use them
 * to spell a target note with at most a double sharp or flat, and getInterval works back from two
 * notes. The constructor throws on an invalid pair, whereas the setters report through ConflictLog
 * and keep the old value.
 */
package com.zalberio.musictheory;

import java.io.Serializable;

import unnamed.ConflictLog;
import unnamed.StringUtils;

public class Interval implements Serializable {
  
  private static final long serialVersionUID = 1L;
  
  public static final int PERFECT = 0;
  public static final int MINOR = 1;
  public static final int MAJOR = 2;
  public static final int DIMINISHED = 3;
  public static final int AUGMENTED = 4;
  
  /**
   * Step counts, one below the usual name: THIRD is 2, and toString prints number + 1.
   */
  public static final int UNISON = 0;
  public static final int SECOND = 1;
  public static final int THIRD = 2;
  public static final int FOURTH = 3;
  public static final int FIFTH = 4;
  public static final int SIXTH = 5;
  public static final int SEVENTH = 6;
  public static final int OCTAVE = 7;
  public static final int NINTH = 8;
  public static final int TENTH = 9;
  public static final int ELEVENTH = 10;
  public static final int TWELFTH = 11;
  public static final int THIRTEENTH = 12;
  public static final int FOURTEENTH = 13;
  public static final int FIFTEENTH = 14;
  public static final int SIXTEENTH = 15;
  public static final int SEVENTEENTH = 16;
  public static final int EIGHTEENTH = 17;
  
  private int number, quality;
  
  public Interval() {
    this(UNISON, PERFECT);
  }
  
  public Interval(int _number, int _quality) {
    
    // throw null raises a NullPointerException after the report, so the constructor never returns
    // with these values.
    if(_number < UNISON || _number > EIGHTEENTH || _quality < PERFECT || _quality > AUGMENTED ||
        !isValid(_number, _quality)) {
      ConflictLog.report();
      throw null;
    }
    
    number = _number;
    quality = _quality;
    
  }
  
  public static Note addInterval(Note note, int intervalNumber, int intervalQuality)
      throws IllegalStateException {
    
    Note n = new Note(1);
    addInterval(note, intervalNumber, intervalQuality, n);
    return n;
    
  }
  
  public static Note addDescendingInterval(Note note, int intervalNumber, int intervalQuality)
      throws IllegalStateException {
    
    Note n = new Note(1);
    addDescendingInterval(note, intervalNumber, intervalQuality, n);
    return n;
    
  }
  
  public static void addInterval(Note note, int intervalNumber, int intervalQuality, Note n)
      throws IllegalStateException {
    
    // Add scalewise
    n.setNote(note.getNote() + intervalNumber);
    // Cleared first so that n.getNumber() below is the pitch of the target step with no
    // alteration.
    n.setAlteration(0);
    
    // Adjust alteration so as to get desired interval
    int appliedInterval = note.getNumber() + numberOfSemitones(intervalNumber, intervalQuality);
    // When note.getNumber() is not negative, one wrap suffices below zero, because the smallest
    // size, a diminished unison, is -1: number 0 gives -1, which is moved to 11.
    if(appliedInterval < 0)
      appliedInterval += 12;
    else
      appliedInterval = appliedInterval % 12;
    // Folds the difference into -4..4 across the octave: a target of 0 against an unaltered 11
    // gives -11, which becomes +1.
    int alteration = appliedInterval - n.getNumber();
    if(alteration > 4)
      alteration -= 12;
    else if(alteration < -4)
      alteration += 12;
    if(alteration > 2 || alteration < -2)
      throw new IllegalStateException("A " + new Interval(intervalNumber, intervalQuality) + " from "
          + note.getName() + " implies a triple sharp or a triple flat!");
    
    n.setAlteration(alteration);
    
    // Adjust octave
    int octaves = (note.getNote() + intervalNumber - 1) / 7;
    // Whole octaves crossed by the step sum: step 3 plus a fifth (4) gives (3 + 4 - 1) / 7 = 0,
    // and step 3 plus an octave (7) gives 9 / 7 = 1.
    n.setOctave(note.getOctave() + octaves);
    
  }
  
  public static void addDescendingInterval(Note note, int intervalNumber, int intervalQuality,
      Note n) throws IllegalStateException {
    
    // Add scalewise
    n.setNote(note.getNote() - intervalNumber + 7);
    n.setAlteration(0);
    
    // Adjust alteration so as to get desired interval
    int appliedInterval = note.getNumber() - numberOfSemitones(intervalNumber, intervalQuality);
    // A loop, because subtracted sizes reach 30 semitones: 0 minus a perfect eighteenth (29) needs
    // three additions of 12 to reach 7.
    while(appliedInterval < 0)
      appliedInterval += 12;
    appliedInterval = appliedInterval % 12;
    int alteration = appliedInterval - n.getNumber();
    if(alteration > 4)
      alteration -= 12;
    else if(alteration < -4)
      alteration += 12;
    if(alteration > 2 || alteration < -2)
      throw new IllegalStateException("A " + new Interval(intervalNumber, intervalQuality) + " from "
          + note.getName() + " implies a triple sharp or a triple flat!");
    
    n.setAlteration(alteration);
    
    // Adjust octave
    int noteDifference = note.getNote() - intervalNumber;
    int octaves = 0;
    // Java division truncates toward zero, so differences at or below 0 are shifted down by one.
    // Step 1 down a second gives 0 / 7 - 1 = -1, and step 1 down a ninth gives -7 / 7 - 1 = -2,
    // while step 3 down a third gives (1 - 1) / 7 = 0.
    if(noteDifference - 1 < 0)
      octaves = (noteDifference / 7) - 1;
    else
      octaves = (noteDifference - 1) / 7;
    n.setOctave(note.getOctave() + octaves);
    
  }
  
  /**
   * Returns true when n2 sounds below n1, and sets a given i to the distance. Throws
   * IllegalStateException when the step span exceeds an eighteenth or no quality fits the sounding
   * semitones.
   */
  public static boolean getInterval(Note n1, Note n2, Interval i) {
    
    if(i == null)
      i = new Interval();
    
    int scalewiseSemitones = (n2.getNote() + n2.getOctave() * 7)
        - (n1.getNote() + n1.getOctave() * 7);
    int sounding = (n2.getNumber() + n2.getSoundingOctave() * 12)
        - (n1.getNumber() + n1.getSoundingOctave() * 12);
    
    boolean foundTheInterval = false;
    boolean descending = false;
    // The step span is negated together with the sounding one, so a descent is measured as the
    // same upward interval.
    if(sounding < 0) {
      descending = true;
      scalewiseSemitones = -scalewiseSemitones;
      sounding = -sounding;
    }
    if(scalewiseSemitones > EIGHTEENTH)
      throw new IllegalStateException("We don't handle intervals bigger than eighteenth. " + "n1: "
          + n1 + ", n2: " + n2);
    
    // AUGMENTED is valid for every number, so this sets the number even where the old quality
    // would make setNumber refuse it, such as MAJOR on a fifth.
    i.setNumberAndQuality(scalewiseSemitones, AUGMENTED);
    // Tries the valid qualities in turn against the sounding size: a step span of 2 with 3
    // semitones skips PERFECT and matches MINOR, since 4 - 1 = 3.
    for(int quality = PERFECT; !foundTheInterval && quality <= AUGMENTED; quality++)
      if(isValid(scalewiseSemitones, quality)) {
        i.setQuality(quality);
        if(i.numberOfSemitones() == sounding)
          foundTheInterval = true;
      }
    
    if(!foundTheInterval)
      throw new IllegalStateException("Unable to find the interval. n1: " + n1 + ", n2: " + n2);
    
    return descending;
    
  }
  
  /**
   * Inverts getId, which works because quality is below 10: 21 gives number 2 and quality 1, a
   * minor third.
   */
  public static int getNumberFromId(int id) {
    return id / 10;
  }
  
  public static int getQualityFromId(int id) {
    return id % 10;
  }
  
  public static boolean isValid(int intervalNumber, int intervalQuality) {
    // Remainders 0, 3 and 4 modulo 7 are unisons, fourths, fifths and their compounds. These
    // refuse MAJOR and MINOR, the other numbers refuse PERFECT, and DIMINISHED and AUGMENTED pass
    // for all.
    boolean isPerfectable = intervalNumber % 7 == 0 || intervalNumber % 7 == 3 ||
        intervalNumber % 7 == 4 ? true : false;
    if(isPerfectable && (intervalQuality == MAJOR || intervalQuality == MINOR))
      return false;
    if(!isPerfectable && intervalQuality == PERFECT)
      return false;
    return true;
  }
  
  public static int numberOfSemitones(int intervalNumber, int intervalQuality) {
    
    // Two semitones per step, less one each time the number passes THIRD, SEVENTH, TENTH,
    // FOURTEENTH and SEVENTEENTH, gives the major or perfect size. A fifth (4) is 8 - 1 = 7, and a
    // fifteenth (14) is 28 - 4 = 24.
    int semitones = intervalNumber * 2;
    
    if(intervalNumber > THIRD)
      semitones--;
    if(intervalNumber > SEVENTH)
      semitones--;
    if(intervalNumber > TENTH)
      semitones--;
    if(intervalNumber > FOURTEENTH)
      semitones--;
    if(intervalNumber > SEVENTEENTH)
      semitones--;
    
    switch(intervalQuality) {
      
      case Interval.MINOR:
        semitones--;
        break;
        
      // The listed numbers are the ones isValid treats as perfectable, and they lose one semitone;
      // the rest lose two from the major size. A diminished fifth is 7 - 1 = 6, and a diminished
      // seventh is 11 - 2 = 9.
      case Interval.DIMINISHED:
        if(intervalNumber == UNISON || intervalNumber == FOURTH || intervalNumber == FIFTH ||
            intervalNumber == OCTAVE || intervalNumber == ELEVENTH ||
            intervalNumber == TWELFTH || intervalNumber == FIFTEENTH ||
            intervalNumber == EIGHTEENTH)
          semitones--;
        else
          semitones = semitones - 2;
        break;
        
      case Interval.AUGMENTED:
        semitones++;
        break;
        
    }
    
    return semitones;
    
  }
  
  public Note addTo(Note note) throws IllegalStateException {
    return Interval.addInterval(note, number, quality);
  }
  
  public void addTo(Note note, Note n) throws IllegalStateException {
    Interval.addInterval(note, number, quality, n);
  }
  
  public void cloneInto(Interval i) {
    i.setNumberAndQuality(number, quality);
  }
  
  /**
   * Overloads equals(Object) rather than overriding it, so calls through an Object reference, as
   * in collections, compare identity.
   */
  public boolean equals(Interval interval) {
    return number == interval.getNumber() && quality == interval.getQuality();
  }
  
  public int getId() {
    return number * 10 + quality;
  }
  
  public static int getId(int number, int quality) {
    return number * 10 + quality;
  }
  
  public int getNumber() {
    return number;
  }
  
  public int getQuality() {
    return quality;
  }
  
  public boolean isEnharmonicallyEquivalentTo(Interval i) {
    return i.numberOfSemitones() == numberOfSemitones();
  }
  
  public boolean isEnharmonicallyEquivalentTo(int anotherIntervalNumber, int anotherIntervalQuality) {
    return numberOfSemitones(anotherIntervalNumber, anotherIntervalQuality) == numberOfSemitones();
  }
  
  public static boolean isEnharmonicallyEquivalentTo(int intervalNumber, int intervalQuality,
      int anotherIntervalNumber, int anotherIntervalQuality) {
    return numberOfSemitones(intervalNumber, intervalQuality) == numberOfSemitones(
        anotherIntervalNumber, anotherIntervalQuality);
  }
  
  public int numberOfSemitones() {
    return numberOfSemitones(number, quality);
  }
  
  /**
   * Checked against the current quality, so a major third cannot become a fifth this way; refused
   * values are reported and the field is unchanged.
   */
  public void setNumber(int intervalNumber) {
    if(intervalNumber < UNISON || intervalNumber > EIGHTEENTH || !isValid(intervalNumber, quality))
      ConflictLog.report();
    else
      number = intervalNumber;
  }
  
  public void setNumberAndQuality(int intervalNumber, int intervalQuality) {
    if(intervalNumber < UNISON || intervalNumber > EIGHTEENTH || intervalQuality < PERFECT ||
        intervalQuality > AUGMENTED || !isValid(intervalNumber, intervalQuality))
      ConflictLog.report();
    else {
      number = intervalNumber;
      quality = intervalQuality;
    }
  }
  
  public void setQuality(int intervalQuality) {
    if(intervalQuality < PERFECT || intervalQuality > AUGMENTED || !isValid(number, intervalQuality))
      ConflictLog.report();
    else
      quality = intervalQuality;
  }
  
  @Override
  public String toString() {
    
    String prefix = "";
    
    switch(quality) {
      
      case Interval.MINOR:
        prefix = "m";
        break;
      case Interval.MAJOR:
        prefix = "M";
        break;
      case Interval.PERFECT:
        prefix = "P";
        break;
      case Interval.DIMINISHED:
        prefix = "d";
        break;
      case Interval.AUGMENTED:
        prefix = "A";
        break;
      default:
        return "";
    }
    
    StringBuilder output = StringUtils.newBuilder(prefix);
    output.append(number + 1);
    return output.toString();
    
  }
  
}
