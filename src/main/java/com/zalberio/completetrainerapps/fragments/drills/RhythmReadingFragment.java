/*
 * Runs a rhythm reading drill. Generated bars scroll through three staves, the audio engine plays
 * them after a count-in, and the user's taps are matched against the expected tap times and graded
 * bar by bar. Taps come from touch input or from the ENTER and SPACE keys. onCreateView fills
 * per-bar ring lists of BAR_LIMIT slots. onResume fetches an audio engine and starts a
 * Choreographer loop in doFrame, which reposts itself each frame. doFrame creates the playback
 * session once reading starts and moves status through the tap window. It also advances currentBar
 * by bar start times, requests more bars, calls matchTaps and grades finished bars into
 * drillStats. All times are in nanoseconds, and stored tap times have startTimeNanos subtracted.
 */
package com.zalberio.completetrainerapps.fragments.drills;

import android.animation.Animator;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Html;
import android.text.format.DateFormat;
import android.util.SparseArray;
import android.view.Choreographer;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.zalberio.completerhythmtrainer.R;
import com.zalberio.completetrainerapps.App;
import com.zalberio.completetrainerapps.widget.StaffView;
import com.zalberio.completetrainerapps.widget.TintableImageButton;
import com.zalberio.musictheory.Bar;
import com.zalberio.musictheory.TimeSignature;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import unnamed.ActionClickListener;
import unnamed.AnswerEvent;
import unnamed.AppHelper;
import unnamed.ArrayUtils;
import unnamed.AudioEngine;
import unnamed.AudioEngineCallback;
import unnamed.AudioLatency;
import unnamed.AudioSession;
import unnamed.BarTimeline;
import unnamed.ChangeRunnable;
import unnamed.Constants;
import unnamed.ConstraintSetHelper;
import unnamed.CustomDrill;
import unnamed.DeferredInit;
import unnamed.DrillCallback;
import unnamed.DrillProgress;
import unnamed.ErrorReporter;
import unnamed.EventBus;
import unnamed.NoteLayout;
import unnamed.OverlayView;
import unnamed.ProgressUpdater;
import unnamed.ResourceUtils;
import unnamed.StaffFeedbackNote;
import unnamed.StaffRenderer;
import unnamed.StringUtils;
import unnamed.Toaster;
import unnamed.TouchListener;

public class RhythmReadingFragment extends DrillFragment implements AudioEngineCallback, Choreographer.FrameCallback {
    /**
     * Number of ring slots in every per-bar list: bar n lives in slot (n-1) mod 16, so a bar's
     * data is overwritten by bar n+16. That is why generateBars clears the slot before reuse, and
     * why doFrame only asks for new bars while fewer than 4 lie ahead of currentBar.
     */
    private static final int BAR_LIMIT = 16;
    /**
     * 250 ms of early slack. status switches to the tap-accepting value this long before the
     * count-in ends. matchTaps also starts asking whether a tap belongs to the next bar from this
     * long before that bar starts.
     */
    private static final long MAX_SLOP_DURATION_NANOS = 250_000_000L;
    /**
     * 150 ms. In matchTaps, a tap further than this from the bar's last onset may be left for the
     * next bar. A tap later than this after the note following the last match does not stop the
     * search early, so later notes are still tried.
     */
    private static final long MAX_LATE_TAP_DIFF_NANOS = 150_000_000L;
    /**
     * 35 ms floor for the earliest-tap allowance in matchTaps' held-tap check, so very short notes
     * still get some tolerance.
     */
    private static final long MIN_LATE_TAP_DURATION_NANOS = 35_000_000L;

    /**
     * audioSession is the engine obtained in onResume. audioSource is the playback session created
     * by doFrame; doFrame only creates one while audioSource is still null.
     */
    public AudioEngine audioSession;
    public AudioSession audioSource;
    public StaffRenderer staffRenderer;

    /**
     * readingStartTime is frame-clock time in nanoseconds; zero disables every timed branch in
     * doFrame. staffDuration is the count-in length, and bar 1 starts at the sum of the two.
     */
    public long readingStartTime;
    public long staffDuration;

    /**
     * Ring lists of BAR_LIMIT slots, pre-filled in onCreateView and read through the bar getters.
     * Per voice they hold: bar timelines, bar start times, expected onset times, expected tap
     * times, the index of the last accepted note (-1 for none) and feedback notes.
     */
    public ArrayList barSequences;
    public ArrayList barStartTimes;
    public ArrayList voice1Onsets;
    public ArrayList voice1Taps;
    public ArrayList voice1Matches;
    public ArrayList voice1Notes;
    public ArrayList voice2Onsets;
    public ArrayList voice2Taps;
    public ArrayList voice2Matches;
    public ArrayList voice2Notes;

    public ConstraintLayout contentLayout;
    public TextView completionText;
    public Button tapButton1, tapButton2;
    public StaffView staffView1, staffView2, staffView3;
    public String tapButtonText;
    public String tapLabel;
    public RelativeLayout feedbackContainer1;
    public RelativeLayout feedbackContainer2;
    public RelativeLayout feedbackContainer3;
    public OverlayView overlay1, overlay2;
    public View revealView1, revealView2;
    public TintableImageButton silentModeButton;

    /**
     * beatOffsets holds count-in beat times read by doFrame. answeredNoteCount and totalDeviation
     * sum correct-note deviations for the average. currentBar is the 1-based bar now playing, and
     * generatedBarCount is the highest bar generated. isGeneratingBars stops doFrame from queuing
     * another generation before the last one ends.
     */
    public ArrayList beatOffsets;
    public int answeredNoteCount;
    public long totalDeviation;
    public int currentBar;
    public boolean resumeAfterPause;
    public int generatedBarCount;
    public boolean isGeneratingBars;

    /**
     * Tap times in nanoseconds less the calibration offset startTimeNanos, in arrival order.
     * tapIndex is the last one consumed by matchTaps, or -1 for none.
     */
    public ArrayList tapTimes;
    /**
     * Second-voice counterparts of tapTimes and tapIndex, created only for two-voice drills. Both
     * indices restart at -1 in onCreateView.
     */
    public ArrayList secondVoiceTapTimes;
    public int tapIndex;
    public int secondVoiceTapIndex;

    /**
     * Vertical distance between adjacent staves, measured lazily by updateStaffPositions; 0 means
     * not yet measured.
     */
    public float staffSpacing = 0.0f;

    /**
     * Feedback ImageViews for staves 1 to 3, keyed by the note's position in the bar's feedback
     * list. drawFeedback creates them on demand and reuses them for every bar shown on that staff.
     */
    public SparseArray feedbackImages1;
    public SparseArray feedbackImages2;
    public SparseArray feedbackImages3;

    /**
     * Second-voice feedback ImageViews for the same three staves, created only for two-voice
     * drills.
     */
    public SparseArray twoVoiceFeedbackImages1;
    public SparseArray twoVoiceFeedbackImages2;
    public SparseArray twoVoiceFeedbackImages3;

    /**
     * Pixel size and offsets of feedback images, rescaled in onCreateView by the staff ratio.
     * correctDrawable and wrongDrawable are theme-resolved resource ids; drawFeedback also stores
     * them as view tags.
     */
    public int feedbackSize;
    public int feedbackXDelta;
    public int feedbackYDelta;
    public int correctDrawable;
    public int wrongDrawable;
    public long startTimeNanos;

    // Set once a tempo change is being prepared; stops the frame loop
    public boolean isDestroyed = false;

    // 1 while the reveal animation runs, 99 once reading has started
    public int buttonsAnimState;

    /**
     * Timeline created visible and plain in onCreateView; the ring timelines are created with both
     * flags false.
     */
    public BarTimeline primaryBars;

    /**
     * Fades a staff and its feedback container in together, either at once or over 200 ms after a
     * 300 ms delay. Any view animation is cleared first.
     */
    public static void fadeInStaffViews(final StaffView staffView, final View feedbackContainer, boolean instant) {
        staffView.clearAnimation();
        feedbackContainer.clearAnimation();
        if (instant) {
            staffView.setAlpha(1.0f);
            feedbackContainer.setAlpha(1.0f);
        } else {
            staffView.animate().alpha(1.0f).setDuration(200).setStartDelay(300).withLayer().start();
            feedbackContainer.animate().alpha(1.0f).setDuration(200).setStartDelay(300).withLayer().start();
        }
    }

    /**
     * Same pairing as fadeInStaffViews, but fades to transparent over 100 ms with no delay.
     */
    public static void fadeOutStaffViews(final StaffView staffView, final View feedbackContainer, boolean instant) {
        staffView.clearAnimation();
        feedbackContainer.clearAnimation();
        if (instant) {
            staffView.setAlpha(0.0f);
            feedbackContainer.setAlpha(0.0f);
        } else {
            staffView.animate().alpha(0.0f).setDuration(100).setStartDelay(0).withLayer().start();
            feedbackContainer.animate().alpha(0.0f).setDuration(100).setStartDelay(0).withLayer().start();
        }
    }

