/*
 * Runs the options page of a custom drill editor. Each numeric setting is a SeekBar paired with an
 * editable text field. The bar's progress is the real value minus a floor, sometimes divided by a
 * step, and the two views are kept in step both ways. buildOptionsContent takes starting values
 * from the drill's config, or from the drill type's defaults when the fragment was restored from
 * saved state. It wires listeners that keep linked settings consistent: the bar-count and
 * note-count bounds, question count against points per answer, time limit against bonus points,
 * and the three star thresholds. When a field loses focus, the matching validate method parses and
 * clamps the text, then moves the bar. saveOptions runs those validators before it copies bar
 * positions, switches, spinners, name and description into a CustomDrill.
 */
package com.zalberio.completerhythmtrainer.fragments.customdrills;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import transition.TransitionHelper;

import com.zalberio.completerhythmtrainer.AppUtils;
import com.zalberio.completerhythmtrainer.CustomDrill;
import com.zalberio.completerhythmtrainer.DrillConfig;
import com.zalberio.completerhythmtrainer.R;
import com.zalberio.completerhythmtrainer.fragments.FeedbackHelper;
import com.zalberio.completerhythmtrainer.fragments.FeedbackWriter;
import com.zalberio.completerhythmtrainer.fragments.ValueValidator;
import ui.ThemeUtils;
import util.FeatureFlags;
import util.ErrorReporter;
import com.zalberio.materialedittext.MaterialEditText;

/**
 * View fields are assigned in buildOptionsContent, and several only when their section is built,
 * such as the input wheel spinner, the aimed-bars bar, the time-signature bars, the mixed-meter
 * views, the scoring bars, the star bars and the forced-time-limit switch. Outside those sections
 * they stay null. saveOptions and the validators touch each one only under the same condition that
 * built it, so a new use of an optional view must repeat that condition.
 */
public class OptionsFragment extends CustomDrillFragment {

    public static final int NO_VALUE = 0;
    /**
     * Starts at -1, a value no count can take, so the first setNumberOfQuestions call never takes
     * its early return. After that it holds the last count applied, where 0 stands for an
     * unlimited number of questions; the shown code only produces 0 for drills outside a custom
     * program.
     */
    public int currentNumberOfQuestions = -1;
    public SeekBar numberOfQuestionsBar;
    public MaterialEditText numberOfQuestionsFeedback;

    public SeekBar pointsPerAnswerBar;
    public MaterialEditText pointsPerAnswerFeedback;

    /**
     * Set from drillConfig.hasDifferentTimeSignatures() while the content is built. It decides
     * whether the mixed-meter spinner and the maximum tempo bar exist, and saveOptions and
     * validateMaximumTempo are reached for those views only when it is true.
     */
    public boolean hasMixedMeters;
    public ViewGroup optionsContentView;
    /**
     * Visible only while the mixed-meter type is 3, which is spinner position 2. It is hidden for
     * types 1 and 2 and whenever the spinner selects another position.
     */
    public ViewGroup maximumTempoLayout;
    /**
     * This layout and the two below are hidden together by setNumberOfQuestions when a non-program
     * drill is set to unlimited questions, and shown again together when the count becomes finite.
     */
    public ViewGroup pointsPerAnswerLayout;
    public ViewGroup timeLimitLayout;
    public ViewGroup bonusPointsLayout;
    public ViewGroup forcedTimeLimitLayout;

    public SeekBar maximumTempoBar;
    public MaterialEditText maximumTempoFeedback;

    public SwitchCompat forcedTimeLimitSwitch;

    public Spinner inputWheelTypeSpinner;

    public Spinner mixedMetersSpinner;

    public SeekBar tempoBar;
    public MaterialEditText tempoFeedback;

    public SeekBar aimedBarsPerQuestionBar;
    public MaterialEditText aimedBarsPerQuestionFeedback;
    public SeekBar minBarsPerQuestionBar;
    public MaterialEditText minBarsPerQuestionFeedback;
    public SeekBar maxBarsPerQuestionBar;
    public MaterialEditText maxBarsPerQuestionFeedback;
    public SeekBar minNotesPerQuestionBar;
    public MaterialEditText minNotesPerQuestionFeedback;
    public SeekBar maxNotesPerQuestionBar;
    public MaterialEditText maxNotesPerQuestionFeedback;
    public SeekBar minBarsPerTimeSignatureBar;
    public MaterialEditText minBarsPerTimeSignatureFeedback;
    public SeekBar maxBarsPerTimeSignatureBar;
    public MaterialEditText maxBarsPerTimeSignatureFeedback;

    public SwitchCompat advancedRulesSwitch;
    public SwitchCompat falloutNoteSwitch;
    public SwitchCompat swingEighthsSwitch;
    public SwitchCompat restsAtEndOfBeatsSwitch;

    public MaterialEditText nameField;
    public Spinner nameOptionsSpinner;
    /**
     * Default name for the drill, from drillData.getDefaultName. Field text equal to it counts as
     * "not renamed", both for the spinner and when saveOptions records the name source.
     */
    public String originalName;
    /**
     * Raised just before every programmatic setSelection on the name spinner. The spinner listener
     * then treats the next callback as an echo: it clears the flag, records the position and does
     * nothing else, so code-driven selections never overwrite the field.
     */
    public boolean nameSelectionSuppressed = false;
    /**
     * Starts at -1 so any first position differs from it. The listener ignores a callback whose
     * position equals this value, which stops a reselection of the current item from resetting the
     * field.
     */
    public int lastNameOption = -1;

    public MaterialEditText descriptionField;
    public Spinner descriptionOptionsSpinner;
    /**
     * Default description from drillData.getDefaultDescription. Field text equal to it maps to
     * spinner position 1 and to description source type 1 when saving.
     */
    public String originalDescription;
    /**
     * Same echo-suppression role as nameSelectionSuppressed, for the description spinner.
     */
    public boolean descriptionSelectionSuppressed = false;
    public int lastDescriptionOption = -1;

    /**
     * True when onCreateView received a saved-instance Bundle. In that case every starting value
     * in buildOptionsContent comes from the drill type's default config rather than from
     * drillConfig.
     */
    public boolean hasSavedState;

    public SeekBar bonusPointsBar;
    public MaterialEditText bonusPointsFeedback;

    public SeekBar timeLimitBar;
    public MaterialEditText timeLimitFeedback;

    public SeekBar maxWrongAnswers4StarsBar;
    public SeekBar maxWrongAnswers3StarsBar;
    public SeekBar maxWrongAnswers2StarsBar;

    public MaterialEditText maxWrongAnswers4StarsFeedback;
    public MaterialEditText maxWrongAnswers3StarsFeedback;
    public MaterialEditText maxWrongAnswers2StarsFeedback;

    /**
     * Allowed ranges for the three star thresholds, recomputed from the question count in
     * setNumberOfQuestions. Each tier's range is its neighbour's range shifted by one, and each
     * star bar's progress is the threshold minus its tier's minimum.
     */
    public int minWrongAnswers4Stars;
    public int maxWrongAnswers4Stars;
    public int minWrongAnswers3Stars;
    public int maxWrongAnswers3Stars;
    public int minWrongAnswers2Stars;
    public int maxWrongAnswers2Stars;

    /**
     * Current star thresholds. setMaxWrongAnswers keeps wrongAnswers4Stars < wrongAnswers3Stars <
     * wrongAnswers2Stars after every change it makes.
     */
    public int wrongAnswers4Stars;
    public int wrongAnswers3Stars;
    public int wrongAnswers2Stars;

    /**
     * Called when the tempo field loses focus and from saveOptions. Unparsable or empty text falls
     * back to 30, and the result is clamped to 30..200. The bar position is the value minus 30, so
     * typing 250 gives 200 and progress 170. When setProgress changes the bar, the bar's listener
     * rewrites the field from the new progress.
     */
    public final void validateTempo() {
        int value = 30;
        try {
            value = Integer.parseInt(tempoFeedback.getText().toString());
        } catch (Exception e) {
            // Do nothing, value = 30
        }

        value = ThemeUtils.clamp(value, 30, 200);

        if (tempoBar.getProgress() != value - 30) {
            tempoBar.setProgress(value - 30);
        }

        // The field goes to FeedbackHelper.setFeedback only when ValueValidator.isValid returns
        // false for the clamped value against the current text. This step can still rewrite the
        // field when the bar already sits at the clamped position, as with 250 typed while the bar
        // shows 200; the guard above then skips setProgress, so no listener runs.
        if (!ValueValidator.isValid("", value, tempoFeedback.getText().toString())) {
            FeedbackHelper.setFeedback("", value, tempoFeedback);
        }

        tempoFeedback.clearFocus();
    }

    /**
     * Same parse, clamp and sync steps as validateTempo, over 1..3 with progress equal to value
     * minus 1. Unparsable text gives 0, which the clamp lifts to 1. Moving the bar runs its
     * listener, which pulls the minimum down and the maximum up so that min ≤ aimed ≤ max still
     * holds.
     */
    public final void validateAimedBarsPerQuestion() {
        int value = 0;
        try {
            value = Integer.parseInt(aimedBarsPerQuestionFeedback.getText().toString());
        } catch (Exception e) {
            // Do nothing, value = 0
        }

        value = ThemeUtils.clamp(value, 1, 3);

        if (aimedBarsPerQuestionBar.getProgress() != value - 1) {
            aimedBarsPerQuestionBar.setProgress(value - 1);
        }

        if (!ValueValidator.isValid("", value, aimedBarsPerQuestionFeedback.getText().toString())) {
            FeedbackHelper.setFeedback("", value, aimedBarsPerQuestionFeedback);
        }

        aimedBarsPerQuestionFeedback.clearFocus();
    }

    /**
     * Range 1..3 with progress equal to value minus 1. A new minimum reaches the aimed and maximum
     * bars only through this bar's listener: typing 3 while the maximum is 2 moves the minimum bar
     * to progress 2, and the listener then lifts the maximum to 3.
     */
    public final void validateMinBarsPerQuestion() {
        int value = 0;
        try {
            value = Integer.parseInt(minBarsPerQuestionFeedback.getText().toString());
        } catch (Exception e) {
            // Do nothing, value = 0
        }

        value = ThemeUtils.clamp(value, 1, 3);

        if (minBarsPerQuestionBar.getProgress() != value - 1) {
            minBarsPerQuestionBar.setProgress(value - 1);
        }

        if (!ValueValidator.isValid("", value, minBarsPerQuestionFeedback.getText().toString())) {
            FeedbackHelper.setFeedback("", value, minBarsPerQuestionFeedback);
        }

        minBarsPerQuestionFeedback.clearFocus();
    }

    /**
     * Range 1..3 with progress equal to value minus 1. The bar's listener lowers the minimum and,
     * for non-reading drill types, the aimed count when either now exceeds the new maximum.
     */
    public final void validateMaxBarsPerQuestion() {
        int value = 0;
        try {
            value = Integer.parseInt(maxBarsPerQuestionFeedback.getText().toString());
        } catch (Exception e) {
            // Do nothing, value = 0
        }

        value = ThemeUtils.clamp(value, 1, 3);

        if (maxBarsPerQuestionBar.getProgress() != value - 1) {
            maxBarsPerQuestionBar.setProgress(value - 1);
        }

        if (!ValueValidator.isValid("", value, maxBarsPerQuestionFeedback.getText().toString())) {
            FeedbackHelper.setFeedback("", value, maxBarsPerQuestionFeedback);
        }

        maxBarsPerQuestionFeedback.clearFocus();
    }

