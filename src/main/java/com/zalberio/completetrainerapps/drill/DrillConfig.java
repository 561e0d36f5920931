/*
 * Holds the settings of one rhythm drill level: tempo, question and note counts, star thresholds,
 * scoring and time limits, plus the allowed time signatures, weighted rhythm elements per time
 * signature, and optional fixed questions. Static factories fill the scalar defaults for a level,
 * and the add and set methods create the collections the first time they are used. Rhythm elements
 * are keyed by TimeSignature.toString(), while timeSignatures is a plain ordered list. Weighted
 * random picks, orphan cleanup and the fixed-or-random checks all read these shared collections. A
 * non-empty questions list marks the drill as fixed.
 */
package com.zalberio.completetrainerapps.drill;

import com.zalberio.musictheory.Bar;
import com.zalberio.musictheory.MusicItem;
import com.zalberio.musictheory.RhythmElement;
import com.zalberio.musictheory.TimeSignature;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import unnamed.AppHelper;
import unnamed.DrillUtils;

@SuppressWarnings("unused")
public class DrillConfig {

  public static final int RULES_SIMPLE = 1;

  public static final int RULES_ADVANCED = 5;

  /**
   * The three MIXED_METER_TYPE values are for mixedMetersType; getDefaultConfig always chooses
   * EQUAL_NOTE_DURATIONS.
   */
  public static final int MIXED_METER_TYPE_EQUAL_NOTE_DURATIONS = 1;

  public static final int MIXED_METER_TYPE_EQUAL_BEATS = 2;

  public static final int MIXED_METER_TYPE_RANDOM = 3;

  /**
   * The three INPUT_WHEEL values are for inputWheelType; the defaults always use
   * INPUT_WHEEL_DYNAMIC.
   */
  public static final int INPUT_WHEEL_DYNAMIC = 1;

  public static final int INPUT_WHEEL_FULL_WITH_DYNAMIC_TUPLETS = 2;

  public static final int INPUT_WHEEL_FULL = 3;

