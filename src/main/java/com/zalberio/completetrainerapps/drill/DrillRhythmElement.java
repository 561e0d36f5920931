/*
 * Serializable record of a rhythm element together with its weight, a mandatory flag and the
 * starting question number, all held in public mutable fields. equals, hashCode and toString each
 * cover all four fields, so two instances match only when every field matches.
 */
package com.zalberio.completetrainerapps.drill;

import com.zalberio.musictheory.RhythmElement;

import java.io.Serializable;

public class DrillRhythmElement implements Serializable {

  private static final long serialVersionUID = 1L;

  public RhythmElement rhythmElement;

  public int weight;

  public boolean mandatory;

  public int startingQuestion;

  public DrillRhythmElement(
    RhythmElement rhythmElement, int weight, boolean mandatory, int startingQuestion
  ) {
    this.rhythmElement = rhythmElement;
    this.weight = weight;
    this.mandatory = mandatory;
    this.startingQuestion = startingQuestion;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) return true;
    if (obj == null || getClass() != obj.getClass()) return false;
    DrillRhythmElement element = (DrillRhythmElement)obj;
    if (weight != element.weight) return false;
    if (mandatory != element.mandatory) return false;
    if (startingQuestion != element.startingQuestion) return false;
    // Both elements null counts as equal; null here but not there is unequal, and the opposite
    // case is left to RhythmElement.equals.
    if (rhythmElement == null && element.rhythmElement != null) return false;
    if (rhythmElement != null) if (!rhythmElement.equals(element.rhythmElement)) return false;
    return true;
  }

  @Override
  public int hashCode() {
    // A null element hashes as 0 and the flag as 1 or 0, so hashes stay consistent with equals.
    int result = rhythmElement != null ? rhythmElement.hashCode() : 0;
    result = 31 * result + weight;
    result = 31 * result + (mandatory ? 1 : 0);
    result = 31 * result + startingQuestion;
    return result;
  }

  @Override
  public String toString() {
    return
      "{" + rhythmElement + ", " +
      weight + ", " + mandatory + ", " +
      startingQuestion + "}";
  }
}
