/*
 * Runs a rhythm imitation drill: a generated staff is played on the audio engine and the user taps
 * it back on a button, a MIDI note or Enter/Space. startNextQuestion generates a staff and
 * playStaff queues its bars. doFrame, re-posted on the Choreographer every frame, moves
 * drillStatus through 10, 18, 20 and 40, queues more bars as playback nears its end, and matches
 * recorded taps against targetOnsets into NoteFeedback entries. Once answerEndTime is reached it
 * grades the pass, and updateViews mirrors the state in the widgets. The state lives in public
 * fields shared with listener and task classes, and it is saved and restored under matching bundle
 * keys.
 */
package com.zalberio.completerhythmtrainer.fragments.drills;

import static java.lang.Math.abs;
import static java.lang.Math.max;
import static java.lang.Math.min;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Choreographer;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import audio.AudioSource;
import audio.AudioSourceListener;
import errors.ErrorReporter;
import questions.QuestionGenerator;
import themes.ThemeUtils;
import views.CircleProgressView;

import com.zalberio.completerhythmtrainer.AddStaffClickListener;
import com.zalberio.completerhythmtrainer.App;
import com.zalberio.completerhythmtrainer.AppUtils;
import com.zalberio.completerhythmtrainer.AudioEngine;
import com.zalberio.completerhythmtrainer.AudioPlayback;
import com.zalberio.completerhythmtrainer.AudioSourceEndTask;
import com.zalberio.completerhythmtrainer.Constants;
import com.zalberio.completerhythmtrainer.NoteFeedback;
import com.zalberio.completerhythmtrainer.R;
import com.zalberio.completerhythmtrainer.Staff;
import com.zalberio.completerhythmtrainer.StaffNote;
import com.zalberio.completerhythmtrainer.StaffRenderer;
import com.zalberio.completerhythmtrainer.fragments.StaffTouchListener;
import com.zalberio.completerhythmtrainer.fragments.ValidateClickListener;
import com.zalberio.completerhythmtrainer.widget.StaffView;
import com.zalberio.completerhythmtrainer.widget.TintableTextView;
import com.zalberio.musictheory.Bar;

import java.util.ArrayList;
import java.util.List;

public class RhythmImitationFragment extends DrillFragment implements AudioSourceListener, Choreographer.FrameCallback {

  /**
   * Base of every status value; the others are written as NO_STATUS plus an offset.
   */
  public static final int NO_STATUS = 0;

  public View staffRevealAnimationView;
  /**
   * Set to 99 by resetRevealAnimation. While it is 1, updateViews leaves the tap input's
   * visibility and the drill text alone.
   */
  public int revealStatus = NO_STATUS;

  /**
   * Moves 1, then 2, then 3 inside status 40 as doFrame measures time from answeredStatusTime. The
   * drill text follows: correct, then keep practicing, then the swipe hint.
   */
  public int subStatus = NO_STATUS + 1;

  public TextView completionText;

  public StaffView staffView;
  public StaffRenderer staffPainter;
  /**
   * One entry per matched tap of the current pass, in match order. A pass succeeds only if entry i
   * is correct and points at onset i.
   */
  public ArrayList<NoteFeedback> feedbacks;
  public int feedbackSize;
  public int feedbackXDelta, feedbackYDelta;
  public int correctFeedbackDrawable, wrongFeedbackDrawable;
  public RelativeLayout staffFeedbackContainer;
  /**
   * Image views keyed by feedback index and reused between passes; any beyond feedbacks.size() are
   * hidden.
   */
  public SparseArray<ImageView> feedbackViews;

  public TextView drillText;
  public Button tapInput;
  public TintableTextView replayButton;
  public TintableTextView nextButton;

  /**
   * True only when neither the callback bundle nor the arguments bundle held saved state.
   */
  public boolean freshStart;

  /**
   * True from the first tap of a pass until doFrame grades that pass.
   */
  public boolean answerInProgress;
  public long fragmentStartTime;
  public long answeredStatusTime;
  public long answeredFirstTextDuration;
  public long answeredSecondTextDuration;
  public AudioEngine audioPlayer;
  public AudioPlayback currentPlayback;
  /**
   * totalDuration is the running end time of all bars queued on currentPlayback. loopOffset is
   * that end time at the start of the current pass, so loopOffset - listenDuration + onset gives a
   * target's expected tap time.
   */
  public long totalDuration, loopOffset, listenDuration, tapStartTime;

  public ConstraintLayout baseLayout;

  /**
   * The two staffs are swapped before each generation, so the new question can be compared with
   * the one just played.
   */
  public Staff staff, previousStaff;
  public ArrayList<String> originalAudioSourceIds;
  public ArrayList<Long> targetOnsets, pendingTapTimes, tapTimes, playedOnsets;

  /**
   * lastMatchedIndex is the last correctly matched onset (-1 for none), and matching resumes after
   * it. nextTapIndex is the last tap already processed. The previous*ResponseTime fields snapshot
   * drillStats at question start, so a better attempt replaces the stats instead of adding to
   * them.
   */
  public int lastMatchedIndex, nextTapIndex, previousAverageResponseTime,
    previousMinimumResponseTime, previousMaximumResponseTime;
  public long answerEndTime;
  public CircleProgressView tapInputProgressView;
  /**
   * When false, only the first bar is replayed while waiting for taps, and the remaining bars are
   * queued once tapping starts.
   */
  public boolean playWholeBars;

  /**
   * -1 until the current question is passed; afterwards the lowest mean absolute deviation in
   * milliseconds seen so far.
   */
  public int failedAttemptsCount, bestPrecision;

