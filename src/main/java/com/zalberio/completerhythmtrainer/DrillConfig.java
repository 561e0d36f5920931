/*
 * Holds the settings of one rhythm drill: tempo, question sizes, scoring thresholds and timer, the
 * time signatures in play, a weighted list of rhythm elements per time signature, and optional
 * fixed questions given as lists of bars. getDefaultConfig fills the scalar fields for a drill id
 * and leaves the three collections null. Callers then add time signatures and rhythm elements,
 * which create those collections on first use. Rhythm elements are stored under the time
 * signature's toString form, so lookups, copies and orphan removal all depend on that string.
 * Random questions draw elements through getTotalWeight and getRandomRhythmElement, while isFixed,
 * isRandom and the note-count helpers depend on whether fixed questions exist.
 */
package com.zalberio.completerhythmtrainer;

import com.zalberio.musictheory.Bar;
import com.zalberio.musictheory.MusicItem;
import com.zalberio.musictheory.RhythmElement;
import com.zalberio.musictheory.TimeSignature;

import drills.FeatureFlags;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Random;

public class DrillConfig {

	/*
	 * Type of rules used for this drill (see RULES_* constants)
	 */
	public int rules;

	/**
	 * getDefaultConfig assigns RULES_SIMPLE to every drill; the two values are not consecutive, so
	 * compare against the constants rather than a range.
	 */
	public final static int RULES_SIMPLE = 1;

	public final static int RULES_ADVANCED = 5;

	/*
	 * If true, rests at the end of a beat are allowed
	 */
	public boolean allowRestsAtTheEndOfBeats;

	/*
	 * The default tempo for this drill
	 */
	public int tempo;

	/*
	 * The max tempo for this drill
	 */
	public int maxTempo;

	public boolean swingEighths;

	/**
	 * Set by getDefaultConfig from FeatureFlags.hasFalloutNote for the drill id.
	 */
	public boolean falloutNote;

	/*
	 * If drill has mixed meters, which type of mixed meter questions we have
	 * (see MIXED_METER_TYPE_* constants)
	 */
	public int mixedMetersType;

	/**
	 * Values for mixedMetersType; getDefaultConfig starts every drill on
	 * MIXED_METER_TYPE_EQUAL_NOTE_DURATIONS.
	 */
	public final static int MIXED_METER_TYPE_EQUAL_NOTE_DURATIONS = 1,
			MIXED_METER_TYPE_EQUAL_BEATS = 2, MIXED_METER_TYPE_RANDOM = 3;

	// If true, mixed-meter helpers are always displayed
	public boolean alwaysDisplayMixedMeterHelpers;

	/*
	 * Input wheel type (see INPUT_WHEEL_* constants)
	 */
	public int inputWheelType;

	/**
	 * Values for inputWheelType; getDefaultConfig starts every drill on INPUT_WHEEL_DYNAMIC.
	 */
	public final static int INPUT_WHEEL_DYNAMIC = 1,
			INPUT_WHEEL_FULL_WITH_DYNAMIC_TUPLETS = 2, INPUT_WHEEL_FULL = 3;

	/*
	 * Range for the number of bars that are part of a random question
	 */
	public int minNumberOfBarsPerQuestion, maxNumberOfBarsPerQuestion;

	/*
	 * Number of bars per question to aim for
	 */
	public int aimedNumberOfBarsPerQuestion;

	/*
	 * Range for the number of bars per time signature
	 */
	public int minNumberOfBarsPerTimeSignature, maxNumberOfBarsPerTimeSignature;

	/*
	 * Range for the number of notes used to construct a full question
	 */
	public int minNumberOfNotes, maxNumberOfNotes;

	/*
	 * Total number of questions to run during an entire drill session; 0 in
	 * arcade mode
	 */
	public int numberOfQuestions;

	/*
	 * Maximum number of wrong answers allowed to get the given number of stars
	 */
	public int maxWrongAnswers_2stars, maxWrongAnswers_3stars,
			maxWrongAnswers_4stars;

