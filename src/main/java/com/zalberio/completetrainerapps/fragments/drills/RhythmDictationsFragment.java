/*
 * Runs a rhythm dictation drill: it plays a question rhythm, lets the user enter that rhythm on a
 * staff through an input wheel, and compares the two bar timelines when the answer is submitted.
 * The integer status field drives each question: 0 before the first question, 5 once Next is
 * accepted, 20 while input is enabled, 40 after an answer, and 99 when the drill is over.
 * prepareQuestionAudio schedules optional count-in ticks and the question bars on an audio
 * session, and keeps the session's source ids so that replays and prepareUserAudio reuse the same
 * sounds. submitAnswer grades the answer, updates drillStats and shows feedback, and updateUi
 * derives texts, progress and button states from status and drillStats. In arcade drills a
 * Choreographer frame callback submits the answer on its own once the time-limit deadline passes.
 */
package com.zalberio.completetrainerapps.fragments.drills;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.Choreographer;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;

import com.zalberio.completerhythmtrainer.R;
import com.zalberio.completetrainerapps.App;
import com.zalberio.completetrainerapps.widget.RhythmInputWheel;
import com.zalberio.completetrainerapps.widget.StaffView;
import com.zalberio.completetrainerapps.widget.TintableImageButton;
import com.zalberio.musictheory.Bar;
import com.zalberio.musictheory.MusicItem;
import com.zalberio.musictheory.NoteValue;

import java.util.ArrayList;

import unnamed.AppHelper;
import unnamed.AudioEngine;
import unnamed.AudioEngineCallback;
import unnamed.AudioLatency;
import unnamed.AudioSession;
import unnamed.AnswerEvent;
import unnamed.BarTimeline;
import unnamed.ChangeRunnable;
import unnamed.ConstraintSetHelper;
import unnamed.CustomProgramManager;
import unnamed.DrillClickListener;
import unnamed.DrillRunnable;
import unnamed.ErrorReporter;
import unnamed.EventBus;
import unnamed.InputListener;
import unnamed.OverlayHelper;
import unnamed.ProgressUpdater;
import unnamed.QuestionLoadTask;
import unnamed.ResourceUtils;
import unnamed.RhythmInputHelper;
import unnamed.StaffRenderer;
import unnamed.TouchListener;
import unnamed.Toaster;

/**
 * The fragment serves as the audio engine callback, the Choreographer frame callback and the
 * rhythm input listener. onResume attaches the input listener and onPause detaches it, and onPause
 * also removes this fragment from the engine's callbacks.
 */
public class RhythmDictationsFragment extends DrillFragment implements AudioEngineCallback, Choreographer.FrameCallback, InputListener {
    /**
     * Nanosecond stamp of the first play of the current question: System.nanoTime() plus the
     * engine's output latency. It is the base for getTimeLimitDeadline and for the response time.
     * A value of 0 or less keeps doFrame from timing out.
     */
    public long questionStartTime;
    /**
     * System.nanoTime() taken in submitAnswer. It is saved so that a restored arcade fragment can
     * redraw the progress bar with the same answer time.
     */
    public long questionAnswerTime;
    /**
     * Count-in length before the question bars, reset to 0 on each play before an answer. It is
     * subtracted from nanoTime differences, so it uses the same nanosecond units.
     */
    public long audioLeadTime;
    /**
     * Set by doFrame when the arcade deadline passes and cleared by onNextPressed. It selects the
     * timeout text in showWrongAnswerFeedback.
     */
    public boolean isAnArcadeTimeout;
    /**
     * Both feedback flags are saved with the instance state. updateUi clears them, and hides the
     * groups, once status drops below 40.
     */
    public boolean correctAnswerFeedbackIsVisible;
    public boolean wrongAnswerFeedbackIsVisible;
    /**
     * submitAnswer creates these comparison lists lazily and passes them to
     * BarTimeline.sameTimecodes, and later answers reuse them. The offset lists exist only when
     * the tick-volume check applies. The user/secondary lists exist only with the secondary
     * instrument, and otherwise they stay null.
     */
    public ArrayList questionAudioSourceIds;
    public ArrayList primarySourceIds;
    public ArrayList questionAudioOffsets;
    public ArrayList primaryOffsets;
    public ArrayList userAudioSourceIds;
    public ArrayList secondarySourceIds;
    public ArrayList userAudioOffsets;
    public ArrayList secondaryOffsets;
    /**
     * Source ids from the first play of the question. Replays and prepareUserAudio assign them to
     * their sessions, and they survive recreation through the saved state.
     */
    public ArrayList originalQuestionAudioSourceIDs;
    public ArrayList originalQuestionAudioSourceIDsSecondary;
    /**
     * The question, the user's entry and a previous staff. The fragment saves and restores all
     * three as serialized objects.
     */
    public BarTimeline questionStaff;
    public BarTimeline userStaff;
    public BarTimeline previousStaff;
    /**
     * Stays null until the DrillRunnable posted by onResume runs. onNotationStyleChanged ignores
     * style changes while it is null.
     */
    public StaffRenderer staffRenderer;
    public ConstraintLayout mainContentLayout;
    public RhythmInputHelper rhythmController;
    public StaffView staffView;
    public StaffView correctAnswerStaffView;
    public TextView swipeText;
    public TextView completionText;
    public View inputCursor;
    public RhythmInputWheel rhythmInputWheel;
    public TintableImageButton correctButton;
    public TintableImageButton replayButton;
    public TintableImageButton nextButton;
    public TintableImageButton validateButton;
    public Group wrongAnswerFeedback;
    public Group correctAnswerFeedback;
    public TextView wrongAnswerFeedbackText;
    public TextView correctAnswerFeedbackText;
    /**
     * Obtained from app.getAudioEngine for the current instrument mode. It is fetched again
     * whenever its engineState is 0 or 5 before scheduling.
     */
    public AudioEngine audioPlayer;
    /**
     * The session that is scheduled last. onPause drops it, onSourceStateChanged ignores other
     * sessions, and only a session whose state is 2 is stopped before a new one starts.
     */
    public AudioSession currentAudioTask;
    /**
     * Millisecond time of the last accepted Next or Validate action. Both methods share it, so
     * either action within 500 ms of the other is ignored.
     */
    public long lastActionTime;
    /**
     * False while the current session plays the question and true while it plays the user's staff
     * from prepareUserAudio.
     */
    public boolean userStaffPending;
    /**
     * Key of a helper waiting to be shown after the next correct answer, or null.
     */
    public String unusedTag;

