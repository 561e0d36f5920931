/*
 * Tracks a position inside one bar as consumed and remaining fractions of the bar and of its
 * current beat, passing durations through the open tuplet's setRealFraction when there is one.
 * moveForward opens a tuplet on a Tuplet item and advances by each NoteValue's fraction through
 * moveForwardBy, while moveBackwardBy walks the same beats in reverse. remainingFraction holds the
 * duration still being spread across beats during a move. reset(TimeSignature) rebinds the cursor
 * to a new bar length.
 */
package com.zalberio.musictheory;

import java.io.Serializable;

public class Cursor implements Serializable {
  
  private static final long serialVersionUID = 1L;
  
  public TimeSignature timeSignature;
  public Fraction barConsumedFraction, barRemainingFraction;
  public int numberOfBeats, completedBeats, beat;
  public Fraction beatConsumedFraction, beatRemainingFraction;
  public Tuplet tuplet;
  public Fraction tupletConsumedFraction, tupletRemainingFraction;
  /**
   * Zero after a move unless the move ran past the last beat or back past the bar start; in that
   * case the excess is left here.
   */
  public Fraction remainingFraction;
  
  public Cursor(TimeSignature ts) {
    
    timeSignature = ts;
    
    barConsumedFraction = new Fraction(0, 1);
    // Fraction.clone returns a new object, so later add and subtract calls never alter the time
    // signature itself.
    barRemainingFraction = Fraction.clone(ts);
    
    numberOfBeats = ts.getNumberOfBeats();
    completedBeats = 0;
    beat = 1;
    
    beatConsumedFraction = new Fraction(0, 1);
    beatRemainingFraction = Fraction.clone(ts.getBeat(1));
    
    tuplet = null;
    
    tupletConsumedFraction = new Fraction(0, 1);
    tupletRemainingFraction = new Fraction(0, 1);
    remainingFraction = new Fraction(0, 1);
    
  }
  
  /**
   * Copies into the Fraction objects dst already owns, so dst must be fully constructed;
   * timeSignature and tuplet stay shared references.
   */
  public static void clone(Cursor src, Cursor dst) {
    
    dst.timeSignature = src.timeSignature;
    
    Fraction.clone(src.barConsumedFraction, dst.barConsumedFraction);
    Fraction.clone(src.barRemainingFraction, dst.barRemainingFraction);
    
    dst.numberOfBeats = src.numberOfBeats;
    dst.completedBeats = src.completedBeats;
    dst.beat = src.beat;
    
    Fraction.clone(src.beatConsumedFraction, dst.beatConsumedFraction);
    Fraction.clone(src.beatRemainingFraction, dst.beatRemainingFraction);
    
    dst.tuplet = src.tuplet;
    
    Fraction.clone(src.tupletConsumedFraction, dst.tupletConsumedFraction);
    Fraction.clone(src.tupletRemainingFraction, dst.tupletRemainingFraction);
    Fraction.clone(src.remainingFraction, dst.remainingFraction);
    
  }
  
  public void moveBackwardBy(Fraction fraction) {
    
    if(tuplet == null)
      Fraction.clone(fraction, remainingFraction);
    else
      tuplet.setRealFraction(fraction, remainingFraction);
    
    barConsumedFraction.subtract(remainingFraction);
    barRemainingFraction.add(remainingFraction);
    // Clamped so a move past the bar start leaves the bar pair at 0 and the full bar length.
    if(barConsumedFraction.getNumerator() < 0)
      barConsumedFraction.setValue(0, 1);
    if(barRemainingFraction.isGreaterThan(timeSignature))
      Fraction.clone(timeSignature, barRemainingFraction);
    
    // With quarter-length beats, completedBeats 1 and 1/8 consumed in beat 2, moving back 1/4
    // first undoes that 1/8. It then steps into beat 1 as fully consumed and takes the other 1/8,
    // ending with completedBeats 0 and beatConsumed 1/8.
    while((completedBeats != 0 || beatConsumedFraction.getNumerator() != 0) &&
        remainingFraction.getNumerator() > 0)
      if(beatConsumedFraction.isLessThan(remainingFraction)) {
        
        remainingFraction.subtract(beatConsumedFraction);
        // With no earlier beat the cursor stops at the start of beat 1, which also ends the loop.
        // Otherwise the previous beat is reloaded as fully consumed for the next pass.
        if(completedBeats == 0) {
          beatConsumedFraction.setValue(0, 1);
          Fraction.clone(timeSignature.getBeat(1), beatRemainingFraction);
        }
        else {
          completedBeats--;
          
          beatRemainingFraction.setValue(0, 1);
          Fraction.clone(timeSignature.getBeat(completedBeats + 1), beatConsumedFraction);
        }
        
      }
      else {
        
        // An amount equal to beatConsumed lands here, leaving the cursor at the start of the
        // current beat instead of stepping back.
        beatConsumedFraction.subtract(remainingFraction);
        beatRemainingFraction.add(remainingFraction);
        remainingFraction.setValue(0, 1);
        
      }
    
    beat = Math.min(completedBeats + 1, numberOfBeats);
    
  }
  