  /**
   * Sets the shared defaults first, then the switch sets per-level counts, scoring and limits for
   * levels 20 to 24. timeSignatures, rhythmElements and questions stay null for the caller to
   * fill.
   */
  public static DrillConfig getDefaultConfig(int level) {
    DrillConfig drillConfig = new DrillConfig();
    drillConfig.rules = DrillConfig.RULES_SIMPLE;
    drillConfig.allowRestsAtTheEndOfBeats = false;
    drillConfig.tempo = 66;
    drillConfig.maxTempo = 132;
    drillConfig.swingEighths = false;
    drillConfig.falloutNote = DrillUtils.hasFalloutNote(level);
    drillConfig.mixedMetersType = DrillConfig.MIXED_METER_TYPE_EQUAL_NOTE_DURATIONS;
    drillConfig.alwaysDisplayMixedMeterHelpers = false;
    drillConfig.inputWheelType = DrillConfig.INPUT_WHEEL_DYNAMIC;

    // For any level outside 20 to 24, the count, threshold, points, timeLimit and bonus fields
    // keep Java's default 0, and forcedTimeLimit stays false.
    switch (level) {
      case 20:
        drillConfig.minNumberOfBarsPerQuestion = 1;
        drillConfig.maxNumberOfBarsPerQuestion = 2;
        drillConfig.aimedNumberOfBarsPerQuestion = 1;
        drillConfig.minNumberOfBarsPerTimeSignature = 0;
        drillConfig.maxNumberOfBarsPerTimeSignature = 0;
        drillConfig.minNumberOfNotes = 3;
        drillConfig.maxNumberOfNotes = 6;
        drillConfig.numberOfQuestions = 8;
        // Level 20 allows no wrong answers for 4, 3 or 2 stars, so getMaxWrongAnswers returns 0
        // for each of them.
        drillConfig.maxWrongAnswers_4stars = 0;
        drillConfig.maxWrongAnswers_3stars = 0;
        drillConfig.maxWrongAnswers_2stars = 0;
        drillConfig.pointsPerAnswer = 600;
        drillConfig.timeLimit = 150;
        drillConfig.forcedTimeLimit = true;
        drillConfig.bonusPoints = 20;
        break;
      case 21:
      case 23:
        drillConfig.minNumberOfBarsPerQuestion = 1;
        drillConfig.maxNumberOfBarsPerQuestion = 2;
        // Unlike levels 20, 22 and 24, these two levels set aimedNumberOfBarsPerQuestion to 0 and
        // give 2 to 3 bars per time signature. They also allow up to 8 notes and 12 questions.
        drillConfig.aimedNumberOfBarsPerQuestion = 0;
        drillConfig.minNumberOfBarsPerTimeSignature = 2;
        drillConfig.maxNumberOfBarsPerTimeSignature = 3;
        drillConfig.minNumberOfNotes = 3;
        drillConfig.maxNumberOfNotes = 8;
        drillConfig.numberOfQuestions = 12;
        drillConfig.maxWrongAnswers_4stars = 2;
        drillConfig.maxWrongAnswers_3stars = 3;
        drillConfig.maxWrongAnswers_2stars = 6;
        drillConfig.pointsPerAnswer = 400;
        drillConfig.timeLimit = 150;
        drillConfig.forcedTimeLimit = true;
        drillConfig.bonusPoints = 20;
        break;
      case 22:
      case 24:
        drillConfig.minNumberOfBarsPerQuestion = 1;
        drillConfig.maxNumberOfBarsPerQuestion = 2;
        drillConfig.aimedNumberOfBarsPerQuestion = 1;
        drillConfig.minNumberOfBarsPerTimeSignature = 0;
        drillConfig.maxNumberOfBarsPerTimeSignature = 0;
        drillConfig.minNumberOfNotes = 3;
        drillConfig.maxNumberOfNotes = 6;
        drillConfig.numberOfQuestions = 8;
        drillConfig.maxWrongAnswers_4stars = 2;
        drillConfig.maxWrongAnswers_3stars = 3;
        drillConfig.maxWrongAnswers_2stars = 6;
        drillConfig.pointsPerAnswer = 600;
        drillConfig.forcedTimeLimit = true;
        // Levels 22 and 24 differ only here: level 22 gets half the time limit of level 24 (24000
        // against 48000) and twice its bonus (100 against 50).
        if (level == 22) {
          drillConfig.timeLimit = 24000;
          drillConfig.bonusPoints = 100;
        }
        else {
          drillConfig.timeLimit = 48000;
          drillConfig.bonusPoints = 50;
        }
        break;
    }

    return drillConfig;
  }

  /**
   * Reuses the level defaults, then sets 100 points per answer, zero questions and zero
   * thresholds. With numberOfQuestions at 0, isEntirelyFixed is false, and getMaxWrongAnswers
   * returns 0 for any star value.
   */
  public static DrillConfig getDefaultArcadeConfig(int level) {
    DrillConfig drillConfig = getDefaultConfig(level);
    drillConfig.pointsPerAnswer = 100;
    drillConfig.numberOfQuestions = 0;
    drillConfig.maxWrongAnswers_4stars = 0;
    drillConfig.maxWrongAnswers_3stars = 0;
    drillConfig.maxWrongAnswers_2stars = 0;
    return drillConfig;
  }

  public int rules;

  public boolean allowRestsAtTheEndOfBeats;

  public int tempo;

  public int maxTempo;

  public boolean swingEighths;

  public boolean falloutNote;

  public int mixedMetersType;

  public boolean alwaysDisplayMixedMeterHelpers;

  public int inputWheelType;

  public int minNumberOfBarsPerQuestion;

  public int maxNumberOfBarsPerQuestion;

  public int aimedNumberOfBarsPerQuestion;

  public int minNumberOfBarsPerTimeSignature;

  public int maxNumberOfBarsPerTimeSignature;

  public int minNumberOfNotes;

  public int maxNumberOfNotes;

  public int numberOfQuestions;

  public int maxWrongAnswers_4stars;

  public int maxWrongAnswers_3stars;

  public int maxWrongAnswers_2stars;

  public int pointsPerAnswer;

  public int timeLimit;

