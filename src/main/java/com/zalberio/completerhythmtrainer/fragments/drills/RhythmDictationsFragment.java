/*
 * Runs a rhythm dictation drill: it generates a question staff, plays it through the audio engine,
 * lets the user build an answer on a staff of per-beat placeholders, then scores the answer and
 * shows feedback and statistics. Control moves through drillStatus: onNextPressed sets 20 and
 * plays the question, validateAnswer moves to 40 and scores, and the final-results path sets 99.
 * The question, user and previous staffs, the current playback and the timing fields are shared by
 * the playback, scoring and view-update methods. Lifecycle callbacks save and restore this state
 * and attach or detach the audio and dictation listeners.
 */
package com.zalberio.completerhythmtrainer.fragments.drills;

import android.content.res.Resources;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.Choreographer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.constraintlayout.widget.Group;

import audio.AudioSource;
import audio.AudioSourceListener;
import audio.AudioSourceRunnable;
import generator.QuestionGenerator;
import overlay.OverlayHelper;
import reporting.ErrorReporter;
import theme.ThemeUtils;

import com.zalberio.completerhythmtrainer.App;
import com.zalberio.completerhythmtrainer.AppUtils;
import com.zalberio.completerhythmtrainer.AudioEngine;
import com.zalberio.completerhythmtrainer.AudioPlayback;
import com.zalberio.completerhythmtrainer.CustomProgramHelper;
import com.zalberio.completerhythmtrainer.DictationController;
import com.zalberio.completerhythmtrainer.DrillConfig;
import com.zalberio.completerhythmtrainer.MutableStaff;
import com.zalberio.completerhythmtrainer.R;
import com.zalberio.completerhythmtrainer.Staff;
import com.zalberio.completerhythmtrainer.StaffRenderer;
import com.zalberio.completerhythmtrainer.fragments.DrillOnTouchListener;
import com.zalberio.completerhythmtrainer.widget.RhythmInputWheel;
import com.zalberio.completerhythmtrainer.widget.StaffView;
import com.zalberio.completerhythmtrainer.widget.TintableImageButton;
import com.zalberio.musictheory.Bar;
import com.zalberio.musictheory.Fraction;
import com.zalberio.musictheory.MusicItem;
import com.zalberio.musictheory.NoteValue;
import com.zalberio.musictheory.TimeSignature;

import java.util.ArrayList;

public class RhythmDictationsFragment extends DrillFragment implements AudioSourceListener, Choreographer.FrameCallback, DictationController.DictationListener {

	public ConstraintLayout drillBaseLayout;
	public TextView completionText, drillSwipeText;
	public StaffView staffView, correctAnswerStaffView;
	public View inputCursor;
	public TintableImageButton correctButton, replayButton, nextButton, validateButton;
	public Group wrongAnswerFeedback, correctAnswerFeedback;
	public TextView wrongAnswerFeedbackText, correctAnswerFeedbackText;
	public RhythmInputWheel rhythmInputWheel;

	/**
	 * The user staff is rebuilt in place for each question, and the question and previous staffs
	 * swap objects between questions, so all three objects are reused.
	 */
	public Staff questionStaff, userStaff, previousStaff;
	public StaffRenderer staffRenderer;
	public DictationController dictationController;

	public AudioEngine audioEngine;
	public AudioPlayback audioSource;

	/**
	 * questionStartTime and questionAnswerTime come from System.nanoTime; questionBarDuration
	 * holds the count-in length, which is subtracted when the response time is measured.
	 */
	public long questionStartTime, questionAnswerTime, questionBarDuration;
	public boolean isAnArcadeTimeout;
	public boolean playingUserAnswer;
	/**
	 * Wall-clock milliseconds of the last accepted validate or next action; both handlers ignore a
	 * press that comes within 500 ms of it.
	 */
	public long lastActionTime;

	public boolean correctAnswerFeedbackIsVisible, wrongAnswerFeedbackIsVisible;

	/**
	 * Source ids stored on the first play of a question, so that replays and playback of the
	 * user's answer can reuse them; the second list is only filled when isSpecialDrill is true.
	 */
	public ArrayList<String> originalQuestionAudioSourceIDs, originalQuestionAudioSourceIDsSecondaryInstrument;

	public static final int ZERO = 0;
	
	// Buffers filled by the answer comparison
	public ArrayList<Long> primaryNoteTimes, primaryRestTimes, secondaryNoteTimes, secondaryRestTimes, tertiaryNoteTimes, tertiaryRestTimes, quaternaryNoteTimes, quaternaryRestTimes;
	
	/**
	 * True only for drill type 24; this selects two-instrument playback, the secondary source-id
	 * list and the extra comparison buffers.
	 */
	public final boolean isSpecialDrill() {
		return drillType == 24;
	}

	@Override
	public void onBeforeTempoChange() {
		// A playback whose state is 2 is stopped before the tempo changes; other states are left
		// alone.
		if (audioSource != null && audioSource.state == 2)
			audioEngine.stop(audioSource, 50);
	}

	@Override
	public void onThemeChanged() {
		// Nothing has been rendered yet, so there is nothing to redraw with the new theme.
		if(staffRenderer == null)
			return;
		staffRenderer = new StaffRenderer(activity, displayStyle, isSpecialDrill());
		staffRenderer.setSize(staffView.getWidthMinusPadding(), staffView.getHeightMinusPadding());
		// The controller keeps its own reference to the renderer, so it is pointed at the new one
		// to keep both drawing with the same instance.
		dictationController.staffRenderer = staffRenderer;
		
		if (userStaff != null) {
			staffRenderer.render(userStaff, staffView);
		}
		// The correct-answer staff is redrawn only while the wrong-answer feedback that shows it
		// is visible.
		if (wrongAnswerFeedbackIsVisible) {
			staffRenderer.render(questionStaff, correctAnswerStaffView);
		}
		updateInputWheel(false);
		rhythmInputWheel.refresh();
	}