	/*
	 * Timer
	 */
	public int timeLimit;
	/**
	 * True for every drill id handled by getDefaultConfig's switch; any other id keeps false.
	 */
	public boolean forcedTimeLimit;

	/**
	 * Set per drill by getDefaultConfig to 20, 50 or 100.
	 */
	public int bonusPoints;
	
	/*
	 * Points you get for each right answer
	 */
	public int pointsPerAnswer;

	/*
	 * Time signatures used in this drill, and the question index they start
	 * appearing from
	 */
	public List<DrillTimeSignature> timeSignatures;

	/*
	 * Rhythm elements of each time signature, keyed by the time signature's
	 * string form
	 */
	private Map<String, List<DrillRhythmElement>> rhythmElements;

	/*
	 * List of fixed questions.
	 */
	public List<List<Bar>> questions;

	/**
	 * Shortcut that makes the time signature available from question index 0.
	 */
	public void addTimeSignature(TimeSignature timeSignature) {
		addTimeSignature(timeSignature, 0);
	}

	public void addTimeSignature(TimeSignature timeSignature,
			int startingQuestion) {
		// The list is created on first add, so a config with no time signatures holds null.
		// getTimeSignatureStartingQuestion and getRidOfOrphanRhythmElements iterate it without a
		// null check, so call this first.
		if (timeSignatures == null) {
			timeSignatures = new ArrayList<DrillTimeSignature>();
		}
		// Duplicates are not checked: adding the same signature twice stores two entries, and
		// getNumberOfTimeSignatures counts both.
		timeSignatures.add(new DrillTimeSignature(timeSignature,
				startingQuestion));
	}

	/**
	 * Adds a weighted, non-mandatory element available from question index 0.
	 */
	public void addRhythmElement(TimeSignature timeSignature,
			RhythmElement rhythmElement, int weight) {
		addRhythmElement(timeSignature, rhythmElement, weight, 0);
	}

	public void addRhythmElement(TimeSignature timeSignature,
			RhythmElement rhythmElement, int weight, int startingQuestion) {
		addRhythmElement(timeSignature, rhythmElement, weight, false,
				startingQuestion);
	}

	/**
	 * Mandatory elements get weight 0, so the weighted draw in getRandomRhythmElement never
	 * returns them and they add nothing to getTotalWeight.
	 */
	public void addMandatoryRhythmElement(TimeSignature timeSignature,
			RhythmElement rhythmElement, int startingQuestion) {
		addRhythmElement(timeSignature, rhythmElement, 0, true, startingQuestion);
	}

	public void addRhythmElement(TimeSignature timeSignature,
			RhythmElement rhythmElement, int weight, boolean mandatory,
			int startingQuestion) {
		if (rhythmElements == null) {
			rhythmElements = new HashMap<String, List<DrillRhythmElement>>();
		}
		// Keyed by toString, so two TimeSignature objects with the same text share one list. The
		// order of additions is the order getRandomRhythmElement walks.
		List<DrillRhythmElement> l = rhythmElements.get(timeSignature.toString());
		if (l == null) {
			l = new ArrayList<DrillRhythmElement>();
			rhythmElements.put(timeSignature.toString(), l);
		}
		l.add(new DrillRhythmElement(rhythmElement, weight, mandatory,
				startingQuestion));
	}

	/**
	 * Stores the given list itself and replaces any earlier one, so later addRhythmElement calls
	 * for this signature append to the caller's list.
	 */
	public void setRhythmElements(TimeSignature timeSignature,
			List<DrillRhythmElement> rhythmElements) {
		if (this.rhythmElements == null) {
			this.rhythmElements = new HashMap<String, List<DrillRhythmElement>>();
		}
		this.rhythmElements.put(timeSignature.toString(), rhythmElements);
	}