  public boolean forcedTimeLimit;

  public int bonusPoints;

  /**
   * Order matters here: equals compares entries by position, and hasDifferentTimeSignatures
   * compares each entry with the first one.
   */
  public List<DrillTimeSignature> timeSignatures;

  /**
   * Keyed by TimeSignature.toString(), so signatures that print the same share one list. List
   * order decides the weighted pick and also matters in equals.
   */
  private Map<String, List<DrillRhythmElement>> rhythmElements;

  /**
   * The bars of each fixed question. When this is null or empty, isRandom returns true.
   */
  public List<List<Bar>> questions;

  /**
   * Mandatory elements are stored with maxUses 0.
   */
  public void addMandatoryRhythmElement(TimeSignature timeSignature, RhythmElement rhythmElement,
      int weight) {
    addRhythmElement(timeSignature, rhythmElement, weight, true, 0);
  }

  /**
   * Creates the list on the first call; the caller's list itself is stored, not a copy.
   */
  public void addQuestion(List<Bar> question) {
    if (questions == null) {
      questions = new ArrayList<List<Bar>>();
    }
    questions.add(question);
  }

  /**
   * Copies the varargs bars into a new list, so later changes to the array do not affect the
   * stored question.
   */
  public void addQuestion(Bar... bars) {
    List<Bar> question = new ArrayList<Bar>();
    Collections.addAll(question, bars);
    addQuestion(question);
  }

  /**
   * Creates the map and the per-signature list on demand, then appends. Duplicates are kept, and
   * the order of adds becomes the order getRandomRhythmElement walks.
   */
  public void addRhythmElement(TimeSignature timeSignature, RhythmElement rhythmElement,
      int weight, boolean mandatory, int maxUses) {
    if (rhythmElements == null) {
      rhythmElements = new HashMap<String, List<DrillRhythmElement>>();
    }
    List<DrillRhythmElement> thisRhythmElements = rhythmElements.get(timeSignature.toString());
    if (thisRhythmElements == null) {
      thisRhythmElements = new ArrayList<DrillRhythmElement>();
      rhythmElements.put(timeSignature.toString(), thisRhythmElements);
    }
    thisRhythmElements
        .add(new DrillRhythmElement(rhythmElement, weight, mandatory, maxUses));
  }

  public void addRhythmElement(TimeSignature timeSignature, RhythmElement rhythmElement,
      int weight, int maxUses) {
    addRhythmElement(timeSignature, rhythmElement, weight, false, maxUses);
  }

  /**
   * Adds an element that is not mandatory, with maxUses 0.
   */
  public void addRhythmElement(TimeSignature timeSignature, RhythmElement rhythmElement,
      int weight) {
    addRhythmElement(timeSignature, rhythmElement, weight, 0);
  }

  /**
   * Appends without checking for duplicates. startingQuestion is the first question number at
   * which getNumberOfTimeSignatures counts this signature.
   */
  public void addTimeSignature(TimeSignature timeSignature, int startingQuestion) {
    if (timeSignatures == null) {
      timeSignatures = new ArrayList<DrillTimeSignature>();
    }
    timeSignatures.add(new DrillTimeSignature(timeSignature, startingQuestion));
  }

  /**
   * Starting question 0 makes the signature count from question 0 on.
   */
  public void addTimeSignature(TimeSignature timeSignature) {
    addTimeSignature(timeSignature, 0);
  }

  /**
   * Puts a new ArrayList under the target key, so later adds to one signature do not change the
   * other; the element objects themselves are shared. Any existing list under the target is
   * replaced. Nothing happens when the source has no list.
   */
  public void copyTimeSignatureRhythmElements(TimeSignature from, TimeSignature to) {
    if (rhythmElements != null) {
      List<DrillRhythmElement> list = rhythmElements.get(from.toString());
      if (list != null) {
        list = new ArrayList<DrillRhythmElement>(list);
        rhythmElements.put(to.toString(), list);
      }
    }
  }