	/**
	 * Makes each view in the group fully transparent without changing visibility, so fadeInGroup
	 * can animate it back from zero.
	 */
	public final void hideGroup(Group group) {
		for (int i: group.getReferencedIds()) {
			View view = drillBaseLayout.findViewById(i);
			view.setAlpha(0);
		}
	}
	
	/**
	 * Animates each referenced view to full opacity over 200 ms; it is meant to follow hideGroup,
	 * otherwise the views may already be opaque.
	 */
	public final void fadeInGroup(Group group) {
		for (int i: group.getReferencedIds()) {
			View view = drillBaseLayout.findViewById(i);
			view.animate().alpha(1).setDuration(200);
		}
	}

	public final void showCorrectAnswerFeedback() {
		if (!isAdded()) {
			return;
		}
		Resources resources = getResources();
		String correctText;
		// The finish text is used only for a fixed-length drill when the answer just counted was
		// the last one, for example the 10th answer of 10; endless drills (numberOfQuestions 0)
		// always get the regular text.
		if (drillConfig.numberOfQuestions > 0 && drillStats.numberOfAnswers == drillConfig.numberOfQuestions) {
			correctText = resources.getString(R.string.drill_dictation_correct_text_finish);
		}
		else {
			correctText = resources.getString(R.string.drill_dictation_correct_text);
		}
		
		// The text is only set when it differs, which avoids a needless relayout.
		if (!correctAnswerFeedbackText.getText().equals(correctText)) {
			correctAnswerFeedbackText.setText(correctText);
		}

		correctAnswerFeedback.setVisibility(View.VISIBLE);
		hideGroup(correctAnswerFeedback);
		fadeInGroup(correctAnswerFeedback);
		correctAnswerFeedbackIsVisible = true;
	}

	public final void showWrongAnswerFeedback() {
		if (!isAdded()) {
			return;
		}
		Resources resources = getResources();
		String wrongText;

		// An arcade timeout set by doFrame picks the timeout message instead of the wrong-answer
		// one.
		wrongText = resources.getString(isAnArcadeTimeout ? R.string.drill_dictations_timeout : R.string.drill_dictations_wrong);

		if (!wrongAnswerFeedbackText.getText().equals(wrongText)) {
			wrongAnswerFeedbackText.setText(wrongText);
		}
		
		wrongAnswerFeedback.setVisibility(View.VISIBLE);
		hideGroup(wrongAnswerFeedback);
		// Unlike the correct feedback, the fade-in is not started here; the group starts at zero
		// alpha and the posted runnable runs after the current layout pass.
		wrongAnswerFeedback.post(new DrillRunnableB(this, 1));			
		wrongAnswerFeedbackIsVisible = true;
	}

	public final void updateInputWheel(boolean init) {
		// Stays 0 for a wizard drill whose level is not 1 to 4.
		int wheelButtonBackgroundDrawable = 0;
		if (isCustomProgramDrill) {
			wheelButtonBackgroundDrawable = CustomProgramHelper.getWheelButtonBackground(activity, customProgram);
		}
		else if (isArcadeDrill) {
			wheelButtonBackgroundDrawable = ThemeUtils.getResourceId(activity, R.attr.App_WheelButtonArcadeBackgroundDrawable);
		}
		else if (isWizardDrill) {
			switch(wizardDrill.level) {
			case 1:
				wheelButtonBackgroundDrawable = ThemeUtils.getResourceId(activity, R.attr.App_WheelButtonLevel1BackgroundDrawable);
				break;
			case 2:
				wheelButtonBackgroundDrawable = ThemeUtils.getResourceId(activity, R.attr.App_WheelButtonLevel2BackgroundDrawable);
				break;
			case 3:
				wheelButtonBackgroundDrawable = ThemeUtils.getResourceId(activity, R.attr.App_WheelButtonLevel3BackgroundDrawable);
				break;
			case 4:
				wheelButtonBackgroundDrawable = ThemeUtils.getResourceId(activity, R.attr.App_WheelButtonLevel4BackgroundDrawable);
				break;
			}
		}
		else {
			wheelButtonBackgroundDrawable = ThemeUtils.getResourceId(activity, R.attr.App_WheelButtonCustomDrillsBackgroundDrawable);
		}
		rhythmInputWheel.drillConfig = drillConfig;
		rhythmInputWheel.simpleElements = drillConfig.getSimpleElements();
		rhythmInputWheel.setup(displayStyle, wheelButtonBackgroundDrawable, init, dictationController);
	}

	/**
	 * The question duration, less the trailing fallout note when that option is on, which marks
	 * when the question stops needing to be heard before answering.
	 */
	public final long getFalloutTime() {
		return questionStaff.getDuration() - (drillConfig.falloutNote ? questionStaff.getFalloutNoteDuration() : 0);
	}

	public final long getTimeLimitDeadline() {
		// timeLimit is scaled by 1,000,000 to nanoseconds, so with timeLimit 5000 the deadline is
		// start plus fallout time plus 5,000,000,000 ns.
		return questionStartTime + getFalloutTime() + (drillConfig.timeLimit * 1000000L);
	}

