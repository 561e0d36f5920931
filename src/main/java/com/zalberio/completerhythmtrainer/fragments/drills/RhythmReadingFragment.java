/*
 * Runs a scrolling rhythm reading drill: generated staves are shown through three rotating staff
 * views, queued into an audio session after a count-in, and the user's taps are scored against
 * each note's onset. The Choreographer frame loop in doFrame drives the drill: it builds the audio
 * session, updates the count, generates and schedules questions ahead of the visible one, scrolls
 * the staves, matches taps through matchTaps and closes each finished question into drillStats.
 * Per-question data (staff, start time, onsets, match index, feedback) lives in 16-entry lists
 * addressed through getIndexInCycle, so questions 16 apart share storage. Touches, keys and
 * onInputEvent all end in recordTap, which stores session-relative nanosecond times. setupBar must
 * run for a question before its audio is added or its taps are matched, because it fills the start
 * time and onsets they read. Two-voice drills (drillType 23) keep a second set of onsets, feedback
 * lists, indices and tap times.
 */
package com.zalberio.completerhythmtrainer.fragments.drills;

import android.animation.Animator;
import android.content.pm.ActivityInfo;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.SparseArray;
import android.view.Choreographer;
import android.view.InputEvent;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import audioengine.AudioErrorInfo;
import audioengine.AudioEventDispatcher;
import audioengine.AudioSource;
import audioengine.AudioSourceListener;
import com.zalberio.completerhythmtrainer.AddStaffClickListener;
import com.zalberio.completerhythmtrainer.App;
import com.zalberio.completerhythmtrainer.AppUtils;
import com.zalberio.completerhythmtrainer.AudioEngine;
import com.zalberio.completerhythmtrainer.AudioSession;
import com.zalberio.completerhythmtrainer.AudioSourceEndTask;
import com.zalberio.completerhythmtrainer.Constants;
import com.zalberio.completerhythmtrainer.DrillStats;
import com.zalberio.completerhythmtrainer.MutableStaff;
import com.zalberio.completerhythmtrainer.NoteFeedback;
import com.zalberio.completerhythmtrainer.R;
import com.zalberio.completerhythmtrainer.StaffNote;
import com.zalberio.completerhythmtrainer.StaffRenderer;
import com.zalberio.completerhythmtrainer.widget.StaffView;
import com.zalberio.completerhythmtrainer.widget.TintableImageButton;
import com.zalberio.musictheory.Bar;
import com.zalberio.musictheory.TimeSignature;
import progress.CircleProgressView;
import questions.QuestionGenerator;
import reporting.ErrorReporter;
import theming.ThemeUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Also listens to the audio engine and serves as its own Choreographer frame callback; doFrame
 * posts itself again every frame until the fragment is paused or a tempo change starts.
 */
public class RhythmReadingFragment extends DrillFragment implements AudioSourceListener, Choreographer.FrameCallback {

  public static final int ZERO;

  public ConstraintLayout baseLayout;
  /**
   * staffTemplate1 is rendered on the first two staff views as static context before the generated
   * questions appear.
   */
  public MutableStaff staffTemplate1, staffTemplate2;
  public StaffView staffView1, staffView2, staffView3;
  public StaffRenderer staffRenderer;
  /**
   * Pixel sizes read from dimension resources in g0 and scaled there by the staff size ratio; the
   * deltas are added to a note's position to place its feedback mark.
   */
  public int feedbackSize, feedbackXDelta, feedbackYDelta;
  /**
   * Drawable resource ids resolved from the theme; the same ids are stored as ImageView tags so
   * updateStaffFeedback can skip setting an image that is already shown.
   */
  public int correctDrawable, wrongDrawable;
  /**
   * Vertical distance between two staff view rows, used to shift the views; 0 means it has not
   * been measured yet and updateStaffPositions derives it on its next call.
   */
  public float staffOffsetY = 0;

  // Per question, in a cycle of 16: onset times used for drawing, and onset times the taps are matched to
  public ArrayList<ArrayList<Long>> onsets1, onsets2, voice2Onsets1, voice2Onsets2;
  // Per question: the last correctly matched note index, the next search starts after it
  public ArrayList<Integer> indices1, voice2Indices;
  /**
   * Start time of each question in the 16-entry cycle, written by setupBar and read to scroll the
   * staves and to decide when a question is over.
   */
  public ArrayList<Long> questionTimes;
  // Raw taps as tap times (in nanoseconds)
  public ArrayList<Long> tapTimes1, tapTimes2;
  // The index of the last tap that has been matched
  public int tapIndex1, tapIndex2;
  /**
   * One NoteFeedback per matched tap, in the order the taps were matched; a question counts as
   * correct only when item n is a correct hit on note n for every note.
   */
  public ArrayList<ArrayList<NoteFeedback>> feedback1, feedback2;

  /**
   * Running totals over every correct tap of every answered question, so averageDeviation is the
   * mean of the whole drill rather than of one question.
   */
  public int hitCount;
  public long totalDeviation;

  /**
   * Per staff view and voice, the feedback ImageViews keyed by their position in the feedback
   * list; views are created once and then reused or hidden.
   */
  public SparseArray<ImageView> staff1Feedback, staff2Feedback, staff3Feedback;
  public SparseArray<ImageView> voice2Staff1Feedback, voice2Staff2Feedback, voice2Staff3Feedback;
  public RelativeLayout feedbackContainer1, feedbackContainer2, feedbackContainer3;
  public Button tapInput1, tapInput2;
  /**
   * Shown on the tap buttons once the count-in is over; doFrame switches countText to it when the
   * first bar starts.
   */
  public String tapText;

  public TextView completionText;
  public CircleProgressView progressView1, progressView2;
  public View revealView1, revealView2;

  /**
   * Text shown on the tap buttons: the beat count during the preparation bar, tapText afterwards
   * and an empty string once the drill halts.
   */
  public String countText;
  /**
   * All in nanoseconds; drillStartTime of 0 means the drill has not started, and doFrame then
   * skips every timing branch. barsDuration is the length of the count-in before question 1.
   */
  public long sessionStartTime, drillStartTime, barsDuration;
  /**
   * wizardState is set to 0 in g0, 1 on a fresh start and 99 when state is restored; the audio
   * session is only built at 99, the silent mode button only shows at 99, and updateUi leaves the
   * tap input visibility alone at 1. firstVisibleQuestion is 1-based; questionCount is the number
   * of questions generated so far.
   */
  public int wizardState, firstVisibleQuestion, questionCount;
  public ArrayList<MutableStaff> staves;
  /**
   * wizardShownOnPause makes n0 resume instead of restarting; tempoChanging makes doFrame return
   * without posting the next frame.
   */
  public boolean wizardShownOnPause, tempoChanging = false;
  public ArrayList<Long> beatOffsets; // Beat onset times for the preparation bar

  public TintableImageButton silentModeButton;

  public AudioEngine audioEngine;
  /**
   * Stays null until doFrame builds the session, and updateSilentModeButton only changes volumes
   * once it exists.
   */
  public AudioSession audioPlayback;

  static
  {
    ZERO = 0;
  }

  @Override
  public int getLayout2() {
    // Two-voice drills pick a left or right tap input layout; tapInputSide 1 selects the left one.
    if (isSingleVoice()) {
      return R.layout.fragment_rhythm_reading;
    } else if (app.settings.tapInputSide == 1) {
      return R.layout.fragment_two_voice_rhythm_reading_left;
    } else {
      return R.layout.fragment_two_voice_rhythm_reading_right;
    }
  }

  // Posted from g0() so that the layout is measured before the staff renderer is initialized
  private void initStaffViews(final Bundle savedInstanceState) {
    // The renderer is sized from staffView1 only and then used for all three staff views.
    staffRenderer = new StaffRenderer(activity, staffStyle, isTwoVoice());
    staffRenderer.setSize(staffView1.getWidthMinusPadding(), staffView1.getHeightMinusPadding());
    String s = Constants.TAG;

    // Setup two identical static staves for the context before the actual drill
    staffRenderer.render(staffTemplate1, getStaffView(1));
    staffRenderer.render(staffTemplate1, getStaffView(2));

    // After a restore the questions already exist, so only a fresh fragment generates the first
    // three.
    if (questionCount == 0) {
      // Generate the first 3 bars only if none have been generated yet
      if (!generateQuestions(3)) {
        // generateQuestions has already shown the configuration error, so the views are left as
        // they are.
        return;
      }
    }

    // Fresh start: cover views slide off the first two staves, the second one 800 ms after the
    // first, while a ReadingUiCallback is posted for 800 ms later.
    if (savedInstanceState == null) {
      wizardState = 1;
      App.instance.getUiHandler().postDelayed(new ReadingUiCallback(this, 2), 800L);
      // The ViewPropertyAnimator starts by itself on the next frame, so the start delay set after
      // the listener still applies.
      ViewPropertyAnimator animator = revealView1.animate()
          .translationX(staffView1.getWidth())
          .withLayer()
          .setDuration(300L);
      animator.setListener(new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animator) {
        }

        @Override
        public void onAnimationEnd(Animator animator) {
          // Nothing is done once X() returns false.
          if (!X()) {
            return;
          }
          revealView1.setVisibility(View.GONE);
          App.instance.getUiHandler().postDelayed(new RevealDelayTask(this), 0L);
        }

        @Override
        public void onAnimationCancel(Animator animator) {
        }

        @Override
        public void onAnimationRepeat(Animator animator) {
        }
      });
      animator.setStartDelay(0L);
      animator = revealView2.animate()
          .withLayer()
          .translationX(staffView2.getWidth())
          .setDuration(300L);
      animator.setListener(new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animator) {
        }