  /**
   * Compares every scalar field, then the three collections element by element. A null collection
   * counts the same as an empty one.
   */
  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    DrillConfig that = (DrillConfig) o;
    if (rules != that.rules) return false;
    if (allowRestsAtTheEndOfBeats != that.allowRestsAtTheEndOfBeats) return false;
    if (tempo != that.tempo) return false;
    if (maxTempo != that.maxTempo) return false;
    if (swingEighths != that.swingEighths) return false;
    if (falloutNote != that.falloutNote) return false;
    if (mixedMetersType != that.mixedMetersType) return false;
    if (alwaysDisplayMixedMeterHelpers != that.alwaysDisplayMixedMeterHelpers) return false;
    if (inputWheelType != that.inputWheelType) return false;
    if (minNumberOfBarsPerQuestion != that.minNumberOfBarsPerQuestion) return false;
    if (maxNumberOfBarsPerQuestion != that.maxNumberOfBarsPerQuestion) return false;
    if (aimedNumberOfBarsPerQuestion != that.aimedNumberOfBarsPerQuestion) return false;
    if (minNumberOfBarsPerTimeSignature != that.minNumberOfBarsPerTimeSignature) return false;
    if (maxNumberOfBarsPerTimeSignature != that.maxNumberOfBarsPerTimeSignature) return false;
    if (minNumberOfNotes != that.minNumberOfNotes) return false;
    if (maxNumberOfNotes != that.maxNumberOfNotes) return false;
    if (numberOfQuestions != that.numberOfQuestions) return false;
    if (maxWrongAnswers_4stars != that.maxWrongAnswers_4stars) return false;
    if (maxWrongAnswers_3stars != that.maxWrongAnswers_3stars) return false;
    if (maxWrongAnswers_2stars != that.maxWrongAnswers_2stars) return false;
    if (pointsPerAnswer != that.pointsPerAnswer) return false;
    if (timeLimit != that.timeLimit) return false;
    if (forcedTimeLimit != that.forcedTimeLimit) return false;
    if (bonusPoints != that.bonusPoints) return false;

    // a null list counts as an empty one
    int thisTimeSignaturesSize = timeSignatures == null ? 0 : timeSignatures.size();
    int thatTimeSignaturesSize = that.timeSignatures == null ? 0 : that.timeSignatures.size();
    if (thisTimeSignaturesSize != thatTimeSignaturesSize) return false;
    if (thisTimeSignaturesSize > 0) {
      for (int i = 0; i < thisTimeSignaturesSize; i++) {
        if (!timeSignatures.get(i).equals(that.timeSignatures.get(i))) {
          return false;
        }
      }
    }

    // Equal sizes plus every key of this map being found in the other map mean both maps have the
    // same key set; each pair of lists must then match in order.
    int thisRhythmElementsSize = rhythmElements == null ? 0 : rhythmElements.size();
    int thatRhythmElementsSize = that.rhythmElements == null ? 0 : that.rhythmElements.size();
    if (thisRhythmElementsSize != thatRhythmElementsSize) return false;
    if (thisRhythmElementsSize > 0) {
      for (Map.Entry<String, List<DrillRhythmElement>> entry : rhythmElements.entrySet()) {
        List<DrillRhythmElement> thisList = entry.getValue();
        List<DrillRhythmElement> thatList = that.rhythmElements.get(entry.getKey());
        if (thatList == null) return false;
        if (thisList.size() != thatList.size()) return false;
        for (int i = 0; i < thisList.size(); i++) {
          if (!thisList.get(i).equals(thatList.get(i))) {
            return false;
          }
        }
      }
    }

    // Questions must match position by position, and so must the bars inside each question.
    int thisQuestionsSize = questions == null ? 0 : questions.size();
    int thatQuestionsSize = that.questions == null ? 0 : that.questions.size();
    if (thisQuestionsSize != thatQuestionsSize) return false;
    if (thisQuestionsSize > 0) {
      for (int i = 0; i < thisQuestionsSize; i++) {
        if (this.questions.get(i).size() != that.questions.get(i).size()) {
          return false;
        }
        if (!this.questions.get(i).isEmpty()) {
          for (int j = 0; j < this.questions.get(i).size(); j++) {
            if (!this.questions.get(i).get(j).equals(that.questions.get(i).get(j))) {
              return false;
            }
          }
        }
      }
    }

