/*
 * Builds the options step of the custom drill form and turns it back into drill settings.
 * onCreateContent fills each seek bar, feedback field, switch and spinner from drillConfig, or
 * from the last saved drill of the type when restoring, and attaches the OptionsFragment$N
 * listeners, which keep paired values ordered through the public fields. applyOptions first runs
 * the validate methods, which parse typed text, clamp it and resync the bar, then reads the bars
 * into a CustomDrill; onNextPressed, onDrillStarted and onPause call it. Each value's progress
 * mapping recurs in setup, listeners, validation and applyOptions, so all copies must change
 * together.
 */
package com.zalberio.completetrainerapps.fragments.customdrills;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.zalberio.completerhythmtrainer.CRTActivity;
import com.zalberio.completerhythmtrainer.R;
import com.zalberio.completetrainerapps.drill.DrillConfig;
import com.zalberio.materialedittext.MaterialEditText;

import unnamed.ActionRunnable;
import unnamed.ArrayUtils;
import unnamed.ContextHelper;
import org.apache.commons.text.StringEscapeUtils;
import unnamed.CustomDrill;
import unnamed.DialogClickListener;
import unnamed.DrillUtils;
import unnamed.NavigationManager;
import unnamed.NumberFormatter;
import unnamed.OptionsClickListener;
import unnamed.OptionsFocusListener;
import unnamed.ResourceUtils;
import unnamed.TransitionHelper;
import unnamed.UiDialogs;

public class OptionsFragment extends CustomDrillFragment {

	/**
	 * Inflated form content. updateNumberOfQuestions and OptionsFragment$9 use it as the root for
	 * animated visibility changes.
	 */
	public ViewGroup contentView;

	/**
	 * Rows are built only for some drills, so several of these stay null: inputWheelTypeSpinner
	 * exists only for standard types and mixedMetersTypeSpinner only with mixed meters.
	 */
	public Spinner inputWheelTypeSpinner, nameOptionsSpinner, descriptionOptionsSpinner, mixedMetersTypeSpinner;
	/**
	 * Each bar stores its value as progress with a fixed offset and step, for example tempo as
	 * progress plus 30. Bars for rows that onCreateContent skips stay null.
	 */
	public SeekBar tempoSeekBar, minBarsPerQuestionSeekBar, maxBarsPerQuestionSeekBar,
	 maxBarsPerTimeSignatureSeekBar, minBarsPerTimeSignatureSeekBar, minNotesPerQuestionSeekBar, maxNotesPerQuestionSeekBar,
	 maxTempoSeekBar, aimedBarsPerQuestionSeekBar, numberOfQuestionsSeekBar, pointsPerAnswerSeekBar, timeLimitSeekBar,
	 bonusPointsSeekBar;
	/**
	 * Created only when stars are enabled for a program drill other than type 20.
	 * updateNumberOfQuestions sets their maximums and progress.
	 */
	public SeekBar maxWrongAnswers4StarsSeekBar, maxWrongAnswers3StarsSeekBar, maxWrongAnswers2StarsSeekBar;
	/**
	 * Editable fields paired with the bars. A typed value takes effect on the bar only when the
	 * matching validate method parses it.
	 */
	public MaterialEditText tempoFeedback, minBarsPerQuestionFeedback,
	 maxBarsPerQuestionFeedback, maxBarsPerTimeSignatureFeedback, minBarsPerTimeSignatureFeedback, minNotesPerQuestionFeedback,
	 maxNotesPerQuestionFeedback, nameField, maxTempoFeedback, aimedBarsPerQuestionFeedback, descriptionField,
	 numberOfQuestionsFeedback, pointsPerAnswerFeedback, timeLimitFeedback, bonusPointsFeedback;
	public MaterialEditText maxWrongAnswers4StarsFeedback, maxWrongAnswers3StarsFeedback, maxWrongAnswers2StarsFeedback;
	public SwitchCompat falloutNoteSwitch, swingEighthsSwitch, advancedRulesSwitch, restsAtEndOfBeatsSwitch, forcedTimeLimitSwitch;
	public ViewGroup maximumTempoLayout, pointsPerAnswerLayout, timeLimitLayout, bonusPointsLayout, forcedTimeLimitLayout;

	/**
	 * lastNumberOfQuestions starts at -1 so the first updateNumberOfQuestions call always runs.
	 * The maxWrongAnswers values are the chosen star limits, kept with four stars below three and
	 * three below two by updateStarLimits. The min and Limit fields bound them and are derived
	 * from the question count.
	 */
	public int lastNumberOfQuestions = -1, minWrongAnswers4Stars, maxWrongAnswers4Stars, maxWrongAnswers4StarsLimit,
	 maxWrongAnswers3Stars, minWrongAnswers3Stars, maxWrongAnswers3StarsLimit, maxWrongAnswers2Stars,
	 minWrongAnswers2Stars, maxWrongAnswers2StarsLimit;

	/**
	 * hasSavedState picks the last saved drill instead of drillConfig as the source of initial
	 * values. hasMixedMeters gates the mixed meters and maximum tempo rows.
	 */
	public boolean hasSavedState, hasMixedMeters;

	/**
	 * The text the name field holds while the default name option is in use.
	 */
	public String defaultName;
	/**
	 * One-shot flag raised before a programmatic name spinner selection. It tells
	 * OptionsFragment$18 to only record the position.
	 */
	public boolean ignoreNameChange = false;
	/**
	 * Last handled name spinner position. The value -1 makes the first selection count as a
	 * change.
	 */
	public int lastNameOption = -1;

	/**
	 * Description counterparts of the three name fields above, shared by OptionsFragment$19 and
	 * OptionsFragment$20.
	 */
	public String defaultDescription;
	public boolean ignoreDescriptionChange = false;
	public int lastDescriptionOption = -1;

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Must be set before onCreateContent, which uses it to choose between drillConfig and the
		// last saved drill for every initial value.
		hasSavedState = (savedInstanceState != null);

		super.onCreateView(inflater, container, savedInstanceState);

		// Nothing is built when createDrillView reports failure.
		if(!createDrillView(container, R.layout.fragment_custom_drill_options)) {
			return null;
		}

		final TextView titleTextView = rootView.findViewById(R.id.custom_drill_form_title);
		String title = titleTextView.getText().toString();
		titleTextView.setText(
		 ResourceUtils.decorateTitle(20, 2, title));

		// Tablets get resource 0, which setContentBackground treats as no background. Phones get
		// the theme's no-card background attribute.
		setContentBackground(
		 activity.contextHelper.isTablet() ? 0 : ResourceUtils.resolveThemeAttribute(R.attr.App_NoCardBackground, activity));

		onCreateContent();