    @Override
    public final int getLayout() {
        return R.layout.fragment_rhythm_dictations;
    }

    @Override
    public final boolean isInputEnabled() {
        // Input is allowed only in status 20, the phase between a question being ready and its
        // answer.
        return status == 20;
    }

    public final boolean isSecondaryInstrumentEnabled() {
        // Drill type 24 uses a second instrument. The same test chooses scheduleBarPairs over
        // scheduleBars when audio is scheduled.
        return drillType == 24;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // When the base class inflates nothing, no views are bound and null is returned.
        View layout = super.onCreateView(inflater, container, savedInstanceState);
        if(layout == null) {
            return null;
        }

        // If there's an old instance state, use those objects
        Bundle oldInstanceState = getSavedState(savedInstanceState);

        // Every view is looked up from the inflated layout. The fields stay usable only for the
        // lifetime of that view.
        mainContentLayout = layout.findViewById(R.id.main_content_layout);
        completionText = layout.findViewById(R.id.completion_text);
        swipeText = layout.findViewById(R.id.drill_swipe_text);
        staffView = layout.findViewById(R.id.staff_view);
        correctAnswerStaffView = layout.findViewById(R.id.correct_answer_staff_view);
        inputCursor = layout.findViewById(R.id.input_cursor);

        correctButton = layout.findViewById(R.id.correct);
        replayButton = layout.findViewById(R.id.replay);
        nextButton = layout.findViewById(R.id.next);
        validateButton = layout.findViewById(R.id.validate);

        wrongAnswerFeedback = layout.findViewById(R.id.wrong_answer_feedback);
        correctAnswerFeedback = layout.findViewById(R.id.correct_answer_feedback);
        wrongAnswerFeedbackText = layout.findViewById(R.id.wrong_answer_feedback_text);
        correctAnswerFeedbackText = layout.findViewById(R.id.correct_answer_feedback_text2);
        rhythmInputWheel = rootView.findViewById(R.id.rhythm_input_wheel);

        // Android's click sound is turned off on every view that takes touches or clicks.
        staffView.setSoundEffectsEnabled(false);
        correctAnswerStaffView.setSoundEffectsEnabled(false);
        inputCursor.setSoundEffectsEnabled(false);
        correctButton.setSoundEffectsEnabled(false);
        replayButton.setSoundEffectsEnabled(false);
        nextButton.setSoundEffectsEnabled(false);
        validateButton.setSoundEffectsEnabled(false);

        // Handlers
        staffView.setOnTouchListener(new TouchListener(6, this));
        // Each button gets its own DrillClickListener index. Each view referenced by the
        // correct-answer group gets index 4 and each view of the wrong-answer group gets index 5,
        // so a tap anywhere on a feedback group counts as one action.
        correctButton.setOnClickListener(new DrillClickListener(this, 0));
        replayButton.setOnClickListener(new DrillClickListener(this, 1));
        nextButton.setOnClickListener(new DrillClickListener(this, 2));
        validateButton.setOnClickListener(new DrillClickListener(this, 3));
        for(int drill_id : correctAnswerFeedback.getReferencedIds()) {
            mainContentLayout.findViewById(drill_id).setOnClickListener(new DrillClickListener(this, 4));
        }
        for(int drill_id : wrongAnswerFeedback.getReferencedIds()) {
            mainContentLayout.findViewById(drill_id).setOnClickListener(new DrillClickListener(this, 5));
        }

        // A negative ratio means no spacing was computed. Only with the secondary instrument does
        // the code then fall back to getStaffRatio. A positive ratio, for example 3.5, is applied
        // as the string "3.5" to both staff views, so the user staff and the correct-answer staff
        // keep the same aspect.
        float staffRatio = AppHelper.computeStaffSpacing(drillType, drillConfig.getRealMaxNumberOfNotes(drillType), drillConfig.falloutNote, activity);
        if(staffRatio < 0f && isSecondaryInstrumentEnabled()) {
            staffRatio = AppHelper.getStaffRatio(drillType, activity);
        }
        if(staffRatio > 0f) {
            ConstraintSetHelper constraintSetHelper = new ConstraintSetHelper();
            constraintSetHelper.cloneFrom(mainContentLayout);
            constraintSetHelper.setDimensionRatio(R.id.staff_view, "" + staffRatio);
            constraintSetHelper.setDimensionRatio(R.id.correct_answer_staff_view, "" + staffRatio);
            constraintSetHelper.applyTo(mainContentLayout);
        }

        // The helper is built before updateInputWheel because configure receives it, and it
        // restores its own state from the same bundle.
        rhythmController = new RhythmInputHelper(this, oldInstanceState);

        // isNewInstance is true only when there is no saved state to restore.
        updateInputWheel(oldInstanceState == null);

        // These keys must match the ones written in onSaveInstanceState. The secondary list is
        // stored under the key with the _secondaryInstrument suffix.
        if(oldInstanceState != null) {
            questionStaff = (BarTimeline)oldInstanceState.getSerializable("questionStaff");
            userStaff = (BarTimeline)oldInstanceState.getSerializable("userStaff");
            previousStaff = (BarTimeline)oldInstanceState.getSerializable("previousStaff");
            questionStartTime = oldInstanceState.getLong("questionStartTime");
            questionAnswerTime = oldInstanceState.getLong("questionAnswerTime");
            audioLeadTime = oldInstanceState.getLong("audioLeadTime");
            isAnArcadeTimeout = oldInstanceState.getBoolean("isAnArcadeTimeout");
            correctAnswerFeedbackIsVisible = oldInstanceState.getBoolean("correctAnswerFeedbackIsVisible");
            wrongAnswerFeedbackIsVisible = oldInstanceState.getBoolean("wrongAnswerFeedbackIsVisible");
            originalQuestionAudioSourceIDs = (ArrayList)oldInstanceState.getSerializable("originalQuestionAudioSourceIDs");
            originalQuestionAudioSourceIDsSecondary = (ArrayList)oldInstanceState.getSerializable("originalQuestionAudioSourceIDs_secondaryInstrument");

            // On restore in arcade mode, a question that is still open (status 20) is handed to
            // DrillRunnable 9 after layout.
            if(isArcadeDrill) {
                if(status == 20) {
                    rootView.post(new DrillRunnable(this, 9));
                } else if(status >= 40) {
                    // The question is already answered: update the bar right away
                    updateCompletionProgress(questionStartTime, getTimeLimitDeadline(), questionAnswerTime);
                }
            }
        } else {
            // With no saved state, the first play fills these empty lists.
            originalQuestionAudioSourceIDs = new ArrayList();
            originalQuestionAudioSourceIDsSecondary = new ArrayList();
        }

        updateLayoutForOrientation();

        return layout;
    }