	public void copyTimeSignatureRhythmElements(TimeSignature fromTs,
			TimeSignature toTs) {
		// Nothing is copied when the source signature has no list; otherwise any list already
		// under the target key is replaced.
		if (rhythmElements == null) {
			return;
		}
		List<DrillRhythmElement> l = rhythmElements.get(fromTs
				.toString());
		if (l == null) {
			return;
		}
		// The new list is separate, so later additions to either signature stay apart. The
		// DrillRhythmElement objects, whose fields are public and mutable, are shared by both.
		ArrayList<DrillRhythmElement> copy = new ArrayList<DrillRhythmElement>();
		copy.addAll(l);
		rhythmElements.put(toTs.toString(), copy);
	}

	public List<DrillRhythmElement> getRhythmElements(
			TimeSignature timeSignature) {
		// Returns null both when no element was ever added and when this signature has none, so
		// callers must check.
		return rhythmElements == null ? null : rhythmElements.get(timeSignature
				.toString());
	}

	/**
	 * Drops element lists whose key matches no configured time signature's string form, for
	 * example a list copied to a signature that was never added.
	 */
	public void getRidOfOrphanRhythmElements() {
		if (rhythmElements == null) {
			return;
		}
		// Iterator.remove is used because removing through the map while walking its entry set
		// would throw ConcurrentModificationException.
		Iterator<Entry<String, List<DrillRhythmElement>>> it = rhythmElements
				.entrySet().iterator();
		while (it.hasNext()) {
			Entry<String, List<DrillRhythmElement>> entry = it.next();
			String key = entry.getKey();
			boolean found = false;
			for (DrillTimeSignature ts : timeSignatures) {
				if (ts.timeSignature.toString().equals(key)) {
					found = true;
					break;
				}
			}
			if (!found) {
				it.remove();
			} 
		}
	}

	/**
	 * Counts signatures already active at questionIndex: with starting questions 0, 0 and 5, index
	 * 3 gives 2 and index 5 gives 3. Returns 0 when none were added.
	 */
	public int getNumberOfTimeSignatures(int questionIndex) {
		int n = 0;
		if (timeSignatures != null) {
			for (DrillTimeSignature ts : timeSignatures) {
				if (questionIndex >= ts.startingQuestion) {
					n++;
				}
			}
		}
		return n;
	}

	/**
	 * Matches with equals, unlike the element map, which uses toString; returns -1 when the
	 * signature is not configured.
	 */
	public int getTimeSignatureStartingQuestion(TimeSignature timeSignature) {
		for (DrillTimeSignature ts : timeSignatures) {
			if (ts.timeSignature.equals(timeSignature)) {
				return ts.startingQuestion;
			}
		}
		return -1;
	}

	/**
	 * Sum of the signature's weights, with mandatory elements counting 0; returns 0 when the
	 * signature has no elements.
	 */
	public int getTotalWeight(TimeSignature timeSignature) {
		if (rhythmElements == null) {
			return 0;
		}
		int totalWeight = 0;
		List<DrillRhythmElement> l = getRhythmElements(timeSignature);
		if (l != null) {
			for (DrillRhythmElement re : l) {
				totalWeight += re.weight;
			}
		}
		return totalWeight;
	}

	/*
	 * Load rhythm element using a weighted random selection
	 */
	public DrillRhythmElement getRandomRhythmElement(
			TimeSignature timeSignature, Random random, int totalWeight) {
		if (rhythmElements == null || rhythmElements.size() == 0) {
			return null;
		}
		// -1 makes the method compute the sum itself; a caller drawing many times can pass a
		// precomputed getTotalWeight. Any other value must equal that sum: a smaller one means
		// later elements are never reached, and a larger one can end in null.
		if (totalWeight == -1) {
			totalWeight = getTotalWeight(timeSignature);
		}
		if (totalWeight == 0) {
			return null;
		}

		// Picks a random number along the sum
		int randInt = random.nextInt(totalWeight) + 1;

		/*
		 * We walk along the list, until getting the one that brings up to a sum
		 * higher or equal to randInt.
		 */
		int sumUntilNow = 0;
		// randInt lies in 1..totalWeight. With weights 2, 0, 3 (total 5), randInt 1 or 2 returns
		// the first element and 3 to 5 return the third. A weight-0 element never raises the sum
		// past randInt, so it is never returned.
		for (DrillRhythmElement re : getRhythmElements(timeSignature)) {
			if (sumUntilNow + re.weight >= randInt) {
				return re;
			} else {
				sumUntilNow += re.weight;
			}
		}

		// Reached only when the totalWeight used exceeds the real sum of the list's weights.
		return null;
	}