  @Override
  @SuppressLint("ClickableViewAccessibility")
  public View onCreateView(
    LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState
  ) {
    View rootView = super.onCreateView(inflater, container, savedInstanceState);
    // Nothing is wired when the base class made no view.
    if (rootView == null) return null;

    baseLayout = rootView.findViewById(R.id.drill_base_layout);

    completionText = rootView.findViewById(R.id.completion_text);

    staffView = rootView.findViewById(R.id.staff_view);
    staffRevealAnimationView = rootView.findViewById(R.id.staff_reveal_animation_view);
    staffFeedbackContainer = rootView.findViewById(R.id.staff_feedback_container);

    drillText = rootView.findViewById(R.id.drill_text);
    tapInput = rootView.findViewById(R.id.tap_input);
    replayButton = rootView.findViewById(R.id.replay);
    nextButton = rootView.findViewById(R.id.next);

    tapInput.setSoundEffectsEnabled(false);
    replayButton.setSoundEffectsEnabled(false);
    nextButton.setSoundEffectsEnabled(false);

    nextButton.setOnClickListener(new AddStaffClickListener(this));
    replayButton.setOnClickListener(new ValidateClickListener(this));
    tapInput.setOnTouchListener(new StaffTouchListener(this));

    feedbackSize = getResources().getDimensionPixelSize(
      R.dimen.drill_staffFeedback_size_imitation
    );
    feedbackXDelta = getResources().getDimensionPixelSize(
      R.dimen.drill_staffFeedback_xDelta
    );
    feedbackYDelta = getResources().getDimensionPixelSize(
      R.dimen.drill_staffFeedback_yDelta_imitation
    );

    correctFeedbackDrawable = ThemeUtils.getAttrResourceId(
      activity, R.attr.App_DrillNoteValueFeedbackCorrectDrawable
    );
    wrongFeedbackDrawable = ThemeUtils.getAttrResourceId(
      activity, R.attr.App_DrillNoteValueFeedbackWrongDrawable
    );

    // A positive weight fixes the staff view's aspect ratio and scales the feedback icon size and
    // offsets. Example: font scale 1.2 with weight 2 gives a factor of 0.6, so a 40 px icon
    // becomes 24 px.
    float widthWeight = AppUtils.getStaffScale(drillType, drillConfig, activity);
    if (widthWeight > 0) {
      ConstraintSet set = new ConstraintSet();
      set.clone(baseLayout);
      set.setDimensionRatio(R.id.staff_view, "" + widthWeight);
      set.applyTo(baseLayout);

      float fontScalePercent = widthWeight < 0
        ? 1.0F
        : AppUtils.getFontScalePercent(drillType, activity) / widthWeight;
      feedbackSize = Math.round(feedbackSize * fontScalePercent);
      feedbackXDelta = Math.round(feedbackXDelta * fontScalePercent);
      feedbackYDelta = Math.round(feedbackYDelta * fontScalePercent);
    }

    // Tablets and phones swap which dimension is a percentage of the screen and which is the cap.
    if (activity.deviceInfo.isTablet()) {
      AppUtils.setTapInputSize(activity, tapInput,
        R.dimen.drill_tapInput_widthPercent,
        R.dimen.drill_tapInput_maxHeightPercent
      );
    } else {
      AppUtils.setTapInputSize(activity, tapInput,
        R.dimen.drill_tapInput_heightPercent,
        R.dimen.drill_tapInput_maxWidthPercent
      );
    }

    if (savedInstanceState == null) {
      // Without a system bundle, a bundle passed in the arguments under "savedInstanceState"
      // restores the same fields.
      savedInstanceState = mArguments.getBundle("savedInstanceState");
    }
    if (savedInstanceState != null) {
      subStatus = savedInstanceState.getInt("subStatus");
      answeredStatusTime = savedInstanceState.getLong("answeredStatusTime");
      answeredFirstTextDuration = savedInstanceState.getLong(
        "answeredFirstTextDuration"
      );
      answeredSecondTextDuration = savedInstanceState.getLong(
        "answeredSecondTextDuration"
      );
      failedAttemptsCount = savedInstanceState.getInt("failedAttemptsCount");
      bestPrecision = savedInstanceState.getInt("bestPrecision");
      previousAverageResponseTime = savedInstanceState.getInt(
        "previousAverageResponseTime"
      );
      previousMinimumResponseTime = savedInstanceState.getInt(
        "previousMinimumResponseTime"
      );
      previousMaximumResponseTime = savedInstanceState.getInt(
        "previousMaximumResponseTime"
      );
      // Keys must match those written in onSaveInstanceState, including the differently named
      // source-ID key.
      staff = (Staff) savedInstanceState.getSerializable("staff");
      previousStaff = (Staff) savedInstanceState.getSerializable("previousStaff");
      originalAudioSourceIds = (ArrayList<String>) savedInstanceState.getSerializable(
        "originalQuestionAudioSourceIDs"
      );
      feedbacks = (ArrayList<NoteFeedback>) savedInstanceState.getSerializable(
        "feedbacks"
      );
    } else {
      // Only the source-ID list is created here; resetState creates the other lists when a
      // question starts.
      originalAudioSourceIds = new ArrayList<>();
    }

    // Computed after the arguments fallback, so restored argument state also counts as not fresh.
    freshStart = savedInstanceState == null;

    return rootView;
  }