        @Override
        public void onAnimationEnd(Animator animator) {
          if (!X()) {
            return;
          }
          revealView2.setVisibility(View.GONE);
          App.instance.getUiHandler().postDelayed(new RevealDelayTask(this), 0L);
        }

        @Override
        public void onAnimationCancel(Animator animator) {
        }

        @Override
        public void onAnimationRepeat(Animator animator) {
        }
      });
      animator.setStartDelay(800L);
    } else {
      // Restored state: the staves of questions 1 and 2 are rendered again and the intro views are
      // skipped, going straight to wizardState 99 so doFrame can build the audio session.
      if (questionCount >= 2) {
        for (int i = 1; i <= 2; i++) {
          showStaffFeedback(i);
        }
      }
      // Correctly restore the other fragment state.
      wizardState = 99;
      revealView1.clearAnimation();
      revealView1.setVisibility(View.GONE);
      revealView2.clearAnimation();
      revealView2.setVisibility(View.GONE);
      if (progressView1 != null) {
        progressView1.setVisibility(View.GONE);
      }
      if (progressView2 != null) {
        progressView2.setVisibility(View.GONE);
      }
      tapInput1.setVisibility(View.VISIBLE);
      if (isTwoVoice()) {
        tapInput2.setVisibility(View.VISIBLE);
      }
      showHelper();
      // Immediate placement, because the views must match firstVisibleQuestion without replaying
      // the slide.
      updateStaffPositions(true);
      updateUi();
    }
  }

  // A tap is recorded when the finger goes down
  private boolean onTapInputTouch(View view, MotionEvent event) {
    // A tap is stamped from the event itself, not from when it is handled; returning false lets
    // the button still process the touch for its own pressed state.
    if (event.getAction() == MotionEvent.ACTION_DOWN) {
      // A touch counts for the second voice only in a two-voice drill and only on tap_input2.
      onTapInput(event, isTwoVoice() && view.getId() == R.id.tap_input2);
    }
    return false;
  }

  @Override
  public void onTempoChangeStarted() {
    // Setting the flag stops the frame loop in doFrame; playback is stopped only while the
    // source's state is 2.
    tempoChanging = true;
    AudioSource audioSource = audioPlayback;
    if (audioSource != null && audioSource.state == 2) {
      audioEngine.stop(audioSource, 50);
    }
  }

  @Override
  public void onDrillStatsReset() {
    restartDrill();
  }

  @Override
  public void setTempo(int tempo) {
    super.setTempo(tempo);
    restartDrill();
  }

  @Override
  public boolean hasTwoTapInputs() {
    return isTwoVoice();
  }

  /**
   * Fades a staff and its feedback marks together; the fade in waits 300 ms, the length of a
   * moveStaff slide, so a staff appears after the slide ends.
   */
  public final void animateStaffIn(StaffView staffView, View feedbackContainer, boolean immediate) {
    staffView.clearAnimation();
    feedbackContainer.clearAnimation();
    if (immediate) {
      staffView.setAlpha(1);
      feedbackContainer.setAlpha(1);
    } else {
      staffView.animate().alpha(1).setDuration(200).setStartDelay(300).withLayer().start();
      feedbackContainer.animate().alpha(1).setDuration(200).setStartDelay(300).withLayer().start();
    }
  }

  /**
   * Fade out takes 100 ms without delay, so the outgoing staff is gone before the new one fades
   * in.
   */
  public final void animateStaffOut(StaffView staffView, View feedbackContainer, boolean immediate) {
    staffView.clearAnimation();
    feedbackContainer.clearAnimation();
    if (immediate) {
      staffView.setAlpha(0);
      feedbackContainer.setAlpha(0);
    } else {
      staffView.animate().alpha(0).setDuration(100).setStartDelay(0).withLayer().start();
      feedbackContainer.animate().alpha(0).setDuration(100).setStartDelay(0).withLayer().start();
    }
  }

  /**
   * The staff and its feedback container always get the same translation so the marks stay over
   * their notes.
   */
  public final void moveStaff(StaffView staffView, View feedbackContainer, float staffOffsetY, boolean immediate) {
    staffView.clearAnimation();
    feedbackContainer.clearAnimation();
    if (immediate) {
      staffView.setTranslationY(staffOffsetY);
      feedbackContainer.setTranslationY(staffOffsetY);
    } else {
      staffView.animate().translationY(staffOffsetY).setDuration(300).setStartDelay(0).withLayer().start();
      feedbackContainer.animate().translationY(staffOffsetY).setDuration(300).setStartDelay(0).withLayer().start();
    }
  }

  // Only used by doFrame()
  public final void addStaffBarsToAudioSession(int questionIndex) {
    // Adds the question's bars to audioPlayback; invalid question numbers are ignored.
    if (!isValidQuestion(questionIndex)) {
      return;
    }

    // The next question's staff is needed to lengthen a tied last note. Example: calling with
    // question 5 while only 5 are generated throws, since question 6 is valid but not generated
    // yet.
    if (isValidQuestion(questionIndex + 1) && questionCount < questionIndex + 1) {
      throw new IllegalStateException("Calling addStaffBarsToAudioSession("
          + questionIndex + ") needs " + (questionIndex + 1) + " generated staves");
    }

    MutableStaff staff1 = getStaff(questionIndex);
    long tailDuration = 0;

    if (isSingleVoice()) {
      // When the last bar ends on a tie, the tail is the linked duration of the next staff's first
      // note, so the held note continues into the next question's audio.
      if (isValidQuestion(questionIndex + 1) && staff1.getLastBar().isEndingWithATie()) {
        MutableStaff nextStaff1 = getStaff(questionIndex + 1);
        tailDuration += nextStaff1.getNoteValue(0, 0).getLinkedNoteValuesDuration(drillConfig.swingEighths);
      }

      try {
        audioEngine.addStaff(audioPlayback, staff1.getAudioBars(), false, drillConfig.swingEighths, tailDuration, staff1.bars);
      } catch (IllegalStateException e) {
        restartDrill();
        AppUtils.showToast(R.string.error_processing_audio_reading);
        ErrorReporter.report(e);
      }
    } else {
      long tailDuration1 = 0;
      long tailDuration2 = 0;

      // Each voice gets its own tail, taken from that voice's first note in the next staff.
      if (isValidQuestion(questionIndex + 1)) {
        if (staff1.getLastBarOfVoice(0).isEndingWithATie()) {
          MutableStaff nextStaff1 = getStaff(questionIndex + 1);
          tailDuration1 += nextStaff1.getNoteValue(0, 0).getLinkedNoteValuesDuration(drillConfig.swingEighths);
        }
        if (staff1.getLastBarOfVoice(1).isEndingWithATie()) {
          MutableStaff nextStaff1 = getStaff(questionIndex + 1);
          tailDuration2 += nextStaff1.getNoteValue(1, 0).getLinkedNoteValuesDuration(drillConfig.swingEighths);
        }
      }

      try {
        audioEngine.addTwoVoiceStaff(audioPlayback, staff1.getAudioBars(), false, drillConfig.swingEighths, tailDuration1, tailDuration2, staff1.bars);
      } catch (Exception e) {
        restartDrill();
        AppUtils.showToast(R.string.error_processing_audio_reading);
        ErrorReporter.report(e);
      }
    }
  }

  // Moves and fades the three staves according to the first visible question
  public final void updateStaffPositions(boolean immediate) {
    // Derived once from two views at rest, since a view's Y includes its translation.
    if (staffOffsetY == 0) {
      if (staffView1.getTranslationY() == 0 && staffView2.getTranslationY() == 0) {
        staffOffsetY = staffView2.getY() - staffView1.getY();
      } else if (staffView1.getTranslationY() == 0 && staffView3.getTranslationY() == 0) {
        staffOffsetY = staffView3.getY() - staffView1.getY();
      } else {
        staffOffsetY = staffView1.getY() - staffView2.getY();
      }
    }
    // Slot 1 shows views 1 and 2; slot 2 fades out view 1, slides view 2 up one row and shows view
    // 3; slot 3 moves view 1 down one row, hides view 2 and slides view 3 up. Only the slide into
    // the top place and the fades follow immediate; the other moves are applied at once.
    if (getStaffSlot(firstVisibleQuestion) == 1) {
      moveStaff(staffView1, feedbackContainer1, 0, immediate);
      moveStaff(staffView2, feedbackContainer2, 0, true);
      moveStaff(staffView3, feedbackContainer3, -staffOffsetY, true);
      animateStaffIn(staffView1, feedbackContainer1, true);
      animateStaffIn(staffView2, feedbackContainer2, immediate);
      animateStaffOut(staffView3, feedbackContainer3, immediate);
    } else if (getStaffSlot(firstVisibleQuestion) == 2) {
      moveStaff(staffView1, feedbackContainer1, 0, true);
      moveStaff(staffView2, feedbackContainer2, -staffOffsetY, immediate);
      moveStaff(staffView3, feedbackContainer3, 0, true);
      animateStaffOut(staffView1, feedbackContainer1, immediate);
      animateStaffIn(staffView2, feedbackContainer2, true);
      animateStaffIn(staffView3, feedbackContainer3, immediate);
    } else if (getStaffSlot(firstVisibleQuestion) == 3) {
      moveStaff(staffView1, feedbackContainer1, staffOffsetY, true);
      moveStaff(staffView2, feedbackContainer2, -staffOffsetY, true);
      moveStaff(staffView3, feedbackContainer3, -staffOffsetY, immediate);
      animateStaffIn(staffView1, feedbackContainer1, immediate);
      animateStaffOut(staffView2, feedbackContainer2, immediate);
      animateStaffIn(staffView3, feedbackContainer3, true);
    }
  }

  // Generates the given number of further questions; false if the configuration allows no question
  public final boolean generateQuestions(int howManyQuestions) {
    // questionCount grows before each question is built, so the new question number is the updated
    // count. Its cycle entry may still hold the question 16 earlier, hence clearing its feedback
    // and resetting its match index to -1 (search from note 0).
    for (int i = 0; i < howManyQuestions; i++) {
      questionCount++;
      String s = Constants.TAG;

      getFeedback(questionCount).clear();
      setIndex1(questionCount, -1);
      if (isTwoVoice()) {
        getVoice2Feedback(questionCount).clear();
        setVoice2Index(questionCount, -1);
      }

      MutableStaff staff = getStaff(questionCount);
      MutableStaff previousStaff = getStaff(questionCount - 1);

      // With a single time signature the count of preceding bars is left at 0.
      int barsFromTS = 0;
      if (drillConfig.timeSignatures.size() > 1) {
        barsFromTS = countPrecedingBars(questionCount - 1, null);
      }
      // The last flag is set only when a fixed number of questions is reached; a null result
      // aborts generation and returns false.
      if (QuestionGenerator.generateQuestion(drillType,
          drillConfig, questionCount, staff, previousStaff,
          drillConfig.numberOfQuestions > 0 && questionCount == drillConfig.numberOfQuestions,
          barsFromTS) == null) {
        showInvalidConfigError();
        return false;
      }
    }
    return true;
  }

  // Return the index within the cycle of 16 for the given question
  public final int getIndexInCycle(int questionNumber) {
    // Invalid numbers give -1. Example: question 1 gives 0, question 16 gives 15, question 17
    // wraps to 0 and question 20 to 3.
    if (!isValidQuestion(questionNumber)) {
      return -1;
    }

    int indexInCycle = questionNumber - 1;
    while (indexInCycle - 16 >= 0)
    {
      indexInCycle -= 16;
    }
    return indexInCycle;
  }

  /**
   * Stores the last correctly matched note index of voice 1, where the next search for this
   * question starts.
   */
  public final void setIndex1(int questionNumber, int index) {
    if (!isValidQuestion(questionNumber)) {
      return;
    }
    indices1.set(getIndexInCycle(questionNumber), index);
  }

  public final void setVoice2Index(int questionNumber, int index) {
    if (!isValidQuestion(questionNumber)) {
      return;
    }
    voice2Indices.set(getIndexInCycle(questionNumber), index);
  }

  public final ArrayList<NoteFeedback> getVoice2Feedback(int questionNumber) {
    if (!isValidQuestion(questionNumber)) {
      return null;
    }
    return feedback2.get(getIndexInCycle(questionNumber));
  }

  public final ArrayList<NoteFeedback> getFeedback(int questionNumber) {
    if (!isValidQuestion(questionNumber)) {
      return null;
    }
    return feedback1.get(getIndexInCycle(questionNumber));
  }

  public final ArrayList<Long> getVoice2Values(int questionNumber) {
    if (!isValidQuestion(questionNumber)) {
      return null;
    }
    return voice2Onsets2.get(getIndexInCycle(questionNumber));
  }

  public final ArrayList<Long> getVoice2Times(int questionNumber) {
    if (!isValidQuestion(questionNumber)) {
      return null;
    }
    return voice2Onsets1.get(getIndexInCycle(questionNumber));
  }

  public final ArrayList<Long> getOnsets2(int questionNumber) {
    if (!isValidQuestion(questionNumber)) {
      return null;
    }
    return onsets2.get(getIndexInCycle(questionNumber));
  }

  public final ArrayList<Long> getOnsets1(int questionNumber) {
    if (!isValidQuestion(questionNumber)) {
      return null;
    }
    return onsets1.get(getIndexInCycle(questionNumber));
  }

  public final long getQuestionTime(int questionNumber) {
    if (!isValidQuestion(questionNumber)) {
      return -1;
    }
    return questionTimes.get(getIndexInCycle(questionNumber));
  }

  /**
   * Null for invalid question numbers, including 0, so callers such as updateStaffFeedback get
   * null for the question before the first.
   */
  public final MutableStaff getStaff(int questionNumber) {
    if (!isValidQuestion(questionNumber)) {
      return null;
    }
    return staves.get(getIndexInCycle(questionNumber));
  }

  /**
   * numberOfQuestions of 0 means an endless drill, where any positive number is valid.
   */
  public final boolean isValidQuestion(int questionNumber) {
    return questionNumber > 0 && (drillConfig.numberOfQuestions == 0 || questionNumber <= drillConfig.numberOfQuestions);
  }

  /**
   * Question 1 maps to view 1, 2 to view 2 and 3 to view 3; question 4 starts over at view 1.
   */
  public final StaffView getStaffView(int questionNumber) {
    int staffSlot = questionNumber % 3;
    switch (staffSlot) {
      case 1:
        return staffView1;
      case 2:
        return staffView2;
      default:
        break;
    }
    return staffView3;
  }

  // Staff slot (1 to 3) of the given question; with a fixed number of questions,
  // questions from the last one on use the slot of the question before the last
  public final int getStaffSlot(int questionNumber) {
    // Example with 10 questions: question 10 and question 12 both become 9, and 9 % 3 = 0 is
    // reported as slot 3; without a fixed count, question 7 gives slot 1.
    int staffSlot;
    if (drillConfig.numberOfQuestions > 0) {
      if (questionNumber > drillConfig.numberOfQuestions - 1) {
        questionNumber = drillConfig.numberOfQuestions - 1;
      }
      staffSlot = questionNumber % 3;
    } else {
      staffSlot = questionNumber % 3;
    }
    if (staffSlot == 0) {
      staffSlot = 3;
    }
    return staffSlot;
  }

  public final boolean isSingleVoice() {
    return drillType != 23;
  }

  public final boolean isTwoVoice() {
    return drillType == 23;
  }

  // Count how many previous bars have the same time signature as the last bar of the given question
  // If timeSignature is not null, the bars are compared to it instead
  // (it is passed on when going through the preceding questions)
  public final int countPrecedingBars(int questionNumber, TimeSignature timeSignature) {
    // Example: question 3 ends with bars in 3/4, 4/4, 4/4; the scan counts 2 and stops on 3/4, so
    // question 2 is not visited. Had all three bars been 4/4, the barIndex reaches -1 and question
    // 2 is counted against 4/4 as well.
    if (questionNumber <= 0) {
      return 0;
    }
    int barsCount = 0;
    MutableStaff staff = getStaff(questionNumber);
    List<Bar> bars = staff.bars;
    if (bars == null || bars.size() == 0) {
      return 0;
    }
    if (timeSignature == null) {
      timeSignature = bars.get(bars.size() - 1).getTimeSignature();
    }
    int barIndex = bars.size();
    while (--barIndex >= 0 && bars.get(barIndex).getTimeSignature().equals(timeSignature)) {
      barsCount++;
    }
    if (barIndex == -1) {
      // This staff had only bars with the same time signature. Check also
      // the previous staves.
      barsCount += countPrecedingBars(questionNumber - 1, timeSignature);
    }
    return barsCount;
  }

  // Renders the staff of the given question on its staff view
  public final void showStaffFeedback(int questionNumber) {
    // Only draws the staff itself; its feedback marks are placed by updateStaffFeedback.
    String s = Constants.TAG;
    MutableStaff staff = getStaff(questionNumber);
    staffRenderer.render(staff, getStaffView(questionNumber));
  }

  // Shows the feedback marks of the given question and voice
  public final void updateStaffFeedback(int questionNumber, boolean isVoice2) {
    // Places one mark per feedback item over the staff view of the given question, reusing the
    // cached ImageViews; for an invalid question the feedback is null and every cached mark of
    // that slot and voice is hidden.
    MutableStaff staff = getStaff(questionNumber);
    ArrayList<Long> hotspotTimes = isVoice2 ? getVoice2Times(questionNumber)
        : getOnsets1(questionNumber);
    ArrayList<Long> hotspotValues = isVoice2 ? getVoice2Values(questionNumber)
        : getOnsets2(questionNumber);
    ArrayList<StaffNote> noteObjects;
    if (staff != null) {
      noteObjects = staff.getNotes(isVoice2 ? 1 : 0);
    } else {
      noteObjects = null;
    }
    ArrayList<NoteFeedback> feedback = isVoice2 ? getVoice2Feedback(questionNumber)
        : getFeedback(questionNumber);

    RelativeLayout feedbackContainer;
    SparseArray<ImageView> staffFeedback;

    // Same modulo mapping as getStaffView, so the marks land on the view that rendered the staff.
    int staffSlot = questionNumber % 3;

    if (isVoice2) {
      if (staffSlot == 1) {
        feedbackContainer = feedbackContainer1;
        staffFeedback = voice2Staff1Feedback;
      } else if (staffSlot == 2) {
        feedbackContainer = feedbackContainer2;
        staffFeedback = voice2Staff2Feedback;
      } else {
        feedbackContainer = feedbackContainer3;
        staffFeedback = voice2Staff3Feedback;
      }
    } else {
      if (staffSlot == 1) {
        feedbackContainer = feedbackContainer1;
        staffFeedback = staff1Feedback;
      } else if (staffSlot == 2) {
        feedbackContainer = feedbackContainer2;
        staffFeedback = staff2Feedback;
      } else {
        feedbackContainer = feedbackContainer3;
        staffFeedback = staff3Feedback;
      }
    }

    // If there is no ImageView in the feedback cache for a new feedback item, create one and add it to the container
    if (feedback != null && feedback.size() > 0) {
      // Feedback item i always uses the cached ImageView with key i, creating and adding it only
      // the first time.
      for (int i = 0; i < feedback.size(); i++) {
        NoteFeedback feedbackItem = feedback.get(i);
        ImageView imageView = staffFeedback.get(i);
        if (imageView == null) {
          imageView = new ImageView(activity);
          staffFeedback.put(i, imageView);
          feedbackContainer.addView(imageView);
        }
        // The tag holds the drawable id last set, so the image is replaced only when correctness
        // changes.
        Object taggedDrawable = imageView.getTag();
        if (feedbackItem.correct) {
          if (taggedDrawable == null
              || (Integer) taggedDrawable != correctDrawable) {
            imageView.setImageResource(correctDrawable);
            imageView.setTag(correctDrawable);
          }
        } else {
          if (taggedDrawable == null
              || (Integer) taggedDrawable != wrongDrawable) {
            imageView.setImageResource(wrongDrawable);
            imageView.setTag(wrongDrawable);
          }
        }
        StaffNote note = noteObjects.get(feedbackItem.noteIndex);
        RelativeLayout.LayoutParams lp =
            (RelativeLayout.LayoutParams) imageView.getLayoutParams();
        // If there is no layout params or the width is not what we need, generate a new one
        if (lp == null || lp.width != feedbackSize) {
          // New params are only built when missing or when the size differs from feedbackSize.
          lp = new RelativeLayout.LayoutParams(feedbackSize, feedbackSize);
          imageView.setLayoutParams(lp);
        }
        // An x and y of 0 mean the position is not computed yet; it is computed once and kept on
        // the item.
        if (feedbackItem.x == 0
            && feedbackItem.y == 0) {
          int x = feedbackXDelta;
          if (feedbackItem.correct) {
            x += note.x;
          } else {
            // A wrong tap is drawn at its own time: onset plus deviation equals the tap time,
            // because deviation was taken as tap time minus onset.
            x += staff.getXForTime(hotspotTimes, hotspotValues.get(feedbackItem.noteIndex) + feedbackItem.deviation, isVoice2);
          }
          feedbackItem.x = x;
          feedbackItem.y = feedbackYDelta + note.y;
        }
        if (lp.leftMargin != feedbackItem.x
            || lp.topMargin != feedbackItem.y) {
          lp.leftMargin = feedbackItem.x;
          lp.topMargin = feedbackItem.y;
          imageView.setLayoutParams(lp);
        }
        if (imageView.getVisibility() != View.VISIBLE) {
          imageView.setVisibility(View.VISIBLE);
        }
      }

      // Hide all other ImageViews in the cache
      for (int j = feedback.size(); j < staffFeedback.size(); j++) {
        // Marks left over from a longer feedback list, such as one from the question 3 earlier on
        // the same view, are hidden.
        ImageView imageView = staffFeedback.get(j);
        if (imageView != null && imageView.getVisibility() != View.GONE) {
          imageView.setVisibility(View.GONE);
        }
      }
    } else {
      // Hide all ImageViews in the cache
      if (staffFeedback != null) {
        // No feedback for this question, so every cached mark of this slot and voice is hidden.
        for (int i = 0; i < staffFeedback.size(); i++) {
          ImageView imageView = staffFeedback.valueAt(staffFeedback.keyAt(i));
          if (imageView != null && imageView.getVisibility() != View.GONE) {
            imageView.setVisibility(View.GONE);
          }
        }
      }
    }
  }

  /**
   * Runs once per display frame and drives the whole drill from the frame time; each stage
   * compares frameTimeNanos with scheduled times shifted by the audio output latency.
   */
  @Override
  public void doFrame(long frameTimeNanos) {
    if (isPaused || tempoChanging) {
      // We shouldn't be here anymore, don't schedule for the next frame
      return;
    }

    // Added to every scheduled time below, so counting, scrolling and scoring follow what is heard
    // rather than when the audio was queued.
    long delayNanos = AppUtils.getOutputLatency(audioEngine);

    if (wizardState == 99) {
      // The session is built only once: with no wizard on screen, three questions generated,
      // nothing answered yet, no session and an initialized engine.
      if (!isDisplayingWizard
          && questionCount >= 3 && drillStats.answered == 0
          && audioPlayback == null && audioEngine.isInitialized()) {
        // For an engine state of 0 or 5 a fresh engine is created and initialized instead;
        // audioPlayback stays null, so a later frame tries again.
        if (audioEngine.state == 0 || audioEngine.state == 5) {
          this.audioEngine = app.createAudioEngine();
          this.audioEngine.initialize(new ReadingUiCallback(this, 0));
        } else {
          // Setup and start the audio session
          audioPlayback = audioEngine.createSession();
          Bar firstBar = getStaff(1).bars.get(0);
          TimeSignature timeSignature = firstBar.getTimeSignature();
          int firstBarBeats = timeSignature.getNumberOfBeats();

          // With a short count-in and more than two beats, only the last beats are played and
          // barsDuration is the sum of getBeatDuration for the last two beat positions; otherwise
          // the whole first bar is counted in.
          if (app.settings.shortCountIn && firstBarBeats > 2) {
            long lastBeatTime = firstBar.getBeatDuration(firstBarBeats - 1);
            barsDuration = firstBar.getBeatDuration(firstBarBeats) + lastBeatTime;
            audioEngine.addLastBeats(audioPlayback, firstBar);
          } else {
            barsDuration = firstBar.getDuration();
            audioEngine.addCountIn(audioPlayback, false, true, false, false, 0L, firstBar);
          }

          // Add staff bars to the rest of the audio session
          addStaffBarsToAudioSession(1);
          addStaffBarsToAudioSession(2);

          audioEngine.prepareSession(audioPlayback);

          // In silent mode all four volume channels are set to 0 before the session plays.
          boolean isMuted = App.getBooleanSetting("reading_drills_silent_mode", Boolean.FALSE);
          if (isMuted) {
            audioPlayback.setVolume(1, 0.0f);
            audioPlayback.setVolume(3, 0.0f);
            audioPlayback.setVolume(2, 0.0f);
            audioPlayback.setVolume(4, 0.0f);
          }
        }
      }
    }

    boolean needsUpdate = false;

    // While the preparation bar plays, the tap input shows the beat count
    if (drillStartTime > 0 && frameTimeNanos < drillStartTime + barsDuration + delayNanos) {

      // Count by including beats missing from the intro bar
      MutableStaff staff1 = getStaff(1);
      Bar firstBar = staff1.bars.get(0);
      TimeSignature timeSignature = firstBar.getTimeSignature();
      int firstBarBeats = timeSignature.getNumberOfBeats();
      // Example: a 4-beat bar with 2 beat offsets gives a difference of 2, so the count shows 3
      // and turns to 4 once the second offset plus the latency has passed.
      int countDifference = firstBarBeats - beatOffsets.size();

      int recomputedCountTextInt = countDifference + 1;
      for (int beatIndex = 1; beatIndex < beatOffsets.size(); beatIndex++) {
        if (frameTimeNanos >= beatOffsets.get(beatIndex) + delayNanos) {
          recomputedCountTextInt = beatIndex + 1 + countDifference;
        }
      }
      String recomputedCountText = "" + recomputedCountTextInt;
      // The count only goes up: a non-numeric countText, such as an empty one, is treated as 0.
      if (!countText.equals(recomputedCountText)) {
        int countTextInt;
        try {
          countTextInt = Integer.parseInt(countText);
        } catch (NumberFormatException nfe) {
          countTextInt = 0;
        }
        if (recomputedCountTextInt > countTextInt) {
          countText = recomputedCountText;
          needsUpdate = true;
        }
      }
    }

    // Taps are accepted from 250 ms before the first bar starts
    if (drillStatus == 0 && drillStartTime > 0 && (frameTimeNanos >= drillStartTime + barsDuration + delayNanos - 250000000L)) {
      // recordTap accepts taps from status 18 on, so this opens the tap window early for taps a
      // little ahead of the first note.
      drillStatus = 18;
      needsUpdate = true;
    }

    // From the first bar's start the status is 20, set even if the earlier 18 step was skipped.
    if ((drillStatus == 0 || drillStatus == 18) && drillStartTime > 0 && (frameTimeNanos >= drillStartTime + barsDuration + delayNanos)) {
      drillStatus = 20;
      needsUpdate = true;
    }

    // Everything after the count-in runs only until the status reaches 99.
    if (drillStartTime > 0 && (drillStatus < 99) && frameTimeNanos >= drillStartTime + barsDuration + delayNanos) {
      if (!countText.equals(tapText)) {
        countText = tapText;
        needsUpdate = true;
      }

      // Generate more questions as the time advances
      if ((drillConfig.numberOfQuestions == 0 || questionCount < drillConfig.numberOfQuestions) && questionCount - firstVisibleQuestion < 4) {
        // At most four questions are kept beyond the first visible one. Example: first visible 3
        // and 6 generated gives 3 < 4, so question 7 is generated and question 6 is set up and
        // queued. Queuing lags one question so that the next staff exists for a tied note; at the
        // last question it is set up and queued as well.
        generateQuestions(1);
        setupBar(questionCount - 1);
        addStaffBarsToAudioSession(questionCount - 1);
        if (drillConfig.numberOfQuestions > 0 && questionCount == drillConfig.numberOfQuestions) {
          setupBar(questionCount);
          addStaffBarsToAudioSession(questionCount);
        }
      }

      // Move the current view as the time advances
      int startingQuestion = firstVisibleQuestion;
      // Several questions can be skipped on one frame if the app stalled; each step renders the
      // staff after the new first visible one.
      while (firstVisibleQuestion < questionCount && frameTimeNanos >= getQuestionTime(firstVisibleQuestion + 1) + delayNanos) {
        firstVisibleQuestion++;
        // Render the staff after the new first visible one, but
        // not at the start or from the last question on
        if (firstVisibleQuestion > 1 && (drillConfig.numberOfQuestions == 0
            || firstVisibleQuestion < drillConfig.numberOfQuestions)) {
          showStaffFeedback(firstVisibleQuestion + 1);
        }
      }
      if (startingQuestion != firstVisibleQuestion) {
        updateStaffPositions(false);
        needsUpdate = true;
      }

      // Taps are matched only for the first unanswered question, and only once that question is
      // visible.
      boolean isTapMatchingNeeded = firstVisibleQuestion > drillStats.answered;
      if (isTapMatchingNeeded) {
        needsUpdate = matchTaps(drillStats.answered + 1, false) || needsUpdate;
        if (isTwoVoice()) {
          needsUpdate = matchTaps(drillStats.answered + 1, true) || needsUpdate;
        }
      }

      // Check if the current question is over
      if ((drillConfig.numberOfQuestions == 0) || (drillStats.answered < drillConfig.numberOfQuestions)) {
        // Example: with question 3 active and more to come it ends at question 4's start; with 8
        // questions and 7 answered, question 8 ends at its start plus its own duration. An invalid
        // question keeps -1.
        long activeqTime = -1;
        // If we are on the last question it's the question time + question duration; otherwise it's the next question time
        if (isValidQuestion(drillStats.answered + 1)) {
          if (drillConfig.numberOfQuestions != 0 && (drillStats.answered + 1) >= drillConfig.numberOfQuestions) {
            activeqTime = getQuestionTime(drillStats.answered + 1) + getStaff(drillStats.answered + 1).getDuration();
          } else {
            activeqTime = getQuestionTime(drillStats.answered + 1 + 1);
          }
        }
        // The delay is doubled so that late taps can still be matched
        if (frameTimeNanos >= activeqTime + (delayNanos * 2L)) {
          // The question is scored only once, after which drillStats.answered moves on to the next
          // one.
          needsUpdate = true;
          boolean halt = false;

          // Verify if this answer has been completely correct
          boolean correct = false;
          // Fully correct means as many feedback items as notes, each correct and on note n at
          // position n, so any extra, missing or wrong tap fails the question.
          int qNUmber = drillStats.answered + 1;
          {
            ArrayList<NoteFeedback> feedback1 = getFeedback(qNUmber);
            ArrayList<Long> onsets1 = getOnsets2(qNUmber);
            if (feedback1.size() == onsets1.size()) {
              int index = 0;
              correct = true;
              for (NoteFeedback noteFeedback : feedback1) {
                if (!noteFeedback.correct || noteFeedback.noteIndex != index) {
                  correct = false;
                  break;
                }
                index++;
              }
            }
          }
          // The second voice is checked only if the first passed, and with its own onsets.
          if (correct && isTwoVoice()) {
            ArrayList<NoteFeedback> feedback2 = getVoice2Feedback(qNUmber);
            ArrayList<Long> onsets2 = getVoice2Values(qNUmber);
            if (feedback2.size() == onsets2.size()) {
              int index = 0;
              for (NoteFeedback noteFeedback : feedback2) {
                if (!noteFeedback.correct || noteFeedback.noteIndex != index) {
                  correct = false;
                  break;
                }
                index++;
              }
            } else {
              correct = false;
            }
          }
          // answered is incremented first, so getFeedback(drillStats.answered) below reads the
          // question just scored.
          drillStats.answered++;
          if (correct) {
            drillStats.correct++;
          }
          for (NoteFeedback item : getFeedback(drillStats.answered)) {
            if (item.correct) {
              long deviation = Math.abs(item.deviation);
              hitCount++;
              totalDeviation += deviation;
              // Deviations are kept in whole milliseconds; a negative minimum or maximum counts as
              // unset and is replaced.
              int deviationMs = (int) (deviation / 1000000);
              if (drillStats.minDeviation > deviationMs || drillStats.minDeviation < 0) {
                drillStats.minDeviation = deviationMs;
              }
              if (drillStats.maxDeviation < deviationMs || drillStats.maxDeviation < 0) {
                drillStats.maxDeviation = deviationMs;
              }
            }
          }
          if (isTwoVoice()) {
            for (NoteFeedback item : getVoice2Feedback(drillStats.answered)) {
              if (item.correct) {
                long deviation = Math.abs(item.deviation);
                hitCount++;
                totalDeviation += deviation;
                int deviationMs = (int) (deviation / 1000000);
                if (drillStats.minDeviation > deviationMs || drillStats.minDeviation < 0) {
                  drillStats.minDeviation = deviationMs;
                }
                if (drillStats.maxDeviation < deviationMs || drillStats.maxDeviation < 0) {
                  drillStats.maxDeviation = deviationMs;
                }
              }
            }
          }
          if (hitCount > 0) {
            // Example: 45,000,000 ns total over 3 hits gives an average of 15 ms.
            drillStats.averageDeviation = (int) (totalDeviation / (hitCount * 1000000L));
          }
          postQuestionAnswered(correct);
          // Arcade drills halt after three wrong answers; other drills halt once a fixed number of
          // questions has been answered.
          if ((isArcadeDrill && drillStats.answered - drillStats.correct >= 3)
            || (!isArcadeDrill && drillConfig.numberOfQuestions > 0 && drillStats.answered == drillConfig.numberOfQuestions)
          ) {
            halt = true;
          }
          if (halt) {
            countText = "";
            finishDrill();
            if (isArcadeDrill) {
              App.instance.getHandler().postDelayed(new ReadingEngineCallback(this, 1), 150L);
              App.instance.getUiHandler().postDelayed(new ReadingUiCallback(this, 1), 600L);
            } else {
              openDrillResults();
            }
          }
        }
      }
    }

    // Completion text, completion bar, tap inputs and tap input texts are updated in updateUi()
    if (needsUpdate) {
      updateUi();
    }

    if (!isPaused) {
      // The callback is posted again only while not paused, which keeps the frame loop alive.
      Choreographer.getInstance().postFrameCallback(this);
    }
  }

  // Space taps the second voice in two voice drills, Enter always taps the first
  @Override
  public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
    // Space and Enter are consumed; any other key is left for the default handling.
    if (keyCode == KeyEvent.KEYCODE_SPACE) {
      onTapInput(keyEvent, isTwoVoice());
      return true;
    }
    if (keyCode == KeyEvent.KEYCODE_ENTER) {
      onTapInput(keyEvent, false);
      return true;
    }
    return false;
  }

  @Override
  public void onInputEvent(int clickSource, int pointerIndex, int id, int sanityCheck, long timeNanos) {
    // Times are made relative to sessionStartTime like touch taps; in two-voice drills an id below
    // 4 goes to the second voice.
    recordTap(timeNanos - sessionStartTime, isTwoVoice() && id < 4);
  }

  // Matches the recorded taps to the notes of the given question
  public final boolean matchTaps(int questionNumber, boolean useVoice2) {
    // Consumes recorded taps after the last consumed index, one at a time, and matches each to the
    // nearest not yet passed onset of the given question and voice. Every consumed tap adds one
    // feedback item, correct or not. Returns true if any feedback was added, so doFrame knows to
    // redraw.
    ArrayList<Long> taps = useVoice2 ? tapTimes2 : tapTimes1;
    ArrayList<Long> onsets1 = useVoice2 ? getVoice2Times(questionNumber)
        : getOnsets1(questionNumber);
    ArrayList<Long> onsets2 = useVoice2 ? getVoice2Values(questionNumber)
        : getOnsets2(questionNumber);
    ArrayList<Long> nextOnsets1 = useVoice2 ? getVoice2Times(questionNumber + 1)
        : getOnsets1(questionNumber + 1);
    ArrayList<NoteFeedback> feedback = useVoice2 ? getVoice2Feedback(questionNumber)
        : getFeedback(questionNumber);

    boolean changed = false;
    boolean skipTap = false;

    while (!skipTap && taps != null && taps.size() > 0
        && (useVoice2 ? tapIndex2 : tapIndex1) < taps.size() - 1) {

      long tapTime;
      try {
        tapTime = taps.get((useVoice2 ? tapIndex2 : tapIndex1) + 1);
      } catch (NullPointerException e) {
        try {
          tapTime = taps.get((useVoice2 ? tapIndex2 : tapIndex1) + 1);
        } catch (Exception e1) {
          ErrorReporter.report(e1);
          tapTime = 0;
        }
        if (tapTime == 0) {
          break;
        }
      }

      // A tap near the end of this question that is closer to the next question's
      // first onset than to this question's last onset belongs to the next question
      if ((drillConfig.numberOfQuestions == 0 || questionNumber < drillConfig.numberOfQuestions)
          && tapTime >= getQuestionTime(questionNumber + 1) - 250000000L) {
        // Example: next question at 4.0 s with first onset 4.0 s, last onset here 3.5 s, tap at
        // 3.9 s: 0.1 s to the next onset is less than 0.4 s from the last one, so the tap is left
        // for the next question and the loop stops.
        long distanceFromLastOnset = tapTime - onsets1.get(onsets1.size() - 1);
        if (nextOnsets1.get(0) - tapTime < distanceFromLastOnset) {
          skipTap = true;
          continue;
        }
      }

      // The search starts after the last correctly matched note, so a note already hit cannot be
      // hit again.
      int startSearchAtIndex;
      if (useVoice2) {
        if (isValidQuestion(questionNumber)) {
          startSearchAtIndex = voice2Indices.get(getIndexInCycle(questionNumber));
        } else {
          startSearchAtIndex = -1;
        }
      } else {
        if (isValidQuestion(questionNumber)) {
          startSearchAtIndex = indices1.get(getIndexInCycle(questionNumber));
        } else {
          startSearchAtIndex = -1;
        }
      }
      int closestTimeIndex = -1;
      // One hour in nanoseconds, larger than any real difference, so the first onset always
      // becomes the first candidate.
      long minDifference = 3600000000000L;
      // Find the closest onset after the last correctly matched one
      for (int i = startSearchAtIndex + 1, limit = onsets2.size() - 1;
           i <= limit; i++) {
        long onset = onsets2.get(i);
        long difference = tapTime - onset;
        // With <= an equal distance picks the later onset. Example: onsets 0, 500 and 1000 ms with
        // a tap at 520 ms: note 1 wins with +20 ms and the scan stops at note 2.
        if (Math.abs(difference) <= Math.abs(minDifference)) {
          minDifference = difference;
          closestTimeIndex = i;
        } else if (onset > tapTime) {
          // Onsets are sorted, if we're going further in time we can abort
          break;
        }
      }

      // The tap is consumed only when some onset is found.
      if (closestTimeIndex >= 0) {
        if (useVoice2) {
          tapIndex2++;
        } else {
          tapIndex1++;
        }
        String s = Constants.TAG;
        // Correct when the difference is within timeLimit milliseconds either way.
        boolean correct = Math.abs(minDifference) <= drillConfig.timeLimit * 1000000L;

        // If the previous tap correctly matched the previous note but this tap
        // happened too long after it, then consider it wrong
        if (correct && (useVoice2 ? tapIndex2 > 0 : tapIndex1 > 0) && closestTimeIndex > 0 && feedback.size() > 0) {
          // The last feedback item must be a correct hit on the note just before this one for the
          // spacing check to apply.
          NoteFeedback unmatchedFeedback = feedback.get(feedback.size() - 1);
          if (unmatchedFeedback.correct && unmatchedFeedback.noteIndex == closestTimeIndex - 1) {
            long noteDuration = onsets2.get(closestTimeIndex).longValue() - onsets2.get(closestTimeIndex - 1).longValue();
            long previousTapTime = taps.get((useVoice2 ? tapIndex2 : tapIndex1) - 1).longValue();
            long timeDifference = tapTime - previousTapTime;
            long timeLimit = drillConfig.timeLimit * 1000000L;
            // Allowed gap is noteDuration plus twice the tolerance, which is timeLimit scaled by
            // the note length in seconds, capped at timeLimit and at least 35 ms. Example:
            // timeLimit 100 ms and a 500 ms note give 50 ms, so gaps up to 600 ms pass; a 250 ms
            // note gives 35 ms and 320 ms.
            if (timeDifference > Math.max(Math.min(timeLimit, (timeLimit * noteDuration) / 1000000000L), 35 * 1000000L) * 2 + noteDuration) {
              correct = false;
            }
          }
        }
        // The deviation is tap minus onset, positive for a late tap.
        feedback.add(new NoteFeedback(closestTimeIndex, minDifference, 0, correct));
        changed = true;
        // Only correct taps move the search start, so after a wrong tap the same note can still be
        // hit correctly.
        if (correct) {
          // At most the note before the last
          closestTimeIndex = Math.min(closestTimeIndex, onsets2.size() - 2);
          if (useVoice2) {
            setVoice2Index(questionNumber, closestTimeIndex);
          } else {
            setIndex1(questionNumber, closestTimeIndex);
          }
        }
      } else {
        // No onset left to match: the tap stays unconsumed and the loop ends.
        skipTap = true;
      }
    }
    return changed;
  }

  @Override
  public View g0(LayoutInflater inflater,
           ViewGroup container, final Bundle savedInstanceState) {
    final View v = super.g0(inflater, container, savedInstanceState);

    if (v == null) {
      return null;
    }

    baseLayout = (ConstraintLayout) v.findViewById(R.id.drill_base_layout);
    completionText = (TextView) v.findViewById(R.id.completion_text);
    staffView1 = (StaffView) v.findViewById(R.id.staff_view1);
    staffView2 = (StaffView) v.findViewById(R.id.staff_view2);
    staffView3 = (StaffView) v.findViewById(R.id.staff_view3);
    revealView1 = v.findViewById(R.id.staff1_reveal_animation_view);
    revealView2 = v.findViewById(R.id.staff2_reveal_animation_view);
    feedbackContainer1 = (RelativeLayout) v.findViewById(R.id.staff_feedback_container1);
    feedbackContainer2 = (RelativeLayout) v.findViewById(R.id.staff_feedback_container2);
    feedbackContainer3 = (RelativeLayout) v.findViewById(R.id.staff_feedback_container3);
    silentModeButton = (TintableImageButton) v.findViewById(R.id.silent_mode);

    int tapId = isSingleVoice() ? R.id.tap_input : R.id.tap_input1;
    tapInput1 = (Button) v.findViewById(tapId);
    // Both tap buttons share one touch handler, which tells them apart by view id.
    tapInput1.setOnTouchListener((view, event) -> onTapInputTouch(view, event));
    if (isTwoVoice()) {
      tapInput2 = (Button) v.findViewById(R.id.tap_input2);
      tapInput2.setOnTouchListener((view, event) -> onTapInputTouch(view, event));
    }

    // Sound effects are disabled on the buttons so no system click sound goes with the taps.
    tapInput1.setSoundEffectsEnabled(false);
    if (isTwoVoice()) {
      tapInput2.setSoundEffectsEnabled(false);
    }
    silentModeButton.setSoundEffectsEnabled(false);

    // Cache tap string, configure buttons
    tapText = S().getString(R.string.drill_tap);
    silentModeButton.setOnClickListener(new AddStaffClickListener(this));
    updateSilentModeButton(App.getBooleanSetting("reading_drills_silent_mode", Boolean.FALSE));

    // Cache sizes
    if (isTwoVoice()) {
      feedbackSize = S().getDimensionPixelSize(R.dimen.drill_staffFeedback_size_two_voice_reading);
      feedbackXDelta = S().getDimensionPixelSize(R.dimen.drill_staffFeedback_xDelta_two_voice);
      feedbackYDelta = S().getDimensionPixelSize(R.dimen.drill_staffFeedback_yDelta_two_voice_reading);
    } else {
      feedbackSize = S().getDimensionPixelSize(R.dimen.drill_staffFeedback_size_reading);
      feedbackXDelta = S().getDimensionPixelSize(R.dimen.drill_staffFeedback_xDelta);
      feedbackYDelta = S().getDimensionPixelSize(R.dimen.drill_staffFeedback_yDelta_reading);
    }

    correctDrawable = ThemeUtils.getResourceId(activity, R.attr.App_DrillNoteValueFeedbackCorrectDrawable);
    wrongDrawable = ThemeUtils.getResourceId(activity, R.attr.App_DrillNoteValueFeedbackWrongDrawable);

    // If needed, change the ratio of the staves and scale the feedback marks accordingly
    float multiplier = AppUtils.getStaffSizeRatio(drillType, drillConfig, activity);
    // The multiplier is passed as a string for the three staff views through a ConstraintSet built
    // on baseLayout, and the mark sizes are scaled by default ratio / multiplier. Example: default
    // 4 and multiplier 5 give 0.8, so a 40 px mark becomes 32 px.
    if (multiplier > 0) {
      ConstraintSet set = new ConstraintSet();
      set.d(baseLayout);
      set.i(R.id.staff_view1, "" + multiplier);
      set.i(R.id.staff_view2, "" + multiplier);
      set.i(R.id.staff_view3, "" + multiplier);
      set.a(baseLayout);
      float positionMultiplier = multiplier < 0 ? 1 : (AppUtils.getDefaultStaffSizeRatio(drillType, activity) / multiplier);
      feedbackSize = Math.round(positionMultiplier * feedbackSize);
      feedbackXDelta = Math.round(positionMultiplier * feedbackXDelta);
      feedbackYDelta = Math.round(positionMultiplier * feedbackYDelta);
    }

    // Scale tap inputs
    if (!isTwoVoice()) {
      // In two-voice portrait the container height is the value returned when scaling tapInput1
      // times a dimension multiplier.
      if (activity.screen.isPortrait()) { // Portrait
        AppUtils.scaleTapInput(activity, tapInput1, R.dimen.drill_tapInput_widthPercent, R.dimen.drill_tapInput_maxHeightPercent);
      } else {
        AppUtils.scaleTapInput(activity, tapInput1, R.dimen.drill_tapInput_heightPercent, R.dimen.drill_tapInput_maxWidthPercent);
      }
    } else if (activity.screen.isPortrait()) { // Portrait
      int inverseMultiplier = AppUtils.scaleTapInput(activity, tapInput1, R.dimen.drill_two_voice_tapInput_widthPercent, R.dimen.drill_two_voice_tapInput_maxHeightPercent);
      AppUtils.scaleTapInput(activity, tapInput2, R.dimen.drill_two_voice_tapInput_widthPercent, R.dimen.drill_two_voice_tapInput_maxHeightPercent);
      View tapInputContainer = v.findViewById(R.id.tap_input_container);
      ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) tapInputContainer.getLayoutParams();
      lp.height = Math.round(inverseMultiplier *
          ThemeUtils.getFloat(activity, R.dimen.drill_two_voice_tapInputContainer_height_multiplier));
      tapInputContainer.setLayoutParams(lp);
    }

    staffTemplate1 = new MutableStaff(isTwoVoice());
    staffTemplate2 = new MutableStaff(isTwoVoice());
    staffTemplate2.isTemplate = true;

    // Reset here so a recreated view starts a new drill; a restore then skips the intro in
    // initStaffViews.
    drillStats = new DrillStats();
    drillStatus = 0;
    wizardState = 0;
    firstVisibleQuestion = 1;
    questionCount = 0;
    drillStartTime = 0;
    barsDuration = 0;
    beatOffsets = null;
    hitCount = 0;
    totalDeviation = 0;
    countText = "";

    // These lists are reused in a cycle of 16 questions
    staves = new ArrayList<>(16);
    questionTimes = new ArrayList<>(16);
    onsets1 = new ArrayList<>(16);
    onsets2 = new ArrayList<>(16);
    indices1 = new ArrayList<>(16);
    feedback1 = new ArrayList<>(16);
    if (isTwoVoice()) {
      voice2Onsets1 = new ArrayList<>(16);
      voice2Onsets2 = new ArrayList<>(16);
      voice2Indices = new ArrayList<>(16);
      feedback2 = new ArrayList<>(16);
    }

    // Every entry is filled in advance so the cycle can be read and written by index; a match
    // index of -1 makes the search start at note 0.
    for (int i = 0; i < 16; i++) {
      MutableStaff staff = new MutableStaff(isTwoVoice());
      staff.isTemplate = false;
      staff.isStatic = false;
      staves.add(staff);
      questionTimes.add(0L);
      onsets1.add(new ArrayList<Long>());
      onsets2.add(new ArrayList<Long>());
      indices1.add(-1);
      feedback1.add(new ArrayList<NoteFeedback>());
      if (isTwoVoice()) {
        voice2Onsets1.add(new ArrayList<Long>());
        voice2Onsets2.add(new ArrayList<Long>());
        voice2Indices.add(-1);
        feedback2.add(new ArrayList<NoteFeedback>());
      }
    }

    // The tap lists are kept and only cleared when they already exist.
    if (tapTimes1 == null) {
      tapTimes1 = new ArrayList<>();
      if (isTwoVoice()) {
        tapTimes2 = new ArrayList<>();
      }
    } else {
      tapTimes1.clear();
      if (isTwoVoice()) {
        tapTimes2.clear();
      }
    }
    // -1 means no tap consumed yet, so matching starts at tap 0.
    tapIndex1 = -1;
    tapIndex2 = -1;

    staff1Feedback = new SparseArray<>();
    staff2Feedback = new SparseArray<>();
    staff3Feedback = new SparseArray<>();
    if (isTwoVoice()) {
      voice2Staff1Feedback = new SparseArray<>();
      voice2Staff2Feedback = new SparseArray<>();
      voice2Staff3Feedback = new SparseArray<>();
    }

    // The staves are initialized once the layout has been measured
    h0.post(() -> initStaffViews(savedInstanceState));

    return v;
  }

  public final void setupBar(int questionNumber) {
    // Sets the start time and onsets of a question; invalid numbers are ignored.
    if (!isValidQuestion(questionNumber)) {
      return;
    }

    long questionTime;
    // Question 1 starts when the count-in ends and each later one when the previous ends. Example:
    // start 0, count-in 2 s, question 1 lasting 2 s gives question 2 at 4 s. So the previous
    // question must already be set up.
    if (questionNumber == 1) {
      questionTime = drillStartTime + barsDuration;
    } else {
      questionTime = getQuestionTime(questionNumber - 1) + getStaff(questionNumber - 1).getDuration();
    }

    String s = Constants.TAG;

    questionTimes.set(getIndexInCycle(questionNumber), questionTime);
    MutableStaff staff = getStaff(questionNumber);
    staff.setStartTime(questionTime);

    // Both onset lists of voice 1 are filled from the same start time; the second voice is filled
    // the same way in two-voice drills.
    staff.fillOnsets(getOnsets1(questionNumber), questionTime, false, drillConfig.swingEighths);
    staff.fillOnsets(getOnsets2(questionNumber), questionTime, true, drillConfig.swingEighths);

    if (isTwoVoice()) {
      ArrayList<Long> voice2Times = getVoice2Times(questionNumber);
      boolean swingEighths = drillConfig.swingEighths;
      staff.fillVoiceOnsets(voice2Times, questionTime, false, swingEighths, true);
      staff.fillVoiceOnsets(getVoice2Values(questionNumber), questionTime, true, drillConfig.swingEighths, true);
    }
  }

  public final void recordTap(long timeNanos, boolean tapTwo) {
    // Taps count only while drillStatus is from 18 to 39; earlier or later taps are dropped.
    if (drillStatus < 18 || drillStatus >= 40) {
      return;
    }
    if (!tapTwo) {
      if (tapTimes1 != null) {
        tapTimes1.add(timeNanos);
      }
    } else {
      if (tapTimes2 != null) {
        tapTimes2.add(timeNanos);
      }
    }
  }

  @Override
  public void onSourceFinished(AudioSource audioSource) {
    // Only the current session matters; the end is handled on the UI thread through
    // AudioSourceEndTask.
    if (audioSource != audioPlayback) {
      return;
    }
    App.runOnUiThread(new AudioSourceEndTask(this, audioSource));
  }

  @Override
  public void n0() {
    super.n0();

    // After a pause the drill restarts, unless the wizard was shown on pause, in which case the
    // engine is set up again and the frame loop restarts.
    if (pauseTime > 0 && !wizardShownOnPause) {
      restartDrill();
    } else {
      wizardShownOnPause = false;

      audioEngine = app.getAudioEngine(isTwoVoice());
      audioEngine.initialize(new ReadingEngineCallback(this, 0));
      // Start the Choreographer frame callback
      Choreographer.getInstance().postFrameCallback(this);
    }
  }

  @Override
  public void m0() {
    super.m0();
    // The listener is removed first and then the running session stopped, passing 50.
    if (audioEngine != null) {
      audioEngine.removeListener(this);
      if (audioPlayback != null) {
        audioEngine.stop(audioPlayback, 50);
      }
    }
  }

  @Override
  public void resetWizardOnPause() {
    // Marks a pause from an automatic wizard so n0 resumes instead of restarting; a wizard opened
    // from the menu does not count.
    wizardShownOnPause = !isDisplayingWizardFromMenu;
    // Always disable wizard display on pause
    isDisplayingWizard = false;
    isDisplayingWizardFromMenu = false;
  }

  @Override
  public void p0() {
    super.p0();
    updateUi();
    // Taps are measured from this start time; the orientation is then fixed to the current one, as
    // a user-rotatable landscape from API 18 on.
    sessionStartTime = App.getStartTime();
    activity.setRequestedOrientation(
        activity.screen.isLandscape() ?
            (Build.VERSION.SDK_INT >= 18 ? ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE :
                ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
  }

  @Override
  public void q0() {
    super.q0();
    // Gives orientation control back to the user.
    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
  }

  // Record a tap input from a touch or key event
  public final void onTapInput(InputEvent inputEvent, boolean tapTwo) {
    // The event's age is subtracted from the current time, so a tap handled late keeps the time it
    // happened.
    recordTap((System.nanoTime() - AppUtils.getEventAge(inputEvent)) - sessionStartTime, tapTwo);
  }

  @Override
  public void onSourceStarted(AudioSource audioSource) {
    AudioEventDispatcher.sourceStarted(this, audioSource);
  }

  @Override
  public void onEngineStopped() {
    AudioEventDispatcher.engineStopped(this);
  }

  @Override
  public void onEngineStarted() {
    AudioEventDispatcher.engineStarted(this);
  }

  @Override
  public void onSoundLoadFailed(AudioErrorInfo errorInfo, Exception exception) {
    AudioEventDispatcher.soundLoadFailed(this, errorInfo, exception);
  }

  @Override
  public void onSoundLoaded(AudioErrorInfo errorInfo) {
    AudioEventDispatcher.soundLoaded(this, errorInfo);
  }

  public final void updateSilentModeButton(boolean isMuted) {
    // Tints the button for the muted state, then applies volumes if a session exists; when not
    // muted, two-voice drills give channels 1 and 3 the first voice's volume and channels 2 and 4
    // the second's, while single voice sets only channels 1 and 3.
    silentModeButton.setColorFilter(ThemeUtils.getColor(activity, isMuted ? R.attr.App_DrillSwitchButtonColorTintActive : R.attr.App_DrillSwitchButtonColorTintInactive), PorterDuff.Mode.SRC_IN);
    // If the audio engine is initialized and the audio has been built
    if (audioEngine != null && audioPlayback != null) {
      if (isMuted) {
        audioPlayback.setVolume(1, 0.0f);
        audioPlayback.setVolume(3, 0.0f);
        audioPlayback.setVolume(2, 0.0f);
        audioPlayback.setVolume(4, 0.0f);
      } else {
        if (isTwoVoice()) {
          audioPlayback.setVolume(1, app.settings.voice1Volume);
          audioPlayback.setVolume(3, app.settings.voice1Volume);
          audioPlayback.setVolume(2, app.settings.voice2Volume);
          audioPlayback.setVolume(4,
              app.settings.voice2Volume);
        } else {
          audioPlayback.setVolume(1, app.settings.singleVoiceVolume);
          audioPlayback.setVolume(3, app.settings.singleVoiceVolume);
        }
      }
    }
  }

  public final void updateUi() {

    // Nothing is updated once X() returns false.
    if (!X()) {
      return;
    }

    String completionTextString;
    float p = 0;
    float q = 0;

    // Arcade drills show wrong answers out of the three allowed before the drill halts.
    if (isArcadeDrill) {
      int drillNumerator = drillStats.answered - drillStats.correct;
      String ratio1 = "<font color=\"" + completionTextWarningColor + "\">" + drillNumerator + "/" + 3 + "</font>";
      completionTextString = String.format(S().getString(R.string.completion_text_arcade),
          firstVisibleQuestion + "/" + ((drillConfig.numberOfQuestions > 0) ? drillConfig.numberOfQuestions : "*"),
          ratio1);
    } else {
      completionTextString = String.format(S().getString(R.string.completion_text_reading),
          (firstVisibleQuestion) + "/" + ((drillConfig.numberOfQuestions > 0) ? drillConfig.numberOfQuestions : "*"),
          drillStats.correct + "/" + drillStats.answered, drillStats.averageDeviation);
    }

    if (!completionText.getText().equals(completionTextString)) {
      completionText.setText(Html.fromHtml(completionTextString));
    }

    // Progress p is first visible over total, e.g. 3 of 10 gives 0.3; in endless drills it is 1
    // once anything is answered. q is correct over total, or correct over answered when endless.
    if (drillStatus > 0) {
      if (drillConfig.numberOfQuestions > 0) {
        p = ((float) firstVisibleQuestion) / ((float) drillConfig.numberOfQuestions);
      } else {
        if (drillStats.answered > 0) {
          p = 1;
        }
      }
    }

    if (drillStatus > 0) {
      if (drillConfig.numberOfQuestions > 0) {
        q = ((float) drillStats.correct) / ((float) drillConfig.numberOfQuestions);
      } else {
        if (drillStats.answered > 0) {
          q = ((float) drillStats.correct) / ((float) drillStats.answered);
        }
      }
    }

    animateCompletionBars(p, q, true, null);

    if (wizardState != 1) {
      // Tap inputs stay invisible before the drill starts unless the wizard is done.
      int tapInputVisibility = drillStatus == 0 && wizardState != 99 ? View.INVISIBLE : View.VISIBLE;
      tapInput1.setVisibility(tapInputVisibility);
      if (isTwoVoice()) {
        tapInput2.setVisibility(tapInputVisibility);
      }
    }

    // Enable or disable the tap buttons depending on the status value
    boolean enableTapInput = drillStatus >= 18 && drillStatus <= 40;
    // Enabled from status 18 to 40.
    tapInput1.setEnabled(enableTapInput);
    if (isTwoVoice()) {
      tapInput2.setEnabled(enableTapInput);
    }
    // Both buttons always show the same text, so only the first is compared.
    if (!tapInput1.getText().equals(countText)) {
      tapInput1.setText(countText);
      if (isTwoVoice()) {
        tapInput2.setText(countText);
      }
    }

    // Shown only once the wizard is done.
    silentModeButton.setVisibility((wizardState == 99) ? View.VISIBLE : View.GONE);

    // Render the feedback of the staves around the first visible one
    for (int i = firstVisibleQuestion - 1;
         i <= firstVisibleQuestion + 1; i++) {
      // Covers the previous, current and next question; the question before the first is invalid
      // and only hides its slot's marks.
      updateStaffFeedback(i, false);
      if (isTwoVoice()) {
        updateStaffFeedback(i, true);
      }
    }

  }

}