	/**
	 * isFixed and isRandom are exact opposites: a null or empty questions list means questions are
	 * generated.
	 */
	public boolean isFixed() {
		return questions != null && questions.size() > 0;
	}
	
	public boolean isRandom() {
		return questions == null || questions.size() == 0;
	}

	public boolean isFixed(int questionIndex) {
		return questions != null && questions.size() > 0 && questionIndex <= questions.size();
	}

	/**
	 * True only when every question of the session is fixed; configs with numberOfQuestions 0,
	 * such as arcade ones, never qualify.
	 */
	public boolean isEntirelyFixed() {
		return questions != null && numberOfQuestions > 0 && questions.size() == numberOfQuestions;
	}

	/**
	 * For fixed drills the configured maximum is raised to the largest note count among the fixed
	 * questions, so the result is never below either.
	 */
	public int getRealMaxNumberOfNotes(int drillId) {
		if(!isFixed()) return maxNumberOfNotes;
		else return Math.max(maxNumberOfNotes, getFixedQuestionsMaxNumberOfNotes(drillId, questions));
	}

	/**
	 * In single-voice drills each bar is one text measure; otherwise bars come in pairs, and each
	 * measure counts the larger note count of its two bars. Example: bars with 3, 5, 2 and 2 note
	 * values give max(3,5)+max(2,2) = 7. In a two-voice question with an odd bar count, integer
	 * division leaves out the last bar. An empty list returns 0.
	 */
	public static int getFixedQuestionsMaxNumberOfNotes(int drillId, List<List<Bar>> questions) {
		int maxNumberOfNotes = 0;
		for(int q=0; q<questions.size(); q++) {
			List<Bar> question = questions.get(q);
			// Otherwise each measure is made of two consecutive bars
			int numberOfTextMeasures = question.size() / (FeatureFlags.isSingleVoice(drillId) ? 1 : 2);
			int questionNumberOfNotes = 0;
			for(int tm=0; tm<numberOfTextMeasures; tm++) {
				int textMeasureNumberOfNotes;
				if(FeatureFlags.isSingleVoice(drillId)) {
					textMeasureNumberOfNotes = question.get(tm).getNumberOfNoteValues();
				} else {
					textMeasureNumberOfNotes = Math.max(
							question.get(tm * 2).getNumberOfNoteValues(),
							question.get(tm * 2 + 1).getNumberOfNoteValues()
					);
				}
				questionNumberOfNotes += textMeasureNumberOfNotes;
			}
			maxNumberOfNotes = Math.max(maxNumberOfNotes, questionNumberOfNotes);
		}
		return maxNumberOfNotes;
	}

	/**
	 * Five stars allow no wrong answers. Any count outside 2 to 5, such as 1, returns
	 * numberOfQuestions, which is 0 in arcade configs.
	 */
	public int getMaxWrongAnswers(int stars) {
		switch(stars) {
			case 2:
				return maxWrongAnswers_2stars;
			case 3:
				return maxWrongAnswers_3stars;
			case 4:
				return maxWrongAnswers_4stars;
			case 5:
				return 0;
		default:
				return numberOfQuestions;
		}
	}
	
