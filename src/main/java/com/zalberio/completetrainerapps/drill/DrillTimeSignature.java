/*
 * Serializable pairing of a time signature with the question number from which it applies,
 * compared, hashed and printed by both fields.
 */
package com.zalberio.completetrainerapps.drill;

import com.zalberio.musictheory.TimeSignature;

import java.io.Serializable;

public class DrillTimeSignature implements Serializable {

  private static final long serialVersionUID = 1L;

  public TimeSignature timeSignature;

  public int startingQuestion;

  public DrillTimeSignature(TimeSignature timeSignature, int startingQuestion) {
    this.timeSignature = timeSignature;
    this.startingQuestion = startingQuestion;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) return true;
    if (obj == null || getClass() != obj.getClass()) return false;
    DrillTimeSignature signature = (DrillTimeSignature)obj;
    if (startingQuestion != signature.startingQuestion) return false;
    // Two null signatures compare equal; a null signature against a non-null one is unequal, with
    // the reverse case left to TimeSignature.equals.
    if (timeSignature == null && signature.timeSignature != null) return false;
    if (timeSignature != null) if (!timeSignature.equals(signature.timeSignature)) return false;
    return true;
  }

  @Override
  public int hashCode() {
    // A null signature hashes as 0 and is folded with the question number by the multiply-by-31
    // scheme.
    int result = timeSignature != null ? timeSignature.hashCode() : 0;
    result = 31 * result + startingQuestion;
    return result;
  }

  @Override
  public String toString() {
    return
      "{" + timeSignature + ", " +
      startingQuestion + "}";
  }
}