  public final void generateStaff(int question) {
    // Keeps asking the generator until it returns null. A non-fixed question that equals the staff
    // just played is rejected and generated again, while a fixed question may repeat.
    // previousStaff must be non-null for that comparison, which startNextQuestion ensures.
    while (
      (staff = QuestionGenerator.generate(
        drillType, drillConfig, question, staff, null, true, 0
      )) != null
    ) {
      if (!drillConfig.isFixed(question) && previousStaff.equals(staff)) {
        continue;
      }

      String logTag = Constants.LOG_TAG;
      Bar bar = staff.bars.get(0);
      answeredFirstTextDuration = 0;
      // Add whole beats of the first bar until at least 1.2 seconds are covered
      for (
        int b = 1;
        answeredFirstTextDuration < 1200000000L &&
          b <= bar.getTimeSignature().getNumberOfBeats();
        b++
      ) {
        // Example with 0.5 s beats: 0.5, 1.0, then 1.5 s, so the loop stops after three beats and
        // both text phases last 1.5 s.
        answeredFirstTextDuration += bar.getFractionDuration(
          bar.getTimeSignature().getBeat(b)
        );
      }
      // Using the same value means subStatus reaches 2 after one duration and 3 after two.
      answeredSecondTextDuration = answeredFirstTextDuration;
      return;
    }
    // Reached only when the generator returns null.
    showInvalidConfigError();
  }

  @Override
  public void onBeforeTempoChange() {
    // A playback in state 2 is faded out over 50 ms before the tempo changes. The note display is
    // cleared because its timing no longer applies.
    if (
      currentPlayback != null && currentPlayback.state == 2
    ) {
      audioPlayer.stopWithFade(currentPlayback, 50);
    }
    staffView.setNotes(null, AppUtils.getAudioLatency(audioPlayer));
  }

  @Override
  public void setTempo(int newTempo) {
    super.setTempo(newTempo);
    // In statuses 10 to 40 the staff is regenerated for the new tempo. In status 40 the counter
    // has already been incremented, so the same question number is used either way.
    if (
      drillStatus >= NO_STATUS + 10 && drillStatus <= NO_STATUS + 40
    ) {
      generateStaff(
        drillStatus == NO_STATUS + 40
          ? drillStats.questionsAnswered
          : drillStats.questionsAnswered + 1
      );
      restartQuestion();
    }
  }

  /**
   * Appends bars firstIndex through lastIndex to the current playback and advances totalDuration
   * by each bar's length. A fallout note is added only when requested, enabled in the config, and
   * the last bar is included. Example: playBars(1, n - 1, true) completes a pass that began with
   * only bar 0.
   */
  public final void playBars(int firstIndex, int lastIndex, boolean addFalloutNote) {
    List<Bar> bars = staff.bars;
    try {
      for (int i = firstIndex; i <= lastIndex; i++) {
        Bar bar = bars.get(i);
        audioPlayer.addBar(
          currentPlayback, false, true, false,
          drillConfig.swingEighths, 0, bar
        );
        totalDuration += bar.getDuration();
      }

      if (addFalloutNote && drillConfig.falloutNote && lastIndex == bars.size() - 1) {
        Bar bar = bars.get(lastIndex);
        audioPlayer.addFalloutNote(currentPlayback, true, bar);
        totalDuration += bar.getFalloutNoteDuration();
      }
    } catch (IllegalStateException e) {
      // If the engine rejects a bar, the question is reset and replayed, and an error toast is
      // shown.
      restartQuestion();
      AppUtils.showToast(R.string.error_processing_audio_imitation);
      ErrorReporter.logException(e);
    }
  }

  /**
   * Cancels the reveal: with revealStatus 99 the reveal listener skips its work. The stroke view
   * is hidden and the tap input shown at once.
   */
  public final void resetRevealAnimation() {
    revealStatus = NO_STATUS + 99;
    staffRevealAnimationView.clearAnimation();
    staffRevealAnimationView.setVisibility(View.GONE);
    if (tapInputProgressView != null) {
      tapInputProgressView.setVisibility(View.GONE);
    }
    tapInput.setVisibility(View.VISIBLE);
  }

  @Override
  public void onThemeChanged() {
    // The renderer only exists once the view has been laid out, so there is nothing to rebuild
    // before that.
    if (staffPainter == null) return;

    staffPainter = new StaffRenderer(activity, displayStyle, false);
    staffPainter.setSize(
      staffView.getWidthMinusPadding(),
      staffView.getHeightMinusPadding()
    );
    if (staff != null) {
      staffPainter.setStaff(staff, staffView);
    }
  }

  public final void startNextQuestion() {
    // Ignored until the engine is ready and the staff view has a renderer.
    if (
      !audioPlayer.isReady() || staffPainter == null
    ) {
      return;
    }

    if (
      currentPlayback != null && currentPlayback.state == 2
    ) {
      audioPlayer.stopWithFade(currentPlayback, 50);
    }

    // From the idle status 0 a question can always start; otherwise bestPrecision must show the
    // current one was passed.
    if (drillStatus != NO_STATUS && bestPrecision < 0) {
      // We don't skip to the next question until we pass the current one
      return;
    }

    if (revealStatus != NO_STATUS + 99) {
      // Stop a reveal animation that may still be running
      resetRevealAnimation();
    }

    drillStatus = NO_STATUS + 10;
    // Marks the new question as not yet passed, which blocks Next and is counted in the progress
    // text.
    bestPrecision = -1;
    previousAverageResponseTime = drillStats.averageResponseTime;
    previousMaximumResponseTime = drillStats.maximumResponseTime;
    previousMinimumResponseTime = drillStats.minimumResponseTime;
    resetState();
    staffView.setNotes(null, AppUtils.getAudioLatency(audioPlayer));

    if (previousStaff == null) {
      // First question: an empty staff stands in for the previous one, so the repeat check in
      // generateStaff has something to compare.
      previousStaff = new Staff();
    } else {
      // Swap the current and previous staffs
      Staff tempStaff = staff;
      staff = previousStaff;
      previousStaff = tempStaff;
    }

    generateStaff(drillStats.questionsAnswered + 1);

    // generateStaff leaves staff null and shows an error when no valid question can be made.
    if (staff == null) return;

    updateViews();

    playStaff(false);
  }