    /**
     * Range 2..16 with progress equal to value minus 2. Typing 20 gives 16 and progress 14. Typing
     * 1 or non-numeric text gives 2 and progress 0. The bar's listener raises the maximum note
     * count if it falls below this value.
     */
    public final void validateMinNotesPerQuestion() {
        int value = 0;
        try {
            value = Integer.parseInt(minNotesPerQuestionFeedback.getText().toString());
        } catch (Exception e) {
            // Do nothing, value = 0
        }

        value = ThemeUtils.clamp(value, 2, 16);

        if (minNotesPerQuestionBar.getProgress() != value - 2) {
            minNotesPerQuestionBar.setProgress(value - 2);
        }

        if (!ValueValidator.isValid("", value, minNotesPerQuestionFeedback.getText().toString())) {
            FeedbackHelper.setFeedback("", value, minNotesPerQuestionFeedback);
        }

        minNotesPerQuestionFeedback.clearFocus();
    }

    /**
     * Range 2..16 with progress equal to value minus 2. The bar's listener lowers the minimum note
     * count when it exceeds the new maximum.
     */
    public final void validateMaxNotesPerQuestion() {
        int value = 0;
        try {
            value = Integer.parseInt(maxNotesPerQuestionFeedback.getText().toString());
        } catch (Exception e) {
            // Do nothing, value = 0
        }

        value = ThemeUtils.clamp(value, 2, 16);

        if (maxNotesPerQuestionBar.getProgress() != value - 2) {
            maxNotesPerQuestionBar.setProgress(value - 2);
        }

        if (!ValueValidator.isValid("", value, maxNotesPerQuestionFeedback.getText().toString())) {
            FeedbackHelper.setFeedback("", value, maxNotesPerQuestionFeedback);
        }

        maxNotesPerQuestionFeedback.clearFocus();
    }

    /**
     * Range 1..16 with progress equal to value minus 1. Only reached when the time-signature bars
     * were built, which requires a reading drill type with more than one time signature. The bar's
     * listener raises the maximum bars per time signature when needed.
     */
    public final void validateMinBarsPerTimeSignature() {
        int value = 0;
        try {
            value = Integer.parseInt(minBarsPerTimeSignatureFeedback.getText().toString());
        } catch (Exception e) {
            // Do nothing, value = 0
        }

        value = ThemeUtils.clamp(value, 1, 16);

        if (minBarsPerTimeSignatureBar.getProgress() != value - 1) {
            minBarsPerTimeSignatureBar.setProgress(value - 1);
        }

        if (!ValueValidator.isValid("", value, minBarsPerTimeSignatureFeedback.getText().toString())) {
            FeedbackHelper.setFeedback("", value, minBarsPerTimeSignatureFeedback);
        }

        minBarsPerTimeSignatureFeedback.clearFocus();
    }

    /**
     * Range 1..16 with progress equal to value minus 1. The bar's listener lowers the minimum bars
     * per time signature when it exceeds this value.
     */
    public final void validateMaxBarsPerTimeSignature() {
        int value = 0;
        try {
            value = Integer.parseInt(maxBarsPerTimeSignatureFeedback.getText().toString());
        } catch (Exception e) {
            // Do nothing, value = 0
        }

        value = ThemeUtils.clamp(value, 1, 16);

        if (maxBarsPerTimeSignatureBar.getProgress() != value - 1) {
            maxBarsPerTimeSignatureBar.setProgress(value - 1);
        }

        if (!ValueValidator.isValid("", value, maxBarsPerTimeSignatureFeedback.getText().toString())) {
            FeedbackHelper.setFeedback("", value, maxBarsPerTimeSignatureFeedback);
        }

        maxBarsPerTimeSignatureFeedback.clearFocus();
    }

    /**
     * The lower bound is the current tempo read from the tempo bar, not 30, so the maximum tempo
     * can never be saved below the tempo. With the tempo at 90 (progress 60), typing 80 gives 90
     * and the maximum tempo bar moves to progress 60. saveOptions validates the tempo first so
     * this bound uses the final tempo.
     */
    public final void validateMaximumTempo() {
        int value = 30;
        try {
            value = Integer.parseInt(maximumTempoFeedback.getText().toString());
        } catch (Exception e) {
            // Do nothing, value = 30
        }

        value = ThemeUtils.clamp(value, 30 + tempoBar.getProgress(), 200);

        if (maximumTempoBar.getProgress() != value - 30) {
            maximumTempoBar.setProgress(value - 30);
        }

        if (!ValueValidator.isValid("", value, maximumTempoFeedback.getText().toString())) {
            FeedbackHelper.setFeedback("", value, maximumTempoFeedback);
        }

        maximumTempoFeedback.clearFocus();
    }

    /**
     * Number of questions, where the non-program bar reserves position 0 for "unlimited". The
     * infinity sign shown for that case fails to parse and gives 0, which is kept. For a
     * non-program drill "2" becomes 4 at progress 1, and "150" becomes 100 at progress 97. For a
     * program drill an empty field becomes 4 at progress 0.
     */
    public final void validateNumberOfQuestions() {
        int value = 0;
        try {
            value = Integer.parseInt(numberOfQuestionsFeedback.getText().toString());
        } catch (Exception e) {
            // Do nothing, value = 0
        }

        // Zero survives only for non-program drills, where it means unlimited. Any other value,
        // and zero in a program drill, is raised to at least 4.
        if (value != 0 || isCustomProgramDrill) {
            if (value < 4) {
                value = 4;
            }
        }

        if (value > 100) {
            value = 100;
        }

        // Non-program bars are shifted one place right to make room for the unlimited slot: 10
        // questions is progress 7 there, and progress 6 in a program drill.
        int desiredProgress = value;
        if (value != 0) {
            desiredProgress = value - 4 + (isCustomProgramDrill ? 0 : 1);
        }

        // Moving the bar runs its listener, which calls setNumberOfQuestions. That is how a typed
        // count reaches the scoring visibility, the star ranges and the points-per-answer cap.
        if (numberOfQuestionsBar.getProgress() != desiredProgress) {
            numberOfQuestionsBar.setProgress(desiredProgress);
        }

        String currentValueText = "\u221E";
        if (value != 0) {
            currentValueText = "" + value;
        }

        // Writing only when the text differs avoids replacing a field that already shows the
        // normalised value.
        if (!numberOfQuestionsFeedback.getText().toString().equals(currentValueText)) {
            numberOfQuestionsFeedback.setText(currentValueText);
        }
        numberOfQuestionsFeedback.clearFocus();
    }

    /**
     * Clamps to 50..2000 and rounds down to a multiple of 50, so 275 becomes 250 at progress 4.
     * The bar's maximum may already be lowered by setNumberOfQuestions, and SeekBar limits
     * setProgress to its maximum, so a value above the question-based cap lands at the cap's
     * position.
     */
    public final void validatePointsPerAnswer() {
        int value = 0;
        try {
            value = Integer.parseInt(pointsPerAnswerFeedback.getText().toString());
        } catch (Exception e) {
            // Do nothing, value = 0
        }

        value = ThemeUtils.clamp(value, 50, 2000);
        value = (value / 50) * 50;

        if (pointsPerAnswerBar.getProgress() != (value - 50) / 50) {
            pointsPerAnswerBar.setProgress((value - 50) / 50);
        }

        if (!ValueValidator.isValid("", value, pointsPerAnswerFeedback.getText().toString())) {
            FeedbackHelper.setFeedback("", value, pointsPerAnswerFeedback);
        }

        pointsPerAnswerFeedback.clearFocus();
    }

    /**
     * The time limit has two scales chosen by FeatureFlags.usesSecondsTimeLimit. In seconds mode
     * it is 1..180 whole seconds with progress equal to value minus 1; saveOptions stores it in
     * milliseconds. Otherwise it is 50..500 in steps of 5, so 123 becomes 120 at progress 14.
     */
    public final void validateTimeLimit() {
        int value = 0;
        try {
            value = Integer.parseInt(timeLimitFeedback.getText().toString());
        } catch (Exception e) {
            // Do nothing, value = 0
        }

        if (FeatureFlags.usesSecondsTimeLimit(drillData.drillType)) {
            value = ThemeUtils.clamp(value, 1, 180);
            value = (value / 1) * 1;

            if (timeLimitBar.getProgress() != (value - 1) / 1) {
                timeLimitBar.setProgress((value - 1) / 1);
            }
        } else {
            value = ThemeUtils.clamp(value, 50, 500);
            value = (value / 5) * 5;

            if (timeLimitBar.getProgress() != (value - 50) / 5) {
                timeLimitBar.setProgress((value - 50) / 5);
            }
        }
        // The bar's listener also re-derives the cap on bonus points from the new time limit, so
        // validateTimeLimit has to run before validateBonusPoints.
        if (!ValueValidator.isValid("", value, timeLimitFeedback.getText().toString())) {
            FeedbackHelper.setFeedback("", value, timeLimitFeedback);
        }

        timeLimitFeedback.clearFocus();
    }

    /**
     * Clamps to 5..200 and rounds down to a multiple of 5, so 37 becomes 35 at progress 6. The
     * bar's maximum may have been lowered by the time-limit listener to keep time limit times
     * bonus below 40000, and SeekBar limits setProgress to that maximum.
     */
    public final void validateBonusPoints() {
        int value = 0;
        try {
            value = Integer.parseInt(bonusPointsFeedback.getText().toString());
        } catch (Exception e) {
            // Do nothing, value = 0
        }

        value = ThemeUtils.clamp(value, 5, 200);
        value = (value / 5) * 5;

        if (bonusPointsBar.getProgress() != (value - 5) / 5) {
            bonusPointsBar.setProgress((value - 5) / 5);
        }

        if (!ValueValidator.isValid("", value, bonusPointsFeedback.getText().toString())) {
            FeedbackHelper.setFeedback("", value, bonusPointsFeedback);
        }

        bonusPointsFeedback.clearFocus();
    }