	/**
	 * Collects every music item from the rhythm elements of the configured time signatures, then
	 * from the fixed question bars, each normalized by AppUtils.normalizeMusicItem. The map works
	 * as an ordered set: values are always true, duplicates collapse, and LinkedHashMap keeps
	 * first-seen order. Only signatures in timeSignatures are consulted, so orphan entries in the
	 * element map are skipped.
	 */
	public Map<MusicItem, Boolean> getSimpleElements() {
		Map<MusicItem, Boolean> simpleElements = new LinkedHashMap<MusicItem, Boolean>();
		if(timeSignatures != null && timeSignatures.size() > 0) {
			for(DrillTimeSignature dts : timeSignatures) {
				List<DrillRhythmElement> dre = getRhythmElements(dts.timeSignature);
				if(dre != null && dre.size() > 0) {
					for(DrillRhythmElement d : dre) {
						for(MusicItem element : d.rhythmElement.getElements()) {
							simpleElements.put(AppUtils.normalizeMusicItem(element), true);
						}
					}
				}
			}
		}
		if(questions != null && questions.size() > 0) {
			for(List<Bar> dre : questions) {
				for(Bar d : dre) {
					for(MusicItem element : d.getElements()) {
						simpleElements.put(AppUtils.normalizeMusicItem(element), true);
					}
				}
			}
		}
		return simpleElements;
	}
	