  /**
   * A Tuplet item takes no time itself. The tuplet counters then follow notated fractions, while
   * the bar and beat fields get the converted ones.
   */
  public void moveForward(MusicItem musicItem) {
    
    if(musicItem instanceof Tuplet) {
      
      tuplet = (Tuplet)musicItem;
      tupletConsumedFraction.setValue(0, 1);
      tuplet.setFakeTotalTupletFraction(tupletRemainingFraction);
      
    }
    else if(musicItem instanceof NoteValue) {
      
      NoteValue noteValue = (NoteValue)musicItem;
      
      moveForwardBy(noteValue.getFraction());
      
      if(tuplet != null) {
        
        tupletConsumedFraction.add(noteValue.getFraction());
        tupletRemainingFraction.subtract(noteValue.getFraction());
        if(tuplet.isTupletConsumed(tupletConsumedFraction))
          tuplet = null;
        
      }
      
    }
    
  }
  
  public void moveForwardBy(Fraction fraction) {
    
    if(tuplet == null)
      Fraction.clone(fraction, remainingFraction);
    else
      tuplet.setRealFraction(fraction, remainingFraction);
    
    barConsumedFraction.add(remainingFraction);
    barRemainingFraction.subtract(remainingFraction);
    if(barConsumedFraction.isGreaterThan(timeSignature))
      Fraction.clone(timeSignature, barConsumedFraction);
    if(barRemainingFraction.getNumerator() < 0)
      barRemainingFraction.setValue(0, 1);
    
    // From the start with quarter-length beats, 3/8 fills beat 1, loads beat 2 and puts the
    // leftover 1/8 into it, giving completedBeats 1, beat 2 and beatConsumed 1/8.
    while(completedBeats < numberOfBeats && remainingFraction.getNumerator() > 0)
      if(beatRemainingFraction.isLessOrEqualThan(remainingFraction)) {
        
        // Less-or-equal lets a duration that exactly fills a beat complete it, so the cursor rests
        // at the next beat's start.
        remainingFraction.subtract(beatRemainingFraction);
        completedBeats++;
        
        beatConsumedFraction.setValue(0, 1);
        if(completedBeats < numberOfBeats)
          Fraction.clone(timeSignature.getBeat(completedBeats + 1), beatRemainingFraction);
        else
          beatRemainingFraction.setValue(0, 1);
        
      }
      else {
        
        beatConsumedFraction.add(remainingFraction);
        beatRemainingFraction.subtract(remainingFraction);
        remainingFraction.setValue(0, 1);
        
      }
    
    beat = Math.min(completedBeats + 1, numberOfBeats);
    
  }
  
  public void reset() {
    
    barConsumedFraction.setValue(0, 1);
    Fraction.clone(timeSignature, barRemainingFraction);
    
    completedBeats = 0;
    beat = 1;
    
    beatConsumedFraction.setValue(0, 1);
    Fraction.clone(timeSignature.getBeat(1), beatRemainingFraction);
    
    tuplet = null;
    
    tupletConsumedFraction.setValue(0, 1);
    tupletRemainingFraction.setValue(0, 1);
    remainingFraction.setValue(0, 1);
    
  }
  
  @Override
  public String toString() {
    return "Cursor{" + "timeSignature=" + timeSignature + ", barConsumedFraction=" + barConsumedFraction
        + ", barRemainingFraction=" + barRemainingFraction + ", numberOfBeats=" + numberOfBeats + ", completedBeats="
        + completedBeats + ", beat=" + beat + ", beatConsumedFraction=" + beatConsumedFraction + ", beatRemainingFraction="
        + beatRemainingFraction + ", tuplet=" + tuplet + ", tupletConsumedFraction=" + tupletConsumedFraction
        + ", tupletRemainingFraction=" + tupletRemainingFraction + ", remainingFraction=" + remainingFraction + '}';
  }
  
  public void reset(TimeSignature _timeSignature) {
    // Both fields are set first because reset() reloads the bar and first-beat lengths from
    // timeSignature.
    timeSignature = _timeSignature;
    numberOfBeats = _timeSignature.getNumberOfBeats();
    reset();
  }
  
}