    /**
     * Validates one star threshold; any stars value other than 4, 3 or 2 does nothing. The text is
     * parsed (0 on failure) and clamped into that tier's range. setMaxWrongAnswers runs only when
     * the result differs from the stored threshold, and it moves the bar and pushes the other
     * tiers. With 10 questions, typing 9 for four stars gives 7; the three-star threshold then
     * rises to at least 8 and the two-star one to at least 9.
     */
    public final void validateMaxWrongAnswers(int stars) {
        int value = 0;

        if (stars == 4) {
            try {
                value = Integer.parseInt(maxWrongAnswers4StarsFeedback.getText().toString());
            } catch (Exception e) {
                // Do nothing, value = 0
            }

            if (value < minWrongAnswers4Stars) {
                value = minWrongAnswers4Stars;
            }
            if (value > maxWrongAnswers4Stars) {
                value = maxWrongAnswers4Stars;
            }

            if (!ValueValidator.isValid("", value, maxWrongAnswers4StarsFeedback.getText().toString())) {
                FeedbackHelper.setFeedback("", value, maxWrongAnswers4StarsFeedback);
            }
            if (value != wrongAnswers4Stars) {
                setMaxWrongAnswers(4, value);
            }
        } else if (stars == 3) {
            try {
                value = Integer.parseInt(maxWrongAnswers3StarsFeedback.getText().toString());
            } catch (Exception e) {
                // Do nothing, value = 0
            }

            if (value < minWrongAnswers3Stars) {
                value = minWrongAnswers3Stars;
            }
            if (value > maxWrongAnswers3Stars) {
                value = maxWrongAnswers3Stars;
            }

            if (!ValueValidator.isValid("", value, maxWrongAnswers3StarsFeedback.getText().toString())) {
                FeedbackHelper.setFeedback("", value, maxWrongAnswers3StarsFeedback);
            }
            if (value != wrongAnswers3Stars) {
                setMaxWrongAnswers(3, value);
            }
        } else if (stars == 2) {
            try {
                value = Integer.parseInt(maxWrongAnswers2StarsFeedback.getText().toString());
            } catch (Exception e) {
                // Do nothing, value = 0
            }

            if (value < minWrongAnswers2Stars) {
                value = minWrongAnswers2Stars;
            }
            if (value > maxWrongAnswers2Stars) {
                value = maxWrongAnswers2Stars;
            }

            if (!ValueValidator.isValid("", value, maxWrongAnswers2StarsFeedback.getText().toString())) {
                FeedbackHelper.setFeedback("", value, maxWrongAnswers2StarsFeedback);
            }
            if (value != wrongAnswers2Stars) {
                setMaxWrongAnswers(2, value);
            }
        }
    }

    /**
     * Stores one threshold, writes its field, moves its bar, then pushes the other tiers to keep
     * 4-star < 3-star < 2-star. A four-star change pushes upward, a two-star change pushes
     * downward, and a three-star change pushes both ways. Each tier's range is its neighbour's
     * shifted by one, so a pushed value stays inside the neighbour's range whenever the given
     * value is inside its own. The setProgress calls here run the other bars' listeners with
     * fromUser false, and those listeners ignore it, so the cascade does not recurse.
     */
    public void setMaxWrongAnswers(int stars, int value) {
        if (stars == 4) {
            wrongAnswers4Stars = value;
            FeedbackWriter.write(new StringBuilder(""), wrongAnswers4Stars, maxWrongAnswers4StarsFeedback);
            if (maxWrongAnswers4StarsBar.getProgress() != wrongAnswers4Stars - minWrongAnswers4Stars) {
                maxWrongAnswers4StarsBar.setProgress(wrongAnswers4Stars - minWrongAnswers4Stars);
            }

            if (wrongAnswers3Stars <= wrongAnswers4Stars) {
                wrongAnswers3Stars = wrongAnswers4Stars + 1;
                maxWrongAnswers3StarsBar.setProgress(wrongAnswers3Stars - minWrongAnswers3Stars);
                FeedbackWriter.write(new StringBuilder(""), wrongAnswers3Stars, maxWrongAnswers3StarsFeedback);
            }

            // Compares against the three-star value as it stands after the step above, so raising
            // the four-star threshold to 7 with 10 questions can move three stars to 8 and then
            // two stars to 9.
            if (wrongAnswers2Stars <= wrongAnswers3Stars) {
                wrongAnswers2Stars = wrongAnswers3Stars + 1;
                maxWrongAnswers2StarsBar.setProgress(wrongAnswers2Stars - minWrongAnswers2Stars);
                FeedbackWriter.write(new StringBuilder(""), wrongAnswers2Stars, maxWrongAnswers2StarsFeedback);
            }
        } else if (stars == 3) {
            wrongAnswers3Stars = value;
            FeedbackWriter.write(new StringBuilder(""), wrongAnswers3Stars, maxWrongAnswers3StarsFeedback);
            if (maxWrongAnswers3StarsBar.getProgress() != wrongAnswers3Stars - minWrongAnswers3Stars) {
                maxWrongAnswers3StarsBar.setProgress(wrongAnswers3Stars - minWrongAnswers3Stars);
            }

            if (wrongAnswers4Stars >= wrongAnswers3Stars) {
                wrongAnswers4Stars = wrongAnswers3Stars - 1;
                maxWrongAnswers4StarsBar.setProgress(wrongAnswers4Stars - minWrongAnswers4Stars);
                FeedbackWriter.write(new StringBuilder(""), wrongAnswers4Stars, maxWrongAnswers4StarsFeedback);
            }

            if (wrongAnswers2Stars <= wrongAnswers3Stars) {
                wrongAnswers2Stars = wrongAnswers3Stars + 1;
                maxWrongAnswers2StarsBar.setProgress(wrongAnswers2Stars - minWrongAnswers2Stars);
                FeedbackWriter.write(new StringBuilder(""), wrongAnswers2Stars, maxWrongAnswers2StarsFeedback);
            }
        } else if (stars == 2) {
            wrongAnswers2Stars = value;
            FeedbackWriter.write(new StringBuilder(""), wrongAnswers2Stars, maxWrongAnswers2StarsFeedback);
            if (maxWrongAnswers2StarsBar.getProgress() != wrongAnswers2Stars - minWrongAnswers2Stars) {
                maxWrongAnswers2StarsBar.setProgress(wrongAnswers2Stars - minWrongAnswers2Stars);
            }

            // Lowered in this order on purpose: the three-star threshold has to come down before
            // the four-star one is checked against it. With 10 questions, setting two stars to 3
            // gives three stars 2 and then four stars 1.
            if (wrongAnswers3Stars >= wrongAnswers2Stars) {
                wrongAnswers3Stars = wrongAnswers2Stars - 1;
                maxWrongAnswers3StarsBar.setProgress(wrongAnswers3Stars - minWrongAnswers3Stars);
                FeedbackWriter.write(new StringBuilder(""), wrongAnswers3Stars, maxWrongAnswers3StarsFeedback);
            }

            if (wrongAnswers4Stars >= wrongAnswers3Stars) {
                wrongAnswers4Stars = wrongAnswers3Stars - 1;
                maxWrongAnswers4StarsBar.setProgress(wrongAnswers4Stars - minWrongAnswers4Stars);
                FeedbackWriter.write(new StringBuilder(""), wrongAnswers4Stars, maxWrongAnswers4StarsFeedback);
            }
        }
    }

    /**
     * Applies a new question count to everything that depends on it. It toggles the scoring
     * layouts for unlimited drills, writes the field, recomputes the star ranges and caps points
     * per answer. A repeat of the current count returns at once. Both the question bar's listener
     * and buildOptionsContent call it.
     */
    public void setNumberOfQuestions(int numberOfQuestions) {
        if (currentNumberOfQuestions == numberOfQuestions) {
            return;
        }

        // An unlimited number of questions hides the scoring options
        if (!isCustomProgramDrill && numberOfQuestions == 0) {
            // The change is animated only when isAdded is true; otherwise the visibility switches
            // at once.
            if (isAdded) {
                TransitionHelper.beginDelayedTransition(optionsContentView, null);
            }
            pointsPerAnswerLayout.setVisibility(View.GONE);
            timeLimitLayout.setVisibility(View.GONE);
            bonusPointsLayout.setVisibility(View.GONE);
        } else if (!isCustomProgramDrill && pointsPerAnswerLayout.getVisibility() != View.VISIBLE) {
            if (isAdded) {
                TransitionHelper.beginDelayedTransition(optionsContentView, null);
            }
            pointsPerAnswerLayout.setVisibility(View.VISIBLE);
            timeLimitLayout.setVisibility(View.VISIBLE);
            bonusPointsLayout.setVisibility(View.VISIBLE);
        }

        currentNumberOfQuestions = numberOfQuestions;

        // Program drills write the field through FeedbackHelper. Other drills write it directly so
        // that 0 can appear as the infinity sign.
        if (isCustomProgramDrill) {
            FeedbackHelper.setFeedback("", numberOfQuestions, numberOfQuestionsFeedback);
        } else {
            numberOfQuestionsFeedback.setText("" + (numberOfQuestions == 0 ? "\u221E" : numberOfQuestions));
        }

        // Star ranges derived from the count n: four stars 1..n-3, three stars 2..n-2, two stars
        // 3..n-1. With n = 10 that is 1..7, 2..8 and 3..9, and each bar gets maximum 6. The
        // smallest count, 4, gives single-value ranges 1, 2 and 3 with bar maximum 0.
        if (drillData.drillType != 20 && isCustomProgramDrill && customProgram.areStarsEnabled()) {
            minWrongAnswers4Stars = 1;
            maxWrongAnswers4Stars = numberOfQuestions - 3;
            minWrongAnswers3Stars = minWrongAnswers4Stars + 1;
            maxWrongAnswers3Stars = numberOfQuestions - 2;
            minWrongAnswers2Stars = minWrongAnswers3Stars + 1;
            maxWrongAnswers2Stars = numberOfQuestions - 1;

            // Each threshold is clamped into its own range independently, so a count that shrinks
            // pulls the stored thresholds down with it.
            if (wrongAnswers4Stars > maxWrongAnswers4Stars) {
                wrongAnswers4Stars = maxWrongAnswers4Stars;
            }
            if (wrongAnswers4Stars < minWrongAnswers4Stars) {
                wrongAnswers4Stars = minWrongAnswers4Stars;
            }
            if (wrongAnswers3Stars > maxWrongAnswers3Stars) {
                wrongAnswers3Stars = maxWrongAnswers3Stars;
            }
            if (wrongAnswers3Stars < minWrongAnswers3Stars) {
                wrongAnswers3Stars = minWrongAnswers3Stars;
            }
            if (wrongAnswers2Stars > maxWrongAnswers2Stars) {
                wrongAnswers2Stars = maxWrongAnswers2Stars;
            }
            if (wrongAnswers2Stars < minWrongAnswers2Stars) {
                wrongAnswers2Stars = minWrongAnswers2Stars;
            }

            // All maximums are set before any progress, because SeekBar limits progress to the
            // maximum in force at the time of the call; setting progress first could clip it
            // against the old maximum.
            maxWrongAnswers4StarsBar.setMax(maxWrongAnswers4Stars - minWrongAnswers4Stars);
            maxWrongAnswers3StarsBar.setMax(maxWrongAnswers3Stars - minWrongAnswers3Stars);
            maxWrongAnswers2StarsBar.setMax(maxWrongAnswers2Stars - minWrongAnswers2Stars);
            maxWrongAnswers4StarsBar.setProgress(wrongAnswers4Stars - minWrongAnswers4Stars);
            maxWrongAnswers3StarsBar.setProgress(wrongAnswers3Stars - minWrongAnswers3Stars);
            maxWrongAnswers2StarsBar.setProgress(wrongAnswers2Stars - minWrongAnswers2Stars);
            FeedbackWriter.write(new StringBuilder(""), wrongAnswers4Stars, maxWrongAnswers4StarsFeedback);
            FeedbackWriter.write(new StringBuilder(""), wrongAnswers3Stars, maxWrongAnswers3StarsFeedback);
            FeedbackWriter.write(new StringBuilder(""), wrongAnswers2Stars, maxWrongAnswers2StarsFeedback);
        }

        if (numberOfQuestions > 0) {
            // Keep the total score of a drill at or below 60000 points
            int maxPointsPerAnswer;
            // Finds the largest multiple of 50, starting from 2000, for which count times points
            // stays at or under 60000. 30 questions keeps 2000, 40 questions gives 1500, and 100
            // questions gives 600.
            for (maxPointsPerAnswer = 2000; numberOfQuestions * maxPointsPerAnswer > 60000; maxPointsPerAnswer -= 50) {
            }
            if (pointsPerAnswerBar.getMax() != (maxPointsPerAnswer - 50) / 50) {
                pointsPerAnswerBar.setMax((maxPointsPerAnswer - 50) / 50);
            }
            // The current points per answer is kept when it is at or under the cap and replaced by
            // the cap otherwise. The bar and field are written only when the resulting position
            // differs from the bar's.
            int pointsPerAnswer = pointsPerAnswerBar.getProgress() * 50 + 50;
            if (pointsPerAnswer <= maxPointsPerAnswer) {
                maxPointsPerAnswer = pointsPerAnswer;
            }
            if ((maxPointsPerAnswer - 50) / 50 != pointsPerAnswerBar.getProgress()) {
                pointsPerAnswerBar.setProgress((maxPointsPerAnswer - 50) / 50);
                NumberFeedback.setFeedback(maxPointsPerAnswer, "", pointsPerAnswerFeedback);
            }
        }
    }