    /**
     * In portrait the wheel is sized by width with a maximum height. In landscape it is sized by
     * height with a maximum width, so it stays square in both.
     */
    public final void updateLayoutForOrientation() {
        if(rhythmInputWheel != null) {
            if(activity.contextHelper.isPortrait()) {
                AppHelper.layoutSquareView(activity,
                        rhythmInputWheel,
                        R.dimen.drill_inputWheel_widthPercent,
                        R.dimen.drill_inputWheel_maxHeightPercent);
            } else {
                AppHelper.layoutSquareView(activity,
                        rhythmInputWheel,
                        R.dimen.drill_inputWheel_heightPercent,
                        R.dimen.drill_inputWheel_maxWidthPercent);
            }
        }
    }

    /**
     * The first matching flag picks the background: custom program, then arcade, then wizard by
     * level, then custom drills. A wizard level outside 1 to 4 leaves the background at 0.
     */
    public final void updateInputWheel(boolean isNewInstance) {
        int wheelButtonBackground = 0;
        if(isCustomProgramDrill) {
            wheelButtonBackground = CustomProgramManager.getWheelButtonBackground(activity, customProgram);
        } else if(isArcadeDrill) {
            wheelButtonBackground = ResourceUtils.getResourceIdFromAttr(R.attr.App_WheelButtonArcadeBackgroundDrawable, activity);
        } else if(isWizardDrill) {
            int level = wizardDrill.level;
            if(level == 1) {
                wheelButtonBackground = ResourceUtils.getResourceIdFromAttr(R.attr.App_WheelButtonLevel1BackgroundDrawable, activity);
            } else if(level == 2) {
                wheelButtonBackground = ResourceUtils.getResourceIdFromAttr(R.attr.App_WheelButtonLevel2BackgroundDrawable, activity);
            } else if(level == 3) {
                wheelButtonBackground = ResourceUtils.getResourceIdFromAttr(R.attr.App_WheelButtonLevel3BackgroundDrawable, activity);
            } else if(level == 4) {
                wheelButtonBackground = ResourceUtils.getResourceIdFromAttr(R.attr.App_WheelButtonLevel4BackgroundDrawable, activity);
            }
        } else {
            wheelButtonBackground = ResourceUtils.getResourceIdFromAttr(R.attr.App_WheelButtonCustomDrillsBackgroundDrawable, activity);
        }

        // The wheel needs the config and its simple elements before configure lays out its
        // buttons.
        rhythmInputWheel.drillConfig = drillConfig;
        rhythmInputWheel.selectedItems = drillConfig.getSimpleElements();
        rhythmInputWheel.configure(progressState, wheelButtonBackground, isNewInstance, rhythmController);
    }

    @Override
    public final void onStart() {
        // updateUi reads drillStats throughout, so it is skipped until stats exist.
        super.onStart();

        if(drillStats != null) {
            updateUi();
        }
    }

    @Override
    public final void onResume() {
        // The renderer is built by a runnable posted to the root view, so it runs after layout.
        // The input listener, the user staff and the audio engine are bound again on each resume
        // because onPause clears them.
        super.onResume();
        if(staffRenderer == null) {
            rootView.post(new DrillRunnable(this, 0));
        }
        rhythmController.listener = this;
        rhythmController.setStaff(userStaff, false);
        audioPlayer = app.getAudioEngine(isSecondaryInstrumentEnabled());
        audioPlayer.runWhenSourcesReady(new DrillRunnable(this, 1));
        if(isArcadeDrill) {
            // Frame callback handles timeouts for arcade mode
            Choreographer.getInstance().postFrameCallback(this);
        }
    }

    @Override
    public final void onPause() {
        // A playing session keeps running across a configuration change and is stopped only for a
        // real pause. The engine callback is removed either way.
        super.onPause();

        if(audioPlayer != null) {
            audioPlayer.removeCallback(this);
            if(currentAudioTask != null && !activity.isChangingConfigurations()) {
                audioPlayer.stopSession(currentAudioTask);
            }
        }
        // The engine callback and the input listener are detached, so neither reaches a paused
        // fragment. onResume() attaches them again.
        currentAudioTask = null;
        rhythmController.listener = null;
    }