  public final void playStaff(boolean reuseSources) {
    // Only plays while the question is waiting for its first playback.
    if (drillStatus != NO_STATUS + 10) return;

    int engineState = audioPlayer.state;
    // Engine states 0 and 5 lead to waiting for initialization instead of playing.
    if (engineState != 0 && engineState != 5) {
      staffPainter.setStaff(staff, staffView);
      staffView.setSelectedBeat(1);
      currentPlayback = audioPlayer.createPlayback();
      if (reuseSources) {
        // On a restart the audio source IDs saved on the first play are restored, so the replay
        // uses the same sources.
        currentPlayback.restoreSourceIds(1, originalAudioSourceIds);
      }
      try {
        audioPlayer.addBars(
          currentPlayback, drillConfig.falloutNote, false,
          drillConfig.swingEighths, 0L, staff.bars
        );
        if (!reuseSources) {
          // Saved only on a fresh play, which keeps the first play's IDs for later restarts.
          currentPlayback.saveSourceIds(1, originalAudioSourceIds);
        }
        audioPlayer.play(currentPlayback);
      } catch (ArithmeticException e) {
        // The bars are written as text into the error report to help trace the failure.
        StringBuilder builder = new StringBuilder();
        for (Bar bar : staff.bars) {
          builder.append(bar.toString());
          builder.append(", ");
        }
        ErrorReporter.setCustomKey("bars", builder.toString());
        restartQuestion();
        AppUtils.showToast(R.string.error_processing_audio_imitation);
        ErrorReporter.logException(e);
      } catch (IllegalStateException e) {
        restartQuestion();
        AppUtils.showToast(R.string.error_processing_audio_imitation);
        ErrorReporter.logException(e);
      }
      return;
    }

    // The audio engine isn't ready yet, play once it is initialized
    audioPlayer = app.getAudioEngine();
    // PlayStaffTask calls back with the same reuseSources flag once the engine is ready.
    audioPlayer.whenInitialized(new PlayStaffTask(this, reuseSources, 0));
  }

  /**
   * Clears per-attempt state while keeping the list objects. It also zeroes failedAttemptsCount,
   * so a restart begins the question's attempt count again.
   */
  public final void resetState() {
    currentPlayback = null;
    listenDuration = 0;
    failedAttemptsCount = 0;
    tapStartTime = 0;
    totalDuration = 0;
    loopOffset = 0;
    answerEndTime = 0;

    if (playedOnsets == null) {
      playedOnsets = new ArrayList<>();
    } else {
      playedOnsets.clear();
    }
    if (targetOnsets == null) {
      targetOnsets = new ArrayList<>();
    } else {
      targetOnsets.clear();
    }
    if (tapTimes == null) {
      tapTimes = new ArrayList<>();
    } else {
      tapTimes.clear();
    }
    if (pendingTapTimes == null) {
      pendingTapTimes = new ArrayList<>();
    } else {
      pendingTapTimes.clear();
    }
    if (feedbacks == null) {
      feedbacks = new ArrayList<>();
    } else {
      feedbacks.clear();
    }
    // -1 makes the next search start at onset 0 and the next tap read index 0.
    lastMatchedIndex = -1;
    nextTapIndex = -1;
    answerInProgress = false;
  }

  public final void recordTap(long eventTimeInNano) {
    // Taps are kept only from status 18 to 40; earlier taps are dropped.
    if (
      drillStatus < NO_STATUS + 18 || drillStatus > NO_STATUS + 40 || tapTimes == null
    ) {
      return;
    }
    tapTimes.add(eventTimeInNano);
  }

  /**
   * Compared with handleNextAction, this opens the results through a FragmentCallback posted 50 ms
   * after finishDrill rather than directly.
   */
  public final void onNextPressed() {
    if (drillStatus == NO_STATUS + 99) {
      return;
    }

    final int numberOfQuestions = drillConfig.numberOfQuestions;
    if (numberOfQuestions > 0 && drillStats.questionsAnswered == numberOfQuestions) {
      finishDrill();
      App.instance.getHandler().postDelayed(new FragmentCallback(this, 1), 50);
    } else if (
      (drillStatus == NO_STATUS || bestPrecision >= 0) &&
      !isDisplayingWizard && !showHelper()
    ) {
      startNextQuestion();
    }
  }

  /**
   * Back and up navigation share this; it always returns false.
   */
  public final boolean handleNextAction() {
    if (drillStatus == NO_STATUS + 99) {
      return false;
    }

    int numberOfQuestions = drillConfig.numberOfQuestions;
    if (numberOfQuestions > 0 && drillStats.questionsAnswered == numberOfQuestions) {
      finishDrill();
      openDrillResults();
    } else {
      if (
        (drillStatus == NO_STATUS || bestPrecision >= 0) &&
        !isDisplayingWizard && !showHelper()
      ) {
        startNextQuestion();
      }
    }
    return false;
  }

  public final void restartQuestion() {
    // Outside statuses 10 to 40 there is no active question to replay.
    if (
      drillStatus >= NO_STATUS + 10 && drillStatus <= NO_STATUS + 40
    ) {
      if (
        currentPlayback != null && currentPlayback.state == 2
      ) {
        audioPlayer.stopWithFade(currentPlayback, 50);
      }
      // Back to the first status, so playStaff accepts the call and the reveal of taps starts
      // over.
      drillStatus = NO_STATUS + 10;
      resetState();
      updateViews();
      playStaff(true);
    }
  }