    /**
     * Custom-program drills and premium users save the options into drillData and go on. Otherwise
     * the licence state decides: an unlocked licence calls onCustomDrillsUnlocked; an available
     * trial is first marked started and saved, then unlocked; anything else shows the
     * locked-drills dialog and saves nothing.
     */
    @Override
    public void onNextDrill() {
        if (isCustomProgramDrill || app.isPremium) {
            saveOptions(drillData);

            // saveDrillThen receives a Runnable that opens the program's drill list for a program
            // drill, or starts the drill type with arguments from buildDrillArguments otherwise.
            saveDrillThen(true, new Runnable() {
                @Override
                public void run() {
                    if (isCustomProgramDrill) {
                        openProgramDrills();
                    } else {
                        AppUtils.startDrill(drillData.drillType, buildDrillArguments(),
                                activity);
                    }
                }
            });
        } else if (app.licenseState.isUnlocked) {
            onCustomDrillsUnlocked();
        } else if (app.licenseState.canStartTrial()) {
            // The trial flag is set and persisted before onCustomDrillsUnlocked runs.
            app.licenseState.trialStarted = true;
            app.licenseState.save();
            onCustomDrillsUnlocked();
        } else {
            AppUtils.showDialog(activity, R.string.dialog_locked_custom_drills_title,
                    R.string.dialog_locked_custom_drills);
        }
    }

    @Override
    public void onLeaveOptions() {
        super.onLeaveOptions();
        // Options are written into drillData before buildDrillArguments runs, so the arguments for
        // FixedQuestionsFragment are built from the edited values.
        saveOptions(drillData);

        activity.navigateTo(FixedQuestionsFragment.class, buildDrillArguments(), null);
    }