    // SAVE THE STAFFS AND THE START/ANSWER TIMES
    @Override
    public final void onSaveInstanceState(Bundle bundle) {
        // Every value read back in onCreateView is written here, and the rhythm helper adds its
        // own state to the same bundle.
        super.onSaveInstanceState(bundle);

        bundle.putSerializable("questionStaff", questionStaff);
        bundle.putSerializable("userStaff", userStaff);
        bundle.putSerializable("previousStaff", previousStaff);
        bundle.putLong("questionStartTime", questionStartTime);
        bundle.putLong("questionAnswerTime", questionAnswerTime);
        bundle.putLong("audioLeadTime", audioLeadTime);
        bundle.putBoolean("isAnArcadeTimeout", isAnArcadeTimeout);
        bundle.putBoolean("correctAnswerFeedbackIsVisible", correctAnswerFeedbackIsVisible);
        bundle.putBoolean("wrongAnswerFeedbackIsVisible", wrongAnswerFeedbackIsVisible);
        bundle.putSerializable("originalQuestionAudioSourceIDs", originalQuestionAudioSourceIDs);
        bundle.putSerializable("originalQuestionAudioSourceIDs_secondaryInstrument", originalQuestionAudioSourceIDsSecondary);

        rhythmController.saveState(bundle);
    }

    @Override
    public final void onNotationStyleChanged() {
        // A style change before the renderer exists is ignored, because onResume's posted runnable
        // builds the renderer later.
        if(staffRenderer == null) {
            return;
        }

        // The new renderer is sized to the staff view's inner area before anything is drawn. It is
        // shared with the rhythm helper so that input draws with the new style.
        staffRenderer = new StaffRenderer(activity, progressState, isSecondaryInstrumentEnabled());
        staffRenderer.onSizeChanged(staffView.getWidthMinusPadding(), staffView.getHeightMinusPadding());

        rhythmController.staffRenderer = staffRenderer;

        if(userStaff != null) {
            staffRenderer.renderToView(userStaff, staffView);
        }

        // The correct answer staff is redrawn only while the wrong-answer feedback, which shows
        // it, is visible.
        if(wrongAnswerFeedbackIsVisible) {
            staffRenderer.renderToView(questionStaff, correctAnswerStaffView);
        }

        // isNewInstance false reconfigures the wheel for the new style, and layoutWheel then lays
        // it out again.
        updateInputWheel(false);
        rhythmInputWheel.layoutWheel();
    }

    // PLAY THE QUESTION
    public final void prepareQuestionAudio(final boolean replay) {
        // An engine in state 0 or 5 is replaced, and the same call is retried through
        // QuestionLoadTask with the same replay flag once sources are ready. Nothing is scheduled
        // on the old engine.
        if(audioPlayer.engineState == 0 || audioPlayer.engineState == 5) {
            audioPlayer = app.getAudioEngine(isSecondaryInstrumentEnabled());
            audioPlayer.runWhenSourcesReady(new QuestionLoadTask(this, replay, 0));
            return;
        }

        userStaffPending = false;
        currentAudioTask = audioPlayer.createSession();
        // A replay reuses the first play's source ids so that the same sounds are heard.
        if(replay) {
            currentAudioTask.sourceIds = originalQuestionAudioSourceIDs;
            if(isSecondaryInstrumentEnabled()) {
                currentAudioTask.secondarySourceIds = originalQuestionAudioSourceIDsSecondary;
            }
        }

        try {
            // Play lead-in ticks if they are enabled, except in arcade mode
            if(status < 40) {
                audioLeadTime = 0;

                if(app.appInfo.tickEnabled && !isArcadeDrill) {
                    // Find the first bar
                    Bar firstBar = (Bar)questionStaff.bars.get(0);

                    // Find the number of beats
                    int numberOfBeats = firstBar.getTimeSignature().getNumberOfBeats();

                    // Wizard-like ticks or not?
                    if(app.appInfo.shortCountIn && numberOfBeats > 2) {
                        // Ticks only over the last 2 beats of the bar

                        // Second-to-last beat
                        audioLeadTime = firstBar.getBeatDuration(numberOfBeats - 1);

                        // Last beat
                        audioLeadTime += firstBar.getBeatDuration(numberOfBeats);

                        audioPlayer.scheduleMetronomeBar(currentAudioTask, firstBar);
                    } else {
                        // Ticks over a whole measure
                        audioLeadTime = firstBar.getDuration();

                        // Play the ticks
                        audioPlayer.scheduleBar(currentAudioTask, false, true, 6, false, 0L, firstBar);
                    }
                }
            }

            // Type 24 schedules paired bars for the two instruments, and other types schedule the
            // bars for one instrument.
            if(drillType != 24) {
                audioPlayer.scheduleBars(
                        currentAudioTask,
                        drillConfig.falloutNote,
                        false,
                        0,
                        drillConfig.swingEighths,
                        0,
                        questionStaff.bars);
            } else {
                audioPlayer.scheduleBarPairs(
                        currentAudioTask,
                        drillConfig.falloutNote,
                        drillConfig.swingEighths,
                        0,
                        0,
                        questionStaff.bars);
            }
        } catch(Exception e) {
            // A scheduling failure shows a message and is reported. The session below still starts
            // with whatever was scheduled.
            Toaster.showMessage(R.string.error_processing_audio);
            ErrorReporter.report(e);
        }

        // Only the first play records source ids into the original lists, and the secondary list
        // only with the second instrument.
        if(!replay) {
            currentAudioTask.collectSourceIds(originalQuestionAudioSourceIDs, 1);

            if(isSecondaryInstrumentEnabled()) {
                currentAudioTask.collectSourceIds(originalQuestionAudioSourceIDsSecondary, 2);
            }
        }

        audioPlayer.startSession(currentAudioTask);

        // Adding the output latency makes questionStartTime approximate when the sound is heard,
        // not when it is queued.
        if(!replay) {
            // Only for the first play, because when replayed,
            // the question doesn't change
            questionStartTime = System.nanoTime() + AudioLatency.getOutputLatency(audioPlayer);
            if(isArcadeDrill) {
                // Update arcade bar
                updateCompletionCountdown(questionStartTime, getTimeLimitDeadline());
            }
        }
    }