    return true;
  }

  /**
   * Five stars allows no mistakes, and 4, 3 and 2 read their fields. Any other value returns
   * numberOfQuestions, so every answer may be wrong. With level 21 defaults, getMaxWrongAnswers(3)
   * is 3 and getMaxWrongAnswers(1) is 12.
   */
  public int getMaxWrongAnswers(int stars) {
    switch (stars) {
      case 5:
        return 0;
      case 4:
        return maxWrongAnswers_4stars;
      case 3:
        return maxWrongAnswers_3stars;
      case 2:
        return maxWrongAnswers_2stars;
      default:
        return numberOfQuestions;
    }
  }

  /**
   * Counts signatures whose startingQuestion is at most questionNumber, counting duplicates
   * separately. With starts 0, 0 and 5, question 3 gives 2 and question 5 gives 3.
   */
  public int getNumberOfTimeSignatures(int questionNumber) {
    int numberOfTimeSignatures = 0;
    if (timeSignatures != null) {
      for (DrillTimeSignature drillTimeSignature : timeSignatures) {
        if (questionNumber >= drillTimeSignature.startingQuestion) {
          numberOfTimeSignatures++;
        }
      }
    }
    return numberOfTimeSignatures;
  }

  /**
   * Passing -1 as totalWeight computes it from the stored weights. Returns null when there are no
   * elements, when the total is 0, or when the walk ends without a pick.
   */
  public DrillRhythmElement getRandomRhythmElement(TimeSignature timeSignature, Random r,
      @SuppressWarnings("SameParameterValue") int totalWeight) {
    if (rhythmElements == null || rhythmElements.isEmpty()) {
      return null;
    }
    if (totalWeight == -1) {
      totalWeight = getTotalWeight(timeSignature);
    }
    if (totalWeight == 0) {
      return null;
    }
    // This draws a value from 1 to totalWeight. The walk returns the first element whose running
    // weight sum reaches that value. With weights 2, 3 and 5, draws 1 to 2 pick the first, 3 to 5
    // the second and 6 to 10 the third. A zero-weight element is never chosen. A negative
    // totalWeight other than -1 makes Random.nextInt throw IllegalArgumentException.
    int randomWeight = r.nextInt(totalWeight) + 1;
    List<DrillRhythmElement> rhythmElements = getRhythmElements(timeSignature);
    if (rhythmElements == null) {
      return null;
    }
    int weight = 0;
    for (DrillRhythmElement rhythmElement : rhythmElements) {
      if (weight + rhythmElement.weight >= randomWeight) {
        return rhythmElement;
      }
      weight += rhythmElement.weight;
    }
    return null;
  }

  /**
   * A random config returns maxNumberOfNotes. A fixed one returns the larger of that and the note
   * count of its densest fixed question.
   */
  public int getRealMaxNumberOfNotes(int level) {
    return !isFixed() ? maxNumberOfNotes :
        Math.max(maxNumberOfNotes, getFixedQuestionsMaxNumberOfNotes(level, questions));
  }

  /**
   * Returns the stored list itself, so changes made through it change this config. Returns null
   * when the signature has no entry.
   */
  public List<DrillRhythmElement> getRhythmElements(TimeSignature timeSignature) {
    if (rhythmElements == null) {
      return null;
    } else {
      return rhythmElements.get(timeSignature.toString());
    }
  }

  /**
   * Removes map entries whose key matches no configured signature's toString(). If timeSignatures
   * is null, every entry is removed. The iterator's remove lets the entry go while the loop is
   * still running.
   */
  public void getRidOfOrphanRhythmElements() {
    if (rhythmElements != null) {
      Iterator<Map.Entry<String, List<DrillRhythmElement>>> it =
          rhythmElements.entrySet().iterator();
      while (it.hasNext()) {
        Map.Entry<String, List<DrillRhythmElement>> e = it.next();
        boolean hasTimeSignature = false;
        if (timeSignatures != null) {
          for (DrillTimeSignature drillTimeSignature : timeSignatures) {
            if (drillTimeSignature.timeSignature.toString().equals(e.getKey())) {
              hasTimeSignature = true;
              break;
            }
          }
        }
        if (!hasTimeSignature) {
          it.remove();
        }
      }
    }
  }

  /**
   * Gathers copies of the music items from the rhythm elements of the configured signatures, in
   * signature order, then from every fixed question bar. The LinkedHashMap keeps first-insertion
   * order, and every value is true. Elements stored under keys that match no configured signature
   * are skipped.
   */
  public Map<MusicItem, Boolean> getSimpleElements() {
    Map<MusicItem, Boolean> simpleElements = new LinkedHashMap<MusicItem, Boolean>();
    if (timeSignatures != null && !timeSignatures.isEmpty() && rhythmElements != null) {
      for (DrillTimeSignature timeSignature : timeSignatures) {
        List<DrillRhythmElement> rhythmElements =
            this.rhythmElements.get(timeSignature.timeSignature.toString());
        if (rhythmElements != null && !rhythmElements.isEmpty()) {
          for (DrillRhythmElement rhythmElement : rhythmElements) {
            for (MusicItem musicItem : rhythmElement.rhythmElement.getElements()) {
              simpleElements.put(AppHelper.copyMusicItem(musicItem), true);
            }
          }
        }
      }
    }
    if (questions != null && !questions.isEmpty()) {
      for (List<Bar> question : questions) {
        for (Bar bar : question) {
          for (MusicItem musicItem : bar.getElements()) {
            simpleElements.put(AppHelper.copyMusicItem(musicItem), true);
          }
        }
      }
    }
    return simpleElements;
  }

  /**
   * Matches with TimeSignature.equals, not toString() as the map does. Returns the first match's
   * startingQuestion, or -1 when there is none.
   */
  public int getTimeSignatureStartingQuestion(TimeSignature timeSignature) {
    if (timeSignatures != null) {
      for (DrillTimeSignature drillTimeSignature : timeSignatures) {
        if (drillTimeSignature.timeSignature.equals(timeSignature)) {
          return drillTimeSignature.startingQuestion;
        }
      }
    }
    return -1;
  }

  /**
   * Sums the weights for this signature. Returns 0 when nothing is stored, which makes
   * getRandomRhythmElement return null.
   */
  public int getTotalWeight(TimeSignature timeSignature) {
    if (rhythmElements == null) {
      return 0;
    }
    int totalWeight = 0;
    List<DrillRhythmElement> rhythmElements = getRhythmElements(timeSignature);
    if (rhythmElements != null) {
      for (DrillRhythmElement rhythmElement : rhythmElements) {
        totalWeight += rhythmElement.weight;
      }
    }
    return totalWeight;
  }

  /**
   * Compares each later entry with the first only. It is true when the denominator or the compound
   * flag differs. For example, 4/4 then 6/8 gives true because the denominators are 4 and 8.
   */
  public boolean hasDifferentTimeSignatures() {
    if (timeSignatures != null && timeSignatures.size() > 1) {
      TimeSignature previousTimeSignature = timeSignatures.get(0).timeSignature;
      for (int i = 1; i < timeSignatures.size(); i++) {
        TimeSignature thisTimeSignature = timeSignatures.get(i).timeSignature;
        if (previousTimeSignature.getDenominator() != thisTimeSignature.getDenominator() ||
            previousTimeSignature.isCompoundTimeSignature() !=
            thisTimeSignature.isCompoundTimeSignature()) {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * True only when the stored questions cover the positive numberOfQuestions: 8 configured and 8
   * stored gives true, and 8 configured with 5 stored gives false.
   */
  public boolean isEntirelyFixed() {
    return questions != null && numberOfQuestions > 0 && questions.size() == numberOfQuestions;
  }

  /**
   * Always the opposite of isRandom.
   */
  public boolean isFixed() {
    return questions != null && !questions.isEmpty();
  }

  /**
   * True for any questionIndex up to and including questions.size(): with three stored, indexes 0
   * to 3 all return true.
   */
  public boolean isFixed(int questionIndex) {
    return questions != null && !questions.isEmpty() && questionIndex <= questions.size();
  }

  public boolean isRandom() {
    return questions == null || questions.isEmpty();
  }

  /**
   * Replaces any list under this key with the caller's own list, not a copy. A null list removes
   * nothing; it is stored as null.
   */
  public void setRhythmElements(TimeSignature timeSignature, List<DrillRhythmElement> rhythmElements) {
    if (this.rhythmElements == null) {
      this.rhythmElements = new HashMap<String, List<DrillRhythmElement>>();
    }
    this.rhythmElements.put(timeSignature.toString(), rhythmElements);
  }

  @Override
  public String toString() {
    return "DrillConfig{" +
        "rules=" + rules +
        ", allowRestsAtTheEndOfBeats=" + allowRestsAtTheEndOfBeats +
        ", tempo=" + tempo +
        ", maxTempo=" + maxTempo +
        ", swingEighths=" + swingEighths +
        ", falloutNote=" + falloutNote +
        ", mixedMetersType=" + mixedMetersType +
        ", alwaysDisplayMixedMeterHelpers=" + alwaysDisplayMixedMeterHelpers +
        ", inputWheelType=" + inputWheelType +
        ", minNumberOfBarsPerQuestion=" + minNumberOfBarsPerQuestion +
        ", maxNumberOfBarsPerQuestion=" + maxNumberOfBarsPerQuestion +
        ", aimedNumberOfBarsPerQuestion=" + aimedNumberOfBarsPerQuestion +
        ", minNumberOfBarsPerTimeSignature=" + minNumberOfBarsPerTimeSignature +
        ", maxNumberOfBarsPerTimeSignature=" + maxNumberOfBarsPerTimeSignature +
        ", minNumberOfNotes=" + minNumberOfNotes +
        ", maxNumberOfNotes=" + maxNumberOfNotes +
        ", numberOfQuestions=" + numberOfQuestions +
        ", maxWrongAnswers_4stars=" + maxWrongAnswers_4stars +
        ", maxWrongAnswers_3stars=" + maxWrongAnswers_3stars +
        ", maxWrongAnswers_2stars=" + maxWrongAnswers_2stars +
        ", pointsPerAnswer=" + pointsPerAnswer +
        ", timeLimit=" + timeLimit +
        ", forcedTimeLimit=" + forcedTimeLimit +
        ", bonusPoints=" + bonusPoints +
        ", timeSignatures=" + timeSignatures +
        ", rhythmElements=" + rhythmElements +
        ", questions=" + questions +
        '}';
  }

  // levels 23 and 24 store two bars per position; the larger note count of each pair is used
  public static int getFixedQuestionsMaxNumberOfNotes(int level, List<List<Bar>> fixedQuestions) {
    // Each question's count is the sum over its bar positions, and the result is the largest count
    // across questions. For level 23, bars with 5, 3, 4 and 6 notes make two pairs: max(5,3) plus
    // max(4,6) gives 11. For other levels, bars with 5 and 3 notes give 8. An odd bar count at
    // levels 23 and 24 drops the last bar through integer division, and null or empty input gives
    // 0.
    if (fixedQuestions != null) {
      int maxNumberOfNotes = 0;
      for (int i = 0; i < fixedQuestions.size(); i++) {
        List<Bar> question = fixedQuestions.get(i);
        int numberOfBarsPerQuestion = question.size() / ((level == 23 || level == 24) ? 2 : 1);
        int thisMaxNumberOfNotes = 0;
        for (int j = 0; j < numberOfBarsPerQuestion; j++) {
          int thisNumberOfNotes = (level == 23 || level == 24) ?
              Math.max(question.get(j * 2).getNumberOfNoteValues(), question.get(j * 2 + 1).getNumberOfNoteValues()) :
              question.get(j).getNumberOfNoteValues();
          thisMaxNumberOfNotes += thisNumberOfNotes;
        }
        maxNumberOfNotes = Math.max(maxNumberOfNotes, thisMaxNumberOfNotes);
      }
      return maxNumberOfNotes;
    }
    return 0;
  }

}