    /**
     * Builds every option control and its listeners, then inserts the content into the page. Order
     * matters here. Each bar gets its starting progress before its listener is attached, so setup
     * triggers no cascades. The star views and the points bar exist before the final
     * setNumberOfQuestions call configures them. The bonus bar is looked up only after the
     * time-limit listener is attached, but that listener cannot fire until a later progress
     * change.
     */
    @Override
    public void buildOptionsContent() {
        if (isCustomProgramDrill) {
            // For program drills saveState.updating is raised for the whole build and lowered at
            // the very end of this method.
            saveState.updating = true;
        }

        ViewGroup parentLayout = rootView.findViewById(R.id.options_content);
        // Inflated without a parent. It is inserted into parentLayout near the end of this method,
        // after tablet adjustments.
        optionsContentView = (ViewGroup) inflater
                .inflate(R.layout.fragment_custom_drill_options_content, null);
        maximumTempoLayout = optionsContentView.findViewById(R.id.maximum_tempo_layout);
        pointsPerAnswerLayout = optionsContentView.findViewById(R.id.points_per_answer_layout);
        timeLimitLayout = optionsContentView.findViewById(R.id.time_limit_layout);
        bonusPointsLayout = optionsContentView.findViewById(R.id.bonus_points_layout);
        forcedTimeLimitLayout = optionsContentView.findViewById(R.id.forced_time_limit_layout);

        // The drill type's default config, built fresh here. It replaces drillConfig as the source
        // of every starting value when hasSavedState is true.
        DrillConfig defaultConfig = new CustomDrill(
                CustomDrill.defaultConfigFor(drillData.drillType)).getConfig();

        hasMixedMeters = drillConfig.hasDifferentTimeSignatures();
        // For mixed meters the tempo description is formatted with the text of the first time
        // signature in the config.
        if (hasMixedMeters) {
            ((TextView) optionsContentView.findViewById(R.id.tempo_desc)).setText(
                    String.format(S()
                            .getString(R.string.custom_drill_tempo_desc_with_time_signature),
                            drillConfig.timeSignatures.get(0).timeSignature.toString()));
        }

        // Tempo bar spans 30..200 with progress equal to tempo minus 30, so 120 is progress 90.
        // The listener writes the new value into the field, and focus loss on the field runs
        // validateTempo.
        int tempo = (hasSavedState ? defaultConfig : drillConfig).tempo;
        tempoBar = optionsContentView.findViewById(R.id.tempo);
        tempoBar.setMax(200 - 30);
        tempoBar.setProgress(tempo - 30);
        tempoFeedback = optionsContentView.findViewById(R.id.tempo_feedback);
        FeedbackHelper.setFeedback("", tempo, tempoFeedback);
        tempoBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                tempoFeedback.setText(progress + 30 + "");
                // Reselecting the text while the field has focus keeps it fully selected as the
                // bar moves, so the next keystroke replaces it.
                if (tempoFeedback.hasFocus()) {
                    tempoFeedback.selectAll();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) { }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) { }
        });
        tempoFeedback.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    validateTempo();
                }
            }
        });

        if (FeatureFlags.hasReadingDescriptions(drillData.drillType)) {
            ((TextView) optionsContentView.findViewById(R.id.fallout_note_desc))
                    .setText(R.string.custom_drill_fallout_note_desc_reading);
        }

        falloutNoteSwitch = optionsContentView.findViewById(R.id.fallout_note);
        falloutNoteSwitch.setChecked((hasSavedState ? defaultConfig : drillConfig).falloutNote);
        ((ViewGroup) falloutNoteSwitch.getParent()).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                falloutNoteSwitch.setChecked(!falloutNoteSwitch.isChecked());
            }
        });

        swingEighthsSwitch = optionsContentView.findViewById(R.id.swing_eighths);
        swingEighthsSwitch.setChecked((hasSavedState ? defaultConfig : drillConfig).swingEighths);
        ((ViewGroup) swingEighthsSwitch.getParent()).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                swingEighthsSwitch.setChecked(!swingEighthsSwitch.isChecked());
            }
        });

        advancedRulesSwitch = optionsContentView.findViewById(R.id.advanced_rules);
        // Checked when the rules value is 5; saveOptions writes back 5 when checked and 1
        // otherwise.
        advancedRulesSwitch.setChecked((hasSavedState ? defaultConfig : drillConfig).rules == 5);
        ((ViewGroup) advancedRulesSwitch.getParent()).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                advancedRulesSwitch.setChecked(!advancedRulesSwitch.isChecked());
            }
        });

        restsAtEndOfBeatsSwitch = optionsContentView.findViewById(R.id.rests_at_end_of_beats);
        restsAtEndOfBeatsSwitch.setChecked(
                (hasSavedState ? defaultConfig : drillConfig).allowRestsAtTheEndOfBeats);
        ((ViewGroup) restsAtEndOfBeatsSwitch.getParent()).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                restsAtEndOfBeatsSwitch.setChecked(!restsAtEndOfBeatsSwitch.isChecked());
            }
        });

        // Only drill types with a seconds-based time limit get the input wheel spinner. Wheel
        // types 1, 2 and 3 map to positions 0, 1 and 2; any other value leaves the spinner's own
        // initial selection, and saveOptions then writes back whatever that position maps to.
        if (FeatureFlags.usesSecondsTimeLimit(drillData.drillType)) {
            optionsContentView.findViewById(R.id.input_wheel_type_layout).setVisibility(View.VISIBLE);

            inputWheelTypeSpinner = optionsContentView.findViewById(R.id.input_wheel_type);
            ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(activity,
                    R.array.custom_drill_input_wheel_type_options, R.layout.options_spinner_item);
            adapter.setDropDownViewResource(R.layout.options_spinner_dropdown_item);
            inputWheelTypeSpinner.setAdapter(adapter);

            switch ((hasSavedState ? defaultConfig : drillConfig).inputWheelType) {
                case 1:
                    inputWheelTypeSpinner.setSelection(0);
                    break;
                case 2:
                    inputWheelTypeSpinner.setSelection(1);
                    break;
                case 3:
                    inputWheelTypeSpinner.setSelection(2);
                    break;
            }
        }

        // The aimed-bars option exists only for drill types without reading descriptions. For
        // reading types aimedBarsPerQuestionBar stays null, which is why the other listeners and
        // saveOptions check the same flag before touching it.
        if (!FeatureFlags.hasReadingDescriptions(drillData.drillType)) {
            optionsContentView.findViewById(R.id.aimed_bars_per_question_layout).setVisibility(
                    View.VISIBLE);

            int aimedNumberOfBarsPerQuestion = (hasSavedState ? defaultConfig
                    : drillConfig).aimedNumberOfBarsPerQuestion;
            // Stored values are clamped to 1..3 before use, so an out-of-range config value still
            // gives a valid bar position.
            aimedNumberOfBarsPerQuestion = ThemeUtils.clamp(aimedNumberOfBarsPerQuestion, 1, 3);
            aimedBarsPerQuestionBar = optionsContentView.findViewById(R.id.aimed_bars_per_question);
            aimedBarsPerQuestionBar.setMax(3 - 1);
            aimedBarsPerQuestionBar.setProgress(aimedNumberOfBarsPerQuestion - 1);
            aimedBarsPerQuestionFeedback = optionsContentView.findViewById(
                    R.id.aimed_bars_per_question_feedback);
            NumberFeedback.setFeedback(aimedNumberOfBarsPerQuestion, "",
                    aimedBarsPerQuestionFeedback);
            aimedBarsPerQuestionBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    FeedbackHelper.setFeedback("", progress + 1, aimedBarsPerQuestionFeedback);
                    if (aimedBarsPerQuestionFeedback.hasFocus()) {
                        aimedBarsPerQuestionFeedback.selectAll();
                    }
                    // Comparisons are written in real values (progress plus 1) but amount to
                    // comparing positions. Moving aimed to 1 with a minimum of 2 lowers the
                    // minimum to 1; moving it to 3 with a maximum of 2 raises the maximum to 3.
                    if (minBarsPerQuestionBar.getProgress() + 1 > progress + 1) {
                        minBarsPerQuestionBar.setProgress(progress);
                        NumberFeedback.setFeedback(progress + 1, "", minBarsPerQuestionFeedback);
                    }
                    if (maxBarsPerQuestionBar.getProgress() + 1 < progress + 1) {
                        maxBarsPerQuestionBar.setProgress(progress);
                        NumberFeedback.setFeedback(progress + 1, "", maxBarsPerQuestionFeedback);
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) { }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) { }
            });
            aimedBarsPerQuestionFeedback.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (!hasFocus) {
                        validateAimedBarsPerQuestion();
                    }
                }
            });
        }

        if (FeatureFlags.hasReadingDescriptions(drillData.drillType)) {
            ((TextView) optionsContentView.findViewById(R.id.minimum_bars_per_question_desc)).setText(
                    R.string.custom_drill_minimum_number_of_bars_desc_reading);
        }

        int minNumberOfBarsPerQuestion = (hasSavedState ? defaultConfig
                : drillConfig).minNumberOfBarsPerQuestion;
        minNumberOfBarsPerQuestion = ThemeUtils.clamp(minNumberOfBarsPerQuestion, 1, 3);
        minBarsPerQuestionBar = optionsContentView.findViewById(R.id.minimum_bars_per_question);
        minBarsPerQuestionBar.setMax(3 - 1);
        minBarsPerQuestionBar.setProgress(minNumberOfBarsPerQuestion - 1);
        minBarsPerQuestionFeedback = optionsContentView.findViewById(R.id.minimum_bars_per_question_feedback);
        NumberFeedback.setFeedback(minNumberOfBarsPerQuestion, "", minBarsPerQuestionFeedback);
        minBarsPerQuestionBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                FeedbackHelper.setFeedback("", progress + 1, minBarsPerQuestionFeedback);
                if (minBarsPerQuestionFeedback.hasFocus()) {
                    minBarsPerQuestionFeedback.selectAll();
                }
                // Raises the aimed count to the new minimum when it falls below it; this is
                // skipped for reading types, where the aimed bar does not exist. The maximum is
                // raised the same way on the next check.
                if (!FeatureFlags.hasReadingDescriptions(drillData.drillType) &&
                        aimedBarsPerQuestionBar.getProgress() + 1 < progress + 1) {
                    aimedBarsPerQuestionBar.setProgress(progress);
                    NumberFeedback.setFeedback(progress + 1, "", aimedBarsPerQuestionFeedback);
                }
                if (maxBarsPerQuestionBar.getProgress() + 1 < progress + 1) {
                    maxBarsPerQuestionBar.setProgress(progress);
                    NumberFeedback.setFeedback(progress + 1, "", maxBarsPerQuestionFeedback);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) { }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) { }
        });
        minBarsPerQuestionFeedback.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    validateMinBarsPerQuestion();
                }
            }
        });

        if (FeatureFlags.hasReadingDescriptions(drillData.drillType)) {
            ((TextView) optionsContentView.findViewById(R.id.maximum_bars_per_question_desc)).setText(
                    R.string.custom_drill_maximum_number_of_bars_desc_reading);
        }

        int maxNumberOfBarsPerQuestion = (hasSavedState ? defaultConfig
                : drillConfig).maxNumberOfBarsPerQuestion;
        maxNumberOfBarsPerQuestion = ThemeUtils.clamp(maxNumberOfBarsPerQuestion, 1, 3);
        maxBarsPerQuestionBar = optionsContentView.findViewById(R.id.maximum_bars_per_question);
        maxBarsPerQuestionBar.setMax(3 - 1);
        maxBarsPerQuestionBar.setProgress(maxNumberOfBarsPerQuestion - 1);
        maxBarsPerQuestionFeedback = optionsContentView.findViewById(R.id.maximum_bars_per_question_feedback);
        NumberFeedback.setFeedback(maxNumberOfBarsPerQuestion, "", maxBarsPerQuestionFeedback);
        maxBarsPerQuestionBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                FeedbackHelper.setFeedback("", progress + 1, maxBarsPerQuestionFeedback);
                if (maxBarsPerQuestionFeedback.hasFocus()) {
                    maxBarsPerQuestionFeedback.selectAll();
                }
                // A new maximum pulls down the minimum and, for non-reading types, the aimed count
                // whenever either exceeds it. Together with the other two listeners this keeps min
                // ≤ aimed ≤ max at all times.
                if (minBarsPerQuestionBar.getProgress() + 1 > progress + 1) {
                    minBarsPerQuestionBar.setProgress(progress);
                    NumberFeedback.setFeedback(progress + 1, "", minBarsPerQuestionFeedback);
                }
                if (!FeatureFlags.hasReadingDescriptions(drillData.drillType) &&
                        aimedBarsPerQuestionBar.getProgress() + 1 > progress + 1) {
                    aimedBarsPerQuestionBar.setProgress(progress);
                    NumberFeedback.setFeedback(progress + 1, "", aimedBarsPerQuestionFeedback);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) { }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) { }
        });
        maxBarsPerQuestionFeedback.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    validateMaxBarsPerQuestion();
                }
            }
        });

        if (FeatureFlags.hasReadingDescriptions(drillData.drillType)) {
            ((TextView) optionsContentView.findViewById(R.id.minimum_notes_per_question_desc)).setText(
                    R.string.custom_drill_minimum_number_of_notes_desc_reading);
        }

        int minNumberOfNotes = (hasSavedState ? defaultConfig
                : drillConfig).minNumberOfNotes;
        // Notes per question span 2..16 with progress equal to count minus 2, so 8 notes is
        // progress 6.
        minNumberOfNotes = ThemeUtils.clamp(minNumberOfNotes, 2, 16);

        minNotesPerQuestionBar = optionsContentView.findViewById(R.id.minimum_notes_per_question);
        minNotesPerQuestionBar.setMax(16 - 2);
        minNotesPerQuestionBar.setProgress(minNumberOfNotes - 2);
        minNotesPerQuestionFeedback = optionsContentView.findViewById(
                R.id.minimum_notes_per_question_feedback);
        NumberFeedback.setFeedback(minNumberOfNotes, "", minNotesPerQuestionFeedback);
        minNotesPerQuestionBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                FeedbackHelper.setFeedback("", progress + 2, minNotesPerQuestionFeedback);
                if (minNotesPerQuestionFeedback.hasFocus()) {
                    minNotesPerQuestionFeedback.selectAll();
                }
                // Raising the minimum above the maximum drags the maximum up to the same position.
                if (maxNotesPerQuestionBar.getProgress() + 2 < progress + 2) {
                    maxNotesPerQuestionBar.setProgress(progress);
                    NumberFeedback.setFeedback(progress + 2, "", maxNotesPerQuestionFeedback);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) { }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) { }
        });
        minNotesPerQuestionFeedback.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    validateMinNotesPerQuestion();
                }
            }
        });

        if (FeatureFlags.hasReadingDescriptions(drillData.drillType)) {
            ((TextView) optionsContentView.findViewById(R.id.maximum_notes_per_question_desc)).setText(
                    R.string.custom_drill_maximum_number_of_notes_desc_reading);
        }

        int maxNumberOfNotes = (hasSavedState ? defaultConfig
                : drillConfig).maxNumberOfNotes;
        maxNumberOfNotes = ThemeUtils.clamp(maxNumberOfNotes, 2, 16);

        maxNotesPerQuestionBar = optionsContentView.findViewById(R.id.maximum_notes_per_question);
        maxNotesPerQuestionBar.setMax(16 - 2);
        maxNotesPerQuestionBar.setProgress(maxNumberOfNotes - 2);
        maxNotesPerQuestionFeedback = optionsContentView.findViewById(
                R.id.maximum_notes_per_question_feedback);
        NumberFeedback.setFeedback(maxNumberOfNotes, "", maxNotesPerQuestionFeedback);
        maxNotesPerQuestionBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                FeedbackHelper.setFeedback("", progress + 2, maxNotesPerQuestionFeedback);
                if (maxNotesPerQuestionFeedback.hasFocus()) {
                    maxNotesPerQuestionFeedback.selectAll();
                }
                // Lowering the maximum below the minimum drags the minimum down to the same
                // position.
                if (minNotesPerQuestionBar.getProgress() + 2 > progress + 2) {
                    minNotesPerQuestionBar.setProgress(progress);
                    NumberFeedback.setFeedback(progress + 2, "", minNotesPerQuestionFeedback);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) { }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) { }
        });
        maxNotesPerQuestionFeedback.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    validateMaxNotesPerQuestion();
                }
            }
        });


        // The bars-per-time-signature options appear only for reading drill types whose config has
        // more than one time signature. The test reads drillConfig's list even when starting
        // values come from defaultConfig, and saveOptions repeats the same test.
        if (FeatureFlags.hasReadingDescriptions(drillData.drillType) &&
                drillConfig.timeSignatures != null && drillConfig.timeSignatures.size() > 1) {
            optionsContentView.findViewById(R.id.minimum_bars_per_time_signature_layout)
                    .setVisibility(View.VISIBLE);

            int minNumberOfBarsPerTimeSignature = (hasSavedState ? defaultConfig
                    : drillConfig).minNumberOfBarsPerTimeSignature;
            minNumberOfBarsPerTimeSignature = ThemeUtils.clamp(minNumberOfBarsPerTimeSignature, 1, 16);
            minBarsPerTimeSignatureBar = optionsContentView.findViewById(R.id.minimum_bars_per_time_signature);
            minBarsPerTimeSignatureBar.setMax(16 - 1);
            minBarsPerTimeSignatureBar.setProgress(minNumberOfBarsPerTimeSignature - 1);
            minBarsPerTimeSignatureFeedback = optionsContentView.findViewById(R.id.minimum_bars_per_time_signature_feedback);
            NumberFeedback.setFeedback(minNumberOfBarsPerTimeSignature, "", minBarsPerTimeSignatureFeedback);
            minBarsPerTimeSignatureBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    FeedbackHelper.setFeedback("", progress + 1, minBarsPerTimeSignatureFeedback);
                    if (minBarsPerTimeSignatureFeedback.hasFocus()) {
                        minBarsPerTimeSignatureFeedback.selectAll();
                    }
                    // Keeps maximum ≥ minimum by moving the maximum bar to the minimum's position.
                    if (maxBarsPerTimeSignatureBar.getProgress() + 1 < progress + 1) {
                        maxBarsPerTimeSignatureBar.setProgress(progress);
                        NumberFeedback.setFeedback(progress + 1, "", maxBarsPerTimeSignatureFeedback);
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) { }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) { }
            });
            minBarsPerTimeSignatureFeedback.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (!hasFocus) {
                        validateMinBarsPerTimeSignature();
                    }
                }
            });
        }

        if (FeatureFlags.hasReadingDescriptions(drillData.drillType) &&
                drillConfig.timeSignatures != null && drillConfig.timeSignatures.size() > 1) {
            optionsContentView.findViewById(R.id.maximum_bars_per_time_signature_layout)
                    .setVisibility(View.VISIBLE);

            int maxNumberOfBarsPerTimeSignature = (hasSavedState ? defaultConfig
                    : drillConfig).maxNumberOfBarsPerTimeSignature;
            maxNumberOfBarsPerTimeSignature = ThemeUtils.clamp(maxNumberOfBarsPerTimeSignature, 1, 16);
            maxBarsPerTimeSignatureBar = optionsContentView.findViewById(R.id.maximum_bars_per_time_signature);
            maxBarsPerTimeSignatureBar.setMax(16 - 1);
            maxBarsPerTimeSignatureBar.setProgress(maxNumberOfBarsPerTimeSignature - 1);
            maxBarsPerTimeSignatureFeedback = optionsContentView.findViewById(R.id.maximum_bars_per_time_signature_feedback);
            NumberFeedback.setFeedback(maxNumberOfBarsPerTimeSignature, "", maxBarsPerTimeSignatureFeedback);
            maxBarsPerTimeSignatureBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    FeedbackHelper.setFeedback("", progress + 1, maxBarsPerTimeSignatureFeedback);
                    if (maxBarsPerTimeSignatureFeedback.hasFocus()) {
                        maxBarsPerTimeSignatureFeedback.selectAll();
                    }
                    // Keeps minimum ≤ maximum by moving the minimum bar to the maximum's position.
                    if (minBarsPerTimeSignatureBar.getProgress() + 1 > progress + 1) {
                        minBarsPerTimeSignatureBar.setProgress(progress);
                        NumberFeedback.setFeedback(progress + 1, "", minBarsPerTimeSignatureFeedback);
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) { }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) { }
            });
            maxBarsPerTimeSignatureFeedback.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (!hasFocus) {
                        validateMaxBarsPerTimeSignature();
                    }
                }
            });
        }

        if (hasMixedMeters) {
            optionsContentView.findViewById(R.id.mixed_meters_type_layout).setVisibility(View.VISIBLE);

            mixedMetersSpinner = optionsContentView.findViewById(R.id.mixed_meters_type);
            ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(activity,
                    R.array.custom_drill_mixed_meter_options, R.layout.options_spinner_item);
            adapter.setDropDownViewResource(R.layout.options_spinner_dropdown_item);
            mixedMetersSpinner.setAdapter(adapter);

            // Mixed-meter types 1, 2 and 3 map to spinner positions 0, 1 and 2, and only type 3
            // shows the maximum tempo layout. The listener applies the same rule for later
            // selections, so type and layout stay matched.
            switch ((hasSavedState ? defaultConfig : drillConfig).mixedMetersType) {
                case 1:
                    maximumTempoLayout.setVisibility(View.GONE);
                    mixedMetersSpinner.setSelection(0);
                    break;
                case 2:
                    maximumTempoLayout.setVisibility(View.GONE);
                    mixedMetersSpinner.setSelection(1);
                    break;
                case 3:
                    maximumTempoLayout.setVisibility(View.VISIBLE);
                    mixedMetersSpinner.setSelection(2);
                    break;
            }
            mixedMetersSpinner
                    .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position,
                                                   long id) {
                            if (isAdded) {
                                TransitionHelper.beginDelayedTransition(optionsContentView, null);
                            }
                            maximumTempoLayout.setVisibility(position == 2 ? View.VISIBLE : View.GONE);
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) { }
                    });
        }

        if (hasMixedMeters) {
            // Same 30..200 scale as the tempo bar. Nothing ties the two bars while dragging; the
            // tempo lower bound is enforced only in validateMaximumTempo.
            int maxTempo = (hasSavedState ? defaultConfig : drillConfig).maxTempo;
            maximumTempoBar = optionsContentView.findViewById(R.id.maximum_tempo);
            maximumTempoBar.setMax(200 - 30);
            maximumTempoBar.setProgress(maxTempo - 30);
            maximumTempoFeedback = optionsContentView.findViewById(R.id.maximum_tempo_feedback);
            FeedbackHelper.setFeedback("", maxTempo, maximumTempoFeedback);
            maximumTempoBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    maximumTempoFeedback.setText(progress + 30 + "");
                    if (maximumTempoFeedback.hasFocus()) {
                        maximumTempoFeedback.selectAll();
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) { }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) { }
            });
            maximumTempoFeedback.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (!hasFocus) {
                        validateMaximumTempo();
                    }
                }
            });
        }

        // Star thresholds exist only for program drills with stars enabled, and not for drill type
        // 20; setNumberOfQuestions and saveOptions test the same condition. Only the threshold
        // values are read here. The ranges, bar maximums and positions are set by
        // setNumberOfQuestions when the question-count section below calls it.
        if (drillData.drillType != 20 && isCustomProgramDrill &&
                customProgram.areStarsEnabled()) {
            optionsContentView.findViewById(R.id.max_wrong_answers_4stars_layout).setVisibility(
                    View.VISIBLE);
            optionsContentView.findViewById(R.id.max_wrong_answers_3stars_layout).setVisibility(
                    View.VISIBLE);
            optionsContentView.findViewById(R.id.max_wrong_answers_2stars_layout).setVisibility(
                    View.VISIBLE);

            maxWrongAnswers4StarsBar = optionsContentView.findViewById(R.id.max_wrong_answers_4stars);
            maxWrongAnswers3StarsBar = optionsContentView.findViewById(R.id.max_wrong_answers_3stars);
            maxWrongAnswers2StarsBar = optionsContentView.findViewById(R.id.max_wrong_answers_2stars);
            maxWrongAnswers4StarsFeedback = optionsContentView.findViewById(
                    R.id.max_wrong_answers_4stars_feedback);
            maxWrongAnswers3StarsFeedback = optionsContentView.findViewById(
                    R.id.max_wrong_answers_3stars_feedback);
            maxWrongAnswers2StarsFeedback = optionsContentView.findViewById(
                    R.id.max_wrong_answers_2stars_feedback);

            wrongAnswers4Stars = (hasSavedState ? defaultConfig : drillConfig).maxWrongAnswers_4stars;
            wrongAnswers3Stars = (hasSavedState ? defaultConfig : drillConfig).maxWrongAnswers_3stars;
            wrongAnswers2Stars = (hasSavedState ? defaultConfig : drillConfig).maxWrongAnswers_2stars;

            maxWrongAnswers4StarsBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Only user drags are handled. setMaxWrongAnswers moves the other star bars
                    // itself, and reacting to those code-driven changes would re-enter it for each
                    // push.
                    if (fromUser) {
                        setMaxWrongAnswers(4, progress + minWrongAnswers4Stars);
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) { }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) { }
            });

            maxWrongAnswers4StarsFeedback.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (!hasFocus) {
                        validateMaxWrongAnswers(4);
                    }
                }
            });

            maxWrongAnswers3StarsBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    if (fromUser) {
                        setMaxWrongAnswers(3, progress + minWrongAnswers3Stars);
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) { }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) { }
            });

            maxWrongAnswers3StarsFeedback.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (!hasFocus) {
                        validateMaxWrongAnswers(3);
                    }
                }
            });

            maxWrongAnswers2StarsBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    if (fromUser) {
                        setMaxWrongAnswers(2, progress + minWrongAnswers2Stars);
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) { }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) { }
            });

            maxWrongAnswers2StarsFeedback.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (!hasFocus) {
                        validateMaxWrongAnswers(2);
                    }
                }
            });
        }

        // Points per answer span 50..2000 in steps of 50, giving 39 positions, so 500 points is
        // progress 9. The maximum is narrowed later by setNumberOfQuestions according to the
        // question count.
        if (!isCustomProgramDrill || customProgram.isScoringEnabled()) {
            pointsPerAnswerLayout.setVisibility(View.VISIBLE);

            int pointsPerAnswer = (hasSavedState ? defaultConfig : drillConfig).pointsPerAnswer;
            pointsPerAnswerBar = optionsContentView.findViewById(R.id.points_per_answer);
            pointsPerAnswerBar.setMax((2000 - 50) / 50);
            pointsPerAnswerBar.setProgress((pointsPerAnswer - 50) / 50);
            pointsPerAnswerFeedback = optionsContentView.findViewById(
                    R.id.points_per_answer_feedback);
            NumberFeedback.setFeedback(pointsPerAnswer, "", pointsPerAnswerFeedback);
            pointsPerAnswerBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    pointsPerAnswerFeedback.setText((50 + 50 * progress) + "");
                    if (pointsPerAnswerFeedback.hasFocus()) {
                        pointsPerAnswerFeedback.selectAll();
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) { }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) { }
            });
            pointsPerAnswerFeedback.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (!hasFocus) {
                        validatePointsPerAnswer();
                    }
                }
            });
        }

        // The same bar serves two scales, chosen by usesSecondsTimeLimit, and the title and
        // description strings follow that choice.
        if (!isCustomProgramDrill || customProgram.isScoringEnabled()) {
            timeLimitLayout.setVisibility(View.VISIBLE);

            int titleStringId, descStringId, timeLimit;
            if (FeatureFlags.usesSecondsTimeLimit(drillData.drillType)) {
                titleStringId = R.string.custom_drill_time_limit_title;
                descStringId = R.string.custom_drill_time_limit_desc;
            } else {
                titleStringId = R.string.custom_drill_time_limit_precision_title;
                descStringId = R.string.custom_drill_time_limit_precision_desc;
            }
            ((TextView) timeLimitLayout.findViewById(R.id.option_title)).setText(titleStringId);
            ((TextView) timeLimitLayout.findViewById(R.id.time_limit_desc)).setText(descStringId);
            timeLimit = (hasSavedState ? defaultConfig : drillConfig).timeLimit;

            timeLimitBar = optionsContentView.findViewById(R.id.time_limit);
            if (FeatureFlags.usesSecondsTimeLimit(drillData.drillType)) {
                // In seconds mode the stored limit is in milliseconds: 30000 becomes 30 seconds
                // and progress 29. The precision scale uses the stored value directly, so 120 is
                // progress 14.
                timeLimit = timeLimit / 1000;
                timeLimitBar.setMax((180 - 1) / 1);
                timeLimitBar.setProgress((timeLimit - 1) / 1);
            } else {
                timeLimitBar.setMax((500 - 50) / 5);
                timeLimitBar.setProgress((timeLimit - 50) / 5);
            }
            timeLimitFeedback = optionsContentView.findViewById(R.id.time_limit_feedback);
            NumberFeedback.setFeedback(timeLimit, "", timeLimitFeedback);
            timeLimitBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    int progressValue;
                    if (FeatureFlags.usesSecondsTimeLimit(drillData.drillType)) {
                        progressValue = progress * 1 + 1;
                    } else {
                        progressValue = 50 + 5 * progress;
                    }
                    FeedbackHelper.setFeedback("", progressValue, timeLimitFeedback);
                    if (timeLimitFeedback.hasFocus()) {
                        timeLimitFeedback.selectAll();
                    }
                    // Keep time limit times bonus points below 40000
                    int value = 200;
                    // Finds the largest bonus in steps of 5, starting from 200, whose product with
                    // the time value stays at or below 39999. Seconds-mode values up to 180 never
                    // trigger it, since 180 × 200 is 36000. A precision limit of 250 gives 155,
                    // because 160 × 250 is 40000, and the bonus bar's maximum becomes 30.
                    while (progressValue * value > 40000-1) {
                        value -= 5;
                    }
                    if (bonusPointsBar.getMax() != (value - 5) / 5) {
                        bonusPointsBar.setMax((value - 5) / 5);
                    }
                    // The bonus currently on the bar is re-read after the new maximum, limited to
                    // 200 and reduced by the same rule. The bonus bar and field are rewritten only
                    // when the position changes.
                    value = 5 + bonusPointsBar.getProgress() * 5;
                    if (value > 200) {
                        value = 200;
                    }
                    while (progressValue * value > 40000-1) {
                        value -= 5;
                    }
                    if ((value - 5) / 5 != bonusPointsBar.getProgress()) {
                        bonusPointsBar.setProgress((value - 5) / 5);
                        NumberFeedback.setFeedback(value, "", bonusPointsFeedback);
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) { }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) { }
            });
            timeLimitFeedback.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (!hasFocus) {
                        validateTimeLimit();
                    }
                }
            });
        }

        if (!isCustomProgramDrill || customProgram.isScoringEnabled()) {
            bonusPointsLayout.setVisibility(View.VISIBLE);

            int descStringId;
            if (FeatureFlags.usesSecondsTimeLimit(drillData.drillType)) {
                descStringId = R.string.custom_drill_bonus_points_desc;
            } else {
                descStringId = R.string.custom_drill_bonus_points_precision_desc;
            }
            ((TextView) bonusPointsLayout.findViewById(R.id.option_title)).setText(
                    R.string.custom_drill_bonus_points_title);
            ((TextView) bonusPointsLayout.findViewById(R.id.bonus_points_desc)).setText(descStringId);

            // Bonus points span 5..200 in steps of 5, so 50 points is progress 9. The cap from the
            // time-limit listener is applied only when the time limit bar moves.
            int bonusPoints = (hasSavedState ? defaultConfig : drillConfig).bonusPoints;
            bonusPointsBar = optionsContentView.findViewById(R.id.bonus_points);
            bonusPointsBar.setMax((200 - 5) / 5);
            bonusPointsBar.setProgress((bonusPoints - 5) / 5);
            bonusPointsFeedback = optionsContentView.findViewById(R.id.bonus_points_feedback);
            NumberFeedback.setFeedback(bonusPoints, "", bonusPointsFeedback);
            bonusPointsBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    bonusPointsFeedback.setText(5 + 5 * progress + "");
                    if (bonusPointsFeedback.hasFocus()) {
                        bonusPointsFeedback.selectAll();
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) { }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) { }
            });
            bonusPointsFeedback.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (!hasFocus) {
                        validateBonusPoints();
                    }
                }
            });
        }

        // The forced-time-limit switch is offered only for program drills that require stars and
        // whose type is not 20; saveOptions reads the switch under the same condition.
        if (drillData.drillType != 20 && isCustomProgramDrill &&
                customProgram.getRequiredStars() > 0) {
            forcedTimeLimitLayout.setVisibility(View.VISIBLE);

            int titleStringId;
            int descStringId;
            if (FeatureFlags.usesSecondsTimeLimit(drillData.drillType)) {
                titleStringId = R.string.custom_drill_forced_time_limit_title;
                descStringId = R.string.custom_drill_forced_time_limit_desc;
            } else {
                titleStringId = R.string.custom_drill_forced_time_limit_precision_title;
                descStringId = R.string.custom_drill_forced_time_limit_precision_desc;
            }
            ((TextView) forcedTimeLimitLayout.findViewById(R.id.forced_time_limit_title)).setText(titleStringId);
            ((TextView) forcedTimeLimitLayout.findViewById(R.id.forced_time_limit_desc)).setText(descStringId);

            forcedTimeLimitSwitch = optionsContentView.findViewById(R.id.forced_time_limit);
            forcedTimeLimitSwitch.setChecked((hasSavedState ? defaultConfig : drillConfig).forcedTimeLimit);
            ((ViewGroup) forcedTimeLimitSwitch.getParent()).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    forcedTimeLimitSwitch.setChecked(!forcedTimeLimitSwitch.isChecked());
                }
            });
        }

        nameOptionsSpinner = optionsContentView.findViewById(R.id.name_options);
        nameField = optionsContentView.findViewById(R.id.name);
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(activity,
                R.array.custom_drill_name_options,
                R.layout.options_spinner_item);
        adapter.setDropDownViewResource(R.layout.options_spinner_dropdown_item);
        nameOptionsSpinner.setAdapter(adapter);
        originalName = drillData.getDefaultName(activity);
        // A missing or negative name source counts as 1, the default name. Only source 2 with a
        // stored name shows the custom text; position 0 is the default and position 1 is custom.
        int nameSourceType = drillData.getIntValue("name", -1);
        if (nameSourceType < 0) {
            nameSourceType = 1;
        }
        if (nameSourceType == 2 && drillData.getName() != null) {
            nameField.setText(drillData.getName());
            nameSelectionSuppressed = true;
            nameOptionsSpinner.setSelection(1);
        } else {
            nameField.setText(originalName);
            nameSelectionSuppressed = true;
            nameOptionsSpinner.setSelection(0);
        }
        nameField.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Text that differs from the default name switches the spinner to custom, and text
                // equal to it switches back to default. The flag is raised only when a selection
                // actually changes, so each raise is consumed by exactly one callback.
                if (!s.toString().equals(originalName)) {
                    if (nameOptionsSpinner.getSelectedItemPosition() != 1) {
                        nameSelectionSuppressed = true;
                        nameOptionsSpinner.setSelection(1);
                    }
                } else {
                    if (nameOptionsSpinner.getSelectedItemPosition() != 0) {
                        nameSelectionSuppressed = true;
                        nameOptionsSpinner.setSelection(0);
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void afterTextChanged(Editable s) { }
        });
        nameOptionsSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (nameSelectionSuppressed) {
                    nameSelectionSuppressed = false;
                    lastNameOption = position;
                    return;
                }

                // Selecting the option already in effect does nothing, so the field is not reset.
                if (position == lastNameOption) {
                    return;
                }

                lastNameOption = position;

                // Choosing the default restores the default name and puts the cursor at its end.
                // Choosing custom focuses the field, asks InputMethodManager for the soft keyboard
                // and selects all text for replacement.
                if (position == 0) {
                    nameField.setText(originalName);
                    if (nameField.hasFocus()) {
                        nameField.setSelection(originalName.length());
                    }
                } else if (position == 1) {
                    nameField.requestFocus();
                    InputMethodManager imm = (InputMethodManager) activity.getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(nameField, InputMethodManager.SHOW_IMPLICIT);
                    nameField.selectAll();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) { }
        });

        descriptionOptionsSpinner = optionsContentView.findViewById(R.id.description_options);
        descriptionField = optionsContentView.findViewById(R.id.description);
        ArrayAdapter<CharSequence> adapter2 = ArrayAdapter.createFromResource(activity,
                R.array.custom_drill_description_options,
                R.layout.options_spinner_item);
        adapter2.setDropDownViewResource(R.layout.options_spinner_dropdown_item);
        descriptionOptionsSpinner.setAdapter(adapter2);
        originalDescription = drillData.getDefaultDescription(activity);
        int descriptionSourceType = drillData.getIntValue("description", -1);
        if (descriptionSourceType < 0) {
            // Without a stored source, program drills start with the default description (1) and
            // other drills with an empty one (0). Positions 0, 1 and 2 mean empty, default and
            // custom.
            descriptionSourceType = isCustomProgramDrill ? 1 : 0;
        }
        if (descriptionSourceType == 2 &&
                drillData.getDescription() != null) {
            descriptionField.setText(drillData.getDescription());
            descriptionSelectionSuppressed = true;
            descriptionOptionsSpinner.setSelection(2);
        } else if (descriptionSourceType == 1) {
            descriptionField.setText(originalDescription);
            descriptionSelectionSuppressed = true;
            descriptionOptionsSpinner.setSelection(1);
        } else {
            descriptionField.setText("");
            descriptionSelectionSuppressed = true;
            descriptionOptionsSpinner.setSelection(0);
        }
        descriptionField.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Emptiness is tested first, so an empty field always selects position 0 even when
                // the default description is also empty.
                if (s.toString().isEmpty()) {
                    if (descriptionOptionsSpinner.getSelectedItemPosition() != 0) {
                        descriptionSelectionSuppressed = true;
                        descriptionOptionsSpinner.setSelection(0);
                    }
                } else if (s.toString().equals(originalDescription)) {
                    if (descriptionOptionsSpinner.getSelectedItemPosition() != 1) {
                        descriptionSelectionSuppressed = true;
                        descriptionOptionsSpinner.setSelection(1);
                    }
                } else {
                    if (descriptionOptionsSpinner.getSelectedItemPosition() != 2) {
                        descriptionSelectionSuppressed = true;
                        descriptionOptionsSpinner.setSelection(2);
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void afterTextChanged(Editable s) { }
        });
        descriptionOptionsSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (descriptionSelectionSuppressed) {
                    descriptionSelectionSuppressed = false;
                    lastDescriptionOption = position;
                    return;
                }

                if (position == lastDescriptionOption) {
                    return;
                }

                lastDescriptionOption = position;

                // Empty clears the field, default restores the default text with the cursor at its
                // end, and custom focuses the field with the soft keyboard and all text selected.
                if (position == 0) {
                    descriptionField.setText("");
                } else if (position == 1) {
                    descriptionField.setText(originalDescription);
                    if (descriptionField.hasFocus()) {
                        descriptionField.setSelection(originalDescription.length());
                    }
                } else if (position == 2) {
                    descriptionField.requestFocus();
                    InputMethodManager imm = (InputMethodManager) activity.getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(descriptionField, InputMethodManager.SHOW_IMPLICIT);
                    descriptionField.selectAll();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) { }
        });

        if (!isCustomProgramDrill || customProgram.isScoringEnabled()) {
            optionsContentView.findViewById(R.id.number_of_questions_layout).setVisibility(
                    View.VISIBLE);
            if (isCustomProgramDrill) {
                ((TextView) optionsContentView.findViewById(R.id.number_of_questions_desc)).setText(
                        R.string.custom_drill_number_of_questions_desc_finite);
            } else {
                ((TextView) optionsContentView.findViewById(R.id.number_of_questions_desc)).setText(
                        R.string.custom_drill_number_of_questions_desc);
            }
            // A program drill may not be unlimited, so a stored 0 there is replaced by the drill
            // type's default count from DrillConfig.getDefaultConfig.
            int numberOfQuestions = (!hasSavedState ? drillConfig : defaultConfig).numberOfQuestions;
            if (isCustomProgramDrill && numberOfQuestions == 0) {
                numberOfQuestions = DrillConfig.getDefaultConfig(drillData.drillType).numberOfQuestions;
            }
            numberOfQuestionsBar = optionsContentView.findViewById(R.id.number_of_questions);
            // Program drills map counts 4..100 to progress 0..96. Other drills use 0..97, where
            // progress 0 is unlimited and progress k is k + 3 questions; 10 questions is progress
            // 7.
            if (isCustomProgramDrill) {
                numberOfQuestionsBar.setMax((100 - 4));
                numberOfQuestionsBar.setProgress(numberOfQuestions - 4);
            } else {
                numberOfQuestionsBar.setMax((100 - 4) + 1);
                numberOfQuestionsBar.setProgress(numberOfQuestions == 0 ? 0 : numberOfQuestions - 4 + 1);
            }
            numberOfQuestionsFeedback = optionsContentView.findViewById(
                    R.id.number_of_questions_feedback);
            numberOfQuestionsBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Converts the position back to a count with the inverse of the mapping above
                    // and applies it through setNumberOfQuestions.
                    setNumberOfQuestions(isCustomProgramDrill ? progress + 4 : (progress == 0 ? 0 : progress + 4 - 1));
                    if (numberOfQuestionsFeedback.hasFocus()) {
                        numberOfQuestionsFeedback.selectAll();
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) { }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) { }
            });
            numberOfQuestionsFeedback.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (!hasFocus) {
                        validateNumberOfQuestions();
                    }
                }
            });
            // Applies the starting count once. Because currentNumberOfQuestions is still -1, this
            // call runs fully and sets scoring visibility, star ranges and the points cap.
            setNumberOfQuestions(numberOfQuestions);
        }

        // The Next button uses this fragment as its click listener.
        rootView.findViewById(R.id.next).setOnClickListener(this);

        // With scoring disabled the scoring sections were never shown, so the separator before
        // them is hidden too.
        if (isCustomProgramDrill && !customProgram.isScoringEnabled()) {
            optionsContentView.findViewById(R.id.separator3).setVisibility(View.GONE);
        }

        // On a tablet, remove the first child of the options content
        if (activity.screen.isTablet()) {
            optionsContentView.removeViewAt(0);
        }

        // The content goes in just before the last existing child of the parent layout.
        parentLayout.addView(optionsContentView, parentLayout.getChildCount() - 1);

        // Only tablets wider than 552 dp resize the scroll view. Its width is 80% of the screen,
        // kept between 520 and 860 dp. At one pixel per dp a 1000 px screen gives 800 px and a
        // 1200 px screen gives 860 px.
        if (activity.screen.isTablet() && activity.screen.getWidth() > activity.screen.dpToPx(552f)) {
            int w = (8 * activity.screen.getWidth()) / 10;
            if (w < activity.screen.dpToPx(520f)) {
                w = activity.screen.dpToPx(520f);
            }
            if (w > activity.screen.dpToPx(860f)) {
                w = activity.screen.dpToPx(860f);
            }
            ViewGroup.LayoutParams params = ((ScrollView) rootView.findViewById(R.id.scrollView))
                    .getLayoutParams();
            params.width = w;
            ((ScrollView) rootView.findViewById(R.id.scrollView)).setLayoutParams(params);
        }

        if (isCustomProgramDrill) {
            saveState.updating = false;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Recorded before super.onCreateView and loadAndCreateView, so the flag is already set for
        // anything those calls run.
        hasSavedState = (savedInstanceState != null);

        super.onCreateView(inflater, container, savedInstanceState);

        // A false result from loadAndCreateView makes this return null without the title or
        // background setup.
        if (!loadAndCreateView(R.layout.fragment_custom_drill_options, container)) {
            return null;
        }

        TextView titleTextView = rootView.findViewById(R.id.custom_drill_form_title);
        titleTextView.setText(ThemeUtils.ellipsize(titleTextView.getText().toString(), 20, 2));

        // Tablets get background colour 0; other screens use the theme's App_NoCardBackground
        // colour.
        setCardBackgroundColor(activity.screen.isTablet() ? 0 : ThemeUtils
                    .resolveThemeColor(activity, R.attr.App_NoCardBackground));

        return rootView;
    }

    /**
     * Writes the page into the given drill. Every visible field is validated first, so typed text
     * still in a focused field reaches its bar. The bar positions are then converted back to
     * values. The local drillConfig is the target drill's config, while this.drillConfig is the
     * fragment's own and only decides which time-signature sections exist.
     */
    public final void saveOptions(CustomDrill drill) {
        DrillConfig drillConfig = drill.getConfig();

        if (isCustomProgramDrill) {
            saveState.updating = true;
        }

        // The validation order carries dependencies. Tempo comes before maximum tempo, whose lower
        // bound reads the tempo bar. Question count comes before points per answer, whose bar
        // maximum it resets. Time limit comes before bonus points for the same reason. Question
        // count also comes before the star thresholds, whose ranges it sets.
        validateTempo();
        if (!FeatureFlags.hasReadingDescriptions(drillData.drillType)) {
            validateAimedBarsPerQuestion();
        }
        validateMinBarsPerQuestion();
        validateMaxBarsPerQuestion();
        validateMinNotesPerQuestion();
        validateMaxNotesPerQuestion();
        if (FeatureFlags.hasReadingDescriptions(drillData.drillType) &&
                this.drillConfig.timeSignatures != null && this.drillConfig.timeSignatures.size() > 1) {
            validateMinBarsPerTimeSignature();
            validateMaxBarsPerTimeSignature();
        }
        if (hasMixedMeters) {
            validateMaximumTempo();
        }

        if (!isCustomProgramDrill || customProgram.isScoringEnabled()) {
            validateNumberOfQuestions();
            validatePointsPerAnswer();
            validateTimeLimit();
            validateBonusPoints();
        }

        if (drillData.drillType != 20 && isCustomProgramDrill &&
                customProgram.areStarsEnabled()) {
            validateMaxWrongAnswers(4);
            validateMaxWrongAnswers(3);
            validateMaxWrongAnswers(2);
        }

        // Each value is read back with the inverse of its bar mapping, such as 30 plus progress
        // for tempo, so progress 90 saves 120.
        drillConfig.tempo = 30 + tempoBar.getProgress();

        drillConfig.falloutNote = falloutNoteSwitch.isChecked();
        drillConfig.swingEighths = swingEighthsSwitch.isChecked();
        drillConfig.rules = advancedRulesSwitch.isChecked() ? 5 : 1;
        drillConfig.allowRestsAtTheEndOfBeats = restsAtEndOfBeatsSwitch.isChecked();

        if (FeatureFlags.usesSecondsTimeLimit(drillData.drillType)) {
            // Spinner positions 0, 1 and 2 become wheel types 1, 2 and 3, mirroring the mapping
            // used when the spinner was filled.
            switch (inputWheelTypeSpinner.getSelectedItemPosition()) {
                case 0:
                    drillConfig.inputWheelType = 1;
                    break;
                case 1:
                    drillConfig.inputWheelType = 2;
                    break;
                case 2:
                    drillConfig.inputWheelType = 3;
                    break;
            }
        }

        if (!FeatureFlags.hasReadingDescriptions(drillData.drillType)) {
            drillConfig.aimedNumberOfBarsPerQuestion = 1 + aimedBarsPerQuestionBar.getProgress();
        }
        drillConfig.minNumberOfBarsPerQuestion = 1 + minBarsPerQuestionBar.getProgress();
        drillConfig.maxNumberOfBarsPerQuestion = 1 + maxBarsPerQuestionBar.getProgress();

        drillConfig.minNumberOfNotes = 2 + minNotesPerQuestionBar.getProgress();
        drillConfig.maxNumberOfNotes = 2 + maxNotesPerQuestionBar.getProgress();

        if (FeatureFlags.hasReadingDescriptions(drillData.drillType) &&
                this.drillConfig.timeSignatures != null && this.drillConfig.timeSignatures.size() > 1) {
            drillConfig.minNumberOfBarsPerTimeSignature = 1 + minBarsPerTimeSignatureBar.getProgress();
            drillConfig.maxNumberOfBarsPerTimeSignature = 1 + maxBarsPerTimeSignatureBar.getProgress();
        }

        if (hasMixedMeters) {
            // Positions 0, 1 and 2 become mixed-meter types 1, 2 and 3.
            switch (mixedMetersSpinner.getSelectedItemPosition()) {
                case 0:
                    drillConfig.mixedMetersType = 1;
                    break;
                case 1:
                    drillConfig.mixedMetersType = 2;
                    break;
                case 2:
                    drillConfig.mixedMetersType = 3;
                    break;
            }
        }

        if (hasMixedMeters) {
            drillConfig.maxTempo = 30 + maximumTempoBar.getProgress();
        }

        // Program drills without scoring save 0 questions. Otherwise program drills save 4 plus
        // progress. Other drills save 0 for progress 0 and progress plus 3 otherwise, so progress
        // 7 gives 10.
        if (isCustomProgramDrill && !customProgram.isScoringEnabled()) {
            drillConfig.numberOfQuestions = 0;
        } else {
            drillConfig.numberOfQuestions = numberOfQuestionsBar.getProgress();
            drillConfig.numberOfQuestions = isCustomProgramDrill ? 4 + drillConfig.numberOfQuestions :
                (drillConfig.numberOfQuestions == 0 ? 0 :  4 + drillConfig.numberOfQuestions - 1);
        }

        if (!isCustomProgramDrill || customProgram.isScoringEnabled()) {
            drillConfig.pointsPerAnswer = 50 + 50 * pointsPerAnswerBar.getProgress();

            // Seconds mode saves milliseconds, so progress 29 gives 30000. The precision scale
            // saves 50 plus 5 per step, so progress 14 gives 120.
            if (FeatureFlags.usesSecondsTimeLimit(drillData.drillType)) {
                drillConfig.timeLimit = 1000 + 1000 * timeLimitBar.getProgress();
            } else {
                drillConfig.timeLimit = 50 + 5 * timeLimitBar.getProgress();
            }

            drillConfig.bonusPoints = 5 + 5 * bonusPointsBar.getProgress();
        }

        if (drillData.drillType != 20 && isCustomProgramDrill &&
                customProgram.areStarsEnabled()) {
            // The stored thresholds are saved rather than bar positions, since setMaxWrongAnswers
            // keeps them current and ordered.
            drillConfig.maxWrongAnswers_4stars = wrongAnswers4Stars;
            drillConfig.maxWrongAnswers_3stars = wrongAnswers3Stars;
            drillConfig.maxWrongAnswers_2stars = wrongAnswers2Stars;
        }

        if (drillData.drillType != 20 && isCustomProgramDrill &&
                customProgram.getRequiredStars() > 0) {
            drillConfig.forcedTimeLimit = forcedTimeLimitSwitch.isChecked();
        }

        // A name equal to the default is saved as source 1 with a null name. Any other text is
        // saved as source 2 with the text.
        String nameToSave = nameField.getText().toString();
        if (!nameToSave.equals(originalName)) {
            drill.sourceTypes.put("name", 2);
            drill.setName(nameToSave);
        } else {
            drill.sourceTypes.put("name", 1);
            drill.setName(null);
        }

        String descriptionToSave = descriptionField.getText().toString();
        // Empty text saves source 0 and default text saves source 1, both with a null description.
        // Anything else saves source 2 with the text.
        if (descriptionToSave.isEmpty()) {
            drill.sourceTypes.put("description", 0);
            drill.setDescription(null);
        } else if (!descriptionToSave.equals(originalDescription)) {
            drill.sourceTypes.put("description", 2);
            drill.setDescription(descriptionToSave);
        } else {
            drill.sourceTypes.put("description", 1);
            drill.setDescription(null);
        }

        if (isCustomProgramDrill) {
            saveState.updating = false;
        }
    }

    @Override
    public void q0() {
        // Runs only when the view exists. It builds a new CustomDrill from the drill type's
        // defaults, loads the type, fills it with saveOptions and saves it through
        // CustomDrill.saveDrill.
        if (rootView != null) {
            try {
                CustomDrill drill = new CustomDrill(
                        CustomDrill.defaultConfigFor(drillData.drillType));
                drill.loadDrillType(drillData.drillType);
                saveOptions(drill);
                CustomDrill.saveDrill(drill);
            } catch (NullPointerException e) {
                ErrorReporter.report(e);
            }
        }

        super.q0();
    }

}