		return rootView;
	}

	/**
	 * The restart item is shown only on tablets. When the activity or its contextHelper is
	 * missing, the decision falls through to super.
	 */
	public final boolean isMenuItemVisible(int id) {
		if(id == R.id.menu_restart) {
			CRTActivity activity = this.activity;
			if(activity != null) {
				ContextHelper contextHelper = activity.contextHelper;
				if(contextHelper != null) {
					return contextHelper.isTablet();
				}
			}
		}
		return super.isMenuItemVisible(id);
	}

	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		// Restart asks for confirmation first. The DialogClickListener built from 16 and this
		// fragment receives the choice, and the item is reported as handled.
		if(item.getItemId() == R.id.menu_restart) {
			UiDialogs.showOkCancelDialog(this.activity, R.string.dialog_reset,
					R.string.dialog_reset_to_default_values,
					R.string.dialog_reset, R.string.dialog_cancel, new DialogClickListener(16, this),
					null);
			return true;
		}
        return super.onOptionsItemSelected(item);
	}
	
	@Override
	public final void onNextPressed() {	
		// Form values go into customDrill before saving, so the saved drill matches the screen.
		applyOptions(customDrill);
		saveCustomDrillIfNeeded(new ActionRunnable(16, this));
	}

	@Override
	public final void onDrillStarted() {
        // Applies the form before navigating back, so the started drill uses the current settings.
        applyOptions(customDrill);
        NavigationManager.getInstance().goBack2(1, fragmentId, createArguments(), true);
	}

	@Override
	public final void onPause() {
		// Nothing is read from the form without a rootView.
		if(rootView != null) {
			try {
				// The form is applied to a new CustomDrill built from the last saved drill of this
				// type rather than to customDrill. onCreateContent reads it back as
				// defaultDrillConfig when hasSavedState is true. A NullPointerException while
				// loading, applying or saving is discarded so super.onPause still runs.
				CustomDrill tempCustomDrill = new CustomDrill(CustomDrill.loadLastDrill(customDrill.type));
				tempCustomDrill.setType(customDrill.type);
				applyOptions(tempCustomDrill);
				CustomDrill.saveLastDrill(tempCustomDrill);
			} catch(NullPointerException e) {
			}
		}
		super.onPause();
	}

	public final void onCreateContent() {
		// In a program, progressTracker.loading stays true for the whole build and is reset at the
		// end of this method. applyOptions brackets its work the same way.
		if(inProgram) {
			progressTracker.loading = true;
		}

		ViewGroup mainContentLayout = rootView.findViewById(R.id.main_content_layout);
		// Inflated without a parent and inserted into mainContentLayout only after every row is
		// set up.
		ViewGroup contentView = (ViewGroup) layoutInflater.inflate(R.layout.fragment_custom_drill_options_content, null);
		this.contentView = contentView;

		maximumTempoLayout = contentView.findViewById(R.id.maximum_tempo_layout);
		pointsPerAnswerLayout = contentView.findViewById(R.id.points_per_answer_layout);
		timeLimitLayout = contentView.findViewById(R.id.time_limit_layout);
		bonusPointsLayout = contentView.findViewById(R.id.bonus_points_layout);
		forcedTimeLimitLayout = contentView.findViewById(R.id.forced_time_limit_layout);
		
		// Values from the last drill saved for this type. Every row uses these when hasSavedState
		// is true and drillConfig otherwise.
		final DrillConfig defaultDrillConfig =
				 new CustomDrill(CustomDrill.loadLastDrill(customDrill.type)).getDrillConfig();

		TextView headerTextView = rootView.findViewById(R.id.step);
		headerTextView.setText(R.string.step5);
		
		hasMixedMeters = drillConfig.hasDifferentTimeSignatures();

		View button = rootView.findViewById(R.id.default_value_button);
		if(button != null) {
			button.setOnClickListener(new OptionsClickListener(this, 5));
		}

		if(hasMixedMeters) {
			TextView descTextView = contentView.findViewById(R.id.tempo_desc);
			// With mixed meters, the tempo description names the first time signature in the
			// drill's list.
			descTextView.setText(String.format(
					getContext().getString(R.string.custom_drill_tempo_desc_with_time_signature),
					drillConfig.timeSignatures.get(0).timeSignature.toString()));
		}

		int defaultTempo = hasSavedState ? defaultDrillConfig.tempo : drillConfig.tempo;

		tempoSeekBar = contentView.findViewById(R.id.tempo);
		// Progress 0 to 170 stands for 30 to 200, so a tempo of 120 sets progress 90.
		tempoSeekBar.setMax(170);
		tempoSeekBar.setProgress(defaultTempo - 30);
		tempoFeedback = contentView.findViewById(R.id.tempo_feedback);
		// The listener is attached only after setProgress, so no callback fills this text and it
		// is written directly. The same order holds for every bar below.
		ArrayUtils.setEditValue("", defaultTempo, tempoFeedback);

		tempoSeekBar.setOnSeekBarChangeListener(new OptionsFragment$1(this));

		// Each feedback field gets an OptionsFocusListener with its own index; this method hands
		// out 0 to 15, one per field.
		tempoFeedback.setOnFocusChangeListener(new OptionsFocusListener(this, 2));

		if(DrillUtils.isReadingType(customDrill.type)) {
			TextView descTextView = contentView.findViewById(R.id.fallout_note_desc);
			descTextView.setText(R.string.custom_drill_fallout_note_desc_reading);
		}

		falloutNoteSwitch = contentView.findViewById(R.id.fallout_note);
		falloutNoteSwitch.setChecked(hasSavedState ? defaultDrillConfig.falloutNote : drillConfig.falloutNote);
		ViewGroup parent = (ViewGroup) falloutNoteSwitch.getParent();
		// A click anywhere on a switch row goes to an OptionsClickListener. The switch rows use
		// indexes 0 to 4, and the default value button uses 5.
		parent.setOnClickListener(new OptionsClickListener(this, 1));
	
		swingEighthsSwitch = contentView.findViewById(R.id.swing_eighths);
		swingEighthsSwitch.setChecked(hasSavedState ? defaultDrillConfig.swingEighths : drillConfig.swingEighths);
		parent = (ViewGroup) swingEighthsSwitch.getParent();
		parent.setOnClickListener(new OptionsClickListener(this, 2));

		advancedRulesSwitch = contentView.findViewById(R.id.advanced_rules);
		int defaultRules = hasSavedState ? defaultDrillConfig.rules : drillConfig.rules;
		// A rules value of 5 shows as checked. applyOptions writes 5 when checked and 1 otherwise,
		// so any other stored value becomes 1 once applied.
		advancedRulesSwitch.setChecked(defaultRules == 5);
		parent = (ViewGroup) advancedRulesSwitch.getParent();
		parent.setOnClickListener(new OptionsClickListener(this, 3));

		restsAtEndOfBeatsSwitch = contentView.findViewById(R.id.rests_at_end_of_beats);
		boolean defaultAllowRestsAtEndOfBeats = hasSavedState ? defaultDrillConfig.allowRestsAtTheEndOfBeats : drillConfig.allowRestsAtTheEndOfBeats;
		restsAtEndOfBeatsSwitch.setChecked(defaultAllowRestsAtEndOfBeats);
		parent = (ViewGroup) restsAtEndOfBeatsSwitch.getParent();
		parent.setOnClickListener(new OptionsClickListener(this, 4));
	
		if(DrillUtils.isStandardType(customDrill.type)) {
			contentView.findViewById(R.id.input_wheel_type_layout).setVisibility(View.VISIBLE);
			inputWheelTypeSpinner = contentView.findViewById(R.id.input_wheel_type);
			ArrayAdapter< CharSequence > inputWheelTypeAdapter = ArrayAdapter.createFromResource(
			 activity, R.array.custom_drill_input_wheel_type_options, R.layout.options_spinner_item);
			inputWheelTypeAdapter.setDropDownViewResource(R.layout.options_spinner_dropdown_item);
			inputWheelTypeSpinner.setAdapter(inputWheelTypeAdapter);
			int defaultInputWheelType = hasSavedState ? defaultDrillConfig.inputWheelType : drillConfig.inputWheelType;
			// Stored types 1, 2 and 3 select positions 0, 1 and 2. Any other value keeps the
			// spinner's initial position. applyOptions maps back the same way.
			switch(defaultInputWheelType) {
				case 1 : inputWheelTypeSpinner.setSelection(0); break;
				case 2 : inputWheelTypeSpinner.setSelection(1); break;
				case 3 : inputWheelTypeSpinner.setSelection(2); break;
			}
		}

		// Do not show aimed # of bars per question option for reading drills
		if(!DrillUtils.isReadingType(customDrill.type)) {
			contentView.findViewById(R.id.aimed_bars_per_question_layout).setVisibility(View.VISIBLE);
			
			// Clamped to 1 to 3 to fit setMax(2) with the plus-1 offset, so a stored 5 shows as 3.
			int defaultValue = ResourceUtils.clamp(hasSavedState ? defaultDrillConfig.aimedNumberOfBarsPerQuestion : drillConfig.aimedNumberOfBarsPerQuestion, 1, 3);
			
			aimedBarsPerQuestionSeekBar = contentView.findViewById(R.id.aimed_bars_per_question);
			aimedBarsPerQuestionSeekBar.setMax(2);
			aimedBarsPerQuestionSeekBar.setProgress(defaultValue - 1);
			aimedBarsPerQuestionFeedback = contentView.findViewById(R.id.aimed_bars_per_question_feedback);
			ArrayUtils.setFeedbackValue(defaultValue, "", aimedBarsPerQuestionFeedback);

			// Attached after setProgress so the initial value does not fire OptionsFragment$2,
			// which reads the minimum and maximum bars that do not exist yet.
			aimedBarsPerQuestionSeekBar.setOnSeekBarChangeListener(new OptionsFragment$2(this));
			aimedBarsPerQuestionFeedback.setOnFocusChangeListener(new OptionsFocusListener(this, 4));
		}

		if(DrillUtils.isReadingType(customDrill.type)) {
			TextView descTextView = contentView.findViewById(R.id.minimum_bars_per_question_desc);
			descTextView.setText(R.string.custom_drill_minimum_number_of_bars_desc_reading);
		}

		int defaultMinNumberOfBarsPerQuestion = ResourceUtils.clamp(hasSavedState ? defaultDrillConfig.minNumberOfBarsPerQuestion : drillConfig.minNumberOfBarsPerQuestion, 1, 3);

		minBarsPerQuestionSeekBar = contentView.findViewById(R.id.minimum_bars_per_question);
		minBarsPerQuestionSeekBar.setMax(2);
		minBarsPerQuestionSeekBar.setProgress(defaultMinNumberOfBarsPerQuestion - 1);
		minBarsPerQuestionFeedback = contentView.findViewById(R.id.minimum_bars_per_question_feedback);
		ArrayUtils.setFeedbackValue(defaultMinNumberOfBarsPerQuestion, "", minBarsPerQuestionFeedback);

		// As above, attaching after setProgress keeps OptionsFragment$3 from running while
		// maxBarsPerQuestionSeekBar is still null.
		minBarsPerQuestionSeekBar.setOnSeekBarChangeListener(new OptionsFragment$3(this));
		minBarsPerQuestionFeedback.setOnFocusChangeListener(new OptionsFocusListener(this, 5));

		if(DrillUtils.isReadingType(customDrill.type)) {
			TextView descTextView = contentView.findViewById(R.id.maximum_bars_per_question_desc);
			descTextView.setText(R.string.custom_drill_maximum_number_of_bars_desc_reading);
		}

		int defaultMaxNumberOfBarsPerQuestion = ResourceUtils.clamp(hasSavedState ? defaultDrillConfig.maxNumberOfBarsPerQuestion : drillConfig.maxNumberOfBarsPerQuestion, 1, 3);

		maxBarsPerQuestionSeekBar = contentView.findViewById(R.id.maximum_bars_per_question);
		maxBarsPerQuestionSeekBar.setMax(2);
		maxBarsPerQuestionSeekBar.setProgress(defaultMaxNumberOfBarsPerQuestion - 1);
		maxBarsPerQuestionFeedback = contentView.findViewById(R.id.maximum_bars_per_question_feedback);
		ArrayUtils.setFeedbackValue(defaultMaxNumberOfBarsPerQuestion, "", maxBarsPerQuestionFeedback);
		maxBarsPerQuestionSeekBar.setOnSeekBarChangeListener(new OptionsFragment$4(this));
		maxBarsPerQuestionFeedback.setOnFocusChangeListener(new OptionsFocusListener(this, 6));

		if(DrillUtils.isReadingType(customDrill.type)) {
			TextView descTextView = contentView.findViewById(R.id.minimum_notes_per_question_desc);
			descTextView.setText(R.string.custom_drill_minimum_number_of_notes_desc_reading);
		}

		// Notes use offset 2: clamped to 2 to 16 with setMax(14), so 16 notes is progress 14.
		int defaultMinNotesPerQuestion = ResourceUtils.clamp(hasSavedState ? defaultDrillConfig.minNumberOfNotes : drillConfig.minNumberOfNotes, 2, 16);

		minNotesPerQuestionSeekBar = contentView.findViewById(R.id.minimum_notes_per_question);
		minNotesPerQuestionSeekBar.setMax(14);
		minNotesPerQuestionSeekBar.setProgress(defaultMinNotesPerQuestion - 2);
		minNotesPerQuestionFeedback = contentView.findViewById(R.id.minimum_notes_per_question_feedback);
		ArrayUtils.setFeedbackValue(defaultMinNotesPerQuestion, "", minNotesPerQuestionFeedback);

		minNotesPerQuestionSeekBar.setOnSeekBarChangeListener(new OptionsFragment$5(this));
		minNotesPerQuestionFeedback.setOnFocusChangeListener(new OptionsFocusListener(this, 7));

		if(DrillUtils.isReadingType(customDrill.type)) {
			TextView descTextView = contentView.findViewById(R.id.maximum_notes_per_question_desc);
			descTextView.setText(R.string.custom_drill_maximum_number_of_notes_desc_reading);
		}

		int defaultMaxNotesPerQuestion = ResourceUtils.clamp(hasSavedState ? defaultDrillConfig.maxNumberOfNotes : drillConfig.maxNumberOfNotes, 2, 16);

		maxNotesPerQuestionSeekBar = contentView.findViewById(R.id.maximum_notes_per_question);
		maxNotesPerQuestionSeekBar.setMax(14);
		maxNotesPerQuestionSeekBar.setProgress(defaultMaxNotesPerQuestion - 2);
		maxNotesPerQuestionFeedback = contentView.findViewById(R.id.maximum_notes_per_question_feedback);
		ArrayUtils.setFeedbackValue(defaultMaxNotesPerQuestion, "", maxNotesPerQuestionFeedback);
		maxNotesPerQuestionSeekBar.setOnSeekBarChangeListener(new OptionsFragment$6(this));
		maxNotesPerQuestionFeedback.setOnFocusChangeListener(new OptionsFocusListener(this, 8));

		// Built only for reading drills with more than one time signature. applyOptions tests the
		// same condition before touching these bars, which are null otherwise.
		if(DrillUtils.isReadingType(customDrill.type) && drillConfig.timeSignatures != null
		   && drillConfig.timeSignatures.size() > 1) {
			contentView.findViewById(R.id.minimum_bars_per_time_signature_layout).setVisibility(View.VISIBLE);

			int defaultMinNumberOfBarsPerTimeSignature =
			 ResourceUtils.clamp(hasSavedState ? defaultDrillConfig.minNumberOfBarsPerTimeSignature
			  : drillConfig.minNumberOfBarsPerTimeSignature, 1, 16);
			
			minBarsPerTimeSignatureSeekBar = contentView.findViewById(R.id.minimum_bars_per_time_signature);
			// Progress 0 to 15 stands for 1 to 16 bars, so 4 bars sets progress 3.
			minBarsPerTimeSignatureSeekBar.setMax(15);
			minBarsPerTimeSignatureSeekBar.setProgress(defaultMinNumberOfBarsPerTimeSignature - 1);
			minBarsPerTimeSignatureFeedback = contentView.findViewById(R.id.minimum_bars_per_time_signature_feedback);
			ArrayUtils.setFeedbackValue(defaultMinNumberOfBarsPerTimeSignature, "", minBarsPerTimeSignatureFeedback);

			minBarsPerTimeSignatureSeekBar.setOnSeekBarChangeListener(new OptionsFragment$7(this));
			minBarsPerTimeSignatureFeedback.setOnFocusChangeListener(new OptionsFocusListener(this, 9));
		}

		if(DrillUtils.isReadingType(customDrill.type) && drillConfig.timeSignatures != null
		   && drillConfig.timeSignatures.size() > 1) {
			contentView.findViewById(R.id.maximum_bars_per_time_signature_layout).setVisibility(View.VISIBLE);

			int defaultMaxNumberOfBarsPerTimeSignature =
			 ResourceUtils.clamp(hasSavedState ? defaultDrillConfig.maxNumberOfBarsPerTimeSignature
			  : drillConfig.maxNumberOfBarsPerTimeSignature, 1, 16);

			maxBarsPerTimeSignatureSeekBar = contentView.findViewById(R.id.maximum_bars_per_time_signature);
			maxBarsPerTimeSignatureSeekBar.setMax(15);
			maxBarsPerTimeSignatureSeekBar.setProgress(defaultMaxNumberOfBarsPerTimeSignature - 1);
			maxBarsPerTimeSignatureFeedback = contentView.findViewById(R.id.maximum_bars_per_time_signature_feedback);
			ArrayUtils.setFeedbackValue(defaultMaxNumberOfBarsPerTimeSignature, "", maxBarsPerTimeSignatureFeedback);

			maxBarsPerTimeSignatureSeekBar.setOnSeekBarChangeListener(new OptionsFragment$8(this));
			maxBarsPerTimeSignatureFeedback.setOnFocusChangeListener(new OptionsFocusListener(this, 10));
		}

		if(hasMixedMeters) {
			contentView.findViewById(R.id.mixed_meters_type_layout).setVisibility(View.VISIBLE);
			mixedMetersTypeSpinner = contentView.findViewById(R.id.mixed_meters_type);
			ArrayAdapter< CharSequence > mixedMetersTypeAdapter = ArrayAdapter.createFromResource(activity,
			 R.array.custom_drill_mixed_meter_options, R.layout.options_spinner_item);
			mixedMetersTypeAdapter.setDropDownViewResource(R.layout.options_spinner_dropdown_item);
			mixedMetersTypeSpinner.setAdapter(mixedMetersTypeAdapter);
			int defaultMixedMetersType = hasSavedState ? defaultDrillConfig.mixedMetersType : drillConfig.mixedMetersType;
			// Stored types 1 to 3 select positions 0 to 2, and only type 3 shows the maximum tempo
			// row. Other values leave the row as the layout has it.
			switch(defaultMixedMetersType) {
				case 1 : mixedMetersTypeSpinner.setSelection(0); maximumTempoLayout.setVisibility(View.GONE); break;
				case 2 : mixedMetersTypeSpinner.setSelection(1); maximumTempoLayout.setVisibility(View.GONE); break;
				case 3 : mixedMetersTypeSpinner.setSelection(2); maximumTempoLayout.setVisibility(View.VISIBLE); break;
			}
			
			// From here on, OptionsFragment$9 shows or hides the maximum tempo row as the user
			// switches type.
			mixedMetersTypeSpinner.setOnItemSelectedListener(new OptionsFragment$9(this));
		}
		
		if(hasMixedMeters) {
			// Uses the same 30-to-200 mapping as the tempo bar. validateMaxTempo later raises it
			// to at least the tempo.
			int defaultMaxTempo = hasSavedState ? defaultDrillConfig.maxTempo : drillConfig.maxTempo;

			maxTempoSeekBar = contentView.findViewById(R.id.maximum_tempo);
			maxTempoSeekBar.setMax(170);
			maxTempoSeekBar.setProgress(defaultMaxTempo - 30);
			maxTempoFeedback = contentView.findViewById(R.id.maximum_tempo_feedback);
			ArrayUtils.setEditValue("", defaultMaxTempo, maxTempoFeedback);

			maxTempoSeekBar.setOnSeekBarChangeListener(new OptionsFragment$10(this));

			maxTempoFeedback.setOnFocusChangeListener(new OptionsFocusListener(this, 11));
		}

		// Star rows appear for program drills other than type 20 when the program enables stars.
		// The same test guards validation and applying.
		if(customDrill.type != 20 && inProgram && customProgram.areStarsEnabled()) {
			contentView.findViewById(R.id.max_wrong_answers_4stars_layout).setVisibility(View.VISIBLE);
			contentView.findViewById(R.id.max_wrong_answers_3stars_layout).setVisibility(View.VISIBLE);
			contentView.findViewById(R.id.max_wrong_answers_2stars_layout).setVisibility(View.VISIBLE);

			maxWrongAnswers4StarsSeekBar = contentView.findViewById(R.id.max_wrong_answers_4stars);
			maxWrongAnswers3StarsSeekBar = contentView.findViewById(R.id.max_wrong_answers_3stars);
			maxWrongAnswers2StarsSeekBar = contentView.findViewById(R.id.max_wrong_answers_2stars);

			maxWrongAnswers4StarsFeedback = contentView.findViewById(R.id.max_wrong_answers_4stars_feedback);
			maxWrongAnswers3StarsFeedback = contentView.findViewById(R.id.max_wrong_answers_3stars_feedback);
			maxWrongAnswers2StarsFeedback = contentView.findViewById(R.id.max_wrong_answers_2stars_feedback);

			// Current limits are loaded here. The bars get their maximum and progress from
			// updateNumberOfQuestions, because the allowed ranges depend on the question count.
			maxWrongAnswers4Stars = hasSavedState ? defaultDrillConfig.maxWrongAnswers_4stars : drillConfig.maxWrongAnswers_4stars;
			maxWrongAnswers3Stars = hasSavedState ? defaultDrillConfig.maxWrongAnswers_3stars : drillConfig.maxWrongAnswers_3stars;
			maxWrongAnswers2Stars = hasSavedState ? defaultDrillConfig.maxWrongAnswers_2stars : drillConfig.maxWrongAnswers_2stars;

			maxWrongAnswers4StarsSeekBar.setOnSeekBarChangeListener(new OptionsFragment$11(this));
			maxWrongAnswers4StarsFeedback.setOnFocusChangeListener(new OptionsFocusListener(this, 12));

			maxWrongAnswers3StarsSeekBar.setOnSeekBarChangeListener(new OptionsFragment$12(this));
			maxWrongAnswers3StarsFeedback.setOnFocusChangeListener(new OptionsFocusListener(this, 13));

			maxWrongAnswers2StarsSeekBar.setOnSeekBarChangeListener(new OptionsFragment$13(this));
			maxWrongAnswers2StarsFeedback.setOnFocusChangeListener(new OptionsFocusListener(this, 14));
		}

		// Scoring rows show outside programs or when the program scores. The scoring checks in
		// applyOptions use the same condition.
		if(!inProgram || customProgram.isScoringEnabled()) {
			pointsPerAnswerLayout.setVisibility(View.VISIBLE);

			int defaultPointsPerAnswer = hasSavedState ? defaultDrillConfig.pointsPerAnswer : drillConfig.pointsPerAnswer;
			pointsPerAnswerSeekBar = contentView.findViewById(R.id.points_per_answer);
			// Progress 0 to 39 stands for 50 to 2000 in steps of 50, so 500 points sets progress
			// 9.
			pointsPerAnswerSeekBar.setMax(39);
			pointsPerAnswerSeekBar
					.setProgress((defaultPointsPerAnswer - 50) / 50);
			pointsPerAnswerFeedback = contentView.findViewById(R.id.points_per_answer_feedback);
			ArrayUtils.setFeedbackValue(defaultPointsPerAnswer, "", pointsPerAnswerFeedback);
			pointsPerAnswerSeekBar.setOnSeekBarChangeListener(new OptionsFragment$14(this));
			pointsPerAnswerFeedback.setOnFocusChangeListener(new OptionsFocusListener(this, 15));
		}

		if(!inProgram || customProgram.isScoringEnabled()) {
			timeLimitLayout.setVisibility(View.VISIBLE);

			// Standard drill types and the other types get different title and description texts
			// for the same row.
			int titleRes = DrillUtils.isStandardType(customDrill.type) ? R.string.custom_drill_time_limit_title : R.string.custom_drill_time_limit_precision_title;
			int descRes = DrillUtils.isStandardType(customDrill.type) ? R.string.custom_drill_time_limit_desc : R.string.custom_drill_time_limit_precision_desc;
			((TextView)  timeLimitLayout.findViewById(R.id.option_title)).setText(titleRes);
			((TextView) timeLimitLayout.findViewById(R.id.time_limit_desc)).setText(descRes);

			int defaultTimeLimit = hasSavedState ? defaultDrillConfig.timeLimit : drillConfig.timeLimit;
			timeLimitSeekBar = contentView.findViewById(R.id.time_limit);
			if(DrillUtils.isStandardType(customDrill.type)) {
				// Standard drills store milliseconds but edit whole seconds from 1 to 180: 30000
				// becomes 30 at progress 29. applyOptions multiplies by 1000 again.
				defaultTimeLimit = defaultTimeLimit / 1000;
				timeLimitSeekBar.setMax(179);
				timeLimitSeekBar.setProgress(defaultTimeLimit - 1);
			} else {
				// Other types keep the stored unit, 50 to 500 in steps of 5, so 100 sets progress
				// 10.
				timeLimitSeekBar.setMax(90);
				timeLimitSeekBar.setProgress((defaultTimeLimit - 50) / 5);
			}
			timeLimitFeedback = contentView.findViewById(R.id.time_limit_feedback);
			ArrayUtils.setFeedbackValue(defaultTimeLimit, "", timeLimitFeedback);
			timeLimitSeekBar.setOnSeekBarChangeListener(new OptionsFragment$15(this));
			timeLimitFeedback.setOnFocusChangeListener(new OptionsFocusListener(this, 0));
		}

		if(!inProgram || customProgram.isScoringEnabled()) {
			bonusPointsLayout.setVisibility(View.VISIBLE);

			int descRes = DrillUtils.isStandardType(customDrill.type) ? R.string.custom_drill_bonus_points_desc : R.string.custom_drill_bonus_points_precision_desc;
			((TextView)  bonusPointsLayout.findViewById(R.id.option_title)).setText(R.string.custom_drill_bonus_points_title);
			((TextView) bonusPointsLayout.findViewById(R.id.bonus_points_desc)).setText(descRes);

			int defaultBonusPoints = hasSavedState ? defaultDrillConfig.bonusPoints : drillConfig.bonusPoints;
			bonusPointsSeekBar = contentView.findViewById(R.id.bonus_points);
			// Progress 0 to 39 stands for 5 to 200 in steps of 5, so 50 bonus points sets progress
			// 9.
			bonusPointsSeekBar.setMax(39);
			bonusPointsSeekBar.setProgress((defaultBonusPoints - 5) / 5);
			bonusPointsFeedback = contentView.findViewById(R.id.bonus_points_feedback);
			ArrayUtils.setFeedbackValue(defaultBonusPoints, "", bonusPointsFeedback);
			bonusPointsSeekBar.setOnSeekBarChangeListener(new OptionsFragment$16(this));
			bonusPointsFeedback.setOnFocusChangeListener(new OptionsFocusListener(this, 1));
		}

		// Shown for program drills other than type 20 whose program requires at least one star.
		// applyOptions reads the switch under the same test.
		if(customDrill.type != 20 && inProgram && customProgram.getRequiredStars() > 0) {
			forcedTimeLimitLayout.setVisibility(View.VISIBLE);

			int titleRes = DrillUtils.isStandardType(customDrill.type) ? R.string.custom_drill_forced_time_limit_title : R.string.custom_drill_forced_time_limit_precision_title;
			int descRes = DrillUtils.isStandardType(customDrill.type) ? R.string.custom_drill_forced_time_limit_desc : R.string.custom_drill_forced_time_limit_precision_desc;
			((TextView)  forcedTimeLimitLayout.findViewById(R.id.forced_time_limit_title)).setText(titleRes);
			((TextView) forcedTimeLimitLayout.findViewById(R.id.forced_time_limit_desc)).setText(descRes);

			forcedTimeLimitSwitch = contentView.findViewById(R.id.forced_time_limit);
			forcedTimeLimitSwitch.setChecked(hasSavedState ? defaultDrillConfig.forcedTimeLimit : drillConfig.forcedTimeLimit);
			ViewGroup parentView = (ViewGroup) forcedTimeLimitSwitch.getParent();
			parentView.setOnClickListener(new OptionsClickListener(this, 0));
		}

		nameOptionsSpinner = contentView.findViewById(R.id.name_options);
		nameField = contentView.findViewById(R.id.name);
		ArrayAdapter< CharSequence > nameOptionsAdapter = ArrayAdapter.createFromResource(
				activity, R.array.custom_drill_name_options, R.layout.options_spinner_item);
		nameOptionsAdapter.setDropDownViewResource(R.layout.options_spinner_dropdown_item);
		nameOptionsSpinner.setAdapter(nameOptionsAdapter);
		defaultName = customDrill.getTypeName();

		// A missing name property (-1) counts as 1. A stored 2 with a custom name means custom and
		// maps to spinner position 1; anything else shows the default name at position 0.
		int defaultNameOption = customDrill.getProperty("name", -1);
		defaultNameOption = defaultNameOption < 0 ? 1 : defaultNameOption;

		if(defaultNameOption == 2 && customDrill.getCustomName() != null) {
			nameField.setText(customDrill.getCustomName());
			// Spinner selection callbacks can arrive after the listener below is attached. The
			// flag makes OptionsFragment$18 record the position instead of rewriting nameField.
			ignoreNameChange = true;
			nameOptionsSpinner.setSelection(1);
		} else {
			nameField.setText(defaultName);
			ignoreNameChange = true;
			nameOptionsSpinner.setSelection(0);
		}

		// The watcher is added after the initial text, so setting that text does not move the
		// spinner.
		nameField.addTextChangedListener(new OptionsFragment$17(this));

		nameOptionsSpinner.setOnItemSelectedListener(new OptionsFragment$18(this));

		descriptionOptionsSpinner = contentView.findViewById(R.id.description_options);
		descriptionField = contentView.findViewById(R.id.description);
		ArrayAdapter< CharSequence > descriptionOptionsAdapter = ArrayAdapter.createFromResource(
		 activity, R.array.custom_drill_description_options, R.layout.options_spinner_item);
		descriptionOptionsAdapter.setDropDownViewResource(R.layout.options_spinner_dropdown_item);
		descriptionOptionsSpinner.setAdapter(descriptionOptionsAdapter);
		defaultDescription = customDrill.getDescription(activity);

		// If this is a program drill, default to a description that is appropriate to the
		// type of drill. Otherwise, default to a blank description.
		int defaultDescriptionOption = customDrill.getProperty("description", -1);
		defaultDescriptionOption = defaultDescriptionOption < 0 ? inProgram ? 1 : 0
		 : defaultDescriptionOption;

		// Description property values 0, 1 and 2 equal the spinner positions. A stored 2 without
		// custom text falls through to the empty description at position 0.
		if(defaultDescriptionOption == 2 && customDrill.getCustomDescription() != null) {
			descriptionField.setText(customDrill.getCustomDescription());
			ignoreDescriptionChange = true;
			descriptionOptionsSpinner.setSelection(2);
		} else if(defaultDescriptionOption == 1) {
			descriptionField.setText(defaultDescription);
			ignoreDescriptionChange = true;
			descriptionOptionsSpinner.setSelection(1);
		} else {
			descriptionField.setText("");
			ignoreDescriptionChange = true;
			descriptionOptionsSpinner.setSelection(0);
		}

		descriptionField.addTextChangedListener(new OptionsFragment$19(this));

		descriptionOptionsSpinner.setOnItemSelectedListener(new OptionsFragment$20(this));

		// Do not show number_of_questions option for program drills if it
		// is not necessary
		if(!inProgram || customProgram.isScoringEnabled()) {
			contentView.findViewById(R.id.number_of_questions_layout).setVisibility(View.VISIBLE);

			if(inProgram) {
				TextView desc = contentView.findViewById(R.id.number_of_questions_desc);
				desc.setText(R.string.custom_drill_number_of_questions_desc_finite);
			} else {
				TextView desc = contentView.findViewById(R.id.number_of_questions_desc);
				desc.setText(R.string.custom_drill_number_of_questions_desc);
			}

			int defaultNumberOfQuestions =
			 hasSavedState ? defaultDrillConfig.numberOfQuestions : drillConfig.numberOfQuestions;
			// Program drills need a finite count, so a stored 0 (unlimited) is replaced by the
			// type's default count.
			if(inProgram && defaultNumberOfQuestions == 0) {
				defaultNumberOfQuestions =
				 DrillConfig.getDefaultConfig(customDrill.type).numberOfQuestions;
			}

			numberOfQuestionsSeekBar = contentView.findViewById(R.id.number_of_questions);
			if(inProgram) {
				// In a program, progress 0 to 96 stands for 4 to 100.
				numberOfQuestionsSeekBar.setMax(96);
				numberOfQuestionsSeekBar
				 .setProgress(defaultNumberOfQuestions - 4);
			} else {
				// Outside programs, progress 0 means unlimited (0) and progress p from 1 to 97
				// means p plus 3, so 10 questions sets progress 7.
				numberOfQuestionsSeekBar.setMax(97);
				numberOfQuestionsSeekBar.setProgress(
				 defaultNumberOfQuestions == 0 ? 0
				  : defaultNumberOfQuestions - 3);
			}
			numberOfQuestionsFeedback = contentView.findViewById(R.id.number_of_questions_feedback);
			numberOfQuestionsSeekBar.setOnSeekBarChangeListener(new OptionsFragment$21(this));
			numberOfQuestionsFeedback.setOnFocusChangeListener(new OptionsFocusListener(this, 3));

			// lastNumberOfQuestions is still -1, so this call fills the feedback text, hides the
			// scoring rows when unlimited, and sets the star bar ranges.
			updateNumberOfQuestions(defaultNumberOfQuestions);
		}

		// Clicks on the next button go to this fragment's own click handler.
		rootView.findViewById(R.id.next).setOnClickListener(this);
		if(inProgram && !customProgram.isScoringEnabled()) {
			// Do not show the next button separator if scoring is not enabled
			contentView.findViewById( R.id.separator3).setVisibility(View.GONE);
		}

		if(activity.contextHelper.isTablet()) {
			// Do not use the card view on tablets
			contentView.removeViewAt(0);
		}

		// Inserted just before the last child of mainContentLayout.
		mainContentLayout.addView(contentView, mainContentLayout.getChildCount() - 1);

		// Limit page width on tablets
		if(activity.contextHelper.isTablet() && activity.contextHelper.getScreenWidth() > activity.contextHelper.dpToPx(552.0F)) {
			// Uses 80% of the screen width, kept between 520 and 860 dp, so a 1000 dp wide screen
			// gives 800 dp. This runs only on tablets wider than 552 dp.
			int newWidth = activity.contextHelper.getScreenWidth() * 8 / 10;
			if(newWidth < activity.contextHelper.dpToPx(520.0F)) {
				newWidth = activity.contextHelper.dpToPx(520.0F);
			}
			if(newWidth > activity.contextHelper.dpToPx(860.0F)) {
				newWidth = activity.contextHelper.dpToPx(860.0F);
			}
			ScrollView scrollView = rootView.findViewById(R.id.scrollView);
			ViewGroup.LayoutParams layoutParams = scrollView.getLayoutParams();
			layoutParams.width = newWidth;
			scrollView.setLayoutParams(layoutParams);
		}

		if(inProgram) {
			progressTracker.loading = false;
		}
	}

	/**
	 * Sets the background of the form's content area (0 for none).
	 */
	public final void setContentBackground(int backgroundResource) {
		// Does nothing when the layout has no main content view.
		View content = rootView.findViewById(R.id.main_content_layout);
		if(content != null) {
			content.setBackgroundResource(backgroundResource);
		}
	}

	/**
	 * Sets one star level's wrong-answer limit and pushes the other levels so that four stars
	 * stays strictly below three and three below two. For example, setting four stars to 5 while
	 * three is 5 and two is 6 raises three to 6 and two to 7.
	 */
	public final void updateStarLimits(int stars, int newLimit) {
		if(stars == 4) {
			maxWrongAnswers4Stars = newLimit;
			maxWrongAnswers4StarsFeedback.setText(String.valueOf(maxWrongAnswers4Stars));
			int progress = maxWrongAnswers4StarsSeekBar.getProgress();
			int newProgress = maxWrongAnswers4Stars - minWrongAnswers4Stars;
			// Progress is set only when it differs. Programmatic changes reach the star listeners
			// with fromUser false, so nothing here recurses.
			if(progress != newProgress) {
				maxWrongAnswers4StarsSeekBar.setProgress(newProgress);
			}

			if(maxWrongAnswers3Stars <= maxWrongAnswers4Stars) {
				maxWrongAnswers3Stars = maxWrongAnswers4Stars + 1;
				maxWrongAnswers3StarsSeekBar.setProgress(maxWrongAnswers3Stars - minWrongAnswers3Stars);
				maxWrongAnswers3StarsFeedback.setText(String.valueOf(maxWrongAnswers3Stars));
			}

			if(maxWrongAnswers2Stars <= maxWrongAnswers3Stars) {
				maxWrongAnswers2Stars = maxWrongAnswers3Stars + 1;
				maxWrongAnswers2StarsSeekBar.setProgress(maxWrongAnswers2Stars - minWrongAnswers2Stars);
				maxWrongAnswers2StarsFeedback.setText(String.valueOf(maxWrongAnswers2Stars));
			}
		} else if(stars == 3) {
			maxWrongAnswers3Stars = newLimit;
			maxWrongAnswers3StarsFeedback.setText(String.valueOf(maxWrongAnswers3Stars));
			int progress = maxWrongAnswers3StarsSeekBar.getProgress();
			int newProgress = maxWrongAnswers3Stars - minWrongAnswers3Stars;
			if(progress != newProgress) {
				maxWrongAnswers3StarsSeekBar.setProgress(newProgress);
			}

			// Three stars sits in the middle, so lowering it can push four stars down and raising
			// it can push two stars up; both sides are checked.
			if(maxWrongAnswers4Stars >= maxWrongAnswers3Stars) {
				maxWrongAnswers4Stars = maxWrongAnswers3Stars - 1;
				maxWrongAnswers4StarsSeekBar.setProgress(maxWrongAnswers4Stars - minWrongAnswers4Stars);
				maxWrongAnswers4StarsFeedback.setText(String.valueOf(maxWrongAnswers4Stars));
			}

			if(maxWrongAnswers2Stars <= maxWrongAnswers3Stars) {
				maxWrongAnswers2Stars = maxWrongAnswers3Stars + 1;
				maxWrongAnswers2StarsSeekBar.setProgress(maxWrongAnswers2Stars - minWrongAnswers2Stars);
				maxWrongAnswers2StarsFeedback.setText(String.valueOf(maxWrongAnswers2Stars));
			}
		} else if(stars == 2) {
			maxWrongAnswers2Stars = newLimit;
			maxWrongAnswers2StarsFeedback.setText(String.valueOf(maxWrongAnswers2Stars));
			int progress = maxWrongAnswers2StarsSeekBar.getProgress();
			int newProgress = maxWrongAnswers2Stars - minWrongAnswers2Stars;
			if(progress != newProgress) {
				maxWrongAnswers2StarsSeekBar.setProgress(newProgress);
			}

			// Changes cascade downward: three stars first, then four stars against the possibly
			// lowered three.
			if(maxWrongAnswers3Stars >= maxWrongAnswers2Stars) {
				maxWrongAnswers3Stars = maxWrongAnswers2Stars - 1;
				maxWrongAnswers3StarsSeekBar.setProgress(maxWrongAnswers3Stars - minWrongAnswers3Stars);
				maxWrongAnswers3StarsFeedback.setText(String.valueOf(maxWrongAnswers3Stars));
			}

			if(maxWrongAnswers4Stars >= maxWrongAnswers3Stars) {
				maxWrongAnswers4Stars = maxWrongAnswers3Stars - 1;
				maxWrongAnswers4StarsSeekBar.setProgress(maxWrongAnswers4Stars - minWrongAnswers4Stars);
				maxWrongAnswers4StarsFeedback.setText(String.valueOf(maxWrongAnswers4Stars));
			}
		}
	}

	/**
	 * Applies a question count to the form, where 0 means unlimited outside programs. Repeated
	 * calls with the same count do nothing.
	 */
	public final void updateNumberOfQuestions(int progressValue) {
		if(lastNumberOfQuestions != progressValue) {
			// Hide the scoring options when the number of questions is infinite
			if(!inProgram && progressValue == 0) {
				// Visibility changes are animated only after the form has been revealed.
				if(revealed) {
					TransitionHelper.beginTransition(contentView, null);
				}
				pointsPerAnswerLayout.setVisibility(View.GONE);
				timeLimitLayout.setVisibility(View.GONE);
				bonusPointsLayout.setVisibility(View.GONE);
			} else if(!inProgram && pointsPerAnswerLayout.getVisibility() != View.VISIBLE) {
				if(revealed) {
					TransitionHelper.beginTransition(contentView, null);
				}
				pointsPerAnswerLayout.setVisibility(View.VISIBLE);
				timeLimitLayout.setVisibility(View.VISIBLE);
				bonusPointsLayout.setVisibility(View.VISIBLE);
			}
			lastNumberOfQuestions = progressValue;

			if(inProgram) {
				// Programs show the plain number. Elsewhere 0 shows as the infinity sign, which
				// validateNumberOfQuestions parses back as 0.
				ArrayUtils.setEditValue("", progressValue, numberOfQuestionsFeedback);
			} else {
				numberOfQuestionsFeedback
				 .setText((progressValue == 0 ? "\u221E" : progressValue) + "");
			}

			// Update star frame limits
			if(customDrill.type != 20 && inProgram && customProgram.areStarsEnabled()) {
				// Allowed ranges for n questions are four stars 1 to n-3, three stars 2 to n-2,
				// and two stars 3 to n-1. With n = 10 these are 1 to 7, 2 to 8 and 3 to 9, and
				// every bar gets maximum 6.
				minWrongAnswers4Stars = 1;
				maxWrongAnswers4StarsLimit = progressValue - 3;
				minWrongAnswers3Stars = 2;
				maxWrongAnswers3StarsLimit = progressValue - 2;
				minWrongAnswers2Stars = 3;
				maxWrongAnswers2StarsLimit = progressValue - 1;

				// Current limits are clamped into the new ranges before the bars are updated, so
				// lowering the question count can lower them.
				if(maxWrongAnswers4Stars > maxWrongAnswers4StarsLimit) {
					maxWrongAnswers4Stars = maxWrongAnswers4StarsLimit;
				}
				if(maxWrongAnswers4Stars < minWrongAnswers4Stars) {
					maxWrongAnswers4Stars = minWrongAnswers4Stars;
				}
				if(maxWrongAnswers3Stars > maxWrongAnswers3StarsLimit) {
					maxWrongAnswers3Stars = maxWrongAnswers3StarsLimit;
				}
				if(maxWrongAnswers3Stars < minWrongAnswers3Stars) {
					maxWrongAnswers3Stars = minWrongAnswers3Stars;
				}
				if(maxWrongAnswers2Stars > maxWrongAnswers2StarsLimit) {
					maxWrongAnswers2Stars = maxWrongAnswers2StarsLimit;
				}
				if(maxWrongAnswers2Stars < minWrongAnswers2Stars) {
					maxWrongAnswers2Stars = minWrongAnswers2Stars;
				}
				// Each bar's maximum is the range width, limit minus minimum. For four stars, n-4
				// equals (n-3) minus 1.
				maxWrongAnswers4StarsSeekBar.setMax(progressValue - 4);
				maxWrongAnswers3StarsSeekBar.setMax(maxWrongAnswers3StarsLimit - minWrongAnswers3Stars);
				maxWrongAnswers2StarsSeekBar.setMax(maxWrongAnswers2StarsLimit - minWrongAnswers2Stars);

				maxWrongAnswers4StarsSeekBar.setProgress(maxWrongAnswers4Stars - minWrongAnswers4Stars);
				maxWrongAnswers3StarsSeekBar.setProgress(maxWrongAnswers3Stars - minWrongAnswers3Stars);
				maxWrongAnswers2StarsSeekBar.setProgress(maxWrongAnswers2Stars - minWrongAnswers2Stars);

				maxWrongAnswers4StarsFeedback.setText(String.valueOf(maxWrongAnswers4Stars));
				maxWrongAnswers3StarsFeedback.setText(String.valueOf(maxWrongAnswers3Stars));
				maxWrongAnswers2StarsFeedback.setText(String.valueOf(maxWrongAnswers2Stars));
			}
		}
	}

	/**
	 * Writes the form into the given drill, which may be a fresh copy as in onPause. Which rows
	 * exist is decided from this fragment's customDrill and drillConfig, not from the argument.
	 */
	public final void applyOptions(CustomDrill customDrill) {
		// drillConfig_ belongs to the argument; drillConfig without the underscore is this
		// fragment's config and only decides which rows exist.
		DrillConfig drillConfig_ = customDrill.getDrillConfig();
		int progress;

		if(inProgram) {
			progressTracker.loading = true;
		}

		// Validation comes first so text typed but not yet confirmed in a feedback field reaches
		// the seek bars, which are what gets read below.
		validateTempo();
		
		// Do not check aimed # of bars per question option for reading drills
		if(!DrillUtils.isReadingType(this.customDrill.type)) {
			validateAimedBars();
		}

		validateMinBars();
		validateMaxBars();
		validateMinNotes();
		validateMaxNotes();

		// Do not check min/max # of bars per time signature for non-reading drills
		if(DrillUtils.isReadingType(this.customDrill.type) && drillConfig.timeSignatures != null
		   && drillConfig.timeSignatures.size() > 1) {
			validateMinBarsPerTimeSignature();
			validateMaxBarsPerTimeSignature();
		}

		if(hasMixedMeters) {
			// Runs after validateTempo because its lower bound is the tempo bar's value.
			validateMaxTempo();
		}
	
		if(!inProgram || customProgram.isScoringEnabled()) {
			// Each check caps its partner: question count with points per answer, and time limit
			// with bonus points.
			validateNumberOfQuestions();
			validatePointsPerAnswer();
			validateTimeLimit();
			validateBonusPoints();
		}

		if(this.customDrill.type != 20 && inProgram && customProgram.areStarsEnabled()) {
			// Checked from four stars down. Each may call updateStarLimits and push the other
			// levels.
			validateMaxWrongAnswers(4);
			validateMaxWrongAnswers(3);
			validateMaxWrongAnswers(2);
		}

		// From here on, values come from the seek bars and switches, using the reverse of each
		// mapping in onCreateContent.
		drillConfig_.tempo = tempoSeekBar.getProgress() + 30;
		drillConfig_.falloutNote = falloutNoteSwitch.isChecked();
		drillConfig_.swingEighths = swingEighthsSwitch.isChecked();
		drillConfig_.rules =
		 advancedRulesSwitch.isChecked() ? 5 : 1;
		drillConfig_.allowRestsAtTheEndOfBeats = restsAtEndOfBeatsSwitch.isChecked();

		if(DrillUtils.isStandardType(this.customDrill.type)) {
			// Positions 0 to 2 map back to input wheel types 1 to 3.
			switch(inputWheelTypeSpinner.getSelectedItemPosition()) {
				case 0 :
					drillConfig_.inputWheelType = 1;
					break;
				case 1 :
					drillConfig_.inputWheelType = 2;
					break;
				case 2 :
					drillConfig_.inputWheelType = 3;
					break;
			}
		}

		// Do not set aimed # of bars per question option for reading drills
		if(!DrillUtils.isReadingType(this.customDrill.type)) {
			drillConfig_.aimedNumberOfBarsPerQuestion =
			 aimedBarsPerQuestionSeekBar.getProgress() + 1;
		}

		drillConfig_.minNumberOfBarsPerQuestion =
		 minBarsPerQuestionSeekBar.getProgress() + 1;
		drillConfig_.maxNumberOfBarsPerQuestion =
		 maxBarsPerQuestionSeekBar.getProgress() + 1;

		drillConfig_.minNumberOfNotes =
		 minNotesPerQuestionSeekBar.getProgress() + 2;
		drillConfig_.maxNumberOfNotes =
		 maxNotesPerQuestionSeekBar.getProgress() + 2;

		// Do not set min/max # of bars per time signature for non-reading drills
		if(DrillUtils.isReadingType(this.customDrill.type) && drillConfig.timeSignatures != null
		   && drillConfig.timeSignatures.size() > 1) {
			drillConfig_.minNumberOfBarsPerTimeSignature =
			 minBarsPerTimeSignatureSeekBar.getProgress() + 1;
			drillConfig_.maxNumberOfBarsPerTimeSignature =
			 maxBarsPerTimeSignatureSeekBar.getProgress() + 1;
		}

		if(hasMixedMeters) {
			switch(mixedMetersTypeSpinner.getSelectedItemPosition()) {
				case 0 :
					drillConfig_.mixedMetersType = 1;
					break;
				case 1 :
					drillConfig_.mixedMetersType = 2;
					break;
				case 2 :
					drillConfig_.mixedMetersType = 3;
					break;
			}
		}		
		
		if(hasMixedMeters) {
			drillConfig_.maxTempo =
			 maxTempoSeekBar.getProgress() + 30;
		}

		// A program without scoring stores 0 questions. Otherwise progress 7 means 11 in a program
		// and 10 outside.
		if(inProgram && !customProgram.isScoringEnabled()) {
			drillConfig_.numberOfQuestions = 0;
		} else {
			progress = numberOfQuestionsSeekBar.getProgress();
			drillConfig_.numberOfQuestions = inProgram
			  ? progress + 4
			  : (progress == 0 ? 0 : progress + 3);
		}

		if(!inProgram || customProgram.isScoringEnabled()) {
			// Progress 9 stores 500 points.
			drillConfig_.pointsPerAnswer = pointsPerAnswerSeekBar.getProgress() * 50 + 50;
			if(DrillUtils.isStandardType(this.customDrill.type)) {
				// Standard drills convert seconds back to milliseconds, so progress 29 stores
				// 30000.
				drillConfig_.timeLimit = (timeLimitSeekBar.getProgress() + 1) * 1000;
			} else {
				drillConfig_.timeLimit = timeLimitSeekBar.getProgress() * 5 + 50;
			}
			drillConfig_.bonusPoints =
			 bonusPointsSeekBar.getProgress() * 5 + 5;
		}

		if(this.customDrill.type != 20 && inProgram && customProgram.areStarsEnabled()) {
			drillConfig_.maxWrongAnswers_4stars = maxWrongAnswers4Stars;
			drillConfig_.maxWrongAnswers_3stars = maxWrongAnswers3Stars;
			drillConfig_.maxWrongAnswers_2stars = maxWrongAnswers2Stars;
		}

		if(this.customDrill.type != 20 && inProgram && customProgram.getRequiredStars() > 0) {
			drillConfig_.forcedTimeLimit = forcedTimeLimitSwitch.isChecked();
		}

		String customName = nameField.getText().toString();
		// Text different from defaultName is stored as a custom name with property 2. The '|' and
		// '=' characters are removed, the text is cut to 64 characters and then HTML-escaped, so
		// 'A|B=C' becomes 'ABC'. Escaping after the cut can make the stored text longer than 64.
		if(!customName.equals(defaultName)) {
			customDrill.setProperty("name", 2);
			customName = customName.replace("|", "");
			customName = customName.replace("=", "");
			customName = customName.length() > 64 ? customName.substring(0, 64) : customName;
			customDrill.customName = StringEscapeUtils.ESCAPE_HTML4.translate(customName);
		} else { // Default Name
			// Default name: property 1 and no custom name.
			customDrill.setProperty("name", 1);
			customDrill.customName = null;
		}

		String customDescription = descriptionField.getText().toString();
		if(customDescription.isEmpty()) { // Empty Description
			customDrill.setProperty("description", 0);
			customDrill.customDescription = null;
		} else if(!customDescription.equals(defaultDescription)) { // Custom Description
			customDrill.setProperty("description", 2);
			customDrill.setCustomDescription(customDescription);
		} else { // Default Description
			customDrill.setProperty("description", 1);
			customDrill.customDescription = null;
		}

		if(inProgram) {
			progressTracker.loading = false;
		}
	}

	/**
	 * Parses the aimed-bars text, clamps it to 1 to 3, and makes the bar and the text agree.
	 * Unparsable text counts as 0 and ends up as 1; '5' becomes 3.
	 */
	public final void validateAimedBars() {
		int barsCount = 0;
		try {
			barsCount = Integer.parseInt(aimedBarsPerQuestionFeedback.getText().toString());
		} catch(Exception e) {
		}
		barsCount = ResourceUtils.clamp(barsCount, 1, 3);

		int progress = aimedBarsPerQuestionSeekBar.getProgress();
		int newProgress = barsCount - 1;
		// A changed progress fires OptionsFragment$2, which may also move the minimum and maximum
		// bars.
		if(progress != newProgress) {
			aimedBarsPerQuestionSeekBar.setProgress(newProgress);
		}

		// Text is rewritten only when it differs from the clamped value, so '05' becomes '3'.
		if(!aimedBarsPerQuestionFeedback.getText().toString().equals(barsCount + "")) {
			ArrayUtils.setEditValue("", barsCount, aimedBarsPerQuestionFeedback);
		}

		// Dropping focus ends editing. The bar listeners select text only while a field has focus.
		aimedBarsPerQuestionFeedback.clearFocus();
	}

	/**
	 * Uses the same pattern for tempo: unparsable text falls back to 30 and values are clamped to
	 * 30 to 200, so '250' becomes 200 at progress 170.
	 */
	public final void validateTempo() {
		int tempo = 30;
		try {
			tempo = Integer.parseInt(tempoFeedback.getText().toString());
		} catch(Exception e) {
		}
		tempo = ResourceUtils.clamp(tempo, 30, 200);

		int progress = tempoSeekBar.getProgress();
		int newProgress = tempo - 30;
		if(progress != newProgress) {
			tempoSeekBar.setProgress(newProgress);
		}

		if(!tempoFeedback.getText().toString().equals(tempo + "")) {
			ArrayUtils.setEditValue("", tempo, tempoFeedback);
		}

		tempoFeedback.clearFocus();
	}

	/**
	 * Maximum tempo is clamped between the tempo bar's value and 200, so with tempo 120 a typed
	 * 100 becomes 120.
	 */
	public final void validateMaxTempo() {
		int maxTempo = 30;
		try {
			maxTempo = Integer.parseInt(maxTempoFeedback.getText().toString());
		} catch(Exception e) {
		}
		maxTempo = ResourceUtils.clamp(maxTempo,
				tempoSeekBar.getProgress() + 30, 200);

		int progress = maxTempoSeekBar.getProgress();
		int newProgress = maxTempo - 30;
		if(progress != newProgress) {
			maxTempoSeekBar.setProgress(newProgress);
		}

		if(!maxTempoFeedback.getText().toString().equals(maxTempo + "")) {
			ArrayUtils.setEditValue("", maxTempo, maxTempoFeedback);
		}

		maxTempoFeedback.clearFocus();
	}

	/**
	 * Clamps the minimum bars text to 1 to 3. A changed progress fires OptionsFragment$3, which
	 * may raise the aimed and maximum bars.
	 */
	public final void validateMinBars() {
		int bars = 0;
		try {
			bars = Integer.parseInt(minBarsPerQuestionFeedback.getText().toString());
		} catch(Exception e) {
		}
		bars = ResourceUtils.clamp(bars, 1, 3);

		int progress = minBarsPerQuestionSeekBar.getProgress();
		int newProgress = bars - 1;
		if(progress != newProgress) {
			minBarsPerQuestionSeekBar.setProgress(newProgress);
		}

		if(!minBarsPerQuestionFeedback.getText().toString().equals(bars + "")) {
			ArrayUtils.setEditValue("", bars, minBarsPerQuestionFeedback);
		}

		minBarsPerQuestionFeedback.clearFocus();
	}

	/**
	 * Clamps the maximum bars text to 1 to 3. A changed progress fires OptionsFragment$4, which
	 * may lower the minimum and aimed bars.
	 */
	public final void validateMaxBars() {
		int bars = 0;
		try {
			bars = Integer.parseInt(maxBarsPerQuestionFeedback.getText().toString());
		} catch(Exception e) {
		}
		bars = ResourceUtils.clamp(bars, 1, 3);

		int progress = maxBarsPerQuestionSeekBar.getProgress();
		int newProgress = bars - 1;
		if(progress != newProgress) {
			maxBarsPerQuestionSeekBar.setProgress(newProgress);
		}

		if(!maxBarsPerQuestionFeedback.getText().toString().equals(bars + "")) {
			ArrayUtils.setEditValue("", bars, maxBarsPerQuestionFeedback);
		}

		maxBarsPerQuestionFeedback.clearFocus();
	}

	/**
	 * Clamps to 1 to 16. A changed progress fires OptionsFragment$7, which may raise the maximum
	 * per time signature.
	 */
	public final void validateMinBarsPerTimeSignature() {
		int bars = 0;
		try {
			bars = Integer.parseInt(minBarsPerTimeSignatureFeedback.getText().toString());
		} catch(Exception e) {
		}
		bars = ResourceUtils.clamp(bars, 1, 16);

		int progress = minBarsPerTimeSignatureSeekBar.getProgress();
		int newProgress = bars - 1;
		if(progress != newProgress) {
			minBarsPerTimeSignatureSeekBar.setProgress(newProgress);
		}

		if(!minBarsPerTimeSignatureFeedback.getText().toString().equals(bars + "")) {
			ArrayUtils.setEditValue("", bars, minBarsPerTimeSignatureFeedback);
		}

		minBarsPerTimeSignatureFeedback.clearFocus();
	}

	/**
	 * Clamps to 1 to 16. A changed progress fires OptionsFragment$8, which may lower the minimum
	 * per time signature.
	 */
	public final void validateMaxBarsPerTimeSignature() {
		int bars = 0;
		try {
			bars = Integer.parseInt(maxBarsPerTimeSignatureFeedback.getText().toString());
		} catch(Exception e) {
		}
		bars = ResourceUtils.clamp(bars, 1, 16);

		int progress = maxBarsPerTimeSignatureSeekBar.getProgress();
		int newProgress = bars - 1;
		if(progress != newProgress) {
			maxBarsPerTimeSignatureSeekBar.setProgress(newProgress);
		}

		if(!maxBarsPerTimeSignatureFeedback.getText().toString().equals(bars + "")) {
			ArrayUtils.setEditValue("", bars, maxBarsPerTimeSignatureFeedback);
		}

		maxBarsPerTimeSignatureFeedback.clearFocus();
	}

	/**
	 * Clamps to 2 to 16 with offset 2, so blank text becomes 2. A changed progress fires
	 * OptionsFragment$5.
	 */
	public final void validateMinNotes() {
		int notes = 0;
		try {
			notes = Integer.parseInt(minNotesPerQuestionFeedback.getText().toString());
		} catch(Exception e) {
		}
		notes = ResourceUtils.clamp(notes, 2, 16);

		int progress = minNotesPerQuestionSeekBar.getProgress();
		int newProgress = notes - 2;
		if(progress != newProgress) {
			minNotesPerQuestionSeekBar.setProgress(newProgress);
		}
		if(!minNotesPerQuestionFeedback.getText().toString().equals(notes + "")) {
			ArrayUtils.setEditValue("", notes, minNotesPerQuestionFeedback);
		}

		minNotesPerQuestionFeedback.clearFocus();
	}

	/**
	 * Clamps to 2 to 16 with offset 2, so blank text becomes 2. A changed progress fires
	 * OptionsFragment$6.
	 */
	public final void validateMaxNotes() {
		int notes = 0;
		try {
			notes = Integer.parseInt(maxNotesPerQuestionFeedback.getText().toString());
		} catch(Exception e) {
		}
		notes = ResourceUtils.clamp(notes, 2, 16);

		int progress = maxNotesPerQuestionSeekBar.getProgress();
		int newProgress = notes - 2;
		if(progress != newProgress) {
			maxNotesPerQuestionSeekBar.setProgress(newProgress);
		}
		if(!maxNotesPerQuestionFeedback.getText().toString().equals(notes + "")) {
			ArrayUtils.setEditValue("", notes, maxNotesPerQuestionFeedback);
		}
		
		maxNotesPerQuestionFeedback.clearFocus();
	}

	/**
	 * Parses the question count. The infinity sign and blank text both fail to parse and give 0.
	 */
	public final void validateNumberOfQuestions() {
		int numberOfQuestions = 0;
		try {
			numberOfQuestions = Integer.parseInt(numberOfQuestionsFeedback.getText().toString());
		} catch(Exception e) {
		}

		// Validate number of questions
		if(numberOfQuestions != 0 || inProgram) {
			// Zero stays unlimited only outside programs. Any other count below 4 is raised to 4,
			// so '2' becomes 4.
			numberOfQuestions = numberOfQuestions < 4
					? 4 : numberOfQuestions;
		}
		numberOfQuestions = numberOfQuestions > 100
				? 100 : numberOfQuestions;
		// Inverse of the bar mapping: 10 questions is progress 6 in a program and 7 outside.
		int progress = numberOfQuestions == 0 ? 0
				: numberOfQuestions - 4 + (inProgram ? 0 : 1);
		if(numberOfQuestionsSeekBar.getProgress() != progress) {
			numberOfQuestionsSeekBar.setProgress(progress);
		}
		String newText = numberOfQuestions == 0 ? "\u221E" : NumberFormatter.format(numberOfQuestions,"");
		if(!numberOfQuestionsFeedback.getText().toString().equals(newText)) {
			numberOfQuestionsFeedback.setText(newText);
		}
		numberOfQuestionsFeedback.clearFocus();

		// Make sure pointsPerAnswer doesn't get too high
		int pointsPerAnswer = pointsPerAnswerSeekBar.getProgress() * 50 + 50;
		int maxPointsPerAnswer = 2000;
		// Steps down by 50 until questions times points is at most 60000, so 50 questions allows
		// 1200. An unlimited count leaves 2000.
		while(numberOfQuestions != 0 && numberOfQuestions * maxPointsPerAnswer > 60000)
			maxPointsPerAnswer -= 50;
		if(pointsPerAnswer > maxPointsPerAnswer) {
			pointsPerAnswerSeekBar.setProgress((maxPointsPerAnswer - 50) / 50);
			ArrayUtils.setFeedbackValue(maxPointsPerAnswer, "", pointsPerAnswerFeedback);
		}
	}

	public final void validatePointsPerAnswer() {
		int pointsPerAnswer = 0;
		try {
			pointsPerAnswer = Integer.parseInt(pointsPerAnswerFeedback.getText().toString());
		} catch(Exception e) {
		}

		// Clamped to 50 to 2000, then rounded down to a multiple of 50, so '1234' becomes 1200 at
		// progress 23.
		pointsPerAnswer = ResourceUtils.clamp(pointsPerAnswer, 50, 2000);

		// Make sure pointsPerAnswer is a multiple of 50
		pointsPerAnswer = pointsPerAnswer / 50 * 50;

		int progress = pointsPerAnswerSeekBar.getProgress();
		int newProgress = (pointsPerAnswer - 50) / 50;
		if(progress != newProgress) {
			pointsPerAnswerSeekBar.setProgress(newProgress);
		}

		if(!pointsPerAnswerFeedback.getText().toString().equals(pointsPerAnswer + "")) {
			ArrayUtils.setEditValue("", pointsPerAnswer, pointsPerAnswerFeedback);
		}

		pointsPerAnswerFeedback.clearFocus();

		// Make sure numberOfQuestions doesn't get too high
		int numberOfQuestions = numberOfQuestionsSeekBar.getProgress();
		if(inProgram) {
			numberOfQuestions += 4;
		} else {
			numberOfQuestions = numberOfQuestions == 0 ? 0 : numberOfQuestions + 3;
		}
		// Finds the largest count whose product with points is at most 60000, so 1200 points
		// allows 50.
		int maxNumberOfQuestions = 100;
		while(maxNumberOfQuestions * pointsPerAnswer > 60000) {
			maxNumberOfQuestions--;
		}
		if(numberOfQuestions > maxNumberOfQuestions) {
			// Reverse mapping: 50 becomes progress 46 in a program and 47 outside.
			numberOfQuestionsSeekBar.setProgress(maxNumberOfQuestions
					- 4 + (inProgram ? 0 : 1));
			ArrayUtils.setFeedbackValue(maxNumberOfQuestions, "",
					numberOfQuestionsFeedback);
		}
	}

	public final void validateTimeLimit() {
		int timeLimit = 0;
		try {
			timeLimit = Integer.parseInt(timeLimitFeedback.getText().toString());
		} catch(Exception e) {
		}
		// Standard drills take whole seconds from 1 to 180. Other types take 50 to 500 rounded
		// down to a multiple of 5, so '123' becomes 120 at progress 14.
		if(DrillUtils.isStandardType(customDrill.type)) {
			timeLimit = ResourceUtils.clamp(timeLimit, 1, 180);

			int progress = timeLimitSeekBar.getProgress();
			int newProgress = timeLimit - 1;
			if(progress != newProgress) {
				timeLimitSeekBar.setProgress(newProgress);
			}
		} else {
			timeLimit = ResourceUtils.clamp(timeLimit, 50, 500);

			// Make sure timeLimit is a multiple of 5
			timeLimit = timeLimit / 5 * 5;

			int progress = timeLimitSeekBar.getProgress();
			int newProgress = (timeLimit - 50) / 5;
			if(progress != newProgress) {
				timeLimitSeekBar.setProgress(newProgress);
			}
		}

		if(!timeLimitFeedback.getText().toString().equals(timeLimit + "")) {
			ArrayUtils.setEditValue("", timeLimit, timeLimitFeedback);
		}

		timeLimitFeedback.clearFocus();

		// Make sure bonusPoints doesn't get too high
		int bonusPoints = bonusPointsSeekBar.getProgress() * 5 + 5;
		int maxBonusPoints = 200;
		// Bonus steps down by 5, with a floor of 5, until time times bonus is at most 39999. A
		// time of 400 allows 95.
		while(maxBonusPoints > 5
		      && timeLimit * maxBonusPoints > 39999)
			maxBonusPoints -= 5;
		if(bonusPoints > maxBonusPoints) {
			bonusPointsSeekBar.setProgress((maxBonusPoints - 5) / 5);
			ArrayUtils.setFeedbackValue(maxBonusPoints, "", bonusPointsFeedback);
		}
	}

	public final void validateBonusPoints() {
		int bonusPoints = 0;
		try {
			bonusPoints = Integer.parseInt(bonusPointsFeedback.getText().toString());
		} catch(Exception e) {
		}
		// Clamped to 5 to 200 and rounded down to a multiple of 5, so '47' becomes 45 at progress
		// 8.
		bonusPoints = ResourceUtils.clamp(bonusPoints, 5, 200);

		// Make sure bonusPoints is a multiple of 5
		bonusPoints = bonusPoints / 5 * 5;

		int progress = bonusPointsSeekBar.getProgress();
		int newProgress = (bonusPoints - 5) / 5;
		if(progress != newProgress) {
			bonusPointsSeekBar.setProgress(newProgress);
		}

		if(!bonusPointsFeedback.getText().toString().equals(bonusPoints + "")) {
			ArrayUtils.setEditValue("", bonusPoints, bonusPointsFeedback);
		}

		bonusPointsFeedback.clearFocus();

		// Make sure timeLimit doesn't get too high
		if(DrillUtils.isStandardType(customDrill.type)) {
			int timeLimit = timeLimitSeekBar.getProgress() + 1;
			int maxTimeLimit = 180;
			// In seconds, 180 times 200 is 36000, so for standard drills the cap stays 180 for any
			// valid bonus.
			while(maxTimeLimit > 1 && maxTimeLimit * bonusPoints > 39999)
				maxTimeLimit--;
			if(timeLimit > maxTimeLimit) {
				timeLimitSeekBar.setProgress(maxTimeLimit - 1);
				ArrayUtils.setFeedbackValue(maxTimeLimit, "", timeLimitFeedback);
			}
		} else {
			int timeLimit = timeLimitSeekBar.getProgress() * 5 + 50;
			int maxTimeLimit = 500;
			// Other types step down by 5 with a floor of 50. 200 bonus points allows 195, which is
			// progress 29.
			while(maxTimeLimit > 50 && maxTimeLimit * bonusPoints > 39999)
				maxTimeLimit -= 5;
			if(timeLimit > maxTimeLimit) {
				timeLimitSeekBar.setProgress((maxTimeLimit - 50) / 5);
				ArrayUtils.setFeedbackValue(maxTimeLimit, "", timeLimitFeedback);
			}
		}
	}

	/**
	 * Checks one star level's typed limit against the ranges set by updateNumberOfQuestions. Blank
	 * text counts as 0 and is raised to the level's minimum.
	 */
	public final void validateMaxWrongAnswers(int stars) {
		int maxWrongAnswers;
		if(stars == 4) {
			maxWrongAnswers = 0;
			try {
				maxWrongAnswers = Integer.parseInt(maxWrongAnswers4StarsFeedback.getText().toString());
			} catch(Exception e) {
			}

			// With 10 questions, a typed 9 for four stars becomes 7 and a typed 0 becomes 1.
			maxWrongAnswers = maxWrongAnswers < minWrongAnswers4Stars ? minWrongAnswers4Stars : maxWrongAnswers;
			maxWrongAnswers = maxWrongAnswers > maxWrongAnswers4StarsLimit ? maxWrongAnswers4StarsLimit : maxWrongAnswers;

			if(!maxWrongAnswers4StarsFeedback.getText().toString().equals(maxWrongAnswers + "")) {
				ArrayUtils.setEditValue("", maxWrongAnswers, maxWrongAnswers4StarsFeedback);
			}

			// Only a real change goes through updateStarLimits, which also moves the bar and
			// pushes the other levels.
			if(maxWrongAnswers != this.maxWrongAnswers4Stars) {
				updateStarLimits(4, maxWrongAnswers);
			}
		} else if(stars == 3) {
			maxWrongAnswers = 0;
			try {
				maxWrongAnswers = Integer.parseInt(maxWrongAnswers3StarsFeedback.getText().toString());
			} catch(Exception e) {
			}

			maxWrongAnswers = maxWrongAnswers < minWrongAnswers3Stars ? minWrongAnswers3Stars : maxWrongAnswers;
			maxWrongAnswers = maxWrongAnswers > maxWrongAnswers3StarsLimit ? maxWrongAnswers3StarsLimit : maxWrongAnswers;

			if(!maxWrongAnswers3StarsFeedback.getText().toString().equals(maxWrongAnswers + "")) {
				ArrayUtils.setEditValue("", maxWrongAnswers, maxWrongAnswers3StarsFeedback);
			}

			if(maxWrongAnswers != this.maxWrongAnswers3Stars) {
				updateStarLimits(3, maxWrongAnswers);
			}
		} else if(stars == 2) {
			maxWrongAnswers = 0;
			try {
				maxWrongAnswers = Integer.parseInt(maxWrongAnswers2StarsFeedback.getText().toString());
			} catch(Exception e) {
			}

			maxWrongAnswers = maxWrongAnswers < minWrongAnswers2Stars ? minWrongAnswers2Stars : maxWrongAnswers;
			maxWrongAnswers = maxWrongAnswers > maxWrongAnswers2StarsLimit ? maxWrongAnswers2StarsLimit : maxWrongAnswers;

			if(!maxWrongAnswers2StarsFeedback.getText().toString().equals(maxWrongAnswers + "")) {
				ArrayUtils.setEditValue("", maxWrongAnswers, maxWrongAnswers2StarsFeedback);
			}

			if(maxWrongAnswers != this.maxWrongAnswers2Stars) {
				updateStarLimits(2, maxWrongAnswers);
			}
		}
	}
}