    /**
     * Shifts a staff and its feedback container vertically by the same translation, so feedback
     * marks stay over their notes; animated moves take 300 ms.
     */
    public static void moveStaffViews(final StaffView staffView, final View feedbackContainer, float y, boolean instant) {
        staffView.clearAnimation();
        feedbackContainer.clearAnimation();
        if (instant) {
            staffView.setTranslationY(y);
            feedbackContainer.setTranslationY(y);
        } else {
            staffView.animate().translationY(y).setDuration(300).setStartDelay(0).withLayer().start();
            feedbackContainer.animate().translationY(y).setDuration(300).setStartDelay(0).withLayer().start();
        }
    }

    // Bars are stored in a ring of BAR_LIMIT slots
    public final int getBarIndex(int bar) {
        // Bars 0 or below, or past numberOfQuestions when a limit is set, give -1. Callers check
        // isBarInRange before using the index to read a list.
        if (!isBarInRange(bar)) {
            return -1;
        }

        // Example: bar 1 goes to slot 0, bar 16 to 15, bar 17 to 0, and bar 35 to 34-16-16 = 2.
        int index = bar-1;
        while (index >= BAR_LIMIT) {
            index -= BAR_LIMIT;
        }
        return index;
    }

    /**
     * Only queues the tap time; matching happens later in doFrame through matchTaps. Taps arriving
     * outside the status window are dropped, as are taps for a voice whose list is null.
     */
    public final void recordTap(boolean secondVoice, long tapTime) {
        if (status >= 18 && status < 40) { // Only record taps while the drill accepts input
            if (!secondVoice) {
                if (tapTimes != null) {
                    tapTimes.add(tapTime);
                }
            } else {
                if (secondVoiceTapTimes != null) {
                    secondVoiceTapTimes.add(tapTime);
                }
            }
        }
    }

    /**
     * Bars count from 1. A numberOfQuestions of 0 means no limit, so any positive bar is in range.
     * Example: with 8 questions, bar 8 is in range and bar 9 is not.
     */
    public final boolean isBarInRange(int bar) {
        return bar > 0 && (drillConfig.numberOfQuestions == 0 || bar <= drillConfig.numberOfQuestions);
    }

    /**
     * Drill type 23 selects the two-voice layout, the second tap input and the second set of
     * per-voice lists throughout this class.
     */
    public final boolean isTwoVoice() {
        return drillType == 23;
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // Handled keys return true so the key is consumed; every other key returns false.
        switch (keyCode) {
            case KeyEvent.KEYCODE_ENTER:
                // ENTER and SPACE feed opposite voices, swapped by tapInputSide; a single-voice
                // drill sends both to voice 1. The time is backdated by getEventAge(event) and
                // less the calibration offset startTimeNanos like onTap.
                recordTap(isTwoVoice() && app.appInfo.tapInputSide == 1, System.nanoTime() - AppHelper.getEventAge(event) - startTimeNanos);
                return true;
            case KeyEvent.KEYCODE_SPACE:
                // Mirror of ENTER: SPACE feeds voice 2 when tapInputSide is 0.
                recordTap(isTwoVoice() && app.appInfo.tapInputSide == 0, System.nanoTime() - AppHelper.getEventAge(event) - startTimeNanos);
                return true;
        }
        return false;
    }

