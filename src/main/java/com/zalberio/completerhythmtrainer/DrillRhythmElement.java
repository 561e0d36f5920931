/*
 * Pairs a rhythm element with the draw weight, mandatory flag and first question index that
 * DrillConfig stores per time signature. equals and hashCode both cover all four fields and allow
 * a null element, so DrillConfig can compare element lists entry by entry.
 */
package com.zalberio.completerhythmtrainer;

import com.zalberio.musictheory.RhythmElement;

import java.io.Serializable;

public class DrillRhythmElement implements Serializable {

	public RhythmElement rhythmElement;
	/**
	 * Share of the weighted draw; 0, as mandatory elements get, is never drawn.
	 */
	public int weight;
	public boolean mandatory;

	public int startingQuestion;

	private static final long serialVersionUID = 1L;

	public DrillRhythmElement(RhythmElement rhythmElement, int weight,
			boolean mandatory, int startingQuestion) {
		this.rhythmElement = rhythmElement;
		this.weight = weight;
		this.startingQuestion = startingQuestion;
		this.mandatory = mandatory;
	}

	@Override
	public String toString() {
		return "{" + rhythmElement + ", " + weight + ", " + mandatory + ", " + startingQuestion
				+ '}';
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;

		DrillRhythmElement that = (DrillRhythmElement) o;

		if (weight != that.weight)
			return false;
		if (mandatory != that.mandatory)
			return false;
		if (startingQuestion != that.startingQuestion)
			return false;

		// A null element equals only another null; otherwise RhythmElement.equals decides.
		if (rhythmElement == null && that.rhythmElement != null) {
			return false;
		}
		if (rhythmElement != null) {
			if (!rhythmElement.equals(that.rhythmElement)) {
				return false;
			}
		}

		return true;
	}

	@Override
	public int hashCode() {
		int result = rhythmElement != null ? rhythmElement.hashCode() : 0;
		result = 31 * result + weight;
		result = 31 * result + (mandatory ? 1 : 0);
		result = 31 * result + startingQuestion;
		return result;
	}
}