  public final void updateViews() {
    if (!isAdded()) return;

    // An unpassed question in progress is already counted. Example: 3 answered while question 4 is
    // open, with 10 total, shows "4/10" and a bar at 0.4, while percentCorrect is 3/10 = 0.3.
    int answered =
      drillStats.questionsAnswered + (drillStatus > NO_STATUS && bestPrecision < 0 ? 1 : 0);
    String newCompletionText = String.format(
      getResources().getString(R.string.completion_text_imitation),
      answered + "/" + (
        drillConfig.numberOfQuestions > 0 ? drillConfig.numberOfQuestions : "*"
      ),
      drillStats.averageResponseTime
    );

    if (!completionText.getText().equals(newCompletionText)) {
      completionText.setText(newCompletionText);
    }

    // With no fixed question count the bar is either full or empty.
    float completionBarMax = (
      drillStatus > NO_STATUS && drillConfig.numberOfQuestions > 0
    ) ? (float) answered / (float) drillConfig.numberOfQuestions
      : (drillStatus > NO_STATUS && drillStats.questionsAnswered > 0 ? 1 : 0);
    float percentCorrect = (drillStatus > NO_STATUS)
      ? ((float) drillStats.questionsAnswered /
      (drillConfig.numberOfQuestions > 0 ? (float) drillConfig.numberOfQuestions
        : answered)
      )
      : 0;
    animateCompletionBars(completionBarMax, percentCorrect, true, null);

    // While revealStatus is 1 the reveal animation controls the tap input's visibility.
    if (revealStatus != NO_STATUS + 1) {
      tapInput.setVisibility(
        drillStatus == NO_STATUS && revealStatus != NO_STATUS + 99
          ? View.INVISIBLE : View.VISIBLE
      );
    }

    // Enabled from status 18, which doFrame enters 250 ms before taps are expected.
    tapInput.setEnabled(
      drillStatus >= NO_STATUS + 18 && drillStatus <= NO_STATUS + 40
    );

    if (drillStatus == NO_STATUS + 20 && listenDuration > 0) {
      if (TextUtils.isEmpty(tapInput.getText())) {
        tapInput.setText(R.string.drill_tap);
      }
    } else {
      if (!TextUtils.isEmpty(tapInput.getText())) {
        tapInput.setText("");
      }
    }

    if (revealStatus != NO_STATUS + 1) {
      if (drillStatus == NO_STATUS) {
        if (revealStatus == NO_STATUS) {
          drillText.setText("");
        } else {
          drillText.setText(R.string.drill_swipe_to_start);
        }
      } else if (drillStatus == NO_STATUS + 10 || drillStatus == NO_STATUS + 18) {
        if (listenDuration > 0) {
          drillText.setText(R.string.drill_listen);
        } else {
          drillText.setText("");
        }
      } else if (drillStatus == NO_STATUS + 20) {
        if (listenDuration > 0) {
          if (failedAttemptsCount == 0) {
            drillText.setText(R.string.drill_repeat_the_rhythm);
          } else {
            drillText.setText(R.string.drill_try_again);
          }
        } else {
          drillText.setText("");
        }
      } else if (drillStatus == NO_STATUS + 40) {
        if (subStatus == NO_STATUS + 3) {
          if (
            drillConfig.numberOfQuestions > 0 &&
            drillStats.questionsAnswered == drillConfig.numberOfQuestions
          ) {
            drillText.setText(R.string.drill_or_swipe_to_finish);
          } else {
            drillText.setText(R.string.drill_or_swipe_to_next_question);
          }
        } else if (subStatus == NO_STATUS + 2) {
          drillText.setText(R.string.drill_keep_practicing);
        } else {
          drillText.setText(R.string.drill_correct);
        }
      }
    }

    boolean audioReady = audioPlayer != null && audioPlayer.isReady();

    replayButton.setEnabled(
      audioReady && drillStatus >= NO_STATUS + 10 && drillStatus <= NO_STATUS + 40
    );
    nextButton.setEnabled(
      audioReady && (drillStatus == NO_STATUS || bestPrecision >= 0)
    );
    if (drillStatus > NO_STATUS) {
      if (
        drillConfig.numberOfQuestions > 0 &&
        drillStats.questionsAnswered == drillConfig.numberOfQuestions
      ) {
        nextButton.setText(R.string.drill_button_finish);
      } else {
        nextButton.setText(R.string.drill_button_next);
      }
    } else {
      nextButton.setText(R.string.drill_button_start);
    }

    // Feedback views are reused by index; a cached tag holding the drawable ID avoids setting the
    // same image again.
    if (feedbacks != null && feedbacks.size() > 0) {
      if (feedbackViews == null) {
        feedbackViews = new SparseArray<>();
      }
      for (int i = 0; i < feedbacks.size(); i++) {
        NoteFeedback nf = feedbacks.get(i);
        ArrayList<StaffNote> rootLevelNotes = staff.getNotes(0);

        ImageView view = feedbackViews.get(i);
        if (view == null) {
          view = new ImageView(activity);
          feedbackViews.put(i, view);
          staffFeedbackContainer.addView(view);
        }

        Object tag = view.getTag();
        if (nf.correct) {
          if (tag == null || (Integer) tag != correctFeedbackDrawable) {
            view.setImageResource(correctFeedbackDrawable);
            view.setTag(correctFeedbackDrawable);
          }
        } else {
          if (tag == null || (Integer) tag != wrongFeedbackDrawable) {
            view.setImageResource(wrongFeedbackDrawable);
            view.setTag(wrongFeedbackDrawable);
          }
        }

        StaffNote staffNote = rootLevelNotes.get(nf.noteIndex);

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
        if (params == null || params.width != feedbackSize) {
          params = new RelativeLayout.LayoutParams(feedbackSize, feedbackSize);
          view.setLayoutParams(params);
        }

        // A position of 0,0 means not yet computed, so each feedback is placed once. A correct tap
        // sits on its note. A wrong tap sits where target plus deviation falls on the staff, given
        // the played onsets.
        if (nf.x == 0 && nf.y == 0) {
          nf.x = feedbackXDelta + (
            nf.correct ? staffNote.x : staff.getNoteOffset(
              playedOnsets, targetOnsets.get(nf.noteIndex) + nf.deviation, false
            )
          );
          nf.y = feedbackYDelta + staffNote.y;
        }

        if (params.leftMargin != nf.x || params.topMargin != nf.y) {
          params.leftMargin = nf.x;
          params.topMargin = nf.y;
          view.setLayoutParams(params);
        }

        if (view.getVisibility() != View.VISIBLE) {
          view.setVisibility(View.VISIBLE);
        }
      }

      // Views left over from a longer earlier pass are hidden rather than removed.
      for (int i = feedbacks.size(); i < feedbackViews.size(); i++) {
        ImageView view = feedbackViews.get(i);
        if (view != null && view.getVisibility() != View.GONE) {
          view.setVisibility(View.GONE);
        }
      }
    } else if (feedbackViews != null) {
      for (int i = 0; i < feedbackViews.size(); i++) {
        ImageView view = feedbackViews.valueAt(feedbackViews.keyAt(i));
        if (view != null && view.getVisibility() != View.GONE) {
          view.setVisibility(View.GONE);
        }
      }
    }
  }