    @Override
    public final int getLayout() {
        // Two-voice drills pick a left or right layout from tapInputSide; all others share one
        // layout.
        if (drillType != 23) {
            return R.layout.fragment_rhythm_reading;
        }
        if (app.appInfo.tapInputSide == 1) {
            return R.layout.fragment_two_voice_rhythm_reading_left;
        } else {
            return R.layout.fragment_two_voice_rhythm_reading_right;
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // If super gives no view, none of the setup below runs.
        if (view == null) {
            return null;
        }

        contentLayout = view.findViewById(R.id.main_content_layout);
        completionText = view.findViewById(R.id.completion_text);
        staffView1 = view.findViewById(R.id.staff_view1);
        staffView2 = view.findViewById(R.id.staff_view2);
        staffView3 = view.findViewById(R.id.staff_view3);
        revealView1 = view.findViewById(R.id.staff1_reveal_animation_view);
        revealView2 = view.findViewById(R.id.staff2_reveal_animation_view);
        feedbackContainer1 = view.findViewById(R.id.staff_feedback_container1);
        feedbackContainer2 = view.findViewById(R.id.staff_feedback_container2);
        feedbackContainer3 = view.findViewById(R.id.staff_feedback_container3);
        silentModeButton = view.findViewById(R.id.silent_mode);
        // The tap input id differs between the two-voice and single layouts; the second input
        // exists only in the two-voice layout.
        tapButton1 = view.findViewById(drillType == 23 ? R.id.tap_input1 : R.id.tap_input);
        tapButton1.setOnTouchListener(new TouchListener(9, this));
        if (isTwoVoice()) {
            tapButton2 = view.findViewById(R.id.tap_input2);
            tapButton2.setOnTouchListener(new TouchListener(9, this));
        }

        // No system click sound plays on the tap inputs or on the silent-mode button.
        tapButton1.setSoundEffectsEnabled(false);
        if (isTwoVoice()) {
            tapButton2.setSoundEffectsEnabled(false);
        }
        silentModeButton.setSoundEffectsEnabled(false);
        tapLabel = getResources().getString(R.string.drill_tap);

        silentModeButton.setOnClickListener(new ActionClickListener(13, this));
        // Applies the stored silent preference. Track volumes only change if both the engine and a
        // session already exist; otherwise only the tint is set.
        applySilentMode(App.getBoolean("reading_drills_silent_mode", false));

        // Two-voice drills use their own feedback image size and offsets.
        if (isTwoVoice()) {
            feedbackSize = getResources().getDimensionPixelSize(R.dimen.drill_staffFeedback_size_two_voice_reading);
            feedbackXDelta = getResources().getDimensionPixelSize(R.dimen.drill_staffFeedback_xDelta_two_voice);
            feedbackYDelta = getResources().getDimensionPixelSize(R.dimen.drill_staffFeedback_yDelta_two_voice_reading);
        } else {
            feedbackSize = getResources().getDimensionPixelSize(R.dimen.drill_staffFeedback_size_reading);
            feedbackXDelta = getResources().getDimensionPixelSize(R.dimen.drill_staffFeedback_xDelta);
            feedbackYDelta = getResources().getDimensionPixelSize(R.dimen.drill_staffFeedback_yDelta_reading);
        }
        correctDrawable = ResourceUtils.resolveResourceId(R.attr.App_DrillNoteValueFeedbackCorrectDrawable, activity);
        wrongDrawable = ResourceUtils.resolveResourceId(R.attr.App_DrillNoteValueFeedbackWrongDrawable, activity);

        // Adjust the staff ratio and the feedback image sizes to the maximum number of notes and the fallout note
        float score = AppHelper.computeStaffSpacing(drillType, drillConfig.getRealMaxNumberOfNotes(drillType), drillConfig.falloutNote, activity);
        // A non-positive score keeps the layout's ratios and default feedback sizes. Otherwise all
        // three staves get the score as their dimension ratio, and feedback sizes scale by base
        // ratio / score. Example: base ratio 6 and score 8 shrink a 40 px image to 30 px.
        if (score > 0) {
            ConstraintSetHelper constraints = new ConstraintSetHelper();
            constraints.clone(contentLayout);
            constraints.setDimensionRatio(R.id.staff_view1, "" + score);
            constraints.setDimensionRatio(R.id.staff_view2, "" + score);
            constraints.setDimensionRatio(R.id.staff_view3, "" + score);
            constraints.applyTo(contentLayout);
            float scale = score < 0 ? 1.0f : AppHelper.getBaseStaffRatio(drillType, activity) / score;
            feedbackSize = Math.round(feedbackSize * scale);
            feedbackXDelta = Math.round(feedbackXDelta * scale);
            feedbackYDelta = Math.round(feedbackYDelta * scale);
        }

        primaryBars = new BarTimeline(isTwoVoice());
        primaryBars.visible = true;
        primaryBars.plain = true;
        drillStats = new DrillProgress();

        // Reset state: status 0 accepts no taps, and with buttonsAnimState 0 updateCompletionView
        // keeps the tap inputs invisible.
        status = 0;
        buttonsAnimState = 0;
        currentBar = 1;
        generatedBarCount = 0;
        isGeneratingBars = false;
        readingStartTime = 0;
        staffDuration = 0L;
        beatOffsets = null;
        answeredNoteCount = 0;
        totalDeviation = 0L;
        tapButtonText = "";

        // Each list is a ring of BAR_LIMIT slots, indexed through getBarIndex()
        barSequences = new ArrayList<>(BAR_LIMIT);
        barStartTimes = new ArrayList<>(BAR_LIMIT);
        voice1Onsets = new ArrayList<>(BAR_LIMIT);
        voice1Taps = new ArrayList<>(BAR_LIMIT);
        voice1Matches = new ArrayList<>(BAR_LIMIT);
        voice1Notes = new ArrayList<>(BAR_LIMIT);
        if (isTwoVoice()) {
            voice2Onsets = new ArrayList<>(BAR_LIMIT);
            voice2Taps = new ArrayList<>(BAR_LIMIT);
            voice2Matches = new ArrayList<>(BAR_LIMIT);
            voice2Notes = new ArrayList<>(BAR_LIMIT);
        }
        // Every slot is pre-filled so get and set by slot index work before any bar is generated.
        // Match indices start at -1, meaning no note accepted yet.
        for (int i=0; i<BAR_LIMIT; i++) {
            BarTimeline timeline = new BarTimeline(isTwoVoice());
            timeline.visible = false;
            timeline.plain = false;
            barSequences.add(timeline);
            barStartTimes.add(0L);
            voice1Onsets.add(new ArrayList<Long>());
            voice1Taps.add(new ArrayList<Long>());
            voice1Matches.add(-1);
            voice1Notes.add(new ArrayList<StaffFeedbackNote>());
            if (isTwoVoice()) {
                voice2Onsets.add(new ArrayList<Long>());
                voice2Taps.add(new ArrayList<Long>());
                voice2Matches.add(-1);
                voice2Notes.add(new ArrayList<StaffFeedbackNote>());
            }
        }

        // Existing tap lists are emptied rather than replaced. The indices restart at -1 to match
        // the empty lists.
        if (tapTimes == null) {
            tapTimes = new ArrayList<>();
            if (isTwoVoice()) {
                secondVoiceTapTimes = new ArrayList<>();
            }
        } else {
            tapTimes.clear();
            if (isTwoVoice()) {
                secondVoiceTapTimes.clear();
            }
        }
        tapIndex = -1;
        secondVoiceTapIndex = -1;

        // Wizard drills get a custom-drill copy with the same config. Its description is built
        // from the lesson's drill list entry plus the chapter.level.drill number and the current
        // date and time. generateBars appends each generated bar to its question list.
        if (isWizardDrill) {
            carbonCopyDrill = new CustomDrill(drillType);
            carbonCopyDrill.config = drillConfig;

            carbonCopyDrill.setProperty("name", 1);
            carbonCopyDrill.customName = null;

            Resources resources = getResources();
            // The array resource name comes from chapter and level. Drill numbers are 1-based, so
            // drill 3 reads element 2.
            String[] lessonDrills = resources.getStringArray(AppHelper.getResourceId("l" + wizardDrill.chapter + "_c" + wizardDrill.level + "_drills", "array"));
            String carbonCopyDrillName = lessonDrills[wizardDrill.drill - 1];
            Date date = new Date();
            String carbonCopyDrillDescription = carbonCopyDrillName + " " + String.format(
                    resources.getString(R.string.carbon_copy_custom_drill_description),
                    wizardDrill.chapter + "." + wizardDrill.level + "." + wizardDrill.drill,
                    DateFormat.getDateFormat(activity).format(date) + " " + DateFormat.getTimeFormat(activity).format(date)
            );
            carbonCopyDrill.setProperty("description", 2);
            carbonCopyDrill.setCustomDescription(carbonCopyDrillDescription);
        }

        // Feedback image views of each staff, for the first and the second voice
        feedbackImages1 = new SparseArray<>();
        feedbackImages2 = new SparseArray<>();
        feedbackImages3 = new SparseArray<>();
        if (isTwoVoice()) {
            twoVoiceFeedbackImages1 = new SparseArray<>();
            twoVoiceFeedbackImages2 = new SparseArray<>();
            twoVoiceFeedbackImages3 = new SparseArray<>();
        }

        // Further setup is posted to the root view's queue and runs after onCreateView returns.
        rootView.post(new DeferredInit(this, savedInstanceState, 1));
        resizeTapInputs();

        return view;
    }

    /**
     * Returns null for out-of-range bars, as does every list getter below. The voice 2 lists exist
     * only in two-voice drills.
     */
    public final ArrayList getVoice2Notes(int bar) {
        if (!isBarInRange(bar)) {
            return null;
        }
        return (ArrayList) voice2Notes.get(getBarIndex(bar));
    }

    public final ArrayList getVoice1Taps(int bar) {
        if (!isBarInRange(bar)) {
            return null;
        }
        return (ArrayList) voice1Taps.get(getBarIndex(bar));
    }

    public final ArrayList getVoice2Taps(int bar) {
        if (!isBarInRange(bar)) {
            return null;
        }
        return (ArrayList) voice2Taps.get(getBarIndex(bar));
    }

    /**
     * -1 for out-of-range bars. doFrame compares frame times against this value, so -1 counts as a
     * time already passed.
     */
    public final long getBarStartTime(int bar) {
        if (!isBarInRange(bar)) {
            return -1L;
        }
        return (Long) barStartTimes.get(getBarIndex(bar));
    }

    public final ArrayList getVoice1Onsets(int bar) {
        if (!isBarInRange(bar)) {
            return null;
        }

        return (ArrayList) voice1Onsets.get(getBarIndex(bar));
    }

    public final ArrayList getVoice2Onsets(int bar) {
        if (!isBarInRange(bar)) {
            return null;
        }

        return (ArrayList) voice2Onsets.get(getBarIndex(bar));
    }

    // Which of the three staves (1 to 3) shows the given bar
    public final int getBeatNumber(int bar) {
        // With a question limit, the bar is first capped at numberOfQuestions-1. The result then
        // cycles 1, 2, 3. Example: bar 5 gives 5 % 3 = 2, staff 2; bar 6 gives 0, which becomes
        // staff 3.
        bar = drillConfig.numberOfQuestions > 0 ? Math.min(bar, drillConfig.numberOfQuestions-1) : bar;
        bar = bar % 3;
        if (bar == 0) {
            bar = 3;
        }
        return bar;
    }

    /**
     * Fixes a bar's absolute start time and fills its expected onset and tap lists. Bars must be
     * prepared in order, since each start is the previous bar's start plus its duration. Bar 1
     * starts when the count-in ends. Example: reading starts at 10 s with a 2 s count-in and 2 s
     * bars, so bar 1 starts at 12 s and bar 2 at 14 s.
     */
    public final void prepareBar(int bar) {
        if (!isBarInRange(bar)) {
            return;
        }

        long barStartTime;
        if (bar == 1) {
            barStartTime = readingStartTime + staffDuration;
        } else {
            barStartTime = getBarStartTime(bar-1) + getBar(bar-1).getDuration();
        }

        String tag = Constants.TAG;

        barStartTimes.set(getBarIndex(bar), barStartTime);
        BarTimeline barSequence = getBar(bar);
        // The timeline is shifted by the start time before its timecodes are collected.
        barSequence.shiftTimecodes(barStartTime);

        ArrayList onsets = getVoice1Onsets(bar);
        boolean swingEighths = drillConfig.swingEighths;
        onsets.clear();
        // The fourth argument picks onsets (false) or tap times (true), and the last picks the
        // voice. Each list is cleared first because the slot held an older bar.
        barSequence.addTimecodes(onsets, null, barStartTime, false, swingEighths, false);

        ArrayList taps = getVoice1Taps(bar);
        swingEighths = drillConfig.swingEighths;
        taps.clear();
        barSequence.addTimecodes(taps, null, barStartTime, true, swingEighths, false);

        if (isTwoVoice()) {
            onsets = getVoice2Onsets(bar);
            swingEighths = drillConfig.swingEighths;
            onsets.clear();
            barSequence.addTimecodes(onsets, null, barStartTime, false, swingEighths, true);

            taps = getVoice2Taps(bar);
            swingEighths = drillConfig.swingEighths;
            taps.clear();
            barSequence.addTimecodes(taps, null, barStartTime, true, swingEighths, true);
        }
    }

    public final BarTimeline getBar(int bar) {
        if (!isBarInRange(bar)) {
            return null;
        }
        return (BarTimeline) barSequences.get(getBarIndex(bar));
    }

    public final boolean usesTwoTapInputs() {
        return isTwoVoice();
    }

    public final ArrayList getVoice1Notes(int bar) {
        if (!isBarInRange(bar)) {
            return null;
        }
        return (ArrayList) voice1Notes.get(getBarIndex(bar));
    }

    /**
     * Tints the button by state first, then changes volumes only if both the engine and a session
     * exist. Silent mutes tracks 1 to 4. Two-voice drills give tracks 1 and 3 instrument2Volume
     * and tracks 2 and 4 instrument3Volume. Single-voice drills set only tracks 1 and 3, to
     * instrument1Volume.
     */
    public final void applySilentMode(boolean silent) {
        ResourceUtils.setTint(silentModeButton, ResourceUtils.resolveColor(silent ? R.attr.App_DrillSwitchButtonColorTintActive
                : R.attr.App_DrillSwitchButtonColorTintInactive, activity));
        if (audioSession != null && audioSource != null) {
            if (silent) {
                audioSource.setTrackVolume(1, 0.0f);
                audioSource.setTrackVolume(3, 0.0f);
                audioSource.setTrackVolume(2, 0.0f);
                audioSource.setTrackVolume(4, 0.0f);
                return;
            }
            if (isTwoVoice()) {
                audioSource.setTrackVolume(1, app.appInfo.instrument2Volume);
                audioSource.setTrackVolume(3, app.appInfo.instrument2Volume);
                audioSource.setTrackVolume(2, app.appInfo.instrument3Volume);
                audioSource.setTrackVolume(4, app.appInfo.instrument3Volume);
                return;
            }
            audioSource.setTrackVolume(1, app.appInfo.instrument1Volume);
            audioSource.setTrackVolume(3, app.appInfo.instrument1Volume);
        }
    }

    /**
     * Same as applySilentMode(boolean).
     */
    public final void setSilentMode(boolean silent) {
        applySilentMode(silent);
    }

    @Override
    public final void pauseDrill() {
        // Read by onResume(): a drill not marked to restart on resume is resumed instead of
        // restarted.
        resumeAfterPause = !wizardFromMenuClick;
        super.pauseDrill();
    }

    @Override
    public final void onPause() {
        // Stops engine callbacks to this fragment and stops the current playback session, if any.
        super.onPause();

        if (audioSession != null) {
            audioSession.removeCallback(this);
            if (audioSource != null) {
                audioSession.stopSession(audioSource);
            }
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // After a pause (pauseTime > 0) the drill restarts unless pauseDrill set resumeAfterPause.
        // Otherwise the flag is cleared, so it applies to one resume only. The engine is then
        // fetched again, a callback is queued for when its sources are ready, and the frame loop
        // is posted.
        if (pauseTime > 0 && !resumeAfterPause) {
            restartDrill();
        } else {
            resumeAfterPause = false;
            audioSession = app.getAudioEngine(isTwoVoice());
            audioSession.runWhenSourcesReady(new DrillCallback(this, 2));
            Choreographer choreographer = Choreographer.getInstance();
            choreographer.postFrameCallback(this);
        }
    }

    @Override
    public final void onStart() {
        super.onStart();

        if (drillStats != null) {
            updateCompletionView();
        }
        // The calibration offset taken off every tap time.
        startTimeNanos = AudioLatency.nowNanos();

        // Locks orientation while the drill is visible; onStop hands orientation back to the user
        // setting.
        if (activity.contextHelper.prefersLandscape()) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE);
        } else {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    public final void onStop() {
        super.onStop();
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
    }

    @Override
    public final void onBeforeChangeTempo() {
        // isDestroyed makes doFrame return without reposting, which ends the frame loop. The
        // session is stopped only if its state is 2.
        isDestroyed = true;
        if (audioSource != null && audioSource.state == 2) {
            audioSession.stopSession(audioSource);
        }
    }

    @Override
    public final void doFrame(long frameTimeNanos) {
        // Returning here also skips the repost at the end, so the loop stops; onResume posts a new
        // frame callback.
        if (isPaused || isDestroyed) {
            return;
        }

        // Output latency in nanoseconds. Every visual deadline below is shifted by it, and grading
        // waits for twice this value.
        long audioDelay = AudioLatency.getOutputLatency(audioSession);
        boolean updateCompletionView = false;

        // Runs once per session only when all of these hold: audioSource is null, at least 3 bars
        // are generated, no bar is graded yet, the reveal has finished (state 99), no wizard is
        // showing, and the engine's sources are ready.
        if (buttonsAnimState == 99 && !currentlyDisplayingWizard && generatedBarCount >= 3 && drillStats.numberOfQuestions == 0 && audioSource == null && audioSession.allSourcesReady()) {
            // Reading has started: queue the count-in and the first two staves
            int engineState = audioSession.engineState;
            // In engine states 0 and 5 no session is made. The engine is fetched again and this
            // step waits for its sources once more.
            if (engineState != 0 && engineState != 5) {
                audioSource = audioSession.createSession();
                Bar firstBar = (Bar) getBar(1).bars.get(0);
                int numberOfBeats = firstBar.getTimeSignature().getNumberOfBeats();
                // A short count-in plays only the first bar's last two beats, so its length is
                // beat n-1 plus beat n. Example: 4 beats of 500 ms give 1 s instead of 2 s. Meters
                // of two beats or fewer always use a full bar.
                if (app.appInfo.shortCountIn && numberOfBeats > 2) {
                    long durationOfThePartialBar = firstBar.getBeatDuration(numberOfBeats - 1);
                    staffDuration = firstBar.getBeatDuration(numberOfBeats) + durationOfThePartialBar;
                    audioSession.scheduleMetronomeBar(audioSource, firstBar);
                } else {
                    staffDuration = firstBar.getDuration();
                    audioSession.scheduleBar(audioSource, false, true, 6, false, 0L, firstBar);
                }

                // Bars 1 and 2 are queued up front. Bar 2 needs bar 3 generated, which the
                // generatedBarCount >= 3 gate ensures.
                addStaffBarsToAudioSession2(1);
                addStaffBarsToAudioSession2(2);
                audioSession.startSession(audioSource);

                // The stored silent preference is applied to the newly created session; when not
                // silent, the volumes are left unchanged.
                if (App.getBoolean("reading_drills_silent_mode", false)) {
                    audioSource.setTrackVolume(1, 0.0f);
                    audioSource.setTrackVolume(3, 0.0f);
                    audioSource.setTrackVolume(2, 0.0f);
                    audioSource.setTrackVolume(4, 0.0f);
                }
            } else {
                audioSession = app.getAudioEngine(isTwoVoice());
                audioSession.runWhenSourcesReady(new DrillCallback(this, 2));
            }
        }

        // Count-in: show the beat numbers on the tap buttons
        if (readingStartTime > 0 && frameTimeNanos < readingStartTime + staffDuration + audioDelay) {
            BarTimeline firstBar = getBar(1);
            int fullBeats = ((Bar) firstBar.bars.get(0)).getTimeSignature().getNumberOfBeats();
            int currentBeat = fullBeats - beatOffsets.size() + 1;
            for (int i = 1; i < beatOffsets.size(); i++) {
                if (frameTimeNanos >= ((Long) beatOffsets.get(i)) + audioDelay) {
                    currentBeat = i + 1 + (fullBeats - beatOffsets.size());
                }
            }
            String beatStr = currentBeat + "";
            if (!tapButtonText.equals(beatStr)) {
                int current;
                // Empty text or the tap label fails to parse and counts as beat 0, so the first
                // number is always shown.
                try {
                    current = Integer.parseInt(tapButtonText);
                } catch (NumberFormatException e) {
                    current = 0;
                }
                if (currentBeat > current) {
                    tapButtonText = beatStr;
                    updateCompletionView = true;
                }
            }
        }

        // Taps are accepted from 250 ms before the count-in ends (status 18), then status becomes
        // 20 when it ends. recordTap keeps taps while status is at least 18 and below 40.
        if (status == 0 && readingStartTime > 0 && frameTimeNanos >= readingStartTime + staffDuration + audioDelay - MAX_SLOP_DURATION_NANOS) {
            status = 18;
            updateCompletionView = true;
        }

        if ((status == 0 || status == 18) && readingStartTime > 0 && frameTimeNanos >= readingStartTime + staffDuration + audioDelay) {
            status = 20;
            updateCompletionView = true;
        }

        if (readingStartTime > 0 && status < 99 && frameTimeNanos >= readingStartTime + staffDuration + audioDelay) {
            // Replace the beat numbers with the tap label
            if (!tapButtonText.equals(tapLabel)) {
                tapButtonText = tapLabel;
                updateCompletionView = true;
            }
            // Asks for more bars while fewer than 4 are generated past currentBar and the limit
            // isn't reached. The work runs on the global handler, and isGeneratingBars blocks
            // repeats until generateBars clears it.
            if (!isGeneratingBars && (drillConfig.numberOfQuestions == 0 || generatedBarCount < drillConfig.numberOfQuestions) && generatedBarCount - currentBar < 4) {
                isGeneratingBars = true;
                App.postToGlobal(new DrillCallback(this, 3));
            }

            // A slow frame may pass several bar starts. Each step renders the bar after the new
            // current one into its staff. Example: at bar 2 with 5 bars generated, passing bar 3's
            // start moves to bar 3 and renders bar 4.
            int lastCurrentBar = currentBar;
            while (currentBar < generatedBarCount && frameTimeNanos >= getBarStartTime(currentBar + 1) + audioDelay) {
                currentBar++;
                if (currentBar > 1 && (drillConfig.numberOfQuestions == 0 || currentBar < drillConfig.numberOfQuestions)) {
                    renderStaff(currentBar + 1);
                }
            }
            if (lastCurrentBar != currentBar) {
                updateStaffPositions(false);
                updateCompletionView = true;
            }
            // Once playback reaches the next ungraded bar (numberOfQuestions + 1), that bar's new
            // taps are matched every frame until it is graded.
            if (currentBar > drillStats.numberOfQuestions) {
                boolean v1Updated = matchTaps(drillStats.numberOfQuestions + 1, false);
                updateCompletionView = updateCompletionView || v1Updated;
                if (isTwoVoice()) {
                    boolean v2Updated = matchTaps(drillStats.numberOfQuestions + 1, true);
                    updateCompletionView = updateCompletionView || v2Updated;
                }
            }

            if (drillConfig.numberOfQuestions == 0 || drillStats.numberOfQuestions < drillConfig.numberOfQuestions) {
                // The ungraded bar ends where the next bar starts; for the last question, it ends
                // at its own start plus duration. Grading waits for that end plus twice the
                // latency, so late taps can still be matched. An out-of-range bar gives -1, which
                // is grading at once.
                long barEndTime = isBarInRange(drillStats.numberOfQuestions + 1) ? ((drillConfig.numberOfQuestions == 0 || drillStats.numberOfQuestions + 1 < drillConfig.numberOfQuestions)
                        ? getBarStartTime(drillStats.numberOfQuestions + 2)
                        : getBarStartTime(drillStats.numberOfQuestions + 1) + getBar(drillStats.numberOfQuestions + 1).getDuration()) : -1L;
                if (frameTimeNanos >= barEndTime + audioDelay * 2) {
                    int nextBar = drillStats.numberOfQuestions + 1;
                    ArrayList notesToCount = getVoice1Notes(nextBar);
                    // A bar is correct only if there is one feedback note per expected tap, and
                    // note i is correct and matched to expected tap i. Example: 3 taps with
                    // correct notes 0, 1, 2 pass; a wrong, missing or extra note fails.
                    boolean nextBarWasCorrect = notesToCount.size() == getVoice1Taps(nextBar).size();
                    if (nextBarWasCorrect) {
                        for (int i = 0, m=0; i < notesToCount.size(); i++) {
                            if (((StaffFeedbackNote) notesToCount.get(m)).correct && ((StaffFeedbackNote) notesToCount.get(m)).noteIndex == i) {
                                m++;
                            } else {
                                nextBarWasCorrect = false;
                                break;
                            }
                        }
                    }
                    // Voice 2 is only checked when voice 1 already passed, so both must be
                    // correct.
                    if (isTwoVoice() && nextBarWasCorrect) {
                        notesToCount = getVoice2Notes(nextBar);
                        nextBarWasCorrect = notesToCount.size() == getVoice2Taps(nextBar).size();
                        if (nextBarWasCorrect) {
                            for (int i = 0, m=0; i < notesToCount.size(); i++) {
                                if (((StaffFeedbackNote) notesToCount.get(m)).correct && ((StaffFeedbackNote) notesToCount.get(m)).noteIndex == i) {
                                    m++;
                                } else {
                                    nextBarWasCorrect = false;
                                    break;
                                }
                            }
                        }
                    }

                    // After this increment numberOfQuestions equals the bar just graded, which the
                    // deviation loops below read.
                    drillStats.numberOfQuestions++;
                    if (nextBarWasCorrect) {
                        drillStats.numberOfCorrectQuestions++;
                    }

                    // Timing accuracy of the correct notes
                    notesToCount = getVoice1Notes(drillStats.numberOfQuestions);
                    for (int i = 0; i < notesToCount.size(); i++) {
                        StaffFeedbackNote n = (StaffFeedbackNote) notesToCount.get(i);
                        if (n.correct) {
                            long deviation = Math.abs(n.timeDelta);
                            answeredNoteCount += 1;
                            totalDeviation += deviation;
                            // Deviation in whole milliseconds. A negative minimum or maximum is
                            // treated as unset and replaced by the first value.
                            int deviationMs = (int) (deviation / 1000000L);
                            if (drillStats.minimumResponseTime > deviationMs || drillStats.minimumResponseTime < 0) {
                                drillStats.minimumResponseTime = deviationMs;
                            }
                            if (drillStats.maximumResponseTime < deviationMs || drillStats.maximumResponseTime < 0) {
                                drillStats.maximumResponseTime = deviationMs;
                            }
                        }
                    }
                    if (isTwoVoice()) {
                        notesToCount = getVoice2Notes(drillStats.numberOfQuestions);
                        for (int i = 0; i < notesToCount.size(); i++) {
                            StaffFeedbackNote n = (StaffFeedbackNote) notesToCount.get(i);
                            if (n.correct) {
                                long deviation = Math.abs(n.timeDelta);
                                answeredNoteCount += 1;
                                totalDeviation += deviation;
                                int deviationMs = (int) (deviation / 1000000L);
                                if (drillStats.minimumResponseTime > deviationMs || drillStats.minimumResponseTime < 0) {
                                    drillStats.minimumResponseTime = deviationMs;
                                }
                                if (drillStats.maximumResponseTime < deviationMs || drillStats.maximumResponseTime < 0) {
                                    drillStats.maximumResponseTime = deviationMs;
                                }
                            }
                        }
                    }
                    if (answeredNoteCount > 0) {
                        // Average over all correct notes so far, in ms. Example: 3 notes totalling
                        // 90,000,000 ns give 30.
                        drillStats.averageResponseTime = (int) (totalDeviation / (answeredNoteCount * 1000000L));
                    }
                    EventBus.getInstance().post("DrillFragment.postQuestionAnswered", new AnswerEvent(nextBarWasCorrect));

                    // Arcade drills end after 3 wrong bars. Other drills end at the configured
                    // count, and a count of 0 never ends them here. Arcade drills then run two
                    // delayed callbacks, at 150 ms on the global handler and 600 ms on the main
                    // handler. Other drills show results at once.
                    if ((isArcadeDrill && (drillStats.numberOfQuestions - drillStats.numberOfCorrectQuestions >= 3)) || (!isArcadeDrill && drillConfig.numberOfQuestions > 0 && drillStats.numberOfQuestions == drillConfig.numberOfQuestions)) {
                        tapButtonText = "";
                        computeResults();
                        if (isArcadeDrill) {
                            App.instance.getGlobalHandler()
                                    .postDelayed(new DrillCallback(this, 4), 150);
                            App.instance.getMainHandler()
                                    .postDelayed(new DrillCallback(this, 5), 600);
                        } else {
                            showResults();
                        }
                    }
                    updateCompletionView = true;
                }
            }
        }

        if (updateCompletionView) {
            updateCompletionView();
        }

        // Reposts for the next frame; a pause ends the loop here.
        if (!isPaused) {
            Choreographer choreographer = Choreographer.getInstance();
            choreographer.postFrameCallback(this);
        }
    }

    /**
     * Schedules one bar's audio on audioSource. Unless the bar is the last question, bar+1 must
     * already be generated. When this bar ends in a tie, the linked note values at the start of
     * bar+1 add to the trill length passed to the engine. Out-of-range bars do nothing; a missing
     * bar+1 throws.
     */
    public final void addStaffBarsToAudioSession2(int bar) {
        if (!isBarInRange(bar)) {
            return;
        }
        if (!isBarInRange(bar + 1) || generatedBarCount >= bar + 1) { // Bar + 1 is out of range on the last question of the drill
            BarTimeline barSequence = getBar(bar);
            // In two-voice drills each voice checks its own tie and takes its linked duration from
            // that voice's first bar in bar+1.
            if (drillType == 23) {
                BarTimeline nextBarSequence;
                long v1Trill = 0L;
                long v2Trill = 0L;
                if (isBarInRange(bar + 1)) {
                    // Add the duration of the notes tied over into the next bar
                    if (barSequence.getEndBar(0).isEndingWithATie()) {
                        nextBarSequence = getBar(bar + 1);
                        v1Trill = nextBarSequence.getBar(0, 0).getLinkedNoteValuesDuration(drillConfig.swingEighths);
                    }
                    if (barSequence.getEndBar(1).isEndingWithATie()) {
                        nextBarSequence = getBar(bar + 1);
                        v2Trill = nextBarSequence.getBar(1, 0).getLinkedNoteValuesDuration(drillConfig.swingEighths);
                    }
                }
                // A scheduling failure restarts the drill, shows a message and reports the error.
                // The two-voice branch catches any Exception, while the single-voice branch
                // catches only IllegalStateException.
                try {
                    audioSession.scheduleBarPairs(audioSource, barSequence.hasFallout(), drillConfig.swingEighths, v1Trill, v2Trill, barSequence.bars);
                } catch (Exception e) {
                    this.restartDrill();
                    Toaster.showMessage(R.string.error_processing_audio_reading);
                    ErrorReporter.report(e);
                }
            } else {
                long v2Trill = 0L;
                if (isBarInRange(bar + 1) && barSequence.getLastBar().isEndingWithATie()) {
                    BarTimeline nextBarSequence = getBar(bar + 1);
                    v2Trill = nextBarSequence.getBar(0, 0).getLinkedNoteValuesDuration(drillConfig.swingEighths);
                }
                try {
                    audioSession.scheduleBars(audioSource, barSequence.hasFallout(), false, 0, drillConfig.swingEighths, v2Trill, barSequence.bars);
                } catch (IllegalStateException e) {
                    this.restartDrill();
                    Toaster.showMessage(R.string.error_processing_audio_reading);
                    ErrorReporter.report(e);
                }
            }
        } else {
            throw new IllegalStateException("Calling addStaffBarsToAudioSession(" + bar + ") needs " + (bar + 1) + " generated staves");
        }
    }

    @Override
    public final void onTap(int kindOfInput, long time) {
        if (!isAdded()) {
            return;
        }
        // Touch taps get the same startTimeNanos offset as key taps. In two-voice drills, input
        // kinds below 4 go to voice 2.
        time = time - startTimeNanos;
        recordTap(isTwoVoice() && kindOfInput < 4, time);
    }

    public final void updateStaffPositions(boolean instant) {
        // Spacing is measured once, from whichever pair of staves is still untranslated.
        if (staffSpacing == 0.0f) {
            if (staffView1.getTranslationY() == 0.0f && staffView2.getTranslationY() == 0.0f) {
                staffSpacing = staffView2.getY() - staffView1.getY();
            } else if (staffView1.getTranslationY() == 0.0f && staffView3.getTranslationY() == 0.0f) {
                staffSpacing = staffView3.getY() - staffView1.getY();
            } else {
                staffSpacing = staffView1.getY() - staffView2.getY();
            }
        }
        // The three cases rotate which staff is current. Only the move of the staff becoming
        // current and the two fades (one staff in, one out) follow instant; the other changes are
        // applied at once.
        if (getBeatNumber(currentBar) == 1) {
            moveStaffViews(staffView1, feedbackContainer1, 0.0f, instant);
            moveStaffViews(staffView2, feedbackContainer2, 0.0f, true);
            moveStaffViews(staffView3, feedbackContainer3, -staffSpacing, true);
            fadeInStaffViews(staffView1, feedbackContainer1, true);
            fadeInStaffViews(staffView2, feedbackContainer2, instant);
            fadeOutStaffViews(staffView3, feedbackContainer3, instant);
        } else if (getBeatNumber(currentBar) == 2) {
            moveStaffViews(staffView1, feedbackContainer1, 0.0f, true);
            moveStaffViews(staffView2, feedbackContainer2, -staffSpacing, instant);
            moveStaffViews(staffView3, feedbackContainer3, 0.0f, true);
            fadeOutStaffViews(staffView1, feedbackContainer1, instant);
            fadeInStaffViews(staffView2, feedbackContainer2, true);
            fadeInStaffViews(staffView3, feedbackContainer3, instant);
        } else if (getBeatNumber(currentBar) == 3) {
            moveStaffViews(staffView1, feedbackContainer1, staffSpacing, true);
            moveStaffViews(staffView2, feedbackContainer2, -staffSpacing, true);
            moveStaffViews(staffView3, feedbackContainer3, -staffSpacing, instant);
            fadeInStaffViews(staffView1, feedbackContainer1, instant);
            fadeOutStaffViews(staffView2, feedbackContainer2, instant);
            fadeInStaffViews(staffView3, feedbackContainer3, true);
        }
    }

    /**
     * Two reveal views slide across their staves for 300 ms each, the second starting after 800
     * ms. Each end step does nothing unless isAdded() holds.
     */
    public final void startRevealAnimation() {
        // State 1 makes updateCompletionView leave tap input visibility alone while the reveal
        // runs.
        buttonsAnimState = 1;

        // A UI step runs 800 ms in, when the second reveal starts.
        App.instance.getMainHandler()
                .postDelayed(new DrillUiRunnable(2, this), 800);

        ViewPropertyAnimator animator1 = revealView1.animate().translationX(staffView1.getWidth()).withLayer().setDuration(300);
        animator1.setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!isAdded()) {
                    return;
                }

                revealView1.setVisibility(View.GONE);
                // After the first reveal ends, another UI step runs 350 ms later.
                App.instance.getMainHandler()
                        .postDelayed(new DrillUiRunnable(3, RhythmReadingFragment.this), 350);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        // Both animators start on their own at the next frame; only the second waits 800 ms.
        animator1.setStartDelay(0);

        ViewPropertyAnimator animator2 = revealView2.animate().withLayer().translationX(staffView2.getWidth()).setDuration(300);
        animator2.setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!isAdded()) {
                    return;
                }

                revealView2.setVisibility(View.GONE);
                // When the second reveal ends, the next reading step is posted with no delay.
                App.instance.getMainHandler()
                        .postDelayed(new ReadingStepRunnable(RhythmReadingFragment.this, 0), 0);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animator2.setStartDelay(800);
    }

