/*
 * Runs a rhythm-imitation drill: a generated rhythm of bars plays through the audio engine, the
 * user taps it back on a button or with space or enter, and each tap is matched to an expected
 * note time and marked right or wrong over the staff. A Choreographer frame loop in doFrame drives
 * the drill from the shared status field. It moves from listening to answering, schedules more
 * bars shortly before the scheduled audio runs out, matches taps, judges the answer when the
 * answer window closes and updates drillStats. onTap and onKeyDown only append to tapTimes, on
 * nanosecond time less startNanos. restartAfterError sets status 10, clears per-question state
 * with resetState and starts audio with startRhythmPlayback, and updateUi redraws everything from
 * the shared fields.
 */
package com.zalberio.completetrainerapps.fragments.drills;

import android.os.Bundle;
import android.text.Html;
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

import com.zalberio.completerhythmtrainer.R;
import com.zalberio.completetrainerapps.App;
import com.zalberio.completetrainerapps.widget.StaffView;
import com.zalberio.completetrainerapps.widget.TintableTextView;
import com.zalberio.musictheory.Bar;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppHelper;
import unnamed.AnswerEvent;
import unnamed.AudioEngine;
import unnamed.AudioEngineCallback;
import unnamed.AudioLatency;
import unnamed.AudioSession;
import unnamed.BarTimeline;
import unnamed.ChangeRunnable;
import unnamed.Constants;
import unnamed.ConstraintSetHelper;
import unnamed.ErrorReporter;
import unnamed.EventBus;
import unnamed.FragmentClickListener;
import unnamed.FragmentFlagRunnable;
import unnamed.FragmentRunnable;
import unnamed.NoteLayout;
import unnamed.OverlayView;
import unnamed.ProgressUpdater;
import unnamed.ResourceUtils;
import unnamed.StaffFeedbackNote;
import unnamed.StaffRenderer;
import unnamed.StringUtils;
import unnamed.Toaster;
import unnamed.TouchListener;
import unnamed.ValueRunnable;