	@Override
	public void doFrame(long frameTimeNanos) {
		// Returning here without reposting ends the frame loop; onResume starts it again for
		// arcade drills.
		if(isPaused || !isArcadeDrill)
			return;

		// The deadline is compared against the frame time, so a timeout is caught on the first
		// frame past it, and it only applies while an answer is awaited.
		if (drillStatus == 20 && getTimeLimitDeadline() <= frameTimeNanos) {
			isAnArcadeTimeout = true;
			validateAnswer();
		}
		// Reposts itself so the deadline is checked on every frame until the fragment is paused.
		if(!isPaused) {
			Choreographer.getInstance().postFrameCallback(this);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, container, savedInstanceState);

		if (v == null) {
			return null;
		}

		drillBaseLayout = (ConstraintLayout) v.findViewById(R.id.drill_base_layout);
		completionText = (TextView) v.findViewById(R.id.completion_text);
		drillSwipeText = (TextView) v.findViewById(R.id.drill_swipe_text);
		staffView = (StaffView) v.findViewById(R.id.staff_view);
		correctAnswerStaffView = (StaffView) v.findViewById(R.id.correct_answer_staff_view);
		inputCursor = v.findViewById(R.id.input_cursor);
		correctButton = (TintableImageButton) v.findViewById(R.id.correct);
		replayButton = (TintableImageButton) v.findViewById(R.id.replay);
		nextButton = (TintableImageButton) v.findViewById(R.id.next);
		validateButton = (TintableImageButton) v.findViewById(R.id.validate);
		wrongAnswerFeedback = v.findViewById(R.id.wrong_answer_feedback);
		correctAnswerFeedback = v.findViewById(R.id.correct_answer_feedback);
		wrongAnswerFeedbackText = v.findViewById(R.id.wrong_answer_feedback_text);
		correctAnswerFeedbackText = v.findViewById(R.id.correct_answer_feedback_text2);
		// The input wheel is looked up from rootView rather than from the inflated view.
		rhythmInputWheel = (RhythmInputWheel) rootView.findViewById(R.id.rhythm_input_wheel);

		staffView.setSoundEffectsEnabled(false);
		correctAnswerStaffView.setSoundEffectsEnabled(false);
		inputCursor.setSoundEffectsEnabled(false);
		correctButton.setSoundEffectsEnabled(false);
		replayButton.setSoundEffectsEnabled(false);
		nextButton.setSoundEffectsEnabled(false);
		validateButton.setSoundEffectsEnabled(false);

		// Sound effects were turned off on all of these views, so taps produce no system click
		// over the drill audio.
		staffView.setOnTouchListener(new DrillOnTouchListener(this));
		
		correctButton.setOnClickListener(new DrillClickListenerA(this, 0));
		replayButton.setOnClickListener(new DrillClickListenerB(this, 0));
		nextButton.setOnClickListener(new DrillClickListenerA(this, 1));
		validateButton.setOnClickListener(new DrillClickListenerB(this, 1));

		for (int i: correctAnswerFeedback.getReferencedIds()) {
			View view = drillBaseLayout.findViewById(i);
			view.setOnClickListener(new DrillClickListenerA(this, 2));
		}

		for (int i: wrongAnswerFeedback.getReferencedIds()) {
			View view = drillBaseLayout.findViewById(i);
			view.setOnClickListener(new DrillClickListenerB(this, 2));
		}

		// A negative percent means no width is set; only the special drill falls back to the
		// default, and any value that is still not positive leaves the layout as it is.
		float staffWidthPercent = AppUtils.getStaffWidthPercent(drillType, drillConfig, activity);
		if(staffWidthPercent < 0 && isSpecialDrill())
			staffWidthPercent = AppUtils.getDefaultStaffWidthPercent(drillType, activity);
		if (staffWidthPercent > 0) {
			ConstraintSet set = new ConstraintSet();
			set.clone(drillBaseLayout);
			// The width percent is written as a string, as ConstraintSet.setDimensionRatio
			// expects, to both staff views so they keep the same shape.
			set.setDimensionRatio(R.id.staff_view, staffWidthPercent + "");
			set.setDimensionRatio(R.id.correct_answer_staff_view, staffWidthPercent + "");
			set.applyTo(drillBaseLayout);
		}

		if(activity.screen.isPortrait()) {
			AppUtils.resizeView(activity, rhythmInputWheel, R.dimen.drill_inputWheel_widthPercent, R.dimen.drill_inputWheel_maxHeightPercent);
		}
		else {
			AppUtils.resizeView(activity, rhythmInputWheel, R.dimen.drill_inputWheel_heightPercent, R.dimen.drill_inputWheel_maxWidthPercent);
		}

		// With no system bundle, a bundle kept in savedState is used, so state also survives when
		// the fragment's view is recreated without a saved instance state.
		if (savedInstanceState == null) {
			savedInstanceState = savedState.getBundle("savedInstanceState");
		}
		// The controller must exist before updateInputWheel, which passes it to the wheel; a null
		// bundle tells the wheel to set itself up from scratch.
		dictationController = new DictationController(this, savedInstanceState);

		updateInputWheel(savedInstanceState == null);

		if (savedInstanceState != null) {
			questionStaff = (Staff) savedInstanceState.getSerializable("questionStaff");
			userStaff = (Staff) savedInstanceState.getSerializable("userStaff");
			previousStaff = (Staff) savedInstanceState.getSerializable("previousStaff");
			questionStartTime = savedInstanceState.getLong("questionStartTime");
			questionAnswerTime = savedInstanceState.getLong("questionAnswerTime");
			questionBarDuration = savedInstanceState.getLong("questionBarDuration");
			isAnArcadeTimeout = savedInstanceState.getBoolean("isAnArcadeTimeout");
			correctAnswerFeedbackIsVisible = savedInstanceState.getBoolean("correctAnswerFeedbackIsVisible");
			wrongAnswerFeedbackIsVisible = savedInstanceState.getBoolean("wrongAnswerFeedbackIsVisible");

			originalQuestionAudioSourceIDs = (ArrayList<String>) savedInstanceState.getSerializable("originalQuestionAudioSourceIDs");
			originalQuestionAudioSourceIDsSecondaryInstrument = (ArrayList<String>) savedInstanceState.getSerializable("originalQuestionAudioSourceIDs_secondaryInstrument");

			// An arcade question still awaiting an answer gets a runnable posted after layout,
			// while an answered one has its completion bar redrawn from the saved times.
			if (isArcadeDrill) {
				if (drillStatus == 20) {
					rootView.post(new DrillRunnableA(this, 1));
				}
				else if(drillStatus >= 40) {
					updateCompletionBar(questionStartTime, getTimeLimitDeadline(), questionAnswerTime);
				}
			}
		}
		else {
			// Lists stay empty until the first playQuestion stores ids into them.
			originalQuestionAudioSourceIDs = new ArrayList<>();
			originalQuestionAudioSourceIDsSecondaryInstrument = new ArrayList<>();
		}

		return v;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {		
		super.onSaveInstanceState(outState);

		outState.putSerializable("questionStaff", questionStaff);
		outState.putSerializable("userStaff", userStaff);
		outState.putSerializable("previousStaff", previousStaff);
		
		outState.putLong("questionStartTime", questionStartTime);
		outState.putLong("questionAnswerTime", questionAnswerTime);
		outState.putLong("questionBarDuration", questionBarDuration);

		outState.putBoolean("isAnArcadeTimeout", isAnArcadeTimeout);

		outState.putBoolean("correctAnswerFeedbackIsVisible", correctAnswerFeedbackIsVisible);
		outState.putBoolean("wrongAnswerFeedbackIsVisible", wrongAnswerFeedbackIsVisible);

		outState.putSerializable("originalQuestionAudioSourceIDs", originalQuestionAudioSourceIDs);
		outState.putSerializable("originalQuestionAudioSourceIDs_secondaryInstrument", originalQuestionAudioSourceIDsSecondaryInstrument);

		// The controller writes its own state into the same bundle that onCreateView later hands
		// back to its constructor.
		dictationController.saveInstanceState(outState);
	}

	@Override
	public void onStart() {
		super.onStart();
		
		updateViews();
	}

	@Override
	public void onResume() {
		super.onResume();

		if(staffRenderer == null) {
			// With no renderer yet, the posted runnable runs after rootView has been laid out.
			rootView.post(new DrillRunnableB(this, 0));
		}

		dictationController.listener = this;
		// The listener is attached again here because onPause clears it.
		dictationController.setStaff(userStaff, false);

		audioEngine = app.getAudioEngine(isSpecialDrill());
		audioEngine.initialize(new DrillRunnableA(this, 0));

		// Restarts the deadline loop that doFrame ends when the fragment pauses.
		if(isArcadeDrill)
			Choreographer.getInstance().postFrameCallback(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		
		if(audioEngine != null) {
			audioEngine.removeListener(this);
			// Playback is stopped unless the activity is only being recreated for a configuration
			// change.
			if(audioSource != null && !activity.isChangingConfigurations()) {
				audioEngine.stop(audioSource, 50);	
			}
		}
		// Clearing the reference makes onAudioSourceReady ignore any source created before the
		// pause.
		audioSource = null;

		dictationController.listener = null;
	}

	/**
	 * Called once the engine has initialized; the listener is added first so ready callbacks for
	 * new playbacks are not missed, then UI work moves to the main thread.
	 */
	public final void onAudioEngineReady() {
		audioEngine.addListener(this);
		activity.runOnUiThread(new DrillRunnableB(this, 2));
	}

	public final void playQuestion(final boolean isReplay) {
		int engineState = audioEngine.state;
		// In engine state 0 or 5 a new engine is created and this call returns without playing;
		// DrillCallbackA is passed isReplay for when initialization finishes.
		if(engineState == 0 || engineState == 5) {
			audioEngine = app.createAudioEngine();
			audioEngine.initialize(new DrillCallbackA(this, isReplay, 0));
			return;
		} 
		playingUserAnswer = false;

		audioSource = audioEngine.createPlayback();

		// A replay reuses the ids stored on the first play instead of creating new ones.
		if(isReplay) {
			audioSource.reuseSourceIds(1, originalQuestionAudioSourceIDs);
			if(isSpecialDrill())
				audioSource.reuseSourceIds(2, originalQuestionAudioSourceIDsSecondaryInstrument);
		}

		try {
			// Once the question is answered (status 40 or more), replays skip the count-in and
			// questionBarDuration keeps its last value.
			if (drillStatus < 40) {
				questionBarDuration = 0;
				if(app.settings.countInEnabled) {
					Bar firstBar = questionStaff.bars.get(0);
					int numberOfBeats = firstBar.getTimeSignature().getNumberOfBeats();
					// With a short count-in and 4 beats, only beats 3 and 4 of the first bar sound
					// and their summed duration is recorded; with 2 beats or fewer the full bar is
					// used.
					if(app.settings.shortCountIn && numberOfBeats > 2) {
						questionBarDuration = firstBar.getBeatDuration(numberOfBeats - 1) + firstBar.getBeatDuration(numberOfBeats);
						audioEngine.addShortCountIn(audioSource, firstBar);
					}
					else {
						questionBarDuration = firstBar.getDuration();
						audioEngine.addBar(audioSource,
							false, true,
							false, false, 0L, firstBar);
					}
				}
			}    		
			if (drillType != 24) {
				audioEngine.addBars(audioSource,
						drillConfig.falloutNote, false,
						drillConfig.swingEighths, 0L,
						questionStaff.bars);
			}
			else {
				audioEngine.addBarsTwoInstruments(audioSource,
					drillConfig.falloutNote, false,
					drillConfig.swingEighths, 0L, 0L,
					questionStaff.bars);
			}
		} 
		catch (Exception e) {
			AppUtils.showToast(R.string.error_processing_audio);
			ErrorReporter.report(e);
		}

		// Only the first play of a question stores its source ids, into the lists that replays and
		// playUserAnswer reuse.
		if(!isReplay) {
			audioSource.storeSourceIds(1, originalQuestionAudioSourceIDs);
			if(isSpecialDrill())
				audioSource.storeSourceIds(2, originalQuestionAudioSourceIDsSecondaryInstrument);
		}

		audioEngine.play(audioSource);

		// Replays leave the start time unchanged, so the arcade deadline and response time stay
		// measured from the first play.
		if(!isReplay) {
			// Output latency is added so the start time matches when the audio is heard rather
			// than when it is queued.
			questionStartTime = System.nanoTime() + AppUtils.getOutputLatency(audioEngine);
			if(isArcadeDrill) {
				animateCompletionHatching(questionStartTime, getTimeLimitDeadline());
			}
		}
	}

	/**
	 * Plays the user's answer staff using the question's stored source ids; it only runs after
	 * validation (status 40).
	 */
	public final void playUserAnswer() {
		if (drillStatus != 40) {
			return;
		}

		int engineState = audioEngine.state;
		// In engine state 0 or 5 the engine is replaced and this call returns; DrillRunnableA code
		// 3 is passed as the init callback.
		if(engineState == 0 || engineState == 5) {
			audioEngine = app.createAudioEngine();
			audioEngine.initialize(new DrillRunnableA(this, 3));
			return;
		}

		if(audioSource != null && audioSource.state == 2) {
			audioEngine.stop(audioSource, 50);
		}

		// Tells other code that the current playback is the user's answer, not the question.
		playingUserAnswer = true;
		audioSource = audioEngine.createPlayback();

		audioSource.reuseSourceIds(1, originalQuestionAudioSourceIDs);
		if(isSpecialDrill())
			audioSource.reuseSourceIds(2, originalQuestionAudioSourceIDsSecondaryInstrument);

		if (drillType != 24) {
			audioEngine.addBars(audioSource,
					drillConfig.falloutNote, false,
					drillConfig.swingEighths, 0L,
					userStaff.bars);
		}
		else {
			audioEngine.addBarsTwoInstruments(audioSource,
					drillConfig.falloutNote, false,
					drillConfig.swingEighths, 0L, 0L,
					userStaff.bars);
		}

		audioEngine.play(audioSource);
	}


	public final void onReplayPressed() {
		// The replay helper is queued from the fourth answer on, only if no helper is shown or
		// pending and it was not done before; it is shown right away only after validation.
		if(!isHelperDisplayed && drillStats.numberOfAnswers >= 3 && TextUtils.isEmpty(pendingHelperKey) && !OverlayHelper.isDone("overlay_helper_drill_replay")) {
			pendingHelperKey = "overlay_helper_drill_replay";
			if(drillStatus == 40) {
				showPendingHelper();
			}
		}
		replayIfNeeded();
	}

	public final void onValidatePressed() {
		// Validation is only accepted while an answer is awaited, and shares the 500 ms debounce
		// with onNextPressed.
		if(drillStatus != 20) {
			return;
		}
		long now = System.currentTimeMillis();
		if(now - lastActionTime < 500) {
			return;
		}	
		lastActionTime = now;
		if(!isHelperDisplayed && drillStats.numberOfAnswers >= 2 && TextUtils.isEmpty(pendingHelperKey) && !OverlayHelper.isDone("overlay_helper_drill_validate")) {
			pendingHelperKey = "overlay_helper_drill_validate";
		}
		validateAnswer();
	}

	public final void onNextPressed() {
		boolean askQuestion;

		if (drillStatus == 99 || drillStatus == 20) {
			return;
		}

		long now = System.currentTimeMillis();
		if(now - lastActionTime < 500) {
			return;
		}
		lastActionTime = now;

		// The drill ends when an arcade drill has 3 or more wrong answers after validation, or a
		// fixed-length drill has reached its question count, for example 10 of 10.
		if ((drillStatus == 40 && isArcadeDrill && (drillStats.numberOfAnswers - drillStats.numberOfCorrectAnswers) >= 3) ||
				(!isArcadeDrill && drillConfig.numberOfQuestions > 0 && drillStats.numberOfAnswers == drillConfig.numberOfQuestions)) {
			// final results 
			drillStatus = 99;

			// Status 99 is set before the delayed runnable so that every later next, validate or
			// replay request is ignored during the 150 ms delay.
			App.instance.getHandler().postDelayed(new DrillRunnableA(this, 2), 150);
			return;
		}

		// From here on, a question can only start from the initial state or after an answer.
		if (!(drillStatus == 0 || drillStatus == 40)) {
			return;
		}
		
		if(!isHelperDisplayed && drillStatus == 40 && drillStats.numberOfAnswers >= 2 && TextUtils.isEmpty(pendingHelperKey) && !OverlayHelper.isDone("overlay_helper_drill_next")) {
			pendingHelperKey = "overlay_helper_drill_next";
		}
		
		askQuestion = true;
		
		// A shown helper or an engine that is not ready cancels the new question; a playback with
		// state 2 is stopped before the next one starts.
		if(showHelper()) {
			askQuestion = false;
		}
		else if (!audioEngine.isReady()) {
			askQuestion = false;
		}

		if (askQuestion) {
			if (audioSource != null && audioSource.state == 2) {
				audioEngine.stop(audioSource, 50);
			}
		}
		else {
			return;
		}

		if (drillStatus != 0 && drillStatus != 40) {
			return;
		}
		
		isAnArcadeTimeout = false;	
		drillStatus = 20;
		
		if(questionStaff == null) {
			questionStaff = new Staff(isSpecialDrill());
		}
		// Swapping makes the last question the previousStaff and hands the older object to the
		// generator to fill, so no new Staff is allocated after the first two questions.
		if(previousStaff == null) {
			previousStaff = new Staff(isSpecialDrill());
		}
		else {
			Staff tmpStaff = questionStaff;
			questionStaff = previousStaff;
			previousStaff = tmpStaff;
		}

		int nextQuestion = drillStats.numberOfAnswers + 1;
		// Regenerates until the result differs from the previous question, unless the config marks
		// this question number as fixed; a null result ends the loop.
		while(true) {
			questionStaff = QuestionGenerator.generate(drillType, drillConfig, nextQuestion, questionStaff, null, true, 0);
			if(questionStaff == null) {
				break;
			}
			else if (drillConfig.isFixed(nextQuestion) || !previousStaff.equals(questionStaff)) {
				break;
			}
		}
		
		if(questionStaff == null) {
			showInvalidConfigError();
			return;
		}

		if(userStaff == null) {
			userStaff = new Staff(isSpecialDrill());
		}

		// Rebuild the user staff with the question's bars, each beat holding a placeholder

		MutableStaff userStaffMutable = userStaff;
		MutableStaff questionStaffMutable = questionStaff;

		// Both staffs are created with isSpecialDrill(), so a mismatch in instrument count means
		// they were built for different drill types.
		if (userStaffMutable.twoInstruments != questionStaffMutable.twoInstruments) {
			throw new IllegalArgumentException();
		}

		userStaffMutable.staffType = questionStaffMutable.staffType;
		userStaffMutable.staffStyle = questionStaffMutable.staffStyle;
		userStaffMutable.staffOptions = questionStaffMutable.staffOptions;

		userStaffMutable.staffMode = questionStaffMutable.staffMode;
		userStaffMutable.staffLayout = questionStaffMutable.staffLayout;

		int line;
		// fromLine is the question's bar count; the loops below grow or shrink the user's bar list
		// to exactly that size while reusing existing Bar objects.
		int fromLine = questionStaffMutable.bars.size();
		if (userStaffMutable.bars == null) {
			userStaffMutable.bars = new ArrayList<>();
		}
		for (line = 0; line < fromLine; line++) {
			if (userStaffMutable.bars.size() < line + 1) {
				userStaffMutable.bars.add(new Bar());
			}
		}
		if (fromLine < userStaffMutable.bars.size()) {
			userStaffMutable.bars.subList(fromLine, userStaffMutable.bars.size()).clear();
		}

		for (line = 0; line < fromLine; line++) {
			Bar userStaffLine = userStaffMutable.bars.get(line);
			userStaffLine.clear();
			userStaffLine.configureFromModel(questionStaffMutable.bars.get(line));

			Fraction beat = new Fraction(0, 1);
			TimeSignature timeSignature = userStaffLine.getTimeSignature();
			int numberOfBeats = timeSignature.getNumberOfBeats();
			// One placeholder is added per beat, so two bars of 4/4 give 8 placeholders that the
			// user replaces with answers.
			for (int b = 1; b <= numberOfBeats; b++) {
				Fraction.clone(timeSignature.getBeat(b), beat);
				userStaffLine.add(NoteValue.get(beat, 3));
			}
		}

		userStaff.refresh();
		// The renderer must already exist here; onResume and onThemeChanged create it.
		staffRenderer.render(userStaff, staffView);
		dictationController.setStaff(userStaff, true);
		updateViews();

		updateViews();
		// The status is already 20 at this point, so playQuestion adds the count-in and stores
		// fresh source ids.
		playQuestion(false);
	}

	public final void validateAnswer() {
		if (drillStatus != 20) {
			return;
		}

		// Moving to status 40 first means a second call, such as a timeout and a button press in
		// the same frame, returns at the check above.
		drillStatus = 40;

		int placeholderCount = 0;
		if (userStaff.bars != null && userStaff.bars.size() != 0) {
			for (Bar bar : userStaff.bars) {
				placeholderCount += bar.getNumberOfTypedNoteValues(3);
			}
		}

		boolean correct;
		// Any placeholder left in the user staff makes the answer wrong without running the
		// comparison.
		if (placeholderCount > 0) {
			correct = false;
		}
		else {
			boolean checkExactNotes = app.settings.comparePitches && (isSpecialDrill() ? audioEngine.primaryInstrument.isPitched() : audioEngine.instrument.isPitched());
			boolean checkExactNotesSecondaryInstrument = isSpecialDrill() && app.settings.comparePitches && audioEngine.secondaryInstrument.isPitched();

			// Comparison buffers are allocated lazily and kept for later answers: primary always,
			// secondary only for pitch checks, tertiary only for the special drill, quaternary
			// only for both.
			if (primaryNoteTimes == null) {
				primaryNoteTimes = new ArrayList<>();
			}
			if (primaryRestTimes == null) {
				primaryRestTimes = new ArrayList<>();
			}
			if (checkExactNotes) {
				if (secondaryNoteTimes == null) {
					secondaryNoteTimes = new ArrayList<>();
				}
				if (secondaryRestTimes == null) {
					secondaryRestTimes = new ArrayList<>();
				}
			}
			if (isSpecialDrill()) {

				if (tertiaryNoteTimes == null) {
					tertiaryNoteTimes = new ArrayList<>();
				}
				if (tertiaryRestTimes == null) {
					tertiaryRestTimes = new ArrayList<>();
				}
				if (checkExactNotes) {
					if (quaternaryNoteTimes == null) {
						quaternaryNoteTimes = new ArrayList<>();
					}
					if (quaternaryRestTimes == null) {
						quaternaryRestTimes = new ArrayList<>();
					}
				}
			}

			correct = MutableStaff.compare(userStaff, questionStaff,
					checkExactNotes, checkExactNotesSecondaryInstrument,
					drillConfig.swingEighths,
					primaryNoteTimes, primaryRestTimes,
					secondaryNoteTimes, secondaryRestTimes,
					tertiaryNoteTimes, tertiaryRestTimes,
					quaternaryNoteTimes, quaternaryRestTimes);
		}
		drillStats.numberOfAnswers++;
		if (correct) {
			drillStats.numberOfCorrectAnswers++;
		}

		questionAnswerTime = System.nanoTime();

		// Response time in milliseconds from the end of count-in and fallout, for example start 0,
		// answer 9e9 ns, fallout 4e9, count-in 2e9 gives 3000 ms; negative results become 0.
		int responseTime = (int) ((questionAnswerTime - questionStartTime - getFalloutTime() - questionBarDuration) / 1000000L);
		if (responseTime < 0) {
			responseTime = 0;
		}
		// Running mean over all answers: a mean of 2000 after one answer and a new time of 3000
		// gives (2000 × 1 + 3000) / 2 = 2500.
		drillStats.averageAnswerTime = ((drillStats.averageAnswerTime * (drillStats.numberOfAnswers - 1)) + responseTime) / drillStats.numberOfAnswers;
		if (drillStats.maxAnswerTime < responseTime) {
			drillStats.maxAnswerTime = responseTime;
		}
		// A negative minimum means no answer has been timed yet, so the first response time always
		// replaces it.
		if (drillStats.minAnswerTime > responseTime || drillStats.minAnswerTime < 0) {
			drillStats.minAnswerTime = responseTime;
		}

		postQuestionAnswered(correct);

		if ((isArcadeDrill && (drillStats.numberOfAnswers - drillStats.numberOfCorrectAnswers) >= 3) ||
				(!isArcadeDrill && drillConfig.numberOfQuestions > 0 && drillStats.numberOfAnswers == drillConfig.numberOfQuestions)) {
			finishDrill();
			// Status is set to 40 after finishDrill, so the fragment is still in the answered
			// state when updateViews and the handlers read it.
			drillStatus = 40;
		}

		if (isArcadeDrill) {
			updateCompletionBar(questionStartTime, getTimeLimitDeadline(), questionAnswerTime);
		}

		if (correct) {
			showCorrectAnswerFeedback();
			// Pending helpers are only shown after a correct answer; a wrong answer leaves any
			// pending key for later.
			showPendingHelper();
		}
		else {
			showWrongAnswerFeedback();
		}

		updateViews();
	}

	public final void onCorrectOverlayDone() {
		if(!isHelperDisplayed && drillStats.numberOfAnswers >= 3 && TextUtils.isEmpty(pendingHelperKey) && !OverlayHelper.isDone("overlay_helper_drill_correct")) {
			pendingHelperKey = "overlay_helper_drill_correct";
		}
		// The user's staff is filled with the correct answer through the controller.
		dictationController.correctAnswer();	
	}

	@Override
	public void onAudioSourceReady(final AudioSource audioSource) {
		// Only the current playback is handled; sources from replaced or paused playbacks are
		// dropped.
		if(audioSource != this.audioSource) {
			return;
		}

		App.runOnMainThread(new AudioSourceRunnable(this, audioSource));
	}

	@Override
	public void onPlaybackReady() {
		showHelper();
		updateViews();
	}

	public final void replayIfNeeded() {
		// Replays are allowed only between asking (20) and answering (40), and stop a playback
		// with state 2 before restarting.
		if (drillStatus < 20 || drillStatus > 40) {
			return;
		}
		if (audioSource != null && audioSource.state == 2) {
			audioEngine.stop(audioSource, 50);
		}
		playQuestion(true);
	}

	public final void updateViews() {
		if(!isAdded()) {
			return;
		}
		
		String completionTextString = "";
		// A question being asked counts as answered in the progress text, so with 3 answers and
		// status 20 the text reads 4/10.
		int extraAnsweredCount = (drillStatus > 0 && drillStatus < 40) ? 1 : 0;
		int answeredCount = drillStats.numberOfAnswers + extraAnsweredCount;
		if (isArcadeDrill) {
			// Arcade text shows wrong answers against the limit of 3, in the warning color.
			String errors = "<font color=\""+completionTextWarningColor+"\">" + (drillStats.numberOfAnswers - drillStats.numberOfCorrectAnswers) + "/" + 3 + "</font>";
			String text = getResources().getString(R.string.completion_text_arcade);
			completionTextString = String.format(text, answeredCount + "/" + (drillConfig.numberOfQuestions > 0 ? drillConfig.numberOfQuestions : "*"), errors);
		}
		else {
			// Timed drills show the average time in the warning color when it exceeds timeLimit,
			// both in milliseconds.
			boolean timeIsOver = (isWizardDrill || (isCustomDrill && !isCustomDrillInfinite)) && drillStats.averageAnswerTime > drillConfig.timeLimit;
			// Milliseconds shown as seconds with one decimal, so 2500 becomes 2.5.
			String answersTime = (timeIsOver ? "<font color=\""+completionTextWarningColor+"\">" : "") + String.format("%.1f", (double) drillStats.averageAnswerTime / 1e3) + (timeIsOver ? "</font>" : "");
			String text = getResources().getString(R.string.completion_text_dictations);
			completionTextString = String.format(text, answeredCount + "/" + (drillConfig.numberOfQuestions > 0 ? drillConfig.numberOfQuestions : "*"), drillStats.numberOfCorrectAnswers + "/" + drillStats.numberOfAnswers, answersTime);
		}
		// The raw HTML string is compared with the displayed styled text, so the two usually
		// differ and the text is set again.
		if (!completionText.getText().equals(completionTextString)) {
			completionText.setText(Html.fromHtml(completionTextString));
		}

		if(!isArcadeDrill) {
			float leftPercentage = 0;
			float rightPercentage = 0;
			int answeredCountLeft = drillStats.numberOfAnswers + extraAnsweredCount;
			int answeredCountRight = drillStats.numberOfCorrectAnswers;
			if(drillStatus > 0) {
				// With 10 questions, 4 answers plus an active question and 3 correct, the left bar
				// is 0.5 and the right is 0.3; endless drills fill the left bar and show correct
				// over answered.
				if(drillConfig.numberOfQuestions > 0) {
					leftPercentage = (float) answeredCountLeft / (float) drillConfig.numberOfQuestions;
					rightPercentage = (float) answeredCountRight / (float) drillConfig.numberOfQuestions;
				} 
				else {
					if(drillStats.numberOfAnswers > 0) {
						leftPercentage = 1f;					
						rightPercentage = (float) answeredCountRight / (float) drillStats.numberOfAnswers;
					}
				}
			}
			animateCompletionBars(leftPercentage, rightPercentage, true, null);
		}

		drillSwipeText.setVisibility((drillStatus == 0 && rhythmInputWheel.canSwipe) ? View.VISIBLE : View.INVISIBLE);

		inputCursor.setVisibility(drillStatus == 20 ? View.VISIBLE : View.GONE);

		// Correct is only enabled while asking, replay also after the answer, and next whenever
		// the engine is ready.
		boolean correctButtonIsEnabled = (audioEngine != null && audioEngine.isReady() && drillStatus >= 20 && drillStatus < 40);
		correctButton.setEnabled(correctButtonIsEnabled);
		boolean replayButtonIsEnabled = (audioEngine != null && audioEngine.isReady() && drillStatus >= 20 && drillStatus <= 40);
		replayButton.setEnabled(replayButtonIsEnabled);
		nextButton.setEnabled(audioEngine != null && audioEngine.isReady());

		boolean waitingForAnswer = drillStatus == 20;
		validateButton.setVisibility(waitingForAnswer ? View.VISIBLE : View.GONE);
		nextButton.setVisibility(waitingForAnswer ? View.INVISIBLE : View.VISIBLE);

		// Before an answer exists, any feedback still showing from the last question is hidden and
		// its flag cleared.
		if(drillStatus < 40) {
			if(wrongAnswerFeedbackIsVisible) {
				wrongAnswerFeedback.setVisibility(View.GONE);
				wrongAnswerFeedbackIsVisible = false;
			}

			if(correctAnswerFeedbackIsVisible) {
				correctAnswerFeedback.setVisibility(View.GONE);
				correctAnswerFeedbackIsVisible = false;
			}
		}
	}

	@Override
	public int getLayout2() {
		return R.layout.fragment_rhythm_dictations;
	}

	@Override
	public boolean isWaitingForAnswer() {
		return drillStatus == 20;
	}

	@Override
	public void onElementRejected(int rejectionReason, MusicItem element, boolean wasCollidingWithSelf) {
		// With a fallout note, a note rejected for reason 1 is dropped with no toast.
		if(drillConfig.falloutNote && element instanceof NoteValue && rejectionReason == 1) {
			return;
		}
		if (rejectionReason == 5) {
			AppUtils.showToast(R.string.drill_too_many_elements);
		}
		else {
			AppUtils.showToast(R.string.drill_cant_add_element);
		}
	}

	@Override
	public boolean onReplayRequested() {
		if (drillStatus == 20 || drillStatus == 40) {
			if(!OverlayHelper.isDone("overlay_helper_drill_replay")) {
				// Using the gesture twice without the helper marks that helper done, so it is no
				// longer queued.
				if(++bypassHelperReplay >= 2) {
					OverlayHelper.setDone("overlay_helper_drill_replay", true, 1);
				}
			}
			onReplayPressed();
			return true;
		}
		else {
			// Outside asking or answered states, a replay gesture acts as a next request.
			return onNextRequested();
		}
	}

	@Override
	public boolean onAlternateReplayRequested() {
		return onReplayRequested();
	}

	@Override
	public boolean onNextRequested() {
		if (drillStatus == 99) {
			return false;
		}
		// While asking, the next gesture validates the answer.
		if (drillStatus == 20) {
			if(!OverlayHelper.isDone("overlay_helper_drill_validate")) {
				if(++bypassHelperValidate >= 2) {
					OverlayHelper.setDone("overlay_helper_drill_validate", true, 1);
				}
			}
			onValidatePressed();
			return true;
		}
		if (drillStatus == 0 || drillStatus == 40) {
			// While the wizard is displayed the gesture is not consumed; otherwise it is consumed
			// even when a helper is shown instead of the next question.
			if (!isDisplayingWizard) {
				if(!OverlayHelper.isDone("overlay_helper_drill_next")) {
					if(++bypassHelperNext >= 2) {
						OverlayHelper.setDone("overlay_helper_drill_next", true, 1);
					}
				}
				if (!showHelper()) {
					onNextPressed();
				}
				return true;
			}
			return false;
		}

		return false;
	}

	@Override
	public boolean onCorrectRequested() {
		// The correct-answer gesture works only while asking and fills in the answer through
		// onCorrectOverlayDone.
		if (drillStatus == 20) {
			if(!OverlayHelper.isDone("overlay_helper_drill_correct")) {
				if(++bypassHelperCorrect >= 2) {
					OverlayHelper.setDone("overlay_helper_drill_correct", true, 1);
				}
			}
			onCorrectOverlayDone();
			return true;
		}
		else {
			return false;
		}
	}


}