	/**
	 * Each signature is compared only with the first one. Numerators are ignored, so 3/4 with 4/4
	 * gives false, while 4/4 with 2/2 gives true because the denominators differ; a difference in
	 * isCompoundTimeSignature also counts.
	 */
	public boolean hasDifferentTimeSignatures() {
		if(timeSignatures != null && timeSignatures.size() > 1) {
			TimeSignature firstTimeSignature = timeSignatures.get(0).timeSignature;
			for(int i = 1; i < timeSignatures.size(); i++) {
				TimeSignature ts = timeSignatures.get(i).timeSignature;
				if(firstTimeSignature.getDenominator() != ts.getDenominator() 
						|| firstTimeSignature.isCompoundTimeSignature() != ts.isCompoundTimeSignature()) {
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public String toString() {
		return "DrillConfig{" + "rules=" + rules + ", allowRestsAtTheEndOfBeats="
				+ allowRestsAtTheEndOfBeats + ", tempo=" + tempo + ", swingEighths="
				+ swingEighths + ", falloutNote=" + falloutNote + ", mixedMetersType="
				+ mixedMetersType + ", alwaysDisplayMixedMeterHelpers="
				+ alwaysDisplayMixedMeterHelpers + ", inputWheelType=" + inputWheelType
				+ ", minNumberOfBarsPerQuestion=" + minNumberOfBarsPerQuestion
				+ ", maxNumberOfBarsPerQuestion=" + maxNumberOfBarsPerQuestion
				+ ", aimedNumberOfBarsPerQuestion=" + aimedNumberOfBarsPerQuestion
				+ ", minNumberOfBarsPerTimeSignature=" + minNumberOfBarsPerTimeSignature
				+ ", maxNumberOfBarsPerTimeSignature=" + maxNumberOfBarsPerTimeSignature
				+ ", minNumberOfNotes=" + minNumberOfNotes + ", maxNumberOfNotes="
				+ maxNumberOfNotes + ", numberOfQuestions=" + numberOfQuestions
				+ ", maxWrongAnswers_4stars=" + maxWrongAnswers_4stars
				+ ", maxWrongAnswers_3stars=" + maxWrongAnswers_3stars
				+ ", maxWrongAnswers_2stars=" + maxWrongAnswers_2stars + ", pointsPerAnswer=" + pointsPerAnswer
				+ ", timeLimit=" + timeLimit + ", forcedTimeLimit=" + forcedTimeLimit
				+ ", bonusPoints=" + bonusPoints + ", timeSignatures=" + timeSignatures
				+ ", rhythmElements=" + rhythmElements + ", questions=" + questions + '}';
	}

	/**
	 * Null and empty collections compare equal, since both count as size 0. Time signatures and
	 * fixed-question bars must match in order, and element lists match per key, also in order.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;

		DrillConfig that = (DrillConfig) o;

		if (rules != that.rules)
			return false;
		if (allowRestsAtTheEndOfBeats != that.allowRestsAtTheEndOfBeats)
			return false;
		if (tempo != that.tempo)
			return false;
		if (maxTempo != that.maxTempo)
			return false;
		if (swingEighths != that.swingEighths)
			return false;
		if (falloutNote != that.falloutNote)
			return false;
		if (mixedMetersType != that.mixedMetersType)
			return false;
		if (alwaysDisplayMixedMeterHelpers != that.alwaysDisplayMixedMeterHelpers)
			return false;
		if (inputWheelType != that.inputWheelType)
			return false;
		if (minNumberOfBarsPerQuestion != that.minNumberOfBarsPerQuestion)
			return false;
		if (maxNumberOfBarsPerQuestion != that.maxNumberOfBarsPerQuestion)
			return false;
		if (aimedNumberOfBarsPerQuestion != that.aimedNumberOfBarsPerQuestion)
			return false;
		if (minNumberOfBarsPerTimeSignature != that.minNumberOfBarsPerTimeSignature)
			return false;
		if (maxNumberOfBarsPerTimeSignature != that.maxNumberOfBarsPerTimeSignature)
			return false;
		if (minNumberOfNotes != that.minNumberOfNotes)
			return false;
		if (maxNumberOfNotes != that.maxNumberOfNotes)
			return false;
		if (numberOfQuestions != that.numberOfQuestions)
			return false;
		if (maxWrongAnswers_4stars != that.maxWrongAnswers_4stars)
			return false;
		if (maxWrongAnswers_3stars != that.maxWrongAnswers_3stars)
			return false;
		if (maxWrongAnswers_2stars != that.maxWrongAnswers_2stars)
			return false;
		if (pointsPerAnswer != that.pointsPerAnswer)
			return false;
		if (timeLimit != that.timeLimit)
			return false;
		if (forcedTimeLimit != that.forcedTimeLimit)
			return false;
		if (bonusPoints != that.bonusPoints)
			return false;

		int l1 = 0, l2 = 0;

		l1 = timeSignatures == null ? 0 : timeSignatures.size();
		l2 = that.timeSignatures == null ? 0 : that.timeSignatures.size();
		if (l1 != l2) {
			return false;
		}
		if (l1 > 0) {
			for (int i = 0; i < l1; i++) {
				if (!timeSignatures.get(i).equals(that.timeSignatures.get(i))) {
					return false;
				}
			}
		}

		l1 = rhythmElements == null ? 0 : rhythmElements.size();
		l2 = that.rhythmElements == null ? 0 : that.rhythmElements.size();
		if (l1 != l2) {
			return false;
		}
		// Equal map sizes plus every key of this map found in the other mean the key sets are
		// identical.
		if (l1 > 0) {
			for (Entry<String, List<DrillRhythmElement>> entry : rhythmElements
					.entrySet()) {
				List<DrillRhythmElement> l = entry.getValue();
				List<DrillRhythmElement> thatl = that.rhythmElements.get(entry
						.getKey());
				if (thatl == null) {
					return false;
				}
				if (l.size() != thatl.size()) {
					return false;
				}
				for (int i = 0; i < l.size(); i++) {
					if (!l.get(i).equals(thatl.get(i))) {
						return false;
					}
				}
			}
		}

		l1 = questions == null ? 0 : questions.size();
		l2 = that.questions == null ? 0 : that.questions.size();
		if (l1 != l2) {
			return false;
		}
		if (l1 > 0) {
			for (int i = 0; i < l1; i++) {
				if (questions.get(i).size() != that.questions.get(i).size()) {
					return false;
				}
				if (questions.get(i).size() > 0) {
					for (int j = 0; j < questions.get(i).size(); j++) {
						if (!questions.get(i).get(j)
								.equals(that.questions.get(i).get(j))) {
							return false;
						}
					}
				}
			}
		}

		return true;
	}

	/**
	 * Sets the shared defaults, then bar ranges, note ranges, question count, star thresholds,
	 * points and timer for drill ids 20 to 24. Any other id keeps 0 in those fields, and all three
	 * collections stay null.
	 */
	public static DrillConfig getDefaultConfig(int drillId) {

		DrillConfig c = new DrillConfig();

		c.rules = DrillConfig.RULES_SIMPLE;

		c.allowRestsAtTheEndOfBeats = false;

		c.tempo = 66;
		c.maxTempo = 132;
		c.swingEighths = false;

		c.falloutNote = FeatureFlags.hasFalloutNote(drillId);

		c.mixedMetersType = MIXED_METER_TYPE_EQUAL_NOTE_DURATIONS;

		c.alwaysDisplayMixedMeterHelpers = false;

		c.inputWheelType = INPUT_WHEEL_DYNAMIC;
		
		switch (drillId) {

		case 20:
			c.minNumberOfBarsPerQuestion = 1;
			c.maxNumberOfBarsPerQuestion = 2;
			c.aimedNumberOfBarsPerQuestion = 1;
			c.minNumberOfBarsPerTimeSignature = c.maxNumberOfBarsPerTimeSignature = 0;

			c.minNumberOfNotes = 3;
			c.maxNumberOfNotes = 6;

			c.numberOfQuestions = 8;

			c.maxWrongAnswers_4stars = 0;
			c.maxWrongAnswers_3stars = 0;
			c.maxWrongAnswers_2stars = 0;
			
			c.pointsPerAnswer = 600;

			c.timeLimit = 150;
			c.forcedTimeLimit = true;
			c.bonusPoints = 20;

			break;

		case 21:
		case 23:
			c.minNumberOfBarsPerQuestion = 1;
			c.maxNumberOfBarsPerQuestion = 2;
			c.aimedNumberOfBarsPerQuestion = 0;
			c.minNumberOfBarsPerTimeSignature = 2;
			c.maxNumberOfBarsPerTimeSignature = 3;

			c.minNumberOfNotes = 3;
			c.maxNumberOfNotes = 8;

			c.numberOfQuestions = 12;

			c.maxWrongAnswers_4stars = 2;
			c.maxWrongAnswers_3stars = 3;
			c.maxWrongAnswers_2stars = 6;
			
			c.pointsPerAnswer = 400;
			
			c.timeLimit = 150;
			c.forcedTimeLimit = true;
			c.bonusPoints = 20;
			
			break;

		case 22:
		case 24:
			c.minNumberOfBarsPerQuestion = 1;
			c.maxNumberOfBarsPerQuestion = 2;
			c.aimedNumberOfBarsPerQuestion = 1;
			c.minNumberOfBarsPerTimeSignature = c.maxNumberOfBarsPerTimeSignature = 0;

			c.minNumberOfNotes = 3;
			c.maxNumberOfNotes = 6;

			c.numberOfQuestions = 8;

			c.maxWrongAnswers_4stars = 2;
			c.maxWrongAnswers_3stars = 3;
			c.maxWrongAnswers_2stars = 6;
			
			c.pointsPerAnswer = 600;

			c.forcedTimeLimit = true;
			// Drills 22 and 24 differ only in timeLimit and bonusPoints.
			if(drillId == 22) {
				c.timeLimit = 24000;
				c.bonusPoints = 100;
			} else {
				c.timeLimit = 48000;
				c.bonusPoints = 50;
			}

			break;
		}

		return c;

	}

	/**
	 * Starts from the drill's defaults and then makes the session open-ended with
	 * numberOfQuestions 0, lowers points per answer to 100 and zeroes the 2 to 4 star thresholds.
	 * As a result, getMaxWrongAnswers returns 0 for every star count.
	 */
	public static DrillConfig getDefaultArcadeConfig(int drillId) {
		DrillConfig c = getDefaultConfig(drillId);
		c.numberOfQuestions = 0;
		c.pointsPerAnswer = 100;
		c.maxWrongAnswers_2stars = c.maxWrongAnswers_3stars =
				c.maxWrongAnswers_4stars = 0;
		return c;
	}

}
