/*
 * Records a time signature together with the question index from which DrillConfig makes it
 * available. Equality and hash combine both fields, and a null signature equals only another null,
 * so DrillConfig compares its time signature lists entry by entry.
 */
package com.zalberio.completerhythmtrainer;

import com.zalberio.musictheory.TimeSignature;

import java.io.Serializable;

public class DrillTimeSignature implements Serializable {

	public TimeSignature timeSignature;
	public int startingQuestion;

	private static final long serialVersionUID = 1L;

	public DrillTimeSignature(TimeSignature timeSignature, int startingQuestion) {
		this.timeSignature = timeSignature;
		this.startingQuestion = startingQuestion;
	}

	@Override
	public String toString() {
		return "{" + timeSignature + ", " + startingQuestion + '}';
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;

		DrillTimeSignature that = (DrillTimeSignature) o;

		if (startingQuestion != that.startingQuestion)
			return false;

		if (timeSignature == null && that.timeSignature != null) {
			return false;
		}
		if (timeSignature != null) {
			if (!timeSignature.equals(that.timeSignature)) {
				return false;
			}
		}

		return true;
	}

	@Override
	public int hashCode() {
		int result = timeSignature != null ? timeSignature.hashCode() : 0;
		result = 31 * result + startingQuestion;
		return result;
	}
}