  @Override
  public void navigateUp() {
    // Leaving after the last question has been answered finishes the drill
    int numberOfQuestions = drillConfig.numberOfQuestions;
    // Leaving after the last question has been answered finishes the drill.
    if (
      numberOfQuestions > 0 && drillStats.questionsAnswered == numberOfQuestions
    ) {
      finishDrill();
    }

    super.navigateUp();
  }

  @Override
  public void onAudioSourceEnded(AudioSource source) {
    // Ends from older playbacks are ignored. The work moves to the UI thread because this callback
    // can come from elsewhere.
    if (source != currentPlayback) return;
    App.runOnUiThread(new AudioSourceEndTask(this, source));
  }

  @Override
  public void doFrame(long frameTimeNanos) {
    // Once stopped, the loop ends without re-posting.
    if (isStopped) return;

    if (staff != null) {
      long audioLatency = AppUtils.getAudioLatency(audioPlayer);

      boolean update = false;

      // The two subStatus steps can both fire in one frame if the frame comes late enough.
      if (
        drillStatus == NO_STATUS + 40 && subStatus == NO_STATUS + 1 &&
        frameTimeNanos > answeredStatusTime + answeredFirstTextDuration
      ) {
        subStatus = NO_STATUS + 2;
        update = true;
      }
      if (
        drillStatus == NO_STATUS + 40 && subStatus == NO_STATUS + 2 &&
        frameTimeNanos >
          answeredStatusTime + answeredFirstTextDuration + answeredSecondTextDuration
      ) {
        subStatus = NO_STATUS + 3;
        update = true;
      }

      if (
        listenDuration > 0 &&
          drillStatus >= NO_STATUS + 10 && drillStatus <= NO_STATUS + 40
      ) {
        final int oldSelectedBeat = staffView.getSelectedBeat();
        // The beat highlight set in playStaff is removed once the listening part has sounded,
        // allowing for output latency.
        if (
          oldSelectedBeat > 0 &&
          frameTimeNanos > listenDuration + audioLatency
        ) {
          staffView.setSelectedBeat(0);
        }

        // Input opens 250 ms before the first expected tap, so slightly early taps are recorded. A
        // late frame can go from 10 straight to 20.
        if (
          drillStatus == NO_STATUS + 10 &&
          frameTimeNanos >= tapStartTime + audioLatency - (long) (250 * 1e6)
        ) {
          drillStatus = NO_STATUS + 18;
          update = true;
        }

        if (
          (drillStatus == NO_STATUS + 10 || drillStatus == NO_STATUS + 18) &&
          frameTimeNanos >= tapStartTime + audioLatency
        ) {
          drillStatus = NO_STATUS + 20;
          update = true;
        }

        // The first tap of a pass queues the rest of the staff when only bar 0 was playing.
        // answerEndTime becomes the end of all queued audio.
        if (!answerInProgress && tapTimes != null && tapTimes.size() > 0) {
          if (!playWholeBars) {
            // Add back in all bars except for the first one
            playBars(1, staff.bars.size() - 1, true);
          }

          answerEndTime = totalDuration;
          answerInProgress = true;
        } else {
          // Within 300 ms of the queued audio running out, more bars are appended so playback
          // continues without a gap.
          if (
            (frameTimeNanos >= totalDuration - 300000000L - audioLatency)
          ) {
            if (!answerInProgress) {
              // With no taps yet, a new listening loop begins and loopOffset moves to its start.
              // During an answer loopOffset stays put until grading moves it.
              if (
                (totalDuration == tapStartTime) ||
                  tapTimes == null || tapTimes.size() == 0
              ) {
                loopOffset = totalDuration;

                if (!playWholeBars) {
                  playBars(0, 0, false);
                } else {
                  playBars(0, staff.bars.size() - 1, true);
                }
              }
            } else {
              if (!playWholeBars) {
                playBars(0, 0, false);
              } else {
                playBars(0, staff.bars.size() - 1, true);
              }
            }
          }
        }

        // The first tap of a new pass clears the previous pass's feedback from the screen.
        if (nextTapIndex == -1 && tapTimes != null && tapTimes.size() >= 1) {
          feedbacks.clear();
          update = true;
        }

        // Handles each tap once, advancing nextTapIndex in order.
        while (
          tapTimes != null && tapTimes.size() > 0 &&
            nextTapIndex < tapTimes.size() - 1
        ) {
          long tapTime;
          try {
            tapTime = tapTimes.get(++nextTapIndex);
          } catch (NullPointerException e) {
            try {
              tapTime = tapTimes.get(nextTapIndex);
            } catch (Exception exception) {
              ErrorReporter.logException(exception);
              tapTime = 0;
            }

            if (tapTime == 0) {
              break;
            }
          }

          // A tap near or after the end of the pass may belong to the next one. Example: last
          // target expected at 3.0 s and the next pass's first at 4.0 s; a tap at 3.9 s is 0.9 s
          // late but only 0.1 s early, so it is held in pendingTapTimes.
          if (tapTime >= answerEndTime - (long) (250 * 1e6)) {
            // Deviation from the last target onset of the current pass
            long currentTapTime = tapTime -
              (loopOffset - listenDuration + targetOnsets.get(targetOnsets.size() - 1));
            // Distance to the first target onset of the next pass
            long nextTapTime = answerEndTime - listenDuration +
              targetOnsets.get(0) - tapTime;

            if (nextTapTime < currentTapTime) {
              // The tap belongs to the next pass
              pendingTapTimes.add(tapTime);
              continue;
            }
          }

          // Find the closest target onset after the last matched one
          long deviation = 60L * 60 * 1000 * (long) (1e6);
          long nextDeviation;
          int targetNoteIndex = -1;
          for (int i = lastMatchedIndex + 1; i < targetOnsets.size(); i++) {
            nextDeviation = tapTime - (
              loopOffset - listenDuration + targetOnsets.get(i)
            );
            // Keeps the onset with the smallest absolute deviation, with ties going to the later
            // onset.
            if (abs(nextDeviation) <= abs(deviation)) {
              deviation = nextDeviation;
              targetNoteIndex = i;
            } else if (targetOnsets.get(i) > tapTime) {
              // Onsets only get further away from here
              break;
            }
          }

          if (targetNoteIndex >= 0) {
            String logTag = Constants.LOG_TAG;
            // timeLimit is in milliseconds and is converted to nanoseconds here.
            boolean correct = abs(deviation) <= drillConfig.timeLimit * (long) (1e6);

            if (
              correct && nextTapIndex > 0 &&
                targetNoteIndex > 0 && feedbacks.size() > 0
            ) {
              NoteFeedback previousFeedback = feedbacks.get(feedbacks.size() - 1);
              // The previous note was matched correctly
              if (
                previousFeedback.correct && previousFeedback.noteIndex == targetNoteIndex - 1
              ) {
                // The difference between the previous and the current targets
                long targetDifference = targetOnsets.get(targetNoteIndex) -
                  targetOnsets.get(targetNoteIndex - 1);
                // The difference between the previous and the current taps
                long tapDifference = tapTime - tapTimes.get(nextTapIndex - 1);
                // A gap between the taps much longer than between the targets
                // means a note was missed in between
                long tapErrorTolerance = drillConfig.timeLimit * (long) (1e6);
                // Tolerance is scaled by the target gap in seconds, capped at the limit, and at
                // least 35 ms. Example: a 100 ms limit and a 0.5 s gap give 50 ms, so the tap gap
                // may be up to 0.6 s.
                tapErrorTolerance = min(
                  tapErrorTolerance, tapErrorTolerance * targetDifference / 1000000000L
                );
                tapErrorTolerance = max(tapErrorTolerance, (long) (35 * 1e6));
                correct = tapDifference <= targetDifference + tapErrorTolerance * 2;
              }
            }

            feedbacks.add(new NoteFeedback(targetNoteIndex, deviation, 0,
              correct
            ));
            if (correct) {
              // Only correct matches advance the search. The cap at size - 2 keeps the final onset
              // available to later taps.
              lastMatchedIndex = min(targetNoteIndex, targetOnsets.size() - 2);
            }

            update = true;
          }
        }

        // Each pass is graded once, after the frame time passes answerEndTime plus the larger of
        // fragmentStartTime and the latency.
        if (
          (drillStatus == NO_STATUS + 20 || drillStatus == NO_STATUS + 40) &&
          answerInProgress &&
          frameTimeNanos >=
            answerEndTime + max(fragmentStartTime, audioLatency)
        ) {
          boolean allFeedbacksMatch = false;

          if (feedbacks.size() == targetOnsets.size()) {
            allFeedbacksMatch = true;
            int i = 0;
            for (NoteFeedback nf : feedbacks) {
              if (!nf.correct || nf.noteIndex != i) {
                allFeedbacksMatch = false;
                break;
              }
              i++;
            }
          }

          if (allFeedbacksMatch) {
            // Only the first success enters status 40 and starts the subStatus timer; later passes
            // keep it.
            if (drillStatus < NO_STATUS + 40) {
              drillStatus = NO_STATUS + 40;
              subStatus = NO_STATUS + 1;
              answeredStatusTime = frameTimeNanos;
            }

            // The question is counted once, on its first success.
            if (bestPrecision < 0) {
              drillStats.questionsAnswered++;
              drillStats.questionsCorrect++;
            }

            long sumOfDistances = 0;
            for (NoteFeedback nf : feedbacks) {
              sumOfDistances += abs(nf.deviation);
            }
            // Mean absolute deviation in milliseconds. Example: deviations of 10, -20 and 30 ms
            // give 60 / 3 = 20.
            int precision = (int) (
              sumOfDistances / (feedbacks.size() * 1000000L)
            );

            if (bestPrecision < 0 || precision < bestPrecision) {
              bestPrecision = precision;
              // The average is rebuilt from the snapshot, so a better retry replaces the earlier
              // score. Example: a previous average of 30 over 4 questions and 20 now gives (4 × 30
              // + 20) / 5 = 28.
              drillStats.averageResponseTime =
                ((drillStats.questionsAnswered - 1) * previousAverageResponseTime +
                precision) / drillStats.questionsAnswered;
              // Restore the old extremes and maybe update them
              drillStats.minimumResponseTime = previousMinimumResponseTime;
              drillStats.maximumResponseTime = previousMaximumResponseTime;
              // A negative snapshot means no extreme has been recorded yet.
              if (
                previousMinimumResponseTime > precision || previousMinimumResponseTime < 0
              ) {
                drillStats.minimumResponseTime = precision;
              }
              if (
                previousMaximumResponseTime < precision || previousMaximumResponseTime < 0
              ) {
                drillStats.maximumResponseTime = precision;
              }
            }
          } else {
            // A failed pass shows the try again text in updateViews.
            failedAttemptsCount += 1;
            App.trackEvent("questions_answered_correctly_in_a_row", 0);
          }

          answerInProgress = false;

          nextTapIndex = -1;
          tapTimes.clear();
          lastMatchedIndex = -1;

          // The next pass is timed from where this one ended.
          loopOffset = answerEndTime;
          answerEndTime = 0;

          // Taps held back as belonging to the next pass are fed in, in their original order.
          while (pendingTapTimes.size() > 0) {
            tapTimes.add(pendingTapTimes.remove(0));
          }

          onQuestionAnswered(allFeedbacksMatch);

          update = true;
        }
      }

      if (update) {
        updateViews();
      }
    }

    if (!isStopped) {
      // The frame loop re-posts itself each frame; onPause removes it.
      Choreographer.getInstance().postFrameCallback(this);
    }
  }