    public final void prepareUserAudio() {
        // The user's entry is played back only after an answer (status 40).
        if(status != 40) {
            return;
        }

        // Audio engine not ready: get it again and retry once it is
        if(audioPlayer.engineState == 0 || audioPlayer.engineState == 5) {
            audioPlayer = app.getAudioEngine(isSecondaryInstrumentEnabled());
            audioPlayer.runWhenSourcesReady(new DrillRunnable(this, 5));
            return;
        }

        if(currentAudioTask != null && currentAudioTask.state == 2) {
            audioPlayer.stopSession(currentAudioTask);
        }

        userStaffPending = true;

        // The user's bars are scheduled with the question's source ids and without count-in ticks,
        // so they sound like the question.
        currentAudioTask = audioPlayer.createSession();
        currentAudioTask.sourceIds = originalQuestionAudioSourceIDs;
        if(isSecondaryInstrumentEnabled()) {
            currentAudioTask.secondarySourceIds = originalQuestionAudioSourceIDsSecondary;
        }

        if(drillType != 24) {
            audioPlayer.scheduleBars(
                    currentAudioTask,
                    drillConfig.falloutNote,
                    false,
                    0,
                    drillConfig.swingEighths,
                    0,
                    userStaff.bars);
        } else {
            audioPlayer.scheduleBarPairs(
                    currentAudioTask,
                    drillConfig.falloutNote,
                    drillConfig.swingEighths,
                    0,
                    0,
                    userStaff.bars);
        }

        audioPlayer.startSession(currentAudioTask);
    }

    public final void replayAudio() {
        // Replay is allowed from status 20 to 40, and also in status 5. A session that is still
        // playing is stopped first so that two plays never overlap.
        if(status >= 20 && status <= 40 || status == 5) {
            if(currentAudioTask != null && currentAudioTask.state == 2) {
                audioPlayer.stopSession(currentAudioTask);
            }
            prepareQuestionAudio(true);
        }
    }

    @Override
    public final void onBeforeChangeTempo() {
        // A playing session is stopped before the tempo changes. Nothing here restarts it.
        if(currentAudioTask != null && currentAudioTask.state == 2) {
            // Stop the playing session
            audioPlayer.stopSession(currentAudioTask);
        }
    }

    @Override
    public final void onEngineStopped() {
    }

    @Override
    public final void onEngineStarted() {
    }

    @Override
    public final void onElementRejected(int reason, MusicItem item, boolean extra) {
        // With fallout notes on, a NoteValue rejected for reason 1 is dropped silently. Reason 5
        // gets the too-many-elements message, and every other reason the generic one.
        if(drillConfig.falloutNote && item instanceof NoteValue && reason == 1) {
            return;
        }

        if(reason == 5) {
            Toaster.showMessage(R.string.drill_too_many_elements);
            return;
        }

        Toaster.showMessage(R.string.drill_cant_add_element);
    }

    @Override
    public final void onSourceStateChanged(AudioSession task) {
        // Changes from sessions that are no longer current are ignored. Others are handed to a
        // ChangeRunnable on the main thread.
        if(task != currentAudioTask) {
            return;
        }

        App.postToMain(new ChangeRunnable(5, this, task));
    }

    @Override
    public final void onElementAdded() {
        // A helper queued in unusedTag may appear before the UI refreshes for the new element.
        showHelperIfNeeded();
        updateUi();
    }

    @Override
    public final void onElementRemoved() {
    }

    @Override
    public final void onBarsRemoved() {
    }

    @Override
    public final void onNothingToRemove() {
    }

    @Override
    public final void doFrame(long frameTimeNanos) {
        // Nothing happens while paused, and no new callback is posted.
        if(isPaused) {
            return;
        }

        if(isArcadeDrill) {
            // Only an open question whose playback has started can time out. submitAnswer moves
            // status to 40, so later frames do not submit again.
            if(status == 20 && questionStartTime > 0) {
                if(getTimeLimitDeadline() <= frameTimeNanos) {
                    isAnArcadeTimeout = true;
                    submitAnswer();
                }
            }
            // Rescheduling stops while paused. onResume() posts the callback again on resume.
            if(!isPaused) {
                Choreographer.getInstance().postFrameCallback(this);
            }
        }
    }

    @Override
    public final void onWheelShown() {
    }

    public final void showWrongAnswerFeedback() {
        // getResources needs an attached fragment, so feedback is skipped otherwise.
        if(!isAdded()) {
            return;
        }

        String text = getResources().getString(isAnArcadeTimeout ? R.string.drill_dictations_timeout : R.string.drill_dictations_wrong);

        // The text is replaced only when it differs.
        if(!wrongAnswerFeedbackText.getText().equals(text)) {
            wrongAnswerFeedbackText.setText(text);
        }

        wrongAnswerFeedback.setVisibility(View.VISIBLE);

        // The group's views start fully transparent, and the posted DrillRunnable 2 then runs
        // after layout.
        for(int drill_id : wrongAnswerFeedback.getReferencedIds()) {
            mainContentLayout.findViewById(drill_id).setAlpha(0);
        }

        wrongAnswerFeedback.post(new DrillRunnable(this, 2));

        wrongAnswerFeedbackIsVisible = true;
    }

