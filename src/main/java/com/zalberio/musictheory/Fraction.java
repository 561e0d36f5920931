/*
 * Mutable rational number for durations, compared by cross-multiplication, so 2/4 and 1/2 count as
 * equal while the stored terms stay as given. The constructors and setters store terms unreduced,
 * whereas add, subtract, multiply and divide reduce their result through ValueUtils.gcd. The two
 * clone methods either allocate a copy or write into an existing object, which lets holders such
 * as Cursor reuse their fields.
 */
package com.zalberio.musictheory;

import java.io.Serializable;

import unnamed.ValueUtils;

public class Fraction implements Serializable {
  
  private static final long serialVersionUID = 1L;
  
  private int numerator;
  private int denominator;
  
  public Fraction(int _n, int _d) {
    numerator = _n;
    denominator = _d;
  }
  
  public Fraction() {}
  
  public static Fraction clone(Fraction src) {
    return new Fraction(src.numerator, src.denominator);
  }
  
  public static void clone(Fraction src, Fraction dst) {
    dst.setValue(src.numerator, src.denominator);
  }
  
  public void add(int n, int d) {
    
    if(n == 0)
      return;
    
    // Starting from zero, the addend is copied with its own denominator. The general formula would
    // keep a default 0/0 at 0/0, since 0/0 + 1/4 gives (0*4 + 1*0)/(0*4).
    if(numerator == 0) {
      
      numerator = n;
      denominator = d;
      
    }
    else {
      
      // For example, 1/4 + 1/8 = (1*8 + 1*4)/(4*8) = 12/32 before reduce runs.
      numerator = numerator * d + n * denominator;
      denominator = denominator * d;
      
    }
    
    reduce();
    
  }
  
  public void add(Fraction fraction) {
    
    if(fraction == null)
      return;
    
    add(fraction.numerator, fraction.denominator);
    
  }
  
  /**
   * Multiplies by d/n, so 1/2 divided by 1/4 is (1*4)/(2*1) = 4/2; a zero n leaves a zero
   * denominator.
   */
  public void divide(int n, int d) {
    
    numerator = numerator * d;
    denominator = denominator * n;
    reduce();
    
  }
  
  public void divide(Fraction fraction) {
    
    if(fraction == null)
      return;
    
    divide(fraction.numerator, fraction.denominator);
    
  }
  
  @Override
  public boolean equals(Object obj) {
    
    if(this == obj)
      return true;
    
    // Uses getClass rather than instanceof, so this method never treats a Fraction and a
    // TimeSignature of the same value as equal.
    if(obj == null || getClass() != obj.getClass())
      return false;
    
    return isEqualTo((Fraction)obj);
    
  }
  
  /**
   * Hashes the exact quotient, so value-equal fractions such as 2/4 and 1/2 hash alike.
   */
  @Override
  public int hashCode() {
    // Adding 0.0 turns -0.0 into 0.0, so 0/1 and 0/-1, which equals accepts as equal, hash alike.
    return Double.valueOf((double)numerator / (double)denominator + 0.0).hashCode();
  }
  
  public int getDenominator() {
    return denominator;
  }
  
  public float getFloatValue() {
    return (float)numerator / (float)denominator;
  }
  
  public int getNumerator() {
    return numerator;
  }
  
  public int getReducedDenominator() {
    
    int gcd = ValueUtils.gcd(numerator, denominator);
    return denominator / gcd;
    
  }
  
  public int getReducedNumerator() {
    
    int gcd = ValueUtils.gcd(numerator, denominator);
    return numerator / gcd;
    
  }
  
  /**
   * True when this divided by comparedTo is whole: 3/4 against 1/4 gives (3*4) % (4*1) = 0. A zero
   * numerator in comparedTo makes the modulus zero and throws ArithmeticException.
   */
  public boolean isAMultipleOf(Fraction comparedTo) {
    return (numerator * comparedTo.denominator) % (denominator * comparedTo.numerator) == 0;
  }
  
  public boolean isAMultipleOf(int n, int d) {
    return (numerator * d) % (denominator * n) == 0;
  }
  
  /**
   * Cross-multiplication gives the right order only while both denominators are positive; a
   * negative one flips each inequality below.
   */
  public boolean isEqualTo(Fraction comparedTo) {
    return numerator * comparedTo.denominator == comparedTo.numerator * denominator;
  }
  
  public boolean isEqualTo(int n, int d) {
    return numerator * d == n * denominator;
  }
  
  public boolean isGreaterOrEqualThan(Fraction comparedTo) {
    return numerator * comparedTo.denominator >= comparedTo.numerator * denominator;
  }
  
  public boolean isGreaterOrEqualThan(int n, int d) {
    return numerator * d >= n * denominator;
  }
  
  public boolean isGreaterThan(Fraction comparedTo) {
    return numerator * comparedTo.denominator > comparedTo.numerator * denominator;
  }
  
  public boolean isGreaterThan(int n, int d) {
    return numerator * d > n * denominator;
  }
  
  public boolean isLessOrEqualThan(Fraction comparedTo) {
    return numerator * comparedTo.denominator <= comparedTo.numerator * denominator;
  }
  
  public boolean isLessOrEqualThan(int n, int d) {
    return numerator * d <= n * denominator;
  }
  
  public boolean isLessThan(Fraction comparedTo) {
    return numerator * comparedTo.denominator < comparedTo.numerator * denominator;
  }
  
  public boolean isLessThan(int n, int d) {
    return numerator * d < n * denominator;
  }
  
  public void multiply(int n, int d) {
    numerator = numerator * n;
    denominator = denominator * d;
    reduce();
  }
  
  public void multiply(Fraction fraction) {
    
    if(fraction == null)
      return;
    
    multiply(fraction.numerator, fraction.denominator);
    
  }
  
  /**
   * Nothing changes when the gcd is 1. Values from the constructor or setValue are reduced only by
   * calling this.
   */
  public void reduce() {
    
    int gcd = ValueUtils.gcd(numerator, denominator);
    
    if(gcd == 1)
      return;
    
    numerator /= gcd;
    denominator /= gcd;
    
  }
  
  public void setDenominator(int _d) {
    denominator = _d;
  }
  
  public void setNumerator(int _n) {
    numerator = _n;
  }
  
  public void setValue(int _n, int _d) {
    numerator = _n;
    denominator = _d;
  }
  
  public void subtract(int n, int d) {
    
    if(n == 0)
      return;
    
    // Same zero shortcut as add, so 0/0 minus 1/4 becomes -1/4 rather than staying 0/0.
    if(numerator == 0) {
      
      numerator = -n;
      denominator = d;
      
    }
    else {
      
      numerator = numerator * d - n * denominator;
      denominator = denominator * d;
      
    }
    
    reduce();
    
  }
  
  public void subtract(Fraction fraction) {
    
    if(fraction == null)
      return;
    
    subtract(fraction.numerator, fraction.denominator);
    
  }
  
  @Override
  public String toString() {
    return numerator + "/" + denominator;
  }
  
}