  @Override
  public int getLayout2() {
    return R.layout.fragment_rhythm_imitation;
  }

  @Override
  public void onNoteEvent(
      int instrumentType, int trackIndex, int noteDiatonicPitch, int noteVelocity,
      long eventTimeInNano) {
    // Taps are stored relative to fragmentStartTime, like keyboard taps.
    long eventTimeWithoutOffset = eventTimeInNano - fragmentStartTime;
    recordTap(eventTimeWithoutOffset);
  }

  @Override
  public boolean onBackPressed() {
    handleNextAction();
    return false;
  }
  @Override
  public boolean onNavigateUp() {
    handleNextAction();
    return false;
  }

  @Override
  public boolean onKeyPressed(int keyCode, KeyEvent event) {
    switch (keyCode) {
      case KeyEvent.KEYCODE_ENTER:
      case KeyEvent.KEYCODE_SPACE:
        if (drillStatus == NO_STATUS && !isDisplayingWizard) {
          if (!showHelper()) {
            startNextQuestion();
          }
        } else {
          // Subtracting the event's age from the current time backdates the tap to when the key
          // event happened.
          long eventTimeWithoutOffset = System.nanoTime() - AppUtils.getEventTime(event) - fragmentStartTime;
          recordTap(eventTimeWithoutOffset);
        }
        return true;
      case KeyEvent.KEYCODE_R:
        restartQuestion();
        return true;
      case KeyEvent.KEYCODE_N:
        onNextPressed();
        return true;
      default:
        return false;
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    if (staffPainter == null) {
      // A renderer cannot be sized before layout, so the task is posted to run once the root view
      // is processed.
      rootView.post(
        new ViewPostTask(this, 0)
      );
    }
    audioPlayer = app.getAudioEngine();
    // The engine is fetched again on every resume, and the callback runs once it is initialized.
    audioPlayer.whenInitialized(new FragmentCallback(this, 0));
    Choreographer.getInstance().postFrameCallback(this);
  }

  @Override
  public void onStart() {
    super.onStart();

    // Reset on each start, so tap times are measured from the latest start.
    fragmentStartTime = App.getNanoTime();
    updateViews();
  }

  @Override
  public void onSaveInstanceState(Bundle stateBundle) {
    super.onSaveInstanceState(stateBundle);
    // Keys here must match those read back in onCreateView.
    stateBundle.putInt("subStatus", subStatus);
    stateBundle.putLong("answeredStatusTime", answeredStatusTime);
    stateBundle.putLong(
      "answeredFirstTextDuration", answeredFirstTextDuration
    );
    stateBundle.putLong(
      "answeredSecondTextDuration", answeredSecondTextDuration
    );
    stateBundle.putInt("failedAttemptsCount", failedAttemptsCount);
    stateBundle.putInt("bestPrecision", bestPrecision);
    stateBundle.putInt("previousAverageResponseTime", previousAverageResponseTime);
    stateBundle.putInt("previousMinimumResponseTime", previousMinimumResponseTime);
    stateBundle.putInt("previousMaximumResponseTime", previousMaximumResponseTime);
    stateBundle.putSerializable("staff", staff);
    stateBundle.putSerializable("previousStaff", previousStaff);
    stateBundle.putSerializable("originalQuestionAudioSourceIDs", originalAudioSourceIds);
    stateBundle.putSerializable("feedbacks", feedbacks);
  }

  @Override
  public void onPause() {
    super.onPause();
    // Stops the frame loop started in onResume.
    Choreographer.getInstance().removeFrameCallback(this);

    if (audioPlayer != null) {
      audioPlayer.removeListener(this);

      if (currentPlayback != null) {
        audioPlayer.stopWithFade(currentPlayback, 50);
      }
    }

    currentPlayback = null;
    // With listenDuration at 0, doFrame skips its timing and matching block until a new playback
    // sets it.
    listenDuration = 0;

    // The staff's timing is reset and the notes redrawn, so the view shows the staff at rest.
    if (staff != null && staff.notes != null) {
      staff.resetTime(0);
      staffView.setNotes(staff.notes, AppUtils.getAudioLatency(audioPlayer));
    }
  }
}