    @Override
    public final void onEngineStarted() {
    }

    @Override
    public final void onEngineStopped() {
    }

    public final void finishReading() {
        // If no bars exist and none are being made, generation is queued, since doFrame needs 3
        // bars before it starts audio. State 99 then lets doFrame create the session, and the
        // reveal views and overlays are hidden at once.
        if (generatedBarCount == 0 && !isGeneratingBars) {
            isGeneratingBars = true;
            App.postToGlobal(new DrillCallback(this, 0));
        }
        buttonsAnimState = 99;
        revealView1.clearAnimation();
        revealView1.setVisibility(View.GONE);
        revealView2.clearAnimation();
        revealView2.setVisibility(View.GONE);

        if (overlay1 != null) {
            overlay1.setVisibility(View.GONE);
        }
        if (overlay2 != null) {
            overlay2.setVisibility(View.GONE);
        }
        tapButton1.setVisibility(View.VISIBLE);
        if (isTwoVoice()) {
            tapButton2.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Generates qty bars in order, each into the ring slot after generatedBarCount. Each new bar
     * is built from the previous one and from how many trailing bars share its meter. A null
     * result shows the config error and returns false; isGeneratingBars is cleared on both paths.
     */
    public final boolean generateBars(int qty) {
        // Generate some bars!
        for (int i = 0; i < qty; i++) {
            int barNumber = generatedBarCount + 1;
            // Clear the feedback and the matches left in the reused slot
            String tag = Constants.TAG;
            // The slot held bar n-16, so its feedback notes and match index are cleared before
            // reuse.
            ArrayList notesToEmpty = getVoice1Notes(barNumber);
            notesToEmpty.clear();
            if (isBarInRange(barNumber)) {
                voice1Matches.set(getBarIndex(barNumber), -1);
            }
            if (isTwoVoice()) {
                notesToEmpty = getVoice2Notes(barNumber);
                notesToEmpty.clear();
                if (isBarInRange(barNumber)) {
                    voice2Matches.set(getBarIndex(barNumber), -1);
                }
            }
            BarTimeline barSequence = getBar(barNumber);
            // For the first bar, getBar(0) is out of range, so the previous bar passed on is null.
            BarTimeline lastBarSequence = getBar(generatedBarCount);

            int consecutiveTimeSignature = 0;
            if (drillConfig.timeSignatures.size() > 1) {
                // The trailing count is needed only when the drill has more than one time
                // signature; otherwise it stays 0.
                consecutiveTimeSignature = countMatchingBars(null, generatedBarCount);
            }
            barSequence = Toaster.generateStaff(
                drillType,
                drillConfig,
                barNumber,
                barSequence,
                lastBarSequence,
                drillConfig.numberOfQuestions > 0 && barNumber == drillConfig.numberOfQuestions,
                consecutiveTimeSignature
            );
            if (barSequence != null) {
                generatedBarCount = barNumber;
                if (isWizardDrill) {
                    carbonCopyDrill.getQuestionList().addQuestion(barSequence.bars);
                }
            } else {
                isGeneratingBars = false;
                showInvalidConfigError();
                return false;
            }
        }

        isGeneratingBars = false;

        return true;
    }

    // Counts the trailing bars, going back through the earlier staves, that have the given time signature
    public final int countMatchingBars(TimeSignature ts, int qIndex) {
        // Example: staves 3 and 2 each hold two 3/4 bars, and stave 1 is [4/4, 3/4]. Counting from
        // stave 3 gives 2 + 2 + 1 = 5, since stave 1 stops at its 4/4 bar. Recursion stops at
        // stave 0.
        if (qIndex <= 0) {
            return 0;
        }

        int count = 0;
        List bar = getBar(qIndex).bars;
        if (bar == null || bar.isEmpty()) {
            return count;
        }
        if (ts == null) {
            ts = ((Bar) ArrayUtils.getFromEnd(1, bar)).getTimeSignature();
        }
        for (int i = bar.size() - 1; i >= 0; i--) {
            if (!((Bar) bar.get(i)).getTimeSignature().equals(ts)) {
                break;
            }
            count++;
        }
        // The whole staff matched, so keep counting on the previous one
        if (count == bar.size()) {
            return count + countMatchingBars(ts, qIndex - 1);
        }
        return count;
    }

    /**
     * Refreshes the score text, progress bar, tap input state and feedback images. Does nothing
     * unless isAdded() holds.
     */
    public final void updateCompletionView() {
        if (!isAdded()) {
            return;
        }

        String completionTextString;
        if (isArcadeDrill) {
            // <font color="...">mistakes/3</font>
            String colorWarningFormattedString = "<font color=\"" + completionWarningColor + "\">" + (drillStats.numberOfQuestions - drillStats.numberOfCorrectQuestions) + "/3</font>";
            completionTextString = String.format(getResources().getString(R.string.completion_text_arcade), "" + currentBar + "/" + ((drillConfig.numberOfQuestions > 0) ? drillConfig.numberOfQuestions : "*"), colorWarningFormattedString);
        } else {
            // Shows the bar position as current/total (with * when there is no limit),
            // correct/graded bars, and the average deviation in ms.
            completionTextString = String.format(getResources().getString(R.string.completion_text_reading), "" + currentBar + "/" + ((drillConfig.numberOfQuestions > 0) ? drillConfig.numberOfQuestions : "*"), drillStats.numberOfCorrectQuestions + "/" + drillStats.numberOfQuestions, drillStats.averageResponseTime);
        }
        if (!completionText.getText().equals(completionTextString)) {
            completionText.setText(Html.fromHtml(completionTextString));
        }

        float actualProgress = 0, drillProgress = 0;

        // The first bar is current bar over total, or 1 once any bar is graded when there is no
        // limit. The second is correct bars over total, or over graded bars when there is no
        // limit. Example: bar 5 of 10 with 3 correct gives 0.5 and 0.3. Both stay 0 while status
        // is 0.
        if (status > 0) {
            actualProgress = drillConfig.numberOfQuestions > 0 ? (float) currentBar / drillConfig.numberOfQuestions : (drillStats.numberOfQuestions > 0 ? 1 : 0);
        }
        if (status > 0) {

            drillProgress = drillConfig.numberOfQuestions > 0 ? (float) drillStats.numberOfCorrectQuestions / drillConfig.numberOfQuestions : (drillStats.numberOfQuestions > 0 ? (float) drillStats.numberOfCorrectQuestions / drillStats.numberOfQuestions : 0);
        }
        completionHatchingBar.post(new ProgressUpdater(this, actualProgress, drillProgress, true));

        // The tap input stays hidden until reading starts, except while the reveal animation runs
        if (buttonsAnimState != 1) {
            int visibility = (status == 0 && buttonsAnimState != 99) ? View.INVISIBLE : View.VISIBLE;
            tapButton1.setVisibility(visibility);
            if (isTwoVoice()) {
                tapButton2.setVisibility(visibility);
            }
        }

        // Enable or disable the tap input when appropriate
        boolean tapButtonState = (status >= 18 && status <= 40);
        tapButton1.setEnabled(tapButtonState);
        if (isTwoVoice()) {
            tapButton2.setEnabled(tapButtonState);
        }
        if (!tapButton1.getText().equals(tapButtonText)) {
            tapButton1.setText(tapButtonText);
            if (isTwoVoice()) {
                tapButton2.setText(tapButtonText);
            }
        }

        // The silent-mode button appears only once reading has started (state 99).
        int vis = (buttonsAnimState == 99 ? View.VISIBLE : View.GONE);
        silentModeButton.setVisibility(vis);

        // Draw feedback on the current and two neighboring bars
        for (int feedbackBar = currentBar - 1; feedbackBar <= currentBar + 1; feedbackBar++) {
            drawFeedback(feedbackBar, false);
            if (isTwoVoice()) {
                drawFeedback(feedbackBar, true);
            }
        }
    }

    public final void renderStaff(int bar) {
        String tag = Constants.TAG;
        BarTimeline barSequence = getBar(bar);

        // Staff chosen by bar % 3: 1 is staff 1, 2 is staff 2, and 0 is staff 3, the same mapping
        // drawFeedback uses.
        int staffNumber = bar % 3;
        StaffView staffView = (staffNumber == 1)? staffView1 : (staffNumber == 2)? staffView2 : staffView3;
        staffRenderer.renderToView(barSequence, staffView);
    }

    /**
     * Draws a correct or wrong mark per feedback note of one voice of a bar, on that bar's staff.
     * Image views are reused by position and extra ones are hidden. Out-of-range bars, such as
     * currentBar-1 = 0, give null lists, so that staff's images are hidden.
     */
    public final void drawFeedback(int bar, boolean secondVoice) {
        BarTimeline barTimeline = getBar(bar);
        ArrayList onsetTicks = (secondVoice) ? getVoice2Onsets(bar) : getVoice1Onsets(bar);
        ArrayList tapTicks = (secondVoice) ? getVoice2Taps(bar) : getVoice1Taps(bar);
        ArrayList timecodesToShow = (barTimeline != null) ? barTimeline.getSoundedTimecodes(secondVoice ? 1 : 0) : null;
        ArrayList notesToDraw = (secondVoice) ? getVoice2Notes(bar) : getVoice1Notes(bar);

        int staffNumber = bar % 3;
        ViewGroup fContainer = (staffNumber == 1)? feedbackContainer1 :
        (staffNumber == 2)? feedbackContainer2 : feedbackContainer3;
        SparseArray feedbackImageArray;
        if (secondVoice) {
            feedbackImageArray = (staffNumber == 1)? twoVoiceFeedbackImages1 :
                    (staffNumber == 2)? twoVoiceFeedbackImages2 : twoVoiceFeedbackImages3;
        } else {
            feedbackImageArray = (staffNumber == 1)? feedbackImages1 :
                    (staffNumber == 2)? feedbackImages2 : feedbackImages3;
        }
        // Nothing to show for this bar: hide all its feedback views
        if (notesToDraw == null || notesToDraw.isEmpty()) {
            if (feedbackImageArray != null) {
                for (int i = 0; i < feedbackImageArray.size(); i++) {
                    ImageView feedbackImage = (ImageView) feedbackImageArray.valueAt(feedbackImageArray.keyAt(i));
                    if (feedbackImage != null && feedbackImage.getVisibility() != View.GONE) {
                        feedbackImage.setVisibility(View.GONE);
                    }
                }
            }
            return;
        }
        for (int i = 0; i < notesToDraw.size(); i++) {
            StaffFeedbackNote note = (StaffFeedbackNote) notesToDraw.get(i);
            ImageView feedbackImage = (ImageView) feedbackImageArray.get(i);
            if (feedbackImage == null) {
                feedbackImage = new ImageView(activity);
                feedbackImageArray.put(i, feedbackImage);
                fContainer.addView(feedbackImage);
            }
            if (note.correct) {
                // The tag records the drawable last set, so the image is only reloaded when the
                // state changes.
                if (feedbackImage.getTag() == null || ((Integer) feedbackImage.getTag()).intValue() != correctDrawable) {
                    feedbackImage.setImageResource(correctDrawable);
                    feedbackImage.setTag(correctDrawable);
                }
            } else if (feedbackImage.getTag() == null || ((Integer) feedbackImage.getTag()).intValue() != wrongDrawable) {
                feedbackImage.setImageResource(wrongDrawable);
                feedbackImage.setTag(wrongDrawable);
            }
            NoteLayout nl = (NoteLayout) timecodesToShow.get(note.noteIndex);
            RelativeLayout.LayoutParams feedbackImageLayout = (RelativeLayout.LayoutParams) feedbackImage.getLayoutParams();
            if (feedbackImageLayout == null || feedbackImageLayout.width != feedbackSize) {
                feedbackImageLayout = new RelativeLayout.LayoutParams(feedbackSize, feedbackSize);
                feedbackImage.setLayoutParams(feedbackImageLayout);
            }
            if (note.x == 0 && note.y == 0) { // Calculate once and keep the margins after that
                // A correct mark sits at the note's layout x. A wrong mark is placed by
                // interpolating the actual tap time (expected tap plus delta) across the bar's
                // onsets.
                int xMargin = note.correct ? nl.x : barTimeline.interpolateTime(onsetTicks, ((Long) tapTicks.get(note.noteIndex)).longValue() + note.timeDelta, secondVoice);
                note.x = feedbackXDelta + xMargin;
                note.y = feedbackYDelta + nl.y;
            }
            if (!(feedbackImageLayout.leftMargin == note.x && feedbackImageLayout.topMargin == note.y)) {
                feedbackImageLayout.leftMargin = note.x;
                feedbackImageLayout.topMargin = note.y;
                feedbackImage.setLayoutParams(feedbackImageLayout);
            }
            if (feedbackImage.getVisibility() != View.VISIBLE) {
                feedbackImage.setVisibility(View.VISIBLE);
            }
        }
        // Hides views left over from a bar that had more notes on this staff.
        for (int i=notesToDraw.size(); i<feedbackImageArray.size(); i++) {
            ImageView feed = (ImageView) feedbackImageArray.get(i);
            if (feed != null && feed.getVisibility() != View.GONE) {
                feed.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Consumes unmatched taps of one voice in arrival order and adds a feedback note for each,
     * against the bar's expected tap times. Stops when taps run out, a tap belongs to the next
     * bar, or no note is found. Returns whether any tap was matched.
     */
    public final boolean matchTaps(int bar, boolean secondVoice) {
        boolean matchMade = false;
        boolean outOfTaps = false;
        ArrayList tapTimesArray = (secondVoice) ? secondVoiceTapTimes : tapTimes;
        ArrayList onsets = (secondVoice) ? getVoice2Onsets(bar) : getVoice1Onsets(bar);
        ArrayList midi = (secondVoice) ? getVoice2Taps(bar) : getVoice1Taps(bar);
        ArrayList nextOnsets = (secondVoice) ? getVoice2Onsets(bar + 1) : getVoice1Onsets(bar + 1);
        ArrayList feedback = (secondVoice) ? getVoice2Notes(bar) : getVoice1Notes(bar);

        while (!outOfTaps) {
            // The index marks the last consumed tap, so index size-1 means nothing is left.
            if (tapTimesArray == null || tapTimesArray.isEmpty() || (secondVoice ? secondVoiceTapIndex : tapIndex) >= tapTimesArray.size() - 1) {
                break;
            }
            long tapTime;
            try {
                tapTime = (Long) tapTimesArray.get((secondVoice ? secondVoiceTapIndex : tapIndex) + 1);
            } catch (NullPointerException e) {
                try {
                    tapTime = (Long) tapTimesArray.get((secondVoice ? secondVoiceTapIndex : tapIndex) + 1);
                } catch (Exception ex) {
                    ErrorReporter.report(ex);
                    tapTime = 0L;
                }
                if (tapTime == 0) {
                    break;
                }
            }

            int lastMatch = -1; // Index of the last note matched in this bar
            if (isBarInRange(bar)) {
                lastMatch = secondVoice ? (Integer) voice2Matches.get(getBarIndex(bar)) : (Integer) voice1Matches.get(getBarIndex(bar));
            }

            // From 250 ms before the next bar, a closer tap is left for the next bar if it is over
            // 150 ms from this bar's last onset, or this bar is fully matched. A tap within 150 ms
            // of the next onset is also left once this bar is fully matched. Example: 60 ms before
            // the next onset and 400 ms after the last one goes to the next bar.
            if ((drillConfig.numberOfQuestions == 0 || bar < drillConfig.numberOfQuestions) && tapTime >= getBarStartTime(bar + 1) - MAX_SLOP_DURATION_NANOS) {
                long diffToLastOnset = Math.abs(tapTime - ((Long) StringUtils.getFromEnd(onsets, 1)).longValue());
                long diffToNextOnset = Math.abs(((Long) nextOnsets.get(0)).longValue() - tapTime);
                // The tap belongs to the next bar
                if ((diffToNextOnset < diffToLastOnset && (diffToLastOnset > MAX_LATE_TAP_DIFF_NANOS || lastMatch >= midi.size() - 1))
                        || (diffToLastOnset <= diffToNextOnset && diffToNextOnset <= MAX_LATE_TAP_DIFF_NANOS && lastMatch >= midi.size() - 1)) {
                    outOfTaps = true;
                    continue;
                }
            }

            // A large starting difference so the first candidate always wins.
            long diffNanos = 3600000000000L;
            int match = -1;
            // Look for the closest expected tap after the last match
            for (int m = Math.max(0, Math.min(lastMatch, midi.size() - 2) + 1); m < midi.size(); m++) {
                long d = tapTime - ((Long) midi.get(m)).longValue();
                // Keeps the closest note. The search stops at the first note that is farther away
                // and later than the tap.
                if (Math.abs(d) <= Math.abs(diffNanos)) {
                    diffNanos = d;
                    match = m;
                    // The note right after the last match is taken unless the tap is too late for it
                    if (lastMatch == (m - 1) && diffNanos <= MAX_LATE_TAP_DIFF_NANOS) {
                        break;
                    }
                } else if (((Long) midi.get(m)).longValue() > tapTime) {
                    break;
                }
            }
            if (match >= 0) {
                if (secondVoice) {
                    // The tap is consumed only when a note was found; otherwise it stays for a
                    // later call.
                    secondVoiceTapIndex++;
                } else {
                    tapIndex++;
                }
                String tag = Constants.TAG;
                // slow holds whether the tap lies within timeLimit ms of the expected tap, and is
                // passed to the feedback note. Example: with a 100 ms limit, a tap 80 ms late
                // passes.
                boolean slow = (Math.abs(diffNanos) <= drillConfig.timeLimit * 1000000L);
                // A tap held too long after the previous correct note is wrong
                if (slow && (secondVoice ? secondVoiceTapIndex > 0 : tapIndex > 0) && match > 0 && !feedback.isEmpty()) {
                    StaffFeedbackNote prevNote = (StaffFeedbackNote) StringUtils.getFromEnd(feedback, 1);
                    if (prevNote.correct && prevNote.noteIndex == (match - 1)) {
                        final long previousNoteDuration = ((Long) midi.get(match)).longValue() - ((Long) midi.get(match - 1)).longValue();
                        final long timeLimitNanos = drillConfig.timeLimit * 1000000L;
                        // The allowance is the time limit scaled by the previous note's length in
                        // seconds, capped at the limit and floored at 35 ms. The tap fails if it
                        // comes more than twice the allowance plus that length after the previous
                        // tap. Example: 100 ms limit and a 0.5 s note give 50 ms, so the threshold
                        // is 600 ms.
                        final long normalizedEarliestTap = Math.max(Math.min(timeLimitNanos, timeLimitNanos * previousNoteDuration / 1000000000L), MIN_LATE_TAP_DURATION_NANOS);
                        if (tapTime - ((Long) tapTimesArray.get((secondVoice ? secondVoiceTapIndex : tapIndex) - 1)).longValue() > normalizedEarliestTap * 2L + previousNoteDuration) {
                            slow = false;
                        }
                    }
                }
                feedback.add(new StaffFeedbackNote(match, diffNanos, slow));
                // Only taps that pass move the bar's last-match index, so after a failed tap the
                // next search starts from the same place.
                if (slow) {
                    if (secondVoice) {
                        if (isBarInRange(bar)) {
                            voice2Matches.set(getBarIndex(bar), match);
                        }
                    } else {
                        if (isBarInRange(bar)) {
                            voice1Matches.set(getBarIndex(bar), match);
                        }
                    }
                }
                matchMade = true;
            } else {
                outOfTaps = true;
            }
        }
        return matchMade;
    }

    @Override
    public final void onTempoChanged(int newTempo) {
        super.onTempoChanged(newTempo);
        // Any tempo change restarts the drill from the beginning.
        restartDrill();
    }

    @Override
    public final void refreshDrill() {
        restartDrill();
    }

    public final void resizeTapInputs() {
        // Single-voice inputs are sized from width percentages in landscape and height percentages
        // in portrait. Two-voice inputs change only in landscape. There both get the same size,
        // and the container height is a multiplier of the returned input height.
        if (!isTwoVoice()) {
            if (tapButton1 != null) {
                if (activity.contextHelper.isLandscape()) {
                    AppHelper.sizeTapInput(activity, tapButton1, R.dimen.drill_tapInput_widthPercent, R.dimen.drill_tapInput_maxHeightPercent);
                } else {
                    AppHelper.sizeTapInput(activity, tapButton1, R.dimen.drill_tapInput_heightPercent, R.dimen.drill_tapInput_maxWidthPercent);
                }
            }
        } else if (tapButton1 != null && tapButton2 != null && activity.contextHelper.isLandscape()) {
            int tapInputHeight = AppHelper.sizeTapInput(activity, tapButton1, R.dimen.drill_two_voice_tapInput_widthPercent, R.dimen.drill_two_voice_tapInput_maxHeightPercent);
            AppHelper.sizeTapInput(activity, tapButton2, R.dimen.drill_two_voice_tapInput_widthPercent, R.dimen.drill_two_voice_tapInput_maxHeightPercent);
            View tapInputContainer = rootView.findViewById(R.id.tap_input_container);
            ViewGroup.MarginLayoutParams layoutParams = (ConstraintLayout.LayoutParams) tapInputContainer.getLayoutParams();
            layoutParams.height = Math.round(ResourceUtils.getFloat(R.dimen.drill_two_voice_tapInputContainer_height_multiplier, activity) * tapInputHeight);
            tapInputContainer.setLayoutParams(layoutParams);
        }
    }

    @Override
    public final void onSourceStateChanged(AudioSession status) {
        // Changes from sessions other than the current audioSource are ignored; the rest are
        // handled on the main thread.
        if (status != audioSource) {
            return;
        }
        App.postToMain(new ChangeRunnable(7, this, status));
    }
}