public class RhythmImitationFragment
        extends DrillFragment
        implements AudioEngineCallback, Choreographer.FrameCallback {
    /* UI */
    public ConstraintLayout mainContentLayout;
    public TextView completionText;
    public StaffView staffView;
    public View staffRevealAnimationView;
    /**
     * Created by StaffRevealListener when the reveal animation ends, so it stays null until then;
     * code touching it checks for null first.
     */
    public OverlayView tapInputStrokeView;
    public RelativeLayout staffFeedbackContainer;
    /**
     * Keyed by feedback index; views are reused across updates and hidden, never removed, when
     * fewer feedbacks exist than views.
     */
    public SparseArray < ImageView > feedbackViews;
    public TextView drillText;
    public Button tapInput;
    public TintableTextView replayButton;
    public TintableTextView nextButton;
    /**
     * Null until a DrillUiRunnable posted from onResume creates it; startQuestion does nothing
     * while it is null.
     */
    public StaffRenderer staffDrawer;

    /* Staff */
    public BarTimeline staff;
    /**
     * generateStaff keeps regenerating while the new staff equals this one, unless the config is
     * fixed for that status.
     */
    public BarTimeline previousStaff;
    /**
     * Set back to 0 by resetState; a nonzero value switches the prompt to the try-again text and,
     * in an arcade drill, makes isQuestionCounted true.
     */
    public int failedAttemptsCount;

    /* Audio */
    public AudioEngine audioPlayer;
    public AudioSession currentPlayback;
    /**
     * The first session of a new question takes this list as its sourceIds; replays copy it into
     * their session after scheduling.
     */
    public ArrayList originalAudioSourceIds;

    /**
     * Compared in doFrame with frame time plus output latency to move status from 10 to 18 and
     * then to 20.
     */
    public long questionStartTime;
    public long scheduledDuration; // Total duration of the bars scheduled so far
    /**
     * While this is 0 the timing block of doFrame is skipped and updateUi shows no listen or tap
     * prompt; onPause and resetState set it to 0.
     */
    public long questionDuration;
    public long previousQuestionEnd; // The end time of the previous question
    public long answerWindowEnd; // The end time of the current answer window
    /**
     * Passed to staff.interpolateTime to place the mark of a wrong tap between notes.
     */
    public ArrayList < Long > barTimeList;
    /**
     * Entries are offsets into one repetition; doFrame turns an entry into an absolute time as
     * previousQuestionEnd - questionDuration + entry.
     */
    public ArrayList < Long > expectedNoteTimes; // The expected times at which the tap input should match the staff, in nanoseconds

    public int subStatus = 1; // Steps through the texts shown after a correct answer
    public long answeredStatusTime; // Frame time at which the question was answered correctly
    public long answeredFirstTextDuration; // How long the "correct" text is displayed
    public long answeredSecondTextDuration; // How long the "keep practicing" text is displayed

    /**
     * A value of 0 or more also means the current rhythm was answered correctly, which
     * isQuestionCounted, startQuestion and the next button all test.
     */
    public int bestPrecision; // The best average timing error in ms, negative if there is none yet
    public int matchedNoteIndex; // The index of the last matched note, -1 if none was matched yet
    public int previousAverageResponseTime;
    public int previousMinimumResponseTime;
    public int previousMaximumResponseTime;
    /**
     * True only when onCreateView had no saved bundle to restore.
     */
    public boolean isNewSession;
    /**
     * When set, every bar block scheduled in doFrame includes the fallout note; otherwise the
     * fallout is added only on the first tap of an answer.
     */
    public boolean autoFallout;
    public ArrayList < Long > tapTimes; // The times of the taps
    /**
     * Moved into tapTimes, in order, right after the current window is judged.
     */
    public ArrayList < Long > queuedTapTimes; // Taps that belong to the next answer window
    public int tapIndex; // The index of the last processed tap, -1 if none
    public ArrayList < StaffFeedbackNote > feedbacks; // The matched responses so far, shown as correct/wrong feedback
    public int feedbackXDelta; // The x delta for moving the feedback (relative to the origin of the correct note)
    public int feedbackYDelta; // The y delta for moving the feedback (relative to the top of the staff view)
    /**
     * All three feedback dimensions are scaled together in onCreateView when the staff spacing is
     * positive.
     */
    public int feedbackSize;
    public int correctFeedbackDrawable;
    public int wrongFeedbackDrawable;
    public long startNanos; // The calibration offset taken off the tap times

    /**
     * Set by the first tap of an answer window and cleared when that window is judged; while set,
     * bar scheduling keeps looping the rhythm.
     */
    public boolean isAwaitingAnswer;

    @Override
    public final int getLayout() {
        return R.layout.fragment_rhythm_imitation;
    }

    public int tapInputState = 0; // 0 unneeded (no waiting for staff), 1 waiting for any swipe, 99 visible

    /**
     * N goes to the next question or finishes, R restarts the current rhythm, and space or enter
     * either starts the drill or records a tap; all other keys are left unconsumed.
     */
    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_N) {
            nextOrFinishDelayed();
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_R) {
            restartAfterError();
            return true;
        }
        if (keyCode != KeyEvent.KEYCODE_SPACE && keyCode != KeyEvent.KEYCODE_ENTER) {
            return false;
        }
        // In status 0 with no wizard showing, the key starts the first question unless
        // showHelperIfNeeded shows a helper; in both cases the key is consumed.
        if (status == 0 && !currentlyDisplayingWizard) {
            if (!showHelperIfNeeded()) {
                startQuestion();
                return true;
            }
        } else {
            // Tap times use the same base as onTap: nanoTime minus the event's latency, less the
            // calibration offset startNanos.
            long tapTime = System.nanoTime() - AppHelper.getEventLatencyNanos(event) - startNanos;
            // Taps count only in status 18 to 40, from 250 ms before the rhythm is heard through a
            // correct answer, the same window onTap and the enabled tap button use.
            if (status >= 18 && status <= 40 && tapTimes != null) {
                tapTimes.add(tapTime);
            }
        }
        return true;
    }

    /**
     * Keeps the tap button square, sized from a width percent in portrait and a height percent in
     * landscape, each capped by a maximum on the other axis.
     */
    public final void updateTapInputLayout() {
        if (tapInput != null) {
            if (activity.contextHelper.isPortrait()) {
                AppHelper.layoutSquareView(activity, tapInput, R.dimen.drill_tapInput_widthPercent, R.dimen.drill_tapInput_maxHeightPercent);
            } else {
                AppHelper.layoutSquareView(activity, tapInput, R.dimen.drill_tapInput_heightPercent, R.dimen.drill_tapInput_maxWidthPercent);
            }
        }
    }

    /**
     * Setting state 99 first makes StaffRevealListener return early, so a reveal still running
     * cannot draw its stroke over the button later.
     */
    public final void showTapInputImmediately() {
        tapInputState = 99;
        staffRevealAnimationView.clearAnimation();
        staffRevealAnimationView.setVisibility(View.GONE);
        if (tapInputStrokeView != null) {
            tapInputStrokeView.setVisibility(View.GONE);
        }
        tapInput.setVisibility(View.VISIBLE);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);

        if (v == null) {
            return null;
        }

        // getSavedState returns the bundle to restore, or null on a fresh start; that null later
        // sets isNewSession.
        Bundle bundle = getSavedState(savedInstanceState);

        mainContentLayout = v.findViewById(R.id.main_content_layout);
        completionText = v.findViewById(R.id.completion_text);
        staffView = v.findViewById(R.id.staff_view);
        staffRevealAnimationView = v.findViewById(R.id.staff_reveal_animation_view);
        staffFeedbackContainer = v.findViewById(R.id.staff_feedback_container);
        drillText = v.findViewById(R.id.drill_text);
        tapInput = v.findViewById(R.id.tap_input);
        replayButton = v.findViewById(R.id.replay);
        nextButton = v.findViewById(R.id.next);

        tapInput.setSoundEffectsEnabled(false);
        replayButton.setSoundEffectsEnabled(false);
        nextButton.setSoundEffectsEnabled(false);

        nextButton.setOnClickListener(new FragmentClickListener(this, 0));
        replayButton.setOnClickListener(new FragmentClickListener(this, 1));
        tapInput.setOnTouchListener(new TouchListener(8, this));

        feedbackSize = getResources().getDimensionPixelSize(R.dimen.drill_staffFeedback_size_imitation);
        feedbackXDelta = getResources().getDimensionPixelSize(R.dimen.drill_staffFeedback_xDelta);
        feedbackYDelta = getResources().getDimensionPixelSize(R.dimen.drill_staffFeedback_yDelta_imitation);
        correctFeedbackDrawable = ResourceUtils.getAttrResourceId(R.attr.App_DrillNoteValueFeedbackCorrectDrawable, activity);
        wrongFeedbackDrawable = ResourceUtils.getAttrResourceId(R.attr.App_DrillNoteValueFeedbackWrongDrawable, activity);

        // A positive spacing replaces the staff view's aspect ratio and rescales the feedback
        // marks by the default staff ratio over the spacing; for example a ratio of 6 and a
        // spacing of 4 give a scale of 1.5, so a 20 px mark becomes 30 px.
        float staffSpacing = AppHelper.computeStaffSpacing(drillType, drillConfig.getRealMaxNumberOfNotes(drillType), drillConfig.falloutNote, activity);
        if(staffSpacing > 0) {
            ConstraintSetHelper constraintSet = new ConstraintSetHelper();
            constraintSet.clone(mainContentLayout);
            constraintSet.setDimensionRatio(R.id.staff_view, "" + staffSpacing);
            constraintSet.applyTo(mainContentLayout);

            float deltaScale = staffSpacing < 0 ? 1.0f : AppHelper.getStaffRatio(drillType, activity) / staffSpacing;
            feedbackSize = Math.round(feedbackSize * deltaScale);
            feedbackXDelta = Math.round(feedbackXDelta * deltaScale);
            feedbackYDelta = Math.round(feedbackYDelta * deltaScale);
        }

        // Restore the state from savedInstanceState
        if(bundle != null) {
            // Keys match those written in onSaveInstanceState; tap lists and question timing are
            // not restored.
            subStatus = bundle.getInt("subStatus");
            answeredStatusTime = bundle.getLong("answeredStatusTime");
            answeredFirstTextDuration = bundle.getLong("answeredFirstTextDuration");
            answeredSecondTextDuration = bundle.getLong("answeredSecondTextDuration");
            failedAttemptsCount = bundle.getInt("failedAttemptsCount");
            bestPrecision = bundle.getInt("bestPrecision");
            previousAverageResponseTime = bundle.getInt("previousAverageResponseTime");
            previousMinimumResponseTime = bundle.getInt("previousMinimumResponseTime");
            previousMaximumResponseTime = bundle.getInt("previousMaximumResponseTime");
            staff = (BarTimeline) bundle.getSerializable("staff");
            previousStaff = (BarTimeline) bundle.getSerializable("previousStaff");
            originalAudioSourceIds = (ArrayList) bundle.getSerializable("originalQuestionAudioSourceIDs");
            feedbacks = (ArrayList<StaffFeedbackNote>) bundle.getSerializable("feedbacks");
        } else {
            // A fresh start gets an empty list, which a new question's playback session then uses
            // as its sourceIds.
            originalAudioSourceIds = new ArrayList<>();
        }

        isNewSession = bundle == null;

        updateTapInputLayout();

        return v;
    }

    /**
     * Both back handlers run nextOrFinish, which shows results at once when the configured
     * question count is reached, and return false.
     */
    @Override
    public final boolean onBackPressed() {
        nextOrFinish();
        return false;
    }

    public final boolean onBackPressedFallback() {
        nextOrFinish();
        return false;
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Stops the frame loop; onResume posts it again.
        Choreographer.getInstance().removeFrameCallback(this);


        if(audioPlayer != null) {
            audioPlayer.removeCallback(this);
            if(currentPlayback != null) {
                audioPlayer.stopSession(currentPlayback);
            }
        }

        // With no session and questionDuration 0, doFrame's timing block stays idle until a
        // question is started again.
        currentPlayback = null;
        questionDuration = 0;

        if(staff != null && staff.beats != null) {
            // Moves the beat timecodes back to 0 before the cursor is redrawn from them.
            staff.shiftTimecodes(0);
            staffView.updateCursor(staff.beats, AudioLatency.getOutputLatencyNanos(audioPlayer));
        }
    }

    @Override
    public final void onResume() {
        super.onResume();

        if(staffDrawer == null) {
            App.postToMain(new DrillUiRunnable(0, this));
        }

        // The engine is fetched again on each resume, and FragmentRunnable 2 waits until its
        // sources are ready.
        audioPlayer = app.getAudioEngine(false);
        audioPlayer.runWhenSourcesReady(new FragmentRunnable(this, 2));

        // doFrame re-posts itself every frame, so this one post keeps the loop running until
        // isPaused.
        Choreographer.getInstance().postFrameCallback(this);
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Only answer progress, stats baselines, the staff pair, source ids and feedbacks are
        // saved; timing and tap lists start empty after a restore.
        outState.putInt("subStatus", subStatus);
        outState.putLong("answeredStatusTime", answeredStatusTime);
        outState.putLong("answeredFirstTextDuration", answeredFirstTextDuration);
        outState.putLong("answeredSecondTextDuration", answeredSecondTextDuration);
        outState.putInt("failedAttemptsCount", failedAttemptsCount);
        outState.putInt("bestPrecision", bestPrecision);
        outState.putInt("previousAverageResponseTime", previousAverageResponseTime);
        outState.putInt("previousMinimumResponseTime", previousMinimumResponseTime);
        outState.putInt("previousMaximumResponseTime", previousMaximumResponseTime);
        outState.putSerializable("staff", staff);
        outState.putSerializable("previousStaff", previousStaff);
        outState.putSerializable("originalQuestionAudioSourceIDs", originalAudioSourceIds);
        outState.putSerializable("feedbacks", feedbacks);
    }

    @Override
    public final void onStart() {
        super.onStart();

        // Read on every start, so a calibration made meanwhile applies.
        startNanos = AudioLatency.currentTimeNanos();

        // updateUi reads drillStats, so it is skipped until the drill stats exist.
        if(drillStats != null) {
            updateUi();
        }
    }

    @Override
    public final void onBeforeChangeTempo() {
        // A session in state 2 is stopped before the tempo changes; passing null beats to the
        // staff view clears its cursor.
        if(currentPlayback != null && currentPlayback.state == 2) {
            audioPlayer.stopSession(currentPlayback);
        }

        staffView.updateCursor(null, AudioLatency.getOutputLatencyNanos(audioPlayer));
    }

    @Override
    public final void onNotationStyleChanged() {
        // Only a renderer that already exists is replaced, sized to the staff view minus its
        // padding.
        if(staffDrawer != null) {
            staffDrawer = new StaffRenderer(activity, progressState, false);
            staffDrawer.onSizeChanged(staffView.getWidthMinusPadding(), staffView.getHeightMinusPadding());

            // Render the current staff again with the new renderer
            if(staff != null) {
                staffDrawer.renderToView(staff, staffView);
            }
        }
    }

    @Override
    public final void doFrame(long frameTimeNanos) {
        // Returning here skips the re-post at the end, which ends the loop until onResume posts it
        // again.
        if (isPaused) { return; }

        boolean needsUiUpdate = false; // Set to true if anything has changed in this loop and we need a UI update

        if (staff != null) {
            // s is the output latency; each audio-time test adds it so visual steps match when the
            // sound is heard.
            long frameTimeNs = frameTimeNanos;
            long s = AudioLatency.getOutputLatencyNanos(audioPlayer);

            // Text steps after a correct answer: with answeredStatusTime T and a first text of 1.5
            // s, subStatus becomes 2 after T + 1.5 s and 3 after T + 3 s, since the second
            // duration equals the first.
            if(status == 40) {
                if(subStatus == 1 && frameTimeNs > answeredStatusTime + answeredFirstTextDuration) {
                    subStatus = 2;
                    needsUiUpdate = true;
                }

                if(subStatus == 2 && frameTimeNs > answeredStatusTime + answeredFirstTextDuration + answeredSecondTextDuration) {
                    subStatus = 3;
                    needsUiUpdate = true;
                }
            }

            // The timing block runs only while a question is playing and status is between 10 and
            // 40.
            if (questionDuration > 0 && ((status >= 10) && (status <= 40))) {
                // Hide the cursor once the question is over
                if (staffView.getSelectedBeat() > 0 && frameTimeNs > questionDuration + s) {
                    staffView.setSelectedBeat(0);
                }

                // The two tests run in order, so a frame already past the start moves status from
                // 10 to 18 and then to 20 in one pass.
                if (status == 10 && frameTimeNs >= questionStartTime + s - 250000000L) { // 250 ms before the question starts
                    status = 18;
                    needsUiUpdate = true;
                }

                if (status == 10 || status == 18) {
                    if (frameTimeNs >= questionStartTime + s) {
                        status = 20;
                        needsUiUpdate = true;
                    }
                }

                // The first tap of a window ends listening: without autoFallout, bars 1 to the
                // last are scheduled with the fallout note, and the answer window closes when
                // everything scheduled so far has played.
                if (!isAwaitingAnswer && tapTimes != null && !tapTimes.isEmpty()) {
                    if (!autoFallout) {
                        playBars(1, true, staff.bars.size() - 1);
                    }
                    answerWindowEnd = scheduledDuration;
                    isAwaitingAnswer = true;
                } else if (frameTimeNs >= scheduledDuration - 300000000L - s) {
                    // Schedule the next bars 300 ms before the scheduled ones run out
                    if (isAwaitingAnswer) {
                        // While an answer is pending the rhythm keeps looping: bar 0 alone without
                        // autoFallout, otherwise the whole rhythm with the fallout note.
                        if (!autoFallout) {
                            playBars(0, false, 0);
                        } else {
                            playBars(0, true, staff.bars.size() - 1);
                        }
                    }
                    else if (scheduledDuration == questionStartTime || tapTimes == null || tapTimes.isEmpty()) {
                        // Before another repetition is scheduled with no taps yet, its start
                        // becomes the reference end, so the expected note times are measured from
                        // the repetition the user will answer.
                        previousQuestionEnd = scheduledDuration;
                        if (!autoFallout) {
                            playBars(0, false, 0);
                        } else {
                            playBars(0, true, staff.bars.size() - 1);
                        }
                    }
                }

                // If this is the start of new question answering, clear responses
                if(tapIndex == -1 && tapTimes != null && !tapTimes.isEmpty()) {
                    // tapIndex -1 with pending taps marks the first tap of a new window, so the
                    // previous window's marks are dropped.
                    feedbacks.clear();
                    needsUiUpdate = true;
                }

                // Handle the taps
                while (tapTimes != null && !tapTimes.isEmpty() && tapIndex < tapTimes.size() - 1) {
                    // Each pass handles the next unprocessed tap; tapIndex keeps taps from earlier
                    // frames from being matched twice.
                    ++tapIndex;
                    long time;
                    try {
                        time = tapTimes.get(tapIndex);
                    } catch (NullPointerException e) {
                        try {
                            time = tapTimes.get(tapIndex);
                        } catch (Exception ex) {
                            ErrorReporter.logException(ex);
                            time = 0;
                        }
                        if (time == 0) {
                            break;
                        }
                    }

                    // A tap near the end of the answer window may belong to the next answer window
                    if (time >= answerWindowEnd - 250000000L) {
                        // The tap is compared with the last note of this repetition and the first
                        // note of the next. For example, with the last note at 2.00 s, the next
                        // first note at 2.10 s and a tap at 2.08 s, the deltas are 80 ms and 20
                        // ms; since 80 ms is within 150 ms, the tap is queued only if the last
                        // note was already matched.
                        long lastNoteTimeDelta = Math.abs(
                                time
                                        - (previousQuestionEnd - questionDuration
                                        + (Long) StringUtils.getFromEnd(expectedNoteTimes, 1)));

                        long nextFirstNoteTimeDelta = Math.abs(
                                answerWindowEnd - questionDuration
                                        + expectedNoteTimes.get(0)
                                        - time);

                        if (nextFirstNoteTimeDelta < lastNoteTimeDelta && (lastNoteTimeDelta > 150000000L || matchedNoteIndex >= expectedNoteTimes.size() - 1)
                                || (lastNoteTimeDelta <= nextFirstNoteTimeDelta && nextFirstNoteTimeDelta <= 150000000L && matchedNoteIndex >= expectedNoteTimes.size() - 1)) {
                            // A queued tap is not matched now; it joins tapTimes after this window
                            // is judged and counts toward the next answer.
                            queuedTapTimes.add(time);
                            continue;
                        }
                    }

                    // Match the incoming tap from user to the notes.
                    long timeDeltaToClosestTime = 3600L * 1000000000L;
                    // timeDeltaToClosestTime starts at one hour, larger than any real delta, so
                    // the first candidate always wins.
                    int closestNoteIndex = -1;
                    // The search starts after the last matched note but never past the final one;
                    // with four notes, matched -1 starts at 0 and matched 3 starts at 3, so the
                    // last note can be hit again.
                    for (int k = Math.min(matchedNoteIndex, expectedNoteTimes.size() - 2) + 1; k < expectedNoteTimes.size(); k++) {
                        long noteTime = expectedNoteTimes.get(k);
                        long timeDelta = time - (previousQuestionEnd - questionDuration + noteTime);

                        // The <= test sends ties to the later note. The search stops early when
                        // this is the next note in sequence and the tap is at most 150 ms late.
                        if (Math.abs(timeDelta) <= Math.abs(timeDeltaToClosestTime)) {
                            timeDeltaToClosestTime = timeDelta;
                            closestNoteIndex = k;
                            if (matchedNoteIndex == k - 1 && timeDelta <= 150000000L) {
                                break;
                            }
                        } else if (noteTime > time) {
                            break;
                        }
                    }

                    if (closestNoteIndex >= 0) {
                        String tag = Constants.TAG;

                        // Plausible first means within drillConfig.timeLimit milliseconds of the
                        // matched note.
                        boolean isPlausible = Math.abs(timeDeltaToClosestTime) <= drillConfig.timeLimit * 1000000L;
                        // A tap that comes far later after the previous one than the gap between the two notes is not plausible
                        if (isPlausible && tapIndex > 0 && closestNoteIndex > 0 && !feedbacks.isEmpty()) {
                            // The gap test applies only when the previous mark is a correct hit on
                            // the note just before this one.
                            StaffFeedbackNote lastFeedbackNote = (StaffFeedbackNote) StringUtils.getFromEnd(feedbacks, 1);
                            if (lastFeedbackNote.correct && lastFeedbackNote.noteIndex == closestNoteIndex - 1) {
                                // Tolerance is twice the smaller of timeLimit and timeLimit scaled
                                // by the note gap in seconds, with a floor of 35 ms. With notes
                                // 500 ms apart and timeLimit 100 ms: min(100, 50) = 50 ms, so a
                                // gap over 600 ms is implausible.
                                long maxTimeDelta = ((long) expectedNoteTimes.get(closestNoteIndex)) - ((long) expectedNoteTimes.get(closestNoteIndex - 1));
                                long tapTimeDelta = time - tapTimes.get(tapIndex - 1);
                                if (tapTimeDelta > maxTimeDelta + 2L * Math.max(Math.min(drillConfig.timeLimit * 1000000L, drillConfig.timeLimit * 1000000L * maxTimeDelta / 1000000000L), 35L * 1000000L)) {
                                    isPlausible = false;
                                }
                            }
                        }
                        // Every matched tap adds a mark, but only a plausible one advances
                        // matchedNoteIndex; a wrong tap can therefore be followed by a correct tap
                        // on the same note.
                        feedbacks.add(new StaffFeedbackNote(closestNoteIndex, timeDeltaToClosestTime, isPlausible));
                        if (isPlausible) {
                            matchedNoteIndex = closestNoteIndex;
                        }
                        needsUiUpdate = true;
                    }
                }

                // Once the answer window is over, check the answer
                if((status == 20 || status == 40)
                        && isAwaitingAnswer
                        && frameTimeNs >= (answerWindowEnd + Math.max(startNanos, s))) {
                    // Correct only if every note was matched in order by a plausible tap
                    boolean correct = feedbacks.size() == expectedNoteTimes.size();
                    if (correct) {
                        int expectedIndex = 0;
                        for (StaffFeedbackNote feedbackNote : feedbacks) {
                            if (!feedbackNote.correct || feedbackNote.noteIndex != expectedIndex) {
                                correct = false;
                                break;
                            }
                            ++expectedIndex;
                        }
                    }

                    // Only the first correct answer enters status 40 and records
                    // answeredStatusTime, which starts the text steps.
                    if (correct) {
                        if (status < 40) {
                            status = 40;
                            subStatus = 1;
                            answeredStatusTime = frameTimeNs;
                            needsUiUpdate = true;
                        }

                        // isQuestionCounted keeps a rhythm from being counted twice across
                        // retries.
                        if (!isQuestionCounted()) {
                            ++drillStats.numberOfQuestions;
                            ++drillStats.numberOfCorrectQuestions;
                        }
                        // Average precision is the mean absolute delta in ms; deltas of 10, -30
                        // and 20 ms sum to 60 ms and give 20 ms.
                        long precision = 0L;
                        for (StaffFeedbackNote feedbackNote : feedbacks) {
                            precision += Math.abs(feedbackNote.timeDelta);
                        }

                        final int avgPrecision = (int) (precision / (feedbacks.size() * 1000000L));
                        if (bestPrecision < 0 || avgPrecision < bestPrecision) {
                            // Update the progress if we have improved our bestPrecision
                            bestPrecision = avgPrecision;
                            // The average is rebuilt from the stored previous values, so a better
                            // retry of the same rhythm replaces its earlier result instead of
                            // adding to it: with 4 questions, a previous average of 30 and a new
                            // 10, (3 * 30 + 10) / 4 = 25.
                            drillStats.averageResponseTime = ((drillStats.numberOfQuestions - 1) * previousAverageResponseTime + avgPrecision) / drillStats.numberOfQuestions;
                            drillStats.minimumResponseTime = previousMinimumResponseTime;
                            drillStats.maximumResponseTime = previousMaximumResponseTime;
                            // A negative minimum or maximum is treated as unset and takes the new
                            // value.
                            if (drillStats.minimumResponseTime > avgPrecision || drillStats.minimumResponseTime < 0) {
                                drillStats.minimumResponseTime = avgPrecision;
                            }
                            if (drillStats.maximumResponseTime < avgPrecision || drillStats.maximumResponseTime < 0) {
                                drillStats.maximumResponseTime = avgPrecision;
                            }
                        }
                    } else {
                        // In an arcade drill a rhythm first answered wrongly counts as a wrong
                        // question, once, as in the other drills' arcade games.
                        if (isArcadeDrill && !isQuestionCounted()) {
                            ++drillStats.numberOfQuestions;
                        }
                        // A wrong answer raises failedAttemptsCount, which changes the prompt, and
                        // resets the cached correct-in-a-row count to 0.
                        ++failedAttemptsCount;
                        App.cacheInt("questions_answered_correctly_in_a_row", 0);
                    }
                    isAwaitingAnswer = false;

                    // The next window starts from this window's end; matching state resets so the
                    // next taps begin at the first note.
                    tapIndex = -1;
                    tapTimes.clear();
                    matchedNoteIndex = -1;
                    previousQuestionEnd = answerWindowEnd;
                    answerWindowEnd = 0;

                    // Queued taps carry over, and with tapIndex at -1 the next frame matches them
                    // and clears this window's marks.
                    while (!queuedTapTimes.isEmpty()) {
                        long tapTime = queuedTapTimes.remove(0);
                        tapTimes.add(tapTime);
                    }

                    // Listeners get the result of every judged window, correct or not.
                    EventBus.getInstance().post("DrillFragment.postQuestionAnswered", new AnswerEvent(correct));

                    // An arcade drill ends at its third wrong answer, then shows its results.
                    if (isArcadeDrill && drillStats.numberOfQuestions - drillStats.numberOfCorrectQuestions >= 3) {
                        // Results are computed at once; FragmentRunnable 4 runs 600 ms later.
                        computeResults();
                        App.instance.getHandler().postDelayed(new FragmentRunnable(this, 4), 600L);
                    }

                    needsUiUpdate = true;
                }
            }

            if(needsUiUpdate) {
                updateUi();
            }
        }

        // Re-posting each frame keeps the loop alive; the isPaused check stops it without another
        // post.
        if (!isPaused) {
            Choreographer.getInstance().postFrameCallback(this);
        }
    }

    @Override
    public final void onTempoChanged(int newTempo) {
        super.onTempoChanged(newTempo);

        if(status >= 10 && status <= 40) {
            // Attempts at this tempo count the current rhythm too, unless it was already answered
            // correctly in status 40.
            int currentSpeedAttempts = this.status == 40 ? this.drillStats.numberOfQuestions : this.drillStats.numberOfQuestions + 1;
            App.postToGlobal(new ValueRunnable(currentSpeedAttempts, 5, this));
        }
    }

    @Override
    public final void onEngineStarted() {

    }

    @Override
    public final void onEngineStopped() {

    }

    @Override
    public final void onSourceStateChanged(AudioSession session) {
        // Changes of sessions other than the current one are ignored; the rest are handed to the
        // main thread.
        if (session != currentPlayback) {
            return;
        }

        App.postToMain(new ChangeRunnable(6, this, session));
    }

    public final void startQuestion() {
        if(!audioPlayer.allSourcesReady() || staffDrawer == null) {
            return;
        }

        // A playing session is stopped before the answer check below, so even a refused start
        // silences the audio.
        if(currentPlayback != null && currentPlayback.state == 2) {
            audioPlayer.stopSession(currentPlayback);
        }

        // After the first question a new one starts only once the current rhythm is answered
        // correctly (bestPrecision 0 or more).
        if(status != 0 && bestPrecision < 0) {
            return;
        }

        if(tapInputState != 99) {
            showTapInputImmediately();
        }

        // Status 5 shows the start is under way; FragmentRunnable 3 then runs on the global
        // executor.
        status = 5;
        updateUi();

        App.postToGlobal(new FragmentRunnable(this, 3));
    }

    /**
     * Same as nextOrFinish, except that at the configured count the results come from
     * FragmentRunnable 4 posted 50 ms later instead of showResults. Status 99 ignores both.
     */
    public final void nextOrFinishDelayed() {
        if (status == 99) {
            return;
        }

        int numberOfQuestions = drillConfig.numberOfQuestions;
        if (numberOfQuestions > 0 && drillStats.numberOfQuestions == numberOfQuestions) {
            computeResults();
            App.instance.getHandler().postDelayed(new FragmentRunnable(this, 4), 50L);
            return;
        }

        // A next question starts from status 0, or once the current rhythm is answered correctly,
        // and only when no wizard or helper is shown.
        if ((status == 0 || bestPrecision >= 0) && !currentlyDisplayingWizard && !showHelperIfNeeded()) {
            startQuestion();
        }
    }

    public final void nextOrFinish() {
        if (status == 99) {
            return;
        }

        int numberOfQuestions = drillConfig.numberOfQuestions;
        if (numberOfQuestions > 0 && drillStats.numberOfQuestions == numberOfQuestions) {
            computeResults();
            showResults();
            return;
        }

        if ((status == 0 || bestPrecision >= 0) && !currentlyDisplayingWizard && !showHelperIfNeeded()) {
            startQuestion();
        }
    }
    
    @Override
    public final void onTap(int index, long pressNanos) {
        if (isAdded()) {
            // pressNanos arrives from the touch listener; subtracting startNanos puts it on the
            // same base as the key taps and the expected note times.
            long tapTime = pressNanos - startNanos;
            if (status >= 18 && status <= 40 && tapTimes != null) {
                tapTimes.add(tapTime);
            }
        }
    }

    /**
     * Appends bars startIndex through endIndex inclusive to the current session and does nothing
     * without one. For example, with three 2 s bars, playBars(1, true, 2) and fallout enabled adds
     * 4 s plus the fallout duration to scheduledDuration.
     */
    public final void playBars(int startIndex, boolean fallout, int endIndex) {
        if(currentPlayback == null) {
            return;
        }

        List<Bar> bars = staff.bars;
        try {
            for (int i = startIndex; i <= endIndex; i++) {
                Bar bar = bars.get(i);
                audioPlayer.scheduleBar(currentPlayback, false, true, 0, drillConfig.swingEighths, 0, bar);
                // scheduledDuration is the end of all audio queued so far; doFrame schedules more
                // when the frame time nears it.
                scheduledDuration += bar.getDuration();
            }

            // The fallout note is added only when requested, enabled in the config and the range
            // ends at the last bar.
            if (fallout && drillConfig.falloutNote && endIndex == bars.size() - 1) {
                Bar bar = bars.get(endIndex);
                audioPlayer.scheduleFallout(currentPlayback, true, 0, bar);
                scheduledDuration += bar.getFalloutNoteDuration();
            }
        } catch (IllegalStateException ex) {
            restartAfterError();
            Toaster.showMessage(R.string.error_processing_audio_imitation);
            ErrorReporter.logException(ex);
        }
    }

    /**
     * The status argument shadows the field and is passed to the generator and to isFixed.
     * Generation gives up with an invalid-config error on a null staff or on the 80th attempt.
     */
    public final void generateStaff(int status) {
        int generatePattern = 0;
        do {
            // Updates the staff and returns it
            staff = Toaster.generateStaff(drillType, drillConfig, status, staff, null, true, 0);
            ++generatePattern;
            if (staff == null || generatePattern == 80) {
                showInvalidConfigError();
                return;
            }
        } while (!drillConfig.isFixed(status) && previousStaff.equals(staff));

        String tag = Constants.TAG;

        // Add up the beats of the first bar until 1.2 s is reached
        Bar fB = (Bar) staff.bars.get(0);
        // First text duration is whole beats of the first bar until 1.2 s is reached or the bar
        // runs out: in 4/4 at 60 bpm, beat 1 gives 1 s and beat 2 gives 2 s, so the loop stops at
        // 2 s.
        answeredFirstTextDuration = 0L;
        int i = 1;

        while (answeredFirstTextDuration < 1200000000L
                && i <= fB.getTimeSignature().getNumberOfBeats()) {
            answeredFirstTextDuration += fB.getFractionDuration(fB.getTimeSignature().getBeat(i));
            ++i;
        }
        // Both texts after a correct answer are shown for the same time.
        answeredSecondTextDuration = answeredFirstTextDuration;
    }

    public final void startRhythmPlayback(boolean newQuestion) {
        if(status != 10) {
            return;
        }

        // In engine states 0 or 5 the engine is fetched again and this method reruns with the same
        // flag once sources are ready.
        int engineState = audioPlayer.engineState;
        if(engineState == 0 || engineState == 5) {
            audioPlayer = app.getAudioEngine(false);
            audioPlayer.runWhenSourcesReady(new FragmentFlagRunnable(this, newQuestion, 1));
            return;
        }

        if(staffDrawer != null) {
            staffDrawer.renderToView(staff, staffView);
        }
        // Beat 1 selected puts the cursor at the start; doFrame sets it back to 0 after the
        // question.
        staffView.setSelectedBeat(1);

        currentPlayback = audioPlayer.createSession();
        // A new question's session uses the list itself as its sourceIds; a replay copies the ids
        // into its session after scheduling.
        if(newQuestion) {
            currentPlayback.sourceIds = originalAudioSourceIds;
        }
        try {
            audioPlayer.scheduleBars(currentPlayback, drillConfig.falloutNote, false, 0, drillConfig.swingEighths, 0, staff.bars);
            if(!newQuestion) {
                currentPlayback.copySourceIds(originalAudioSourceIds, 1);
            }
            audioPlayer.startSession(currentPlayback);
        } catch (ArithmeticException e) {
            StringBuilder sb = new StringBuilder();
            for (Bar b : (List<Bar>) staff.bars) {
                sb.append(b.toString());
                sb.append(", ");
            }
            ErrorReporter.setCustomKey("bars", sb.toString());
            restartAfterError();
            Toaster.showMessage(R.string.error_processing_audio_imitation);
            ErrorReporter.logException(e);
        } catch (IllegalStateException e) {
            restartAfterError();
            Toaster.showMessage(R.string.error_processing_audio_imitation);
            ErrorReporter.logException(e);
        }
    }

    public final void resetState() {
        currentPlayback = null;
        questionDuration = 0;

        // Failed attempts reset here too, so restartAfterError also clears the try-again prompt.
        failedAttemptsCount = 0;
        questionStartTime = 0;
        scheduledDuration = 0;
        previousQuestionEnd = 0;
        answerWindowEnd = 0;

        if (barTimeList == null) {
            barTimeList = new ArrayList<>();
        } else {
            barTimeList.clear();
        }

        if (expectedNoteTimes == null) {
            expectedNoteTimes = new ArrayList<>();
        } else {
            expectedNoteTimes.clear();
        }
        // -1 in both indices means nothing matched and no tap handled yet; the matching loop in
        // doFrame depends on these starting values.
        matchedNoteIndex = -1;
        isAwaitingAnswer = false;

        tapIndex = -1;
        if (tapTimes == null) {
            tapTimes = new ArrayList<>();
        } else {
            tapTimes.clear();
        }
        if (queuedTapTimes == null) {
            queuedTapTimes = new ArrayList<>();
        } else {
            queuedTapTimes.clear();
        }

        if (feedbacks == null) {
            feedbacks = new ArrayList<>();
        } else {
            feedbacks.clear();
        }
    }

    public final void restartAfterError() {
        // Restart is allowed only in status 5 or from 10 to 40; otherwise nothing happens.
        if(status != 5 && status < 10 || status > 40) {
            return;
        }

        if(currentPlayback != null && currentPlayback.state == 2) {
            audioPlayer.stopSession(currentPlayback);
        }

        // Clean up current var state
        status = 10;
        // Status is set to 10 first because startRhythmPlayback does nothing in any other status.
        resetState();
        updateUi();
        startRhythmPlayback(true);
    }

    public final void updateUi() {
        if(!isAdded()) { return; }

        // An uncounted rhythm in progress is shown as the next question: 3 counted, 10 configured
        // and the current rhythm still open give 4/10; a config count of 0 shows *.
        int sessionQuestions = drillStats.numberOfQuestions + ((status > 0 && !isQuestionCounted()) ? 1 : 0);

        String completionText = String.format(getResources().getString(R.string.completion_text_imitation), sessionQuestions + "/" + (drillConfig.numberOfQuestions > 0 ? drillConfig.numberOfQuestions : "*"), drillStats.averageResponseTime);
        // Arcade drills show wrong answers out of 3 in the warning color, so the text is parsed as
        // HTML.
        if(isArcadeDrill) {
            String errors = "<font color=\"" + completionWarningColor + "\">" + (drillStats.numberOfQuestions - drillStats.numberOfCorrectQuestions) + "/3</font>";
            completionText = String.format(getResources().getString(R.string.completion_text_arcade), sessionQuestions + "/" + (drillConfig.numberOfQuestions > 0 ? drillConfig.numberOfQuestions : "*"), errors);
        }
        // The text is set only when it changes, since this runs on many frames.
        if(!this.completionText.getText().equals(completionText)) {
            this.completionText.setText(isArcadeDrill ? Html.fromHtml(completionText) : completionText);
        }

        // With 10 configured, 4 shown and 3 counted, session progress is 0.4 and answered progress
        // 0.3; with no count the session bar is full once any question counts, and answered
        // progress is counted over shown questions.
        float sProgress = 0f;
        float aProgress = 0f;

        int correctQuestions = drillStats.numberOfQuestions;
        if (status > 0) {
            if (drillConfig.numberOfQuestions > 0) {
                sProgress = (float) sessionQuestions / drillConfig.numberOfQuestions;
                aProgress = (float) correctQuestions / drillConfig.numberOfQuestions;
            } else {
                sProgress = correctQuestions > 0 ? 1.0f : 0f;
                aProgress = (float) correctQuestions / sessionQuestions;
            }
        }

        completionHatchingBar.post(new ProgressUpdater(this, sProgress, aProgress, true));

        // While tapInputState is 1 the reveal animation owns the visibility and prompt text.
        if(tapInputState != 1) {
            tapInput.setVisibility(status != 0 || tapInputState == 99 ? View.VISIBLE : View.INVISIBLE);
        }

        // The button is enabled only in status 18 to 40, the same window in which taps are
        // recorded.
        tapInput.setEnabled(status >= 18 && status <= 40);

        // The tap label shows only while answering with a question playing; it is cleared
        // otherwise.
        if(status == 20 && questionDuration > 0) {
            if(TextUtils.isEmpty(tapInput.getText())) {
                tapInput.setText(R.string.drill_tap);
            }
        } else {
            if(!TextUtils.isEmpty(tapInput.getText())) {
                tapInput.setText("");
            }
        }

        if(tapInputState != 1) {
            switch (status) {
                case 0:
                    if (tapInputState == 0) {
                        drillText.setText("");
                    } else {
                        drillText.setText(R.string.drill_swipe_to_start);
                    }
                    break;
                case 10:
                case 18:
                    if(questionDuration > 0) {
                        drillText.setText(R.string.drill_listen);
                    } else {
                        drillText.setText("");
                    }
                    break;
                case 20:
                    if(questionDuration > 0) {
                        int failedAttemptsOnThisQuestion = failedAttemptsCount;
                        if(failedAttemptsOnThisQuestion == 0) {
                            drillText.setText(R.string.drill_repeat_the_rhythm);
                        } else {
                            drillText.setText(R.string.drill_try_again);
                        }
                    } else {
                        drillText.setText("");
                    }
                    break;
                case 40:
                    if(subStatus == 3) {
                        if (drillConfig.numberOfQuestions > 0 && drillStats.numberOfQuestions == drillConfig.numberOfQuestions) {
                            drillText.setText(R.string.drill_or_swipe_to_finish);
                        } else {
                            drillText.setText(R.string.drill_or_swipe_to_next_question);
                        }
                    } else if(subStatus == 2) {
                        drillText.setText(R.string.drill_keep_practicing);
                    } else {
                        drillText.setText(R.string.drill_correct);
                    }
                    break;
            }
        }

        // Replay needs ready sources and an active question. Next needs ready sources and, after
        // the first question, a correct answer, as startQuestion checks.
        boolean sourcesReady = audioPlayer != null && audioPlayer.allSourcesReady();
        replayButton.setEnabled(sourcesReady && status >= 10 && status <= 40);
        nextButton.setEnabled(!sourcesReady || (status != 0 && bestPrecision < 0) ? false : true);

        if(status > 0) {
            if(drillConfig.numberOfQuestions > 0 && drillStats.numberOfQuestions == drillConfig.numberOfQuestions) {
                nextButton.setText(R.string.drill_button_finish);
            } else {
                nextButton.setText(R.string.drill_button_next);
            }
        } else {
            nextButton.setText(R.string.drill_button_start);
        }

        // Draw feedback over the staff
        if(feedbacks != null && !feedbacks.isEmpty()) {
            // One ImageView per feedback index; the drawable id kept in its tag avoids resetting
            // an unchanged image.
            if(feedbackViews == null) {
                feedbackViews = new SparseArray<>();
            }

            for (int f = 0; f < feedbacks.size(); ++f) {
                StaffFeedbackNote feedbackNote = feedbacks.get(f);

                // Marks are placed at sounded note positions indexed by the feedback's noteIndex.
                ArrayList<NoteLayout> soundedBeats = staff.getSoundedTimecodes(0);
                ImageView feedbackView = feedbackViews.get(f);
                if(feedbackView == null) {
                    feedbackView = new ImageView(activity);
                    feedbackViews.put(f, feedbackView);
                    staffFeedbackContainer.addView(feedbackView);
                }

                Integer oldFeedbackDrawable = (Integer) feedbackView.getTag();
                if(feedbackNote.correct) {
                    if(oldFeedbackDrawable == null || oldFeedbackDrawable != correctFeedbackDrawable) {
                        feedbackView.setImageResource(correctFeedbackDrawable);
                        feedbackView.setTag(correctFeedbackDrawable);
                    }
                } else {
                    if(oldFeedbackDrawable == null || oldFeedbackDrawable != wrongFeedbackDrawable) {
                        feedbackView.setImageResource(wrongFeedbackDrawable);
                        feedbackView.setTag(wrongFeedbackDrawable);
                    }
                }

                NoteLayout sNote = soundedBeats.get(feedbackNote.noteIndex);

                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) feedbackView.getLayoutParams();
                if (layoutParams == null || layoutParams.width != feedbackSize) {
                    layoutParams = new RelativeLayout.LayoutParams(feedbackSize, feedbackSize);
                    feedbackView.setLayoutParams(layoutParams);
                }
                // Position is computed once and cached in the feedback, with 0,0 meaning not yet
                // placed. A correct mark sits at the note; a wrong one sits where the tap fell,
                // interpolated from the expected time plus its delta.
                if (feedbackNote.x == 0 && feedbackNote.y == 0) {
                    feedbackNote.x = feedbackXDelta + (feedbackNote.correct ? sNote.x
                            : staff.interpolateTime(barTimeList, expectedNoteTimes.get(feedbackNote.noteIndex) + feedbackNote.timeDelta, false));
                    feedbackNote.y = feedbackYDelta + sNote.y;
                }

                if(layoutParams.leftMargin != feedbackNote.x || layoutParams.topMargin != feedbackNote.y) {
                    layoutParams.leftMargin = feedbackNote.x;
                    layoutParams.topMargin = feedbackNote.y;
                    feedbackView.setLayoutParams(layoutParams);
                }

                if(feedbackView.getVisibility() != View.VISIBLE) {
                    feedbackView.setVisibility(View.VISIBLE);
                }
            }

            // Views beyond the current feedback count are hidden so stale marks from a longer
            // answer disappear.
            for(int f=feedbacks.size(); f<feedbackViews.size(); ++f) {
                ImageView feedbackView = feedbackViews.get(f);
                if(feedbackView != null && feedbackView.getVisibility() != View.GONE) {
                    feedbackView.setVisibility(View.GONE);
                }
            }
        } else if(feedbackViews != null) {
            // With no feedback, every existing view is hidden.
            for(int i=0; i< feedbackViews.size(); ++i) {
                int f = feedbackViews.keyAt(i);
                ImageView feedbackView = feedbackViews.valueAt(f);
                if(feedbackView != null && feedbackView.getVisibility() != View.GONE) {
                    feedbackView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Whether the current rhythm is already counted: answered correctly, or in an arcade drill
     * answered wrongly once.
     */
    public final boolean isQuestionCounted() {
        // && binds tighter than ||, so failures count only in an arcade drill.
        return bestPrecision >= 0 || isArcadeDrill && failedAttemptsCount > 0;
    }

    /**
     * Computes results when the configured count is reached, but always returns false.
     */
    public final boolean checkIfFinished() {
        if(drillConfig != null && drillStats != null) {
            int numberOfQuestions = drillConfig.numberOfQuestions;
            if(numberOfQuestions > 0 && drillStats.numberOfQuestions == numberOfQuestions) {
                computeResults();
            }
        }
        return false;
    }
}
