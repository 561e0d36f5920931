package com.zalberio.musictheory;

public class BarUtils {
  
  /**
   * Returns the tempo for timeSignature that keeps the note durations of givenTimeSignature at
   * givenTempo. Example, compound 6/8 at 80 to simple 4/4: 80 * 3 = 240, then 240 / (8 / 4) =
   * 120. The denominator ratio uses integer division, so it is exact only when one denominator is
   * a multiple of the other.
   */
  public static float getEqualNoteDurationTempo(TimeSignature timeSignature,
      TimeSignature givenTimeSignature, float givenTempo) {
    
    // First, take into account a change in compound/simple.
    // Switching from compound to simple triples the tempo,
    // switching from simple to compound divides it by three.
    boolean isTimeSignatureCompound = timeSignature.isCompoundTimeSignature();
    boolean isGivenTimeSignatureCompound = givenTimeSignature.isCompoundTimeSignature();
    if(isGivenTimeSignatureCompound && !isTimeSignatureCompound)
      givenTempo = givenTempo * 3f;
    else if(!isGivenTimeSignatureCompound && isTimeSignatureCompound)
      givenTempo = givenTempo / 3f;
    
    // Then, take into account a change in denominator.
    // If we halve/quarter/etc. the denominator, we divide/quarter/etc the tempo.
    // If we double/quadrupulate/etc. the denominator, we multiply/double/etc the tempo.
    if(givenTimeSignature.getDenominator() > timeSignature.getDenominator())
      givenTempo = givenTempo / (givenTimeSignature.getDenominator() / timeSignature.getDenominator());
    else if(givenTimeSignature.getDenominator() < timeSignature.getDenominator())
      givenTempo = givenTempo * (timeSignature.getDenominator() / givenTimeSignature.getDenominator());
    
    return givenTempo;
    
  }
  
  /**
   * The flag is always written, so a true left over from an earlier pass is cleared when the
   * signatures match.
   */
  public static void setDisplayTimeSignature(Bar bar, Bar previousBar, boolean override) {
    
    TimeSignature timeSignature = bar.getTimeSignature();
    // Display the time signature when forced, when there is no previous
    // bar, or when it differs from the previous bar's one.
    if(override || previousBar == null)
      bar.setDisplayTimeSignature(true);
    else if(previousBar.getTimeSignature().equals(timeSignature))
      bar.setDisplayTimeSignature(false);
    else
      bar.setDisplayTimeSignature(true);
    
  }
  
  /**
   * The tempo is copied or derived from previousBar only; the bar's own current tempo is never
   * read.
   */
  public static void setTempo(Bar bar, Bar previousBar) {
    
    // Without a previous bar, the bar keeps whatever tempo it already has.
    if(previousBar == null)
      return;
    
    TimeSignature timeSignature = bar.getTimeSignature();
    // If the time signature doesn't change, use the same tempo.
    // Otherwise, if the new time signature has different note values for its
    // two halves, just use the tempo of the previous measure.
    // Otherwise, adjust the tempo so that the note durations remain the same.
    if(previousBar.getTimeSignature().equals(timeSignature))
      bar.setTempo(previousBar.getTempo());
    else if(bar.getMixedMeterHelper() != null &&
        !bar.getMixedMeterHelper().getFirstNoteValue().equals(bar.getMixedMeterHelper().getSecondNoteValue()))
      bar.setTempo(previousBar.getTempo());
    else
      bar.setTempo(getEqualNoteDurationTempo(timeSignature, previousBar.getTimeSignature(),
          previousBar.getTempo()));
    
  }
  
}