    public final void showCorrectAnswerFeedback() {
        if(!isAdded()) {
            return;
        }

        // The finishing text appears when the drill has a fixed question count and this answer
        // reached it, for example 10 of 10.
        String message = getResources().getString(drillConfig.numberOfQuestions > 0 && drillStats.numberOfQuestions == drillConfig.numberOfQuestions ? R.string.drill_dictation_correct_text_finish : R.string.drill_dictation_correct_text);
        if(!correctAnswerFeedbackText.getText().equals(message)) {
            correctAnswerFeedbackText.setText(message);
        }

        correctAnswerFeedback.setVisibility(View.VISIBLE);

        // The views start transparent and fadeInGroup brings them in right away.
        for(int drill_id : correctAnswerFeedback.getReferencedIds()) {
            mainContentLayout.findViewById(drill_id).setAlpha(0);
        }

        fadeInGroup(correctAnswerFeedback);

        correctAnswerFeedbackIsVisible = true;
    }

    public final void fadeInGroup(Group group) {
        // Each referenced view animates to full opacity over 200 ms.
        for(int drill_id : group.getReferencedIds()) {
            mainContentLayout.findViewById(drill_id).animate()
                    .alpha(1)
                    .setDuration(200);
        }
    }

    public final void updateUi() {
        // Resources and views are needed, so nothing happens while detached.
        if(!isAdded()) {
            return;
        }

        // The open question is counted while 0 < status < 40. Example: 3 answered and status 20
        // gives 4, while status 40 after the fourth answer gives 4 from the stats.
        int completedQuestions = drillStats.numberOfQuestions + (status > 0 && status < 40 ? 1 : 0);
        String completionString;
        if(isArcadeDrill) {
            // Arcade shows wrong answers out of 3 lives in the warning colour, and "*" stands for
            // an unlimited question count.
            String errors = "<font color=\"" + completionWarningColor + "\">" + (drillStats.numberOfQuestions - drillStats.numberOfCorrectQuestions) + "/3</font>";
            completionString = String.format(getResources().getString(R.string.completion_text_arcade), completedQuestions + "/" + (drillConfig.numberOfQuestions > 0 ? drillConfig.numberOfQuestions : "*"), errors);
        } else {
            // Time shows in warning colour for wizard drills and finite custom drills when the
            // average response in ms exceeds timeLimit.
            boolean showTimeAsWarning = (isWizardDrill || isCustomDrill && !isInfiniteDrill) &&
                drillStats.averageResponseTime > drillConfig.timeLimit;

            // Milliseconds are shown as seconds with one decimal, for example 2345 becomes "2.3".
            String time = (showTimeAsWarning ? "<font color=\"" + completionWarningColor + "\">" : "") +
                String.format(App.instance.locale, "%.1f", (double)drillStats.averageResponseTime / 1000) + (showTimeAsWarning ? "</font>" : "");

            completionString = String.format(getResources().getString(R.string.completion_text_dictations), completedQuestions + "/" + (drillConfig.numberOfQuestions > 0 ? drillConfig.numberOfQuestions : "*"), drillStats.numberOfCorrectQuestions + "/" + drillStats.numberOfQuestions, time);
        }
        if(!completionText.getText().equals(completionString)) {
            completionText.setText(Html.fromHtml(completionString));
        }

        if(!isArcadeDrill) {
            // Example: 10 questions, status 20, 4 completed and 3 correct give 0.4 total and 0.3
            // correct. Without a fixed count, the total is 1 once anything is answered and the
            // correct part is the correct ratio. Before the drill starts (status 0) both are 0.
            float totalProgress = status > 0 ? (drillConfig.numberOfQuestions > 0 ? (float)completedQuestions / drillConfig.numberOfQuestions : drillStats.numberOfQuestions > 0 ? 1f : 0f) : 0f;
            float correctProgress = status > 0 ? (drillConfig.numberOfQuestions > 0 ? (float)drillStats.numberOfCorrectQuestions / (float)drillConfig.numberOfQuestions : drillStats.numberOfQuestions > 0 ? (float)drillStats.numberOfCorrectQuestions / (float)drillStats.numberOfQuestions : 0f) : 0f;
            completionHatchingBar.post(new ProgressUpdater(this, totalProgress, correctProgress, true));
        }

        // The hint shows only before the drill starts. (The wheel has no swipe-hint flag of its own.)
        swipeText.setVisibility(status == 0 ? View.VISIBLE : View.INVISIBLE);
        // The input cursor shows only while the user may enter notes.
        inputCursor.setVisibility(status == 20 ? View.VISIBLE : View.GONE);

        // Buttons stay disabled until every audio source of the engine is ready.
        boolean audioPlayerIsActive = audioPlayer != null && audioPlayer.allSourcesReady();

        // Correct works only during input (20 to 39), and Replay from 20 through 40. Next is
        // disabled only in status 5. During input Validate takes Next's place, and Next stays
        // invisible so the layout keeps its space.
        correctButton.setEnabled(audioPlayerIsActive && status >= 20 && status < 40);
        replayButton.setEnabled(audioPlayerIsActive && status >= 20 && status <= 40);
        nextButton.setEnabled(audioPlayerIsActive && status != 5);
        validateButton.setVisibility(status == 20 ? View.VISIBLE : View.GONE);
        nextButton.setVisibility(status == 20 ? View.INVISIBLE : View.VISIBLE);

        // Once a new question is under way, any leftover feedback is hidden.
        if(status < 40) {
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

    // BUTTON PRESSED METHODS

    @Override
    public final boolean onSwipeRight() {
        // During input or after an answer this swipe replays. Two replays made without the helper
        // set its flag so the helper no longer appears. In other states it acts as a left swipe.
        if(status == 20 || status == 40) {
            if(!OverlayHelper.getFlag("overlay_helper_drill_replay")) {
                bypassHelperReplay++;
                if(bypassHelperReplay >= 2) {
                    OverlayHelper.setFlag("overlay_helper_drill_replay", true, 1, true);
                }
            }

            onReplayPressed();

            return true;
        }

        return onSwipeLeft();
    }

    @Override
    public final boolean onSwipeLeft() {
        // A finished drill (status 99) ignores the swipe.
        if(status == 99) {
            return false;
        }

        // During input this swipe validates. Before the drill or after an answer it moves on,
        // unless a wizard is showing or a queued helper is shown first.
        if(status == 20) {
            if(!OverlayHelper.getFlag("overlay_helper_drill_validate")) {
                bypassHelperValidate++;
                if(bypassHelperValidate >= 2) {
                    OverlayHelper.setFlag("overlay_helper_drill_validate", true, 1, true);
                }
            }

            onValidatePressed();

            return true;
        } else if((status == 0 || status == 40) && !currentlyDisplayingWizard) {
            if(!OverlayHelper.getFlag("overlay_helper_drill_next")) {
                bypassHelperNext++;
                if(bypassHelperNext >= 2) {
                    OverlayHelper.setFlag("overlay_helper_drill_next", true, 1, true);
                }
            }

            if(!showHelperIfNeeded()) {
                onNextPressed();
            }

            return true;
        }

        return false;
    }

    public final boolean onCorrectAnswerPressed() {
        // From the third question on, the delete helper is queued when no other helper is waiting
        // and it has not been seen.
        if(!helperDisplayed && drillStats.numberOfQuestions >= 3) {
            if(TextUtils.isEmpty(unusedTag) && !OverlayHelper.getFlag("overlay_helper_drill_correct")) {
                unusedTag = "overlay_helper_drill_correct";
            }
        }

        // The result reports whether the rhythm helper removed anything before the cursor.
        return rhythmController.deleteBeforeCursor();
    }

    @Override
    public final boolean onSwipeUp() {
        // Only during input does an upward swipe delete.
        if(status == 20) {
            if(!OverlayHelper.getFlag("overlay_helper_drill_correct")) {
                bypassHelperCorrect++;
                if(bypassHelperCorrect >= 2) {
                    OverlayHelper.setFlag("overlay_helper_drill_correct", true, 1, true);
                }
            }

            return onCorrectAnswerPressed();
        }

        return false;
    }

    @Override
    public final boolean onSwipeDown() {
        return onSwipeRight();
    }

    public final void onNextPressed() {
        // Next does nothing once the drill is over or while an answer is open.
        if(status == 99 || status == 20) {
            return;
        }

        long now = System.currentTimeMillis();

        // Presses within 500 ms of the last Next or Validate are ignored.
        if(now - lastActionTime < 500) {
            return;
        }

        lastActionTime = now;

        // This is the same end test as in submitAnswer, checked after an answer: three wrong
        // answers in arcade, or the fixed question count reached otherwise. DrillRunnable 8 runs
        // 150 ms later on the main handler.
        if(status == 40 && ((isArcadeDrill && drillStats.numberOfQuestions - drillStats.numberOfCorrectQuestions >= 3) ||
                (!isArcadeDrill && drillConfig.numberOfQuestions > 0 && drillStats.numberOfQuestions == drillConfig.numberOfQuestions))) {
            // The drill is over
            status = 99;

            App.instance.getMainHandler().postDelayed(new DrillRunnable(this, 8), 150);
            return;
        }

        if(status == 0 || status == 40) {

            // After two answered questions, the Next helper is queued when no other helper is
            // waiting.
            if(!helperDisplayed && status == 40 && drillStats.numberOfQuestions >= 2) {
                if(TextUtils.isEmpty(unusedTag) && !OverlayHelper.getFlag("overlay_helper_drill_next")) {
                    unusedTag = "overlay_helper_drill_next";
                }
            }

            // A helper that is shown takes this press. If audio is not ready the press is dropped
            // and status stays as it was.
            if(!showHelperIfNeeded()) {
                if(audioPlayer.allSourcesReady()) {
                    if(status == 0 || status == 40) {
                        if(currentAudioTask != null && currentAudioTask.state == 2) {
                            audioPlayer.stopSession(currentAudioTask);
                        }

                        // The old question is cleared from view and the timeout flag reset. Status
                        // 5 then makes updateUi disable Next before DrillRunnable 3 runs on the
                        // global thread.
                        staffView.updateCursor(null, 0);
                        isAnArcadeTimeout = false;

                        status = 5;
                        updateUi();

                        App.postToGlobal(new DrillRunnable(this, 3));
                    }
                }
            }
        }
    }

    public final void onReplayPressed() {
        // From the third question on, the replay helper is queued when none is waiting. After an
        // answer it is shown immediately instead of waiting for the next correct answer.
        if(!helperDisplayed && drillStats.numberOfQuestions >= 3) {
            if(TextUtils.isEmpty(unusedTag) && !OverlayHelper.getFlag("overlay_helper_drill_replay")) {
                unusedTag = "overlay_helper_drill_replay";

                if(status == 40) {
                    if(!TextUtils.isEmpty("overlay_helper_drill_replay")) {
                        helperDisplayed = true;
                        activity.showOverlayHelper(unusedTag);
                        unusedTag = null;
                    }
                }
            }
        }

        replayAudio();
    }

    public final void onValidatePressed() {
        // Validation is accepted only during input and shares the 500 ms debounce with Next.
        if(status != 20) {
            return;
        }

        long now = System.currentTimeMillis();

        if(now - lastActionTime < 500) {
            return;
        }

        lastActionTime = now;

        if(!helperDisplayed && drillStats.numberOfQuestions >= 2) {
            if(TextUtils.isEmpty(unusedTag) && !OverlayHelper.getFlag("overlay_helper_drill_validate")) {
                unusedTag = "overlay_helper_drill_validate";
            }
        }

        submitAnswer();
    }

    public final void submitAnswer() {
        // The status is set to 40 first, so a second call from the frame callback or a button
        // returns early.
        if(status != 20) {
            return;
        }

        status = 40;

        boolean answerIsCorrect = true;

        // When any bar holds note values counted by getNumberOfTypedNoteValues(3), the answer is
        // wrong without a timeline comparison.
        int numberOfNotes = 0;
        if(userStaff.bars != null && !userStaff.bars.isEmpty()) {
            for(Object bar1 : userStaff.bars) {
                Bar bar = (Bar)bar1;
                numberOfNotes += bar.getNumberOfTypedNoteValues(3);
            }
        }

        if(numberOfNotes > 0) {
            answerIsCorrect = false;
        } else {
            // Tick volumes take part in the comparison only when the volume check is on and the
            // relevant instrument is melodic. instrument2 or instrument1 covers the main line, and
            // instrument3 the secondary line.
            boolean includeTickVolumes = false;
            if(app.appInfo.volumeCheckEnabled) {
                includeTickVolumes = isSecondaryInstrumentEnabled() ? audioPlayer.instrument2.isMelodic() : audioPlayer.instrument1.isMelodic();
            }

            boolean includeTickVolumes_secondaryInstrument = isSecondaryInstrumentEnabled() && app.appInfo.volumeCheckEnabled && audioPlayer.instrument3.isMelodic();

            if(questionAudioSourceIds == null) {
                questionAudioSourceIds = new ArrayList();
            }
            if(primarySourceIds == null) {
                primarySourceIds = new ArrayList();
            }

            if(includeTickVolumes) {
                if(questionAudioOffsets == null) {
                    questionAudioOffsets = new ArrayList();
                }

                if(primaryOffsets == null) {
                    primaryOffsets = new ArrayList();
                }
            }

            if(isSecondaryInstrumentEnabled())  {
                if(userAudioSourceIds == null) {
                    userAudioSourceIds = new ArrayList();
                }
                if(secondarySourceIds == null) {
                    secondarySourceIds = new ArrayList();
                }

                if(includeTickVolumes) {
                    if(userAudioOffsets == null) {
                        userAudioOffsets = new ArrayList();
                    }
                    if(secondaryOffsets == null) {
                        secondaryOffsets = new ArrayList();
                    }
                }
            }


            answerIsCorrect =
                    BarTimeline.sameTimecodes(
                            userStaff,
                            questionStaff,
                            includeTickVolumes,
                            includeTickVolumes_secondaryInstrument,
                            drillConfig.swingEighths,
                            questionAudioSourceIds,
                            primarySourceIds,
                            questionAudioOffsets,
                            primaryOffsets,
                            userAudioSourceIds,
                            secondarySourceIds,
                            userAudioOffsets,
                            secondaryOffsets);
        }

        // The question count rises before the average below, which divides by the new count.
        drillStats.numberOfQuestions++;

        if(answerIsCorrect) {
            ++drillStats.numberOfCorrectQuestions;
        }

        questionAnswerTime = System.nanoTime();

        // Response time in ms starts when playback ends. Example: start 0, question 4 s with a 0.5
        // s fallout, 2 s lead-in and an answer at 7.5 s give (7.5 − 3.5 − 2) s = 2000 ms. An
        // answer given before playback ends gives 0.
        int elapsedTime = (int)((questionAnswerTime - questionStartTime -
                (questionStaff.getDuration() - (drillConfig.falloutNote ? questionStaff.getFalloutDuration() : 0)) -
                audioLeadTime) / 1000000);
        if(elapsedTime < 0) {
            elapsedTime = 0;
        }

        // Incremental average formula
        drillStats.averageResponseTime =
                (drillStats.averageResponseTime * (drillStats.numberOfQuestions - 1) + elapsedTime) / drillStats.numberOfQuestions;

        if(drillStats.maximumResponseTime < elapsedTime) {
            drillStats.maximumResponseTime = elapsedTime;
        }

        // A negative minimum means none is recorded yet, so the first answer always sets it.
        if(drillStats.minimumResponseTime > elapsedTime || drillStats.minimumResponseTime < 0) {
            drillStats.minimumResponseTime = elapsedTime;
        }

        EventBus.getInstance().post("DrillFragment.postQuestionAnswered", new AnswerEvent(answerIsCorrect));

        // The end test runs right after the counts change, and computeResults follows when the
        // drill is over.
        if((isArcadeDrill && drillStats.numberOfQuestions - drillStats.numberOfCorrectQuestions >= 3) ||
                (!isArcadeDrill && drillConfig.numberOfQuestions > 0 && drillStats.numberOfQuestions == drillConfig.numberOfQuestions)) {
            // Out of lives in arcade mode, or all questions answered
            computeResults();

            status = 40;
        }

        if(isArcadeDrill) {
            // Update arcade bar
            updateCompletionProgress(questionStartTime, getTimeLimitDeadline(), questionAnswerTime);
        }

        // A queued helper appears only after a correct answer. After a wrong answer it stays
        // queued.
        if(answerIsCorrect) {
            showCorrectAnswerFeedback();

            if(!TextUtils.isEmpty(unusedTag)) {
                helperDisplayed = true;
                activity.showOverlayHelper(unusedTag);
                unusedTag = null;
            }
        } else {
            showWrongAnswerFeedback();
        }

        updateUi();
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // Ctrl+R restarts the drill and R replays. Space moves on or validates. Back deletes
        // during input and otherwise returns false without reaching super.
        switch(keyCode) {
            case KeyEvent.KEYCODE_R:
                if(event.isCtrlPressed()) {
                    restartDrill();
                    return true;
                }

                return onSwipeRight();
            case KeyEvent.KEYCODE_SPACE:
                return onSwipeLeft();
            case KeyEvent.KEYCODE_BACK:
                return onSwipeUp();
        }

        return super.onKeyDown(keyCode, event);
    }

    public final long getTimeLimitDeadline() {
        // Example: a 4 s question with a 0.5 s fallout and a 5000 ms timeLimit give
        // questionStartTime + 3.5 s + 5 s in ns. audioLeadTime is left out because arcade drills
        // play no count-in.
        return questionStartTime +
                questionStaff.getDuration() -
                (drillConfig.falloutNote ? questionStaff.getFalloutDuration() : 0) +
                drillConfig.timeLimit * 1000000L;
    }
}
