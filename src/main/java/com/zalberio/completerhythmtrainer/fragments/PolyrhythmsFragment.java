/*
 * Runs a polyrhythm practice screen that sets a first number of evenly spaced beats against a
 * second number in the same span of time. It shows them as two one-bar staffs, as one two-voice
 * staff that writes the first rhythm as tied subdivisions of the second rhythm's beats, or as
 * user-edited custom bars, and it plays them in a loop through an AudioEngine. populateCards reads
 * the saved settings, creates the player and wires every control. A change of number, tempo or
 * display mode goes through rebuildBars and updateStaffVisibility, and a running loop is restarted
 * with stopPlayback followed by startPlayback. Playback queues cycles of clicks and bars ahead of
 * time, and the Choreographer frame callback appends another cycle each time the frame clock
 * passes nextTickTime. The fields subdivision, cursorStep and cellSize are shared by the bar
 * builder, the click scheduler, the decomposition grid and the cursor overlay, so
 * updateCycleLength must run before any of them once the numbers change.
 */
package com.zalberio.completerhythmtrainer.fragments;

import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Choreographer;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.GridLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;

import audio.AudioSource;
import audio.AudioSourceListener;

import com.zalberio.completerhythmtrainer.App;
import com.zalberio.completerhythmtrainer.AppUtils;
import com.zalberio.completerhythmtrainer.AudioEngine;
import com.zalberio.completerhythmtrainer.AudioPlayback;
import com.zalberio.completerhythmtrainer.Constants;
import com.zalberio.completerhythmtrainer.InstrumentBank;
import com.zalberio.completerhythmtrainer.Metronome;
import com.zalberio.completerhythmtrainer.R;
import com.zalberio.completerhythmtrainer.ScreenHelper;
import com.zalberio.completerhythmtrainer.Staff;
import com.zalberio.completerhythmtrainer.StaffRenderer;
import com.zalberio.completerhythmtrainer.widget.DecompositionOverlayCursorView;
import com.zalberio.completerhythmtrainer.widget.StaffView;
import com.zalberio.materialedittext.MaterialEditText;
import com.zalberio.musictheory.Bar;
import com.zalberio.musictheory.Fraction;
import com.zalberio.musictheory.MusicItem;
import com.zalberio.musictheory.NoteValue;
import com.zalberio.musictheory.Tie;
import com.zalberio.musictheory.TimeSignature;
import com.zalberio.musictheory.Tuplet;
import com.zalberio.utils.MathUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import reporting.ErrorReporter;
import theme.ColorTheme;
import util.ThemeUtils;

/**
 * Listens to the audio engine so onCompleted can react when a playback ends, and acts as its own
 * Choreographer frame callback so doFrame can keep the looping playback supplied with cycles.
 */
public class PolyrhythmsFragment extends BaseFragment implements AudioSourceListener, Choreographer.FrameCallback {
    /**
     * Display mode 0 shows the two separate staffs, mode 1 the two-voice decomposition staff, and
     * mode 2 the two staffs filled from customBar1 and customBar2; updateStaffVisibility and
     * rebuildBars both branch on these values.
     */
    public static final int DEFAULT_DISPLAY_MODE = 0;

    public ScrollView scrollView;
    public ConstraintLayout baseLayout;
    public ConstraintLayout decompositionOverlayLayout;
    public StaffView staffView1, staffView2, twoVoiceStaffView;
    public Spinner firstNumberSpinner, secondNumberSpinner;
    public Button playButton, showDecompositionButton;
    public SeekBar tempoSeekBar;
    public MaterialEditText tempoFeedback;
    public Button tapTempoButton;
    public SwitchCompat decompositionSwitch;
    public SwitchCompat halfDecompositionSwitch;
    public Spinner metronomeSpinner;
    public SeekBar metronomeVolumeSeekBar;
    public SeekBar decompositionVolumeSeekBar;
    public Spinner instrument1Spinner;
    public SeekBar instrument1VolumeSeekBar;
    public Spinner instrument2Spinner;
    public SeekBar instrument2VolumeSeekBar;
    public GridLayout decompositionGrid;
    public DecompositionOverlayCursorView cursorView;

    /**
     * populateCards clamps both numbers to 2..11 and displayMode to 0..2; the spinners offer the
     * same 2..11 range.
     */
    public int firstNumber, secondNumber, displayMode;
    /**
     * tempo is held in 30..300 by the clamp, the seek bar offset and the text field; subdivision
     * is the number of decomposition steps per beat of the second rhythm, set by
     * updateCycleLength.
     */
    public int tempo, subdivision;
    public float metronomeVolume, instrument1Volume;
    public float instrument2Volume, decompositionVolume;
    /**
     * Scratch fraction that rebuildBars overwrites for every ratio and note-value lookup, so its
     * value carries no meaning between calls.
     */
    public Fraction ratio = new Fraction(0, 1);
    public boolean decompositionEnabled, halfDecompositionEnabled, decompositionShown = false;

    public Metronome metronomeSound;
    public InstrumentBank instrument1;
    public InstrumentBank instrument2;

    public StaffRenderer staffRenderer1;
    public StaffRenderer staffRenderer2;
    /**
     * staffModel1 and staffModel2 each hold one bar of the two rhythms; decomposedStaffModel holds
     * the decomposition voice in bar 0 and the second rhythm in bar 1.
     */
    public Staff staffModel1, staffModel2, decomposedStaffModel;
    public Bar customBar1, customBar2;
    public AudioEngine audioPlayer;
    public AudioPlayback currentSequence;
    /**
     * cycleDuration is the length of one bar and is added to System.nanoTime values, so it is kept
     * on the same time base as the frame clock.
     */
    public long cycleDuration;
    /**
     * Frame time at which doFrame next appends a cycle to the running playback.
     */
    public long nextTickTime;
    public boolean isPlaying;
    public List<Long> tickTimes;
    public long startTime;
    /**
     * cellSize and cursorSize are pixel sizes from buildDecompositionGrid; cursorStep is the
     * number of grid cells between successive notes of the first rhythm.
     */
    public int cellSize, cursorStep, cursorSize;
    /**
     * Set only at the end of populateCards; onPause and onResume skip their saving and renderer
     * work until the views have been wired.
     */
    public boolean initialized = false;
    public ColorTheme layoutConfig;

    /**
     * Lists the pairs for which the two-voice notation is not offered; updateDisplayMode and
     * resetPlayback fall back to mode 0 when it returns true. For example 7 against 8 returns
     * true, while 9 against 6 and 9 against 9 return false because those second numbers are
     * excluded.
     */
    public static boolean isTooComplex(int firstNumber, int secondNumber) {
        return firstNumber == 6 && secondNumber >= 11
                || firstNumber == 7 && secondNumber >= 8
                || firstNumber == 8 && (secondNumber == 7 || secondNumber >= 9)
                || firstNumber == 9 && secondNumber >= 5 && (secondNumber != 6 && secondNumber != 9)
                || firstNumber == 10 && secondNumber >= 7 && secondNumber != 10
                || firstNumber == 11 && secondNumber >= 5 && secondNumber != 11;
    }

    /**
     * Adds one quarter note per beat of the bar's time signature, so a 5/4 bar gets five quarter
     * notes.
     */
    public final void fillWithQuarterNotes(Bar bar) {
        int numberOfBeats = bar.getTimeSignature().getNumberOfBeats();
        for (int beatNumber = 0; beatNumber < numberOfBeats; beatNumber++) {
            bar.add(NoteValue.QUARTER_NOTE);
        }
    }

    /**
     * Reuses bar (0, 0) of the staff rather than replacing it: a bar is created only when the
     * staff is empty, then it is cleared and given a number/4 time signature, the tempo and a
     * visible signature.
     */
    public final void fillStaffBar(int number, float tempo, Staff staff, Bar customBar) {
        TimeSignature timeSignature = createTimeSignature(number);

        if (staff.getBarCount() == 0) {
            staff.addBar(new Bar());
        }

        Bar bar = staff.getBar(0, 0);
        bar.clear();
        bar.setTimeSignature(timeSignature);
        bar.setTempo(tempo);
        bar.setDisplayTimeSignature(true);

        // A custom bar's elements are copied in order; if the bar rejects one with
        // IllegalStateException the error is reported with the number, signature and custom bar,
        // and the bar keeps only the elements added before the failure.
        if (customBar != null) {
            try {
                for (MusicItem musicItem : customBar.getElements()) {
                    bar.add(musicItem);
                }
            } catch (IllegalStateException e) {
                ErrorReporter.putInt("number", number);
                ErrorReporter.putString("timeSignature", timeSignature.toString());
                ErrorReporter.putString("customBar", customBar.toString());
                ErrorReporter.report(e);
            }
        } else {
            fillWithQuarterNotes(bar);
        }

        // The staff is updated after its bar content changes so the model reflects the new notes
        // before it is rendered or played.
        staff.update();
    }

    /**
     * Creates the three staffs on first use, then refills all of them from firstNumber,
     * secondNumber, tempo, subdivision and displayMode. Callers must run updateCycleLength first
     * after the numbers change, because the decomposition reads subdivision.
     */
    public final void rebuildBars() {
        if (staffModel1 == null) {
            staffModel1 = new Staff();
            staffModel1.polyrhythmStaff = true;
            staffModel1.polyrhythmRendering = true;
        }
        if (staffModel2 == null) {
            staffModel2 = new Staff();
            staffModel2.polyrhythmStaff = true;
            staffModel2.polyrhythmRendering = true;
        }
        if (decomposedStaffModel == null) {
            decomposedStaffModel = new Staff(true);
            decomposedStaffModel.polyrhythmStaff = true;
            decomposedStaffModel.polyrhythmRendering = true;
        }

        int number1 = firstNumber;
        // The first rhythm's tempo is scaled so its bar lasts as long as the second's: with tempo
        // 66 and 4 against 3, tempo1 is 66 × 4 / 3 = 88, and four beats at 88 take as long as
        // three at 66. Casting to float before multiplying keeps the fractional part.
        float tempo1 = ((float) tempo * firstNumber) / secondNumber;
        // Custom bars replace the quarter notes only in display mode 2.
        fillStaffBar(number1, tempo1, staffModel1, displayMode == 2 ? customBar1 : null);

        int number2 = secondNumber;
        float tempo2 = tempo;
        fillStaffBar(number2, tempo2, staffModel2, displayMode == 2 ? customBar2 : null);

        // Two-voice staff: the decomposition above, the second rhythm below
        int number1_ = firstNumber;
        int number2_ = secondNumber;
        // This local shadows the tempo field and holds the second rhythm's tempo, which both bars
        // of the two-voice staff use.
        float tempo = tempo2;
        Staff twoVoiceStaff = decomposedStaffModel;

        TimeSignature ts2Voice = createTimeSignature(number2_);

        // Two bars are added on first use so that getBar(0, 0) and getBar(1, 0) both exist below;
        // later calls clear and reuse them.
        if (twoVoiceStaff.getBarCount() == 0) {
            twoVoiceStaff.addBar(new Bar());
            twoVoiceStaff.addBar(new Bar());
        }

        Bar bar1 = twoVoiceStaff.getBar(0, 0);
        Bar bar2 = twoVoiceStaff.getBar(1, 0);

        bar1.clear();
        bar1.setTimeSignature(ts2Voice);
        bar1.setTempo(tempo);
        bar1.setDisplayTimeSignature(true);

        bar2.clear();
        bar2.setTimeSignature(ts2Voice);
        bar2.setTempo(tempo);
        bar2.setDisplayTimeSignature(true);

        fillWithQuarterNotes(bar2);

        // ratio becomes secondNumber / firstNumber × subdivision; its numerator is the number of
        // subdivisions between successive notes of the first rhythm. For 4 against 3, subdivision
        // is 4 and the product is 3/4 × 4 = 3, so a note of the first rhythm falls every third
        // sixteenth.
        ratio.setValue(number2_, number1_);
        ratio.multiply(subdivision, 1);
        int totalSubdivision = ratio.getNumerator();

        // Only subdivisions up to 11 have notation here; above that bar1 stays empty, and
        // updateStaffVisibility then shows the separate staffs because the decomposition bar has
        // no note values.
        if (subdivision <= 11) {
            // Subdivisions of 1, 2, 4 and 8 divide a quarter note into plain note values; every
            // other value needs a tuplet bracket, chosen by the switch below.
            boolean isTuplet = subdivision != 1 && subdivision != 2 && subdivision != 4 && subdivision != 8;
            Tuplet tuplet = null;
            if (isTuplet) {
                switch (subdivision) {
                    case 3:
                        tuplet = Tuplet.EIGHTH_NOTE_TRIPLET;
                        break;
                    case 5:
                        tuplet = Tuplet.SIXTEENTH_NOTE_5_4_QUINTUPLET;
                        break;
                    case 6:
                        tuplet = Tuplet.SIXTEENTH_NOTE_SEXTUPLET;
                        break;
                    case 7:
                        tuplet = Tuplet.SIXTEENTH_NOTE_7_4_SEPTUPLET;
                        break;
                    case 9:
                        tuplet = new Tuplet(NoteValue.THIRTY_SECOND_NOTE, 9, 8, true);
                        break;
                    case 10:
                        tuplet = new Tuplet(NoteValue.THIRTY_SECOND_NOTE, 10, 8, true);
                        break;
                    case 11:
                        tuplet = new Tuplet(NoteValue.THIRTY_SECOND_NOTE, 11, 8, true);
                        break;
                    default:
                        break;
                }
            }

            // Subdivisions left over from the previous beat, tied into the next one
            int shortTiedNotes = 0;
            // Fills one beat of the second rhythm at a time. Worked trace for 4 against 3
            // (subdivision 4, totalSubdivision 3): beat 1 gets 3 + 1 sixteenths with 2 carried
            // over; beat 2 gets a tied 2 then 2 with 1 carried over; beat 3 gets a tied 1 then 3.
            // The notes of the first rhythm then start on sixteenths 0, 3, 6 and 9.
            for (int beatCount = 0; beatCount < ts2Voice.getNumberOfBeats(); beatCount++) {
                // Counts the subdivisions still to be written in the current beat; carried-over
                // tied notes are taken out of it first.
                int beatSubdivision = subdivision;

                if (shortTiedNotes > 0) {
                    bar1.add(Tie.TIE);
                    // A carried-over remainder of a whole beat or more is written as one tied
                    // quarter note, and the beat needs nothing else.
                    if (shortTiedNotes >= subdivision) {
                        bar1.add(NoteValue.QUARTER_NOTE);
                        shortTiedNotes -= subdivision;
                        beatSubdivision = 0;
                    } else {
                        // A partial carry-over opens the tuplet bracket itself, since the loop
                        // below only opens one when the beat is still untouched.
                        if (isTuplet) {
                            bar1.add(tuplet);
                        }
                        int tiedNoteDuration = shortTiedNotes;
                        int durationAdded = 0;
                        while (durationAdded < shortTiedNotes) {
                            // The duration is tiedNoteDuration subdivisions over the tuplet note's
                            // denominator, or over subdivision × 4 for plain values; with
                            // subdivision 4 that is sixteenths, so 2 becomes 2/16.
                            ratio.setValue(tiedNoteDuration, isTuplet ? tuplet.getNoteValue().getFraction().getDenominator() : subdivision * 4);
                            try {
                                bar1.add(NoteValue.get(ratio, 1));

                                durationAdded += tiedNoteDuration;
                                tiedNoteDuration = shortTiedNotes - durationAdded;

                                if (tiedNoteDuration > 0) {
                                    bar1.add(Tie.TIE);
                                }
                            } catch (IllegalArgumentException e) {
                                // NoteValue.get rejects durations with no single note value;
                                // shrinking by one and retrying splits the remainder into several
                                // tied notes.
                                tiedNoteDuration--;
                            }
                        }
                        // The tied notes use up part of this beat, so fewer subdivisions remain
                        // for new notes.
                        beatSubdivision -= shortTiedNotes;
                        shortTiedNotes = 0;
                    }
                }
                while (beatSubdivision > 0) {
                    // Each new note lasts totalSubdivision subdivisions, cut short at the end of
                    // the beat; the part cut off is carried into the next beat as tied notes.
                    int currentSubdivision = Math.min(beatSubdivision, totalSubdivision);
                    // A note that fills a whole beat is written as a quarter note: subdivision
                    // over subdivision × 4 reduces to 1/4, and no tuplet bracket is opened for it.
                    boolean isPlainNote = currentSubdivision == subdivision;
                    // The bracket is opened only at the very start of a beat, when no subdivision
                    // of it has been used yet.
                    if (isTuplet && !isPlainNote && beatSubdivision == subdivision) {
                        bar1.add(tuplet);
                    }
                    int noteDuration = currentSubdivision;
                    int durationAdded = 0;
                    while (durationAdded < currentSubdivision) {
                        ratio.setValue(noteDuration, isTuplet && !isPlainNote ? tuplet.getNoteValue().getFraction().getDenominator() : subdivision * 4);
                        try {
                            bar1.add(NoteValue.get(ratio, 1));
                            durationAdded += noteDuration;
                            noteDuration = currentSubdivision - durationAdded;
                            if (noteDuration > 0) {
                                bar1.add(Tie.TIE);
                            }
                        } catch (IllegalArgumentException e) {
                            // When an odd number of subdivisions of the beat has been used, the
                            // fallback drops straight to a one-subdivision note; otherwise the
                            // duration shrinks by one and is retried.
                            if ((subdivision - beatSubdivision) % 2 != 0) {
                                noteDuration = 1;
                            } else {
                                noteDuration--;
                            }
                        }
                    }
                    beatSubdivision -= currentSubdivision;
                    // Recomputed after every note, so only the last note of the beat leaves a
                    // carry-over; it is zero when that note fitted entirely.
                    shortTiedNotes = totalSubdivision - Math.max(0, currentSubdivision);
                }
            }
        }

        twoVoiceStaff.update();
    }

    /**
     * Builds a number/4 time signature whose beam array holds one (1, 4) pair per beat, for
     * example 3 gives {1, 4, 1, 4, 1, 4}.
     */
    public final TimeSignature createTimeSignature(int number) {
        int[] beams = new int[number * 2];
        for (int group = 0; group < number; group++) {
            beams[group * 2] = 1;
            beams[group * 2 + 1] = 4;
        }
        return new TimeSignature(number, 4, beams);
    }

    /**
     * Replaces the engine reference with a new one on each call; instrument1 and its volume are
     * passed twice. Every volume is scaled by 0.95 here and in applyVolumes, so both places must
     * change together. A task is queued to run when the engine is ready.
     */
    public final void createPlayer() {
        audioPlayer = appServices.createAudioEngine(true, metronomeSound, instrument1, instrument1, instrument2, metronomeVolume * 0.95f, instrument1Volume * 0.95f, instrument1Volume * 0.95f, instrument2Volume * 0.95f);
        audioPlayer.initialize();
        audioPlayer.runWhenReady(new PolyrhythmsTask(this, 3));
    }

    /**
     * Subscribes this fragment for onCompleted; playButton is null until populateCards has found
     * it, and a disabled button (restartAudio disables it) leads to a task posted on the UI
     * thread.
     */
    public final void registerListener() {
        audioPlayer.addListener(this);
        if (playButton != null && !playButton.isEnabled()) {
            activity.runOnUiThread(new PolyrhythmsUiTask(this, 4));
        }
    }

    /**
     * cycleLength is the least common multiple of the two numbers, so subdivision = firstNumber /
     * gcd and cursorStep = secondNumber / gcd. For 4 against 3: lcm 12, subdivision 4, cursorStep
     * 3. For 6 against 4: gcd 2, lcm 12, subdivision 3, cursorStep 2.
     */
    public final void updateCycleLength() {
        int cycleLength = firstNumber != 0 && secondNumber != 0 ? Math.abs((firstNumber / MathUtils.gcd(firstNumber, secondNumber)) * secondNumber) : 0;
        subdivision = cycleLength / secondNumber;
        cursorStep = (subdivision * secondNumber) / firstNumber;
    }

    /**
     * Starts the loop only when the engine and both staffs exist; calls from other threads are
     * re-posted to the main thread, and an engine in state 0 or 5 is recreated and the start
     * retried once it is ready.
     */
    public final void startPlayback() {
        if (audioPlayer == null || staffModel1 == null || staffModel2 == null) {
            return;
        }

        if (Looper.getMainLooper().getThread() != Thread.currentThread()) {
            App.runOnMainThread(new PolyrhythmsUiTask(this, 1));
            return;
        }

        if (audioPlayer.engineState == 0 || audioPlayer.engineState == 5) {
            createPlayer();
            audioPlayer.runWhenReady(new PolyrhythmsTask(this, 4));
            return;
        }

        // While the previous playback is in state 3, the start waits for its onStopped callback;
        // the listener removes itself first so it fires a single time.
        if (currentSequence != null && currentSequence.state == 3) {
            audioPlayer.addListener(new AudioSourceListener() {
                @Override
                public void onStopped(AudioSource audioSource) {
                    audioPlayer.removeListener(this);
                    startPlayback();
                }
            });
            return;
        }

        isPlaying = true;
        activity.runOnUiThread(new PolyrhythmsTask(this, 7));

        // A new playback is created for each start, so onCompleted can tell a finished old
        // playback from the current one.
        currentSequence = audioPlayer.newPlayback();

        // Each call appends one cycle of clicks and bars from currentSequence.scheduleTime; two
        // are queued before playing, and doFrame adds one more each time a cycle has elapsed.
        scheduleClicks();
        scheduleClicks();

        // Channel 5 carries the decomposition clicks added in scheduleClicks, so its volume is set
        // before playback begins.
        currentSequence.setVolume(5, decompositionVolume * 0.95f);

        // Both staffs' bars last the same time because of the scaled tempo, so one bar of the
        // first staff is one full cycle.
        cycleDuration = staffModel1.getBar(0, 0).getDuration();

        // The first top-up is due one cycle after now; doFrame compares this with Choreographer
        // frame times, which share System.nanoTime's time base.
        nextTickTime = System.nanoTime() + cycleDuration;

        try {
            // A failure to play is reported but does not reset isPlaying or the UI.
            audioPlayer.play(currentSequence, true);
        } catch (Exception e) {
            ErrorReporter.report(e);
        }

        activity.runOnUiThread(new PolyrhythmsUiTask(this, 2));
    }

    /**
     * Adds one cycle starting at currentSequence.scheduleTime: a click on every beat of the second
     * rhythm, optional decomposition clicks between them, then both bars through addBars.
     */
    public final void scheduleClicks() {
        long beatDuration = staffModel2.getBar(0, 0).getBeatDuration(1);
        // Integer division spreads the subdivision clicks evenly inside each beat; with
        // subdivision 4 they sit at one, two and three quarters of the beat.
        long subClickDuration = beatDuration / subdivision;

        try {
            for (int beatNumber = 1; beatNumber <= secondNumber; beatNumber++) {
                long timestampNs = currentSequence.scheduleTime + (beatNumber - 1) * beatDuration;
                // Without decomposition only the first beat is accented; with decomposition every
                // beat gets the accented click so it stands out from the subdivision clicks.
                if (!decompositionEnabled && beatNumber != 1) {
                    audioPlayer.addClick(currentSequence, timestampNs, false, 50);
                } else {
                    audioPlayer.addAccentedClick(currentSequence, timestampNs, 50);
                }

                if (decompositionEnabled) {
                    for (int sub = 1; sub < subdivision; sub++) {
                        // Half decomposition skips odd sub-indices: with subdivision 4 only sub 2
                        // sounds, with subdivision 6 subs 2 and 4 sound.
                        if (!halfDecompositionEnabled || (sub % 2) != 1) {
                            currentSequence.addSound(
                                    5,
                                    audioPlayer.clickSounds.get(1),
                                    timestampNs + sub * subClickDuration,
                                    audioPlayer.settings.clickLength,
                                    50
                            );
                        }
                    }
                }
            }
            audioPlayer.addBars(
                    currentSequence,
                    false,
                    false,
                    true,
                    false,
                    0,
                    0,
                    staffModel1.getBar(0, 0),
                    staffModel2.getBar(0, 0)
            );
        } catch (ArithmeticException e) {
            // On arithmetic failure the loop is stopped, the user is told, and the numbers, tempo
            // and all three staffs are attached to the report.
            stopPlayback();

            AppUtils.showToast(R.string.error_processing_audio);

            ErrorReporter.putInt("firstNumber", firstNumber);
            ErrorReporter.putInt("secondNumber", secondNumber);
            ErrorReporter.putInt("tempo", tempo);
            if (staffModel1 != null) {
                ErrorReporter.putString(
                        "firstStaff",
                        staffModel1.toString()
                );
            }
            if (staffModel2 != null) {
                ErrorReporter.putString(
                        "secondStaff",
                        staffModel2.toString()
                );
            }
            if (decomposedStaffModel != null) {
                ErrorReporter.putString(
                        "decomposedStaff",
                        decomposedStaffModel.toString()
                );
            }
            ErrorReporter.report(e);
        } catch (IllegalStateException e) {
            stopPlayback();
            AppUtils.showToast(R.string.error_processing_audio);

            ErrorReporter.report(e);
        }
    }

    /**
     * Does nothing until both renderers exist. Mode 1 is honoured only when the decomposition bar
     * has notes; the hidden views are made INVISIBLE rather than GONE, so they keep their place in
     * the layout.
     */
    public final void updateStaffVisibility() {
        if (staffRenderer1 == null || staffRenderer2 == null) {
            return;
        }

        if (displayMode == 1 && decomposedStaffModel.getBar(0, 0).getNumberOfNoteValues() > 0) {
            twoVoiceStaffView.setVisibility(View.VISIBLE);
            staffView1.setVisibility(View.INVISIBLE);
            staffView2.setVisibility(View.INVISIBLE);
            staffRenderer2.render(decomposedStaffModel, twoVoiceStaffView);
        } else {
            staffView1.setVisibility(View.VISIBLE);
            staffView2.setVisibility(View.VISIBLE);
            twoVoiceStaffView.setVisibility(View.INVISIBLE);
            staffRenderer1.render(staffModel1, staffView1);
            // staffRenderer1 draws both separate staffs, while staffRenderer2 is sized for
            // twoVoiceStaffView and draws only the decomposed staff.
            staffRenderer1.render(staffModel2, staffView2);
        }
    }

    /**
     * Returns without creating renderers until staffView1 has been laid out with a positive width;
     * staffRenderer1 then stays null, which is what makes onResume post the creation task again.
     */
    public final void createStaffRenderers() {
        if (staffView1.getWidthMinusPadding() <= 0) {
            return;
        }

        staffRenderer1 = new StaffRenderer(activity, layoutConfig, false);
        staffRenderer1.setSize(
                staffView1.getWidthMinusPadding(),
                staffView1.getHeightMinusPadding()
        );

        staffRenderer2 = new StaffRenderer(activity, layoutConfig, true);
        staffRenderer2.setSize(
                twoVoiceStaffView.getWidthMinusPadding(),
                twoVoiceStaffView.getHeightMinusPadding()
        );

        updateStaffVisibility();
    }

    /**
     * Hands the cursor view the timing of the running playback. For 4 against 3 there are 12
     * cells, cellsPerStep is 3 and stepDuration is cycleDuration / 12, so the cursor moves once
     * per first-rhythm note.
     */
    public final void updateCursor() {
        if (!isPlaying || currentSequence == null) {
            hideCursor();
            return;
        }

        DecompositionOverlayCursorView view = cursorView;
        view.firstNumber = firstNumber;
        view.subdivision = subdivision;
        view.sourceStartTime = currentSequence.startTime;
        view.startTime = startTime;
        view.cycleDuration = cycleDuration;
        view.cellSize = cellSize;
        int cellCount = subdivision * secondNumber;
        view.cellsPerStep = cellCount / firstNumber;
        view.stepDuration = cycleDuration / cellCount;
        view.lastStepTime = 0L;
        view.cursorRadius = cursorSize / 2;
        view.postInvalidate();
    }

    /**
     * Clears the firstNumber that updateCycle fills while playing and requests a redraw;
     * postInvalidate may be called from any thread.
     */
    public final void hideCursor() {
        DecompositionOverlayCursorView view = cursorView;
        view.firstNumber = 0;
        view.postInvalidate();
    }

    /**
     * Walks the view tree recursively. Clickable views, seek bars and scroll views have their
     * focusability toggled, except MaterialEditText, which is enabled or disabled; clickability
     * itself is left as it is.
     */
    public static void setInteractiveState(final View view, final boolean value) {
        if (view.isClickable() || view instanceof SeekBar || view instanceof ScrollView) {
            if (view instanceof MaterialEditText) {
                view.setEnabled(value);
            } else {
                view.setFocusable(value);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            for (int childid = 0; childid < viewGroup.getChildCount(); childid++) {
                setInteractiveState(viewGroup.getChildAt(childid), value);
            }
        }
    }

    /**
     * Custom bars have no decomposition, so mode 2 only shows a message. Otherwise the controls
     * behind the overlay lose or regain focus, and a running playback switches between staff
     * animation and the grid cursor.
     */
    public final void setDecompositionVisible(boolean visible) {
        if (displayMode == 2) {
            AppUtils.showToast(R.string.polyrhythm_custom_decomposition);
            return;
        }

        setInteractiveState(scrollView, !visible);

        decompositionShown = visible;

        decompositionOverlayLayout.setVisibility(visible ? View.VISIBLE : View.GONE);

        if (isPlaying) {
            if (visible) {
                staffView1.setPlayback(null, 0);
                staffView2.setPlayback(null, 0);
                twoVoiceStaffView.setPlayback(null, 0);
                updateCursor();
            } else {
                hideCursor();
                updateStaffScores();
            }
        }
    }

    /**
     * Restarts the animators of all three staff views from startTime, so the highlighted notes
     * line up with the playback that is already running.
     */
    public final void updateStaffScores() {
        long x = startTime;
        staffView1.playbackAnimator.start(staffModel1.elements, x, true);
        staffView2.playbackAnimator.start(staffModel2.elements, x, true);
        twoVoiceStaffView.playbackAnimator.start(decomposedStaffModel.elements, x, true);
    }

    /**
     * Resets the UI state first, even when no engine exists; the engine is asked to stop only a
     * playback in state 2, and a UI task follows afterwards.
     */
    public final void stopPlayback() {
        isPlaying = false;
        activity.runOnUiThread(new PolyrhythmsTask(this, 7));

        staffView1.setPlayback(null, 0);
        staffView2.setPlayback(null, 0);
        twoVoiceStaffView.setPlayback(null, 0);

        hideCursor();

        if (audioPlayer == null) {
            return;
        }

        if (currentSequence != null && currentSequence.state == 2) {
            audioPlayer.stop(currentSequence, 50);
        }

        activity.runOnUiThread(new PolyrhythmsUiTask(this, 0));
    }

    /**
     * Cycles the display mode: 1 goes to 0, 2 goes to 1, and 0 goes to 2 when a custom bar still
     * matches its number, else to 1. Custom bars whose numerator no longer matches are dropped
     * first. For example 7 against 8 in mode 0 with no custom bars would move to 1, but
     * isTooComplex sends it back to 0 with a message.
     */
    public final void updateDisplayMode() {
        int oldDisplayMode = displayMode;
        if (oldDisplayMode == 1) {
            displayMode = 0;
        } else if (oldDisplayMode == 0) {
            if (customBar1 != null && customBar1.getTimeSignature().getNumerator() != firstNumber) {
                customBar1 = null;
            }
            if (customBar2 != null && customBar2.getTimeSignature().getNumerator() != secondNumber) {
                customBar2 = null;
            }
            if (customBar1 != null || customBar2 != null) {
                displayMode = 2;
            } else {
                displayMode = 1;
            }
        } else {
            displayMode = 1;
        }
        if (displayMode == 1 && isTooComplex(firstNumber, secondNumber)) {
            displayMode = 0;
            AppUtils.showToast(R.string.polyrhythm_too_complex);
        }
        // Only entering or leaving mode 2 changes the bar contents, so bars are rebuilt and the
        // loop restarted only then; other changes just switch which views are shown.
        if ((displayMode == 2) != (oldDisplayMode == 2)) {
            rebuildBars();
            updateStaffVisibility();
            if (isPlaying) {
                stopPlayback();
                startPlayback();
            }
        } else {
            updateStaffVisibility();
        }
    }

    /**
     * Handles a change of either number. The cycle length is recomputed first, so rebuildBars,
     * scheduleClicks and the grid see the new subdivision. Custom bars are discarded because they
     * were written for the old numbers, and modes 2 and too-complex 1 fall back to 0.
     */
    public static void resetPlayback(PolyrhythmsFragment fragment) {
        fragment.updateCycleLength();
        fragment.customBar1 = null;
        fragment.customBar2 = null;
        boolean wasPlaying = fragment.isPlaying;
        if (wasPlaying) {
            fragment.stopPlayback();
        }
        boolean twoVoiceDisplay = fragment.displayMode == 1;
        if (isTooComplex(fragment.firstNumber, fragment.secondNumber) & twoVoiceDisplay) {
            fragment.displayMode = 0;
        } else if (fragment.displayMode == 2) {
            fragment.displayMode = 0;
        }
        fragment.rebuildBars();
        fragment.updateStaffVisibility();
        if (wasPlaying) {
            fragment.startPlayback();
        }
        fragment.buildDecompositionGrid();
    }

    /**
     * Used when a sound changes. The play button is disabled while the engine is rebuilt; a
     * playing loop is stopped, and its onStopped callback removes itself, recreates the engine and
     * starts again.
     */
    public static void restartAudio(final PolyrhythmsFragment fragment) {
        fragment.playButton.setEnabled(false);
        if (fragment.isPlaying) {
            fragment.audioPlayer.addListener(new AudioSourceListener() {
                @Override
                public void onStopped(AudioSource audioSource) {
                    fragment.audioPlayer.removeListener(this);
                    fragment.createPlayer();
                    fragment.startPlayback();
                }
            });
            fragment.stopPlayback();
        } else {
            fragment.createPlayer();
        }
    }

    /**
     * Applies the four engine volumes and, while playing, the per-channel volumes: channel 0 is
     * the metronome, 1 and 3 instrument 1, 2 and 4 instrument 2, 5 the decomposition clicks. The
     * 0.95 factor matches createPlayer.
     */
    public static void applyVolumes(PolyrhythmsFragment fragment) {
        AudioEngine audioPlayer = fragment.audioPlayer;
        if (audioPlayer == null) {
            return;
        }

        audioPlayer.setVolumes(
                fragment.metronomeVolume * 0.95f,
                fragment.instrument1Volume * 0.95f,
                fragment.instrument1Volume * 0.95f,
                fragment.instrument2Volume * 0.95f
        );

        if (fragment.isPlaying && fragment.currentSequence != null) {
            fragment.currentSequence.setVolume(0, fragment.metronomeVolume * 0.95f);
            fragment.currentSequence.setVolume(1, fragment.instrument1Volume * 0.95f);
            fragment.currentSequence.setVolume(2, fragment.instrument2Volume * 0.95f);
            fragment.currentSequence.setVolume(3, fragment.instrument1Volume * 0.95f);
            fragment.currentSequence.setVolume(4, fragment.instrument2Volume * 0.95f);
            fragment.currentSequence.setVolume(5, fragment.decompositionVolume * 0.95f);
        }
    }

    /**
     * Maps a bank to its position in the instrument spinner, whose list is a legato header, the
     * legato banks, a staccato header, the staccato banks, a percussive header and the percussive
     * banks. With L legato and S staccato banks, legato i gives i + 1, staccato i gives L + 2 + i
     * and percussive i gives L + S + 3 + i; a bank missing from its array lands on that group's
     * header.
     */
    public final int getInstrumentIndex(InstrumentBank sound) {
        InstrumentBank[] legatoSoundBanks = InstrumentBank.LEGATO;
        InstrumentBank[] staccatoSoundBanks = InstrumentBank.STACCATO;
        InstrumentBank[] percussiveSounds = InstrumentBank.PERCUSSIVE;

        int legatoSoundBanksCount = legatoSoundBanks.length;
        int staccatoSoundBanksCount = staccatoSoundBanks.length;

        int index = 1;
        if (sound.isLegato()) {
            index = Arrays.asList(legatoSoundBanks).indexOf(sound) + 1;
        } else if (sound.isStaccato()) {
            index = legatoSoundBanksCount + 2 + Arrays.asList(staccatoSoundBanks).indexOf(sound);
        } else if (sound.isPercussive()) {
            index = legatoSoundBanksCount + staccatoSoundBanksCount + 3 + Arrays.asList(percussiveSounds).indexOf(sound);
        }

        return index;
    }

    /**
     * Inverse of getInstrumentIndex. Header positions (0, L + 1 and L + S + 2) and out-of-range
     * positions return null, which the spinner listeners answer by taking the next position. With
     * L = 3, position 4 is the staccato header, so 5 and the first staccato bank are used.
     */
    public static InstrumentBank getSoundBank(PolyrhythmsFragment fragment, int position) {
        InstrumentBank[] legatoSoundBanks = InstrumentBank.LEGATO;
        InstrumentBank[] staccatoSoundBanks = InstrumentBank.STACCATO;
        InstrumentBank[] percussiveSounds = InstrumentBank.PERCUSSIVE;
        InstrumentBank sound = null;
        int legatoSoundBanksCount = legatoSoundBanks.length;
        int staccatoSoundBanksCount = staccatoSoundBanks.length;
        int percussiveSoundsCount = percussiveSounds.length;
        if (position > 0 && position <= legatoSoundBanksCount) {
            sound = legatoSoundBanks[position - 1];
        } else if (position > legatoSoundBanksCount + 1 && position <= legatoSoundBanksCount + staccatoSoundBanksCount + 1) {
            sound = staccatoSoundBanks[position - legatoSoundBanksCount - 2];
        } else if (position > legatoSoundBanksCount + staccatoSoundBanksCount + 2 && position <= legatoSoundBanksCount + staccatoSoundBanksCount + percussiveSoundsCount + 2) {
            sound = percussiveSounds[position - legatoSoundBanksCount - staccatoSoundBanksCount - 3];
        }

        return sound;
    }

    /**
     * Sends the chosen staff's custom bar to the editor, or a new bar of quarter notes built the
     * same way as fillStaffBar. Both default bars carry the unscaled tempo field.
     */
    public final void openPolyrhythmEdit(int staffNumber) {
        Bundle bundle = new Bundle();
        bundle.putInt("staffNumber", staffNumber);
        if (staffNumber == 1) {
            if (customBar1 != null) {
                bundle.putSerializable("bar", customBar1);
            } else {
                TimeSignature timeSignature = createTimeSignature(firstNumber);
                float tempo = this.tempo;
                Bar bar = new Bar();
                bar.clear();
                bar.setTimeSignature(timeSignature);
                bar.setTempo(tempo);
                bar.setDisplayTimeSignature(true);
                fillWithQuarterNotes(bar);
                bundle.putSerializable("bar", bar);
            }
        } else if (customBar2 != null) {
            bundle.putSerializable("bar", customBar2);
        } else {
            TimeSignature timeSignature = createTimeSignature(secondNumber);
            float tempo = this.tempo;
            Bar bar = new Bar();
            bar.clear();
            bar.setTimeSignature(timeSignature);
            bar.setTempo(tempo);
            bar.setDisplayTimeSignature(true);
            fillWithQuarterNotes(bar);
            bundle.putSerializable("bar", bar);
        }
        activity.showFragment(PolyrhythmEditFragment.class, bundle, null);
    }

    /**
     * Lays out one row per beat of the second rhythm and one column per subdivision, with square
     * cells no larger than the themed maximum or the themed share of the screen width and height.
     */
    public final void buildDecompositionGrid() {
        int columns = subdivision;
        int rows = secondNumber;

        decompositionGrid.removeAllViews();
        decompositionGrid.setColumnCount(columns);
        LayoutInflater layoutInflater = LayoutInflater.from(getContext());

        ScreenHelper screenHelper = activity.screenHelper;
        int availableGridWidth = screenHelper.getWidth();
        int availableGridHeight =  screenHelper.getHeight()
                - screenHelper.getTopInset()
                - screenHelper.getBottomInset();

        int cellSizeMaxFromTheme = getResources().getDimensionPixelSize(R.dimen.polyrhythms_decompositionOverlayGridLayout_maximumItemSize);
        int cellSizeWidthFromTheme = (int) (availableGridWidth * ThemeUtils.getFloatDimension(activity, R.dimen.polyrhythms_decompositionOverlayGridLayout_maximumWidthPercentage) / columns);
        int cellSizeHeightFromTheme = (int) (availableGridHeight * ThemeUtils.getFloatDimension(activity, R.dimen.polyrhythms_decompositionOverlayGridLayout_maximumAvailableHeightPercentage) / rows);

        // Square cells that fit both the available width and height
        cellSize = Math.min(cellSizeWidthFromTheme, Math.min(cellSizeHeightFromTheme, cellSizeMaxFromTheme));

        // The cursor is kept at least 2 px smaller than a cell, and the text at most two thirds of
        // a cell.
        cursorSize = getResources().getDimensionPixelSize(R.dimen.polyrhythms_decompositionOverlayGridLayout_maximumCursorSize);
        cursorSize = Math.min(cursorSize, cellSize - 2);

        int textSize = getResources().getDimensionPixelSize(R.dimen.polyrhythms_decompositionOverlayGridLayout_textSize);
        if (textSize > cellSize * 0.66f) {
            textSize = (int) (cellSize * 0.66f);
        }

        for (int cellNumber = 1; cellNumber <= (rows); cellNumber++) {
            for (int item = 1; item <= columns; item++) {
                // Every cursorStep-th cell in reading order uses the focused layout; for 4 against
                // 3 that is cells 0, 3, 6 and 9, the onsets of the first rhythm. Each row is
                // labelled 1 to subdivision.
                boolean isFocusedByCursor = ((cellNumber - 1) * columns + item - 1) % cursorStep == 0;
                TextView textView = (TextView) layoutInflater.inflate(isFocusedByCursor ? R.layout.polyrhythm_overlay_decomposition_focused : R.layout.polyrhythm_overlay_decomposition, decompositionGrid, false);

                textView.setText(("" + (item)));
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

                GridLayout.LayoutParams layoutParams = new GridLayout.LayoutParams();
                layoutParams.width = layoutParams.height = cellSize;
                textView.setLayoutParams(layoutParams);

                decompositionGrid.addView(textView);
            }
        }
    }

    @Override
    public void populateCards() {
        // onPause sets this preference before it queues its background task; while it is still
        // set, the screen is hidden behind a loading indicator and a background task is queued
        // instead of reading the settings now.
        if (App.getBoolean("polyrhythms_lock", false)) {
            baseLayout.setVisibility(View.INVISIBLE);
            activity.showLoading(true, R.string.reading_local_data, false);
            App.runInBackground(new PolyrhythmsTask(this, 0));
            return;
        }

        // Stored values are clamped, so out-of-range preferences cannot reach the cycle arithmetic
        // or the spinner indices.
        firstNumber = ThemeUtils.clampInt(App.getInt("polyrhythms_first_number", 4), 2, 11);
        secondNumber = ThemeUtils.clampInt(App.getInt("polyrhythms_second_number", 3), 2, 11);
        updateCycleLength();
        displayMode = ThemeUtils.clampInt(App.getInt("polyrhythms_display", DEFAULT_DISPLAY_MODE), 0, 2);
        tempo = ThemeUtils.clampInt(App.getInt("polyrhythms_tempo", 66), 30, 300);
        decompositionEnabled = App.getBoolean("polyrhythms_decomposition", false);
        halfDecompositionEnabled = App.getBoolean("polyrhythms_half_decomposition", false);

        // Metronome, decomposition and instrument sounds
        metronomeSound = Metronome.fromId(App.getString("polyrhythms_metronome", Constants.DEFAULT_METRONOME.id));
        // Unknown ids give null, so each sound falls back to its default.
        if (metronomeSound == null) {
            metronomeSound = Constants.DEFAULT_METRONOME;
        }
        instrument1 = InstrumentBank.fromId(App.getString("polyrhythms_instrument1", Constants.DEFAULT_INSTRUMENT_1.id));
        if (instrument1 == null) {
            instrument1 = Constants.DEFAULT_INSTRUMENT_1;
        }
        instrument2 = InstrumentBank.fromId(App.getString("polyrhythms_instrument2", Constants.DEFAULT_INSTRUMENT_2.id));
        if (instrument2 == null) {
            instrument2 = Constants.DEFAULT_INSTRUMENT_2;
        }
        metronomeVolume = ThemeUtils.clampFloat(App.getFloat("polyrhythms_metronome_volume", 1.f), 0.f, 1.f);
        decompositionVolume = ThemeUtils.clampFloat(App.getFloat("polyrhythms_decomposition_volume", 0.344f), 0.f, 1.f);
        instrument1Volume = ThemeUtils.clampFloat(App.getFloat("polyrhythms_instrument1_volume", 1.f), 0.f, 1.f);
        instrument2Volume = ThemeUtils.clampFloat(App.getFloat("polyrhythms_instrument2_volume", 1.f), 0.f, 1.f);

        // Custom polyrhythm Bars
        String polyrhythmAbc = App.getString("polyrhythms_custom_bar_first_number", null);
        // A stored bar that fails to parse is ignored and leaves the custom bar null.
        if (!TextUtils.isEmpty(polyrhythmAbc)) {
            try {
                customBar1 = AppUtils.getBarConverter().fromString(polyrhythmAbc);
            } catch (Exception e) {
            }
        }
        polyrhythmAbc = App.getString("polyrhythms_custom_bar_second_number", null);
        if (!TextUtils.isEmpty(polyrhythmAbc)) {
            try {
                customBar2 = AppUtils.getBarConverter().fromString(polyrhythmAbc);
            } catch (Exception e) {
            }
        }
        // Mode 2 cannot be shown without a custom bar.
        if (displayMode == 2 && customBar1 == null && customBar2 == null) {
            displayMode = 0;
        }

        // The engine is created before the views are looked up; registerListener checks playButton
        // for null for this reason.
        createPlayer();

        Bundle arguments = getArguments();

        // If we are coming here by PolyrhythmEditFragment handle its arguments
        if (arguments != null && arguments.getBoolean("comingFromPolyrhythmEditFragment", false)) {
            int staffNumber = arguments.getInt("staffNumber", 1);
            Bar bar = (Bar) arguments.getSerializable("bar");
            // If there's no saved bar or the saved bar contains enough quarter notes, we interpret
            // this intent as a request to reset the bar, otherwise we switch to custom mode.
            int count = 0;
            if (bar != null) {
                for (MusicItem musicItem : bar.getElements()) {
                    if (musicItem == NoteValue.QUARTER_NOTE) {
                        count++;
                    }
                }
            }
            // For example, with firstNumber 4 a returned first-staff bar holding four or more
            // quarter notes counts as a reset, while a bar of other values switches to custom
            // mode.
            boolean resetCustomStaff = bar == null || count >= (staffNumber == 1 ? firstNumber : secondNumber);
            if (bar != null && !resetCustomStaff) {
                displayMode = 2;
                if (staffNumber == 1) {
                    customBar1 = bar;
                } else {
                    customBar2 = bar;
                }
            } else {
                if (staffNumber == 1) {
                    customBar1 = null;
                } else {
                    customBar2 = null;
                }
                if (displayMode == 2 && customBar1 == null && customBar2 == null) {
                    displayMode = 0;
                }
            }
        }

        // on large screens we don't want views to be too stretched out, so in landscape mode we
        // fix the width of the scrollview to 80% of the screen, between 450dp and 600dp
        if (activity.screenHelper.isLandscape() && activity.screenHelper.getWidth() > activity.screenHelper.dpToPx(450.0f)) {
            // For example, a screen 1000 dp wide gives 800 dp, which is clamped down to 600 dp.
            int scrollViewWidth = activity.screenHelper.getWidth() * 8 / 10;
            if (scrollViewWidth < activity.screenHelper.dpToPx(450.0f)) {
                scrollViewWidth = activity.screenHelper.dpToPx(450.0f);
            }
            if (scrollViewWidth > activity.screenHelper.dpToPx(600.0f)) {
                scrollViewWidth = activity.screenHelper.dpToPx(600.0f);
            }
            ViewGroup.LayoutParams scrollViewLayoutParams = scrollView.getLayoutParams();
            scrollViewLayoutParams.width = scrollViewWidth;
            scrollView.setLayoutParams(scrollViewLayoutParams);
        }

        firstNumberSpinner = scrollView.findViewById(R.id.polyrhythm_first_number);
        secondNumberSpinner = scrollView.findViewById(R.id.polyrhythm_second_number);
        staffView1 = scrollView.findViewById(R.id.polyrhythm_first_staff_view);
        staffView2 = scrollView.findViewById(R.id.polyrhythm_second_staff_view);
        twoVoiceStaffView = scrollView.findViewById(R.id.polyrhythm_two_voice_staff_view);
        playButton = scrollView.findViewById(R.id.play);
        showDecompositionButton = scrollView.findViewById(R.id.show_decomposition);
        tempoSeekBar = scrollView.findViewById(R.id.tempo);
        tempoFeedback = scrollView.findViewById(R.id.tempo_feedback);
        tapTempoButton = scrollView.findViewById(R.id.tap_tempo);
        decompositionSwitch = scrollView.findViewById(R.id.decomposition);
        halfDecompositionSwitch = scrollView.findViewById(R.id.half_decomposition);
        metronomeSpinner = scrollView.findViewById(R.id.metronome);
        metronomeVolumeSeekBar = scrollView.findViewById(R.id.metronome_volume);
        decompositionVolumeSeekBar = scrollView.findViewById(R.id.decomposition_volume);
        instrument1Spinner = scrollView.findViewById(R.id.instrument1);
        instrument1VolumeSeekBar = scrollView.findViewById(R.id.instrument1_volume);
        instrument2Spinner = scrollView.findViewById(R.id.instrument2);
        instrument2VolumeSeekBar = scrollView.findViewById(R.id.instrument2_volume);

        // The spinners list 2 to 11, so a number's position is the number minus 2.
        ArrayList<String> maximumNumerators3To11 = new ArrayList<>();
        for (int i = 2; i <= 11; i++) {
            maximumNumerators3To11.add("" + i);
        }
        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(
                activity,
                R.layout.polyrhythm_spinner_item,
                maximumNumerators3To11
        );
        spinnerArrayAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        firstNumberSpinner.setAdapter(spinnerArrayAdapter);
        secondNumberSpinner.setAdapter(spinnerArrayAdapter);
        firstNumberSpinner.setSelection(firstNumber - 2, false);
        secondNumberSpinner.setSelection(secondNumber - 2, false);
        // Spinners can report the current selection after setup, so each listener compares against
        // the stored number and resets only on a real change.
        firstNumberSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                int firstNumber = PolyrhythmsFragment.this.firstNumber;
                PolyrhythmsFragment.this.firstNumber = Integer.parseInt((String) firstNumberSpinner.getItemAtPosition(position));
                if (PolyrhythmsFragment.this.firstNumber != firstNumber) {
                    resetPlayback(PolyrhythmsFragment.this);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        secondNumberSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                int secondNumber = PolyrhythmsFragment.this.secondNumber;
                PolyrhythmsFragment.this.secondNumber = Integer.parseInt((String) secondNumberSpinner.getItemAtPosition(position));
                if (PolyrhythmsFragment.this.secondNumber != secondNumber) {
                    resetPlayback(PolyrhythmsFragment.this);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        staffView1.setOnClickListener(new PolyrhythmsClickListener(this, 1));
        staffView2.setOnClickListener(new PolyrhythmsButtonListener(this, 0));
        twoVoiceStaffView.setOnClickListener(new PolyrhythmsClickListener(this, 2));
        staffView1.setOnLongClickListener(new StaffLongClickListener(this, 0));
        staffView2.setOnLongClickListener(new SecondStaffLongClickListener(this));
        twoVoiceStaffView.setOnLongClickListener(new StaffLongClickListener(this, 1));

        // Play stays disabled until the engine reports ready.
        playButton.setEnabled(audioPlayer != null && audioPlayer.isReady());
        playButton.setOnClickListener(new PolyrhythmsClickListener(this, 3));

        showDecompositionButton.setOnClickListener(new PolyrhythmsButtonListener(this, 1));

        tapTempoButton.setOnTouchListener(new StaffTouchListener2(this));

        // The seek bar runs 0..270 and is offset by 30 to cover tempos 30..300.
        tempoSeekBar.setMax(300 - 30);
        tempoSeekBar.setProgress(tempo - 30);
        tempoFeedback.setText("" + tempo);
        tempoSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            private int startTempo;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                tempoFeedback.setText("" + (progress + 30));
                tempo = (progress + 30);
                if (tempoFeedback.hasFocus()) {
                    tempoFeedback.selectAll();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                startTempo = tempo;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // A drag that ends on the starting tempo leaves bars and playback untouched.
                if (startTempo != tempo) {
                    rebuildBars();
                    updateStaffVisibility();

                    if (isPlaying) {
                        stopPlayback();
                        startPlayback();
                    }
                }
            }
        });
        tempoFeedback.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if ((actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT)) {
                    // setProgress below updates tempo through the seek bar listener, so comparing
                    // with oldTempo afterwards shows whether the typed value changed anything.
                    int oldTempo = tempo;
                    int value;
                    try {
                        value = Integer.parseInt(tempoFeedback.getText().toString());
                    } catch (Exception e) {
                        // Text that does not parse is treated as 30, the lowest allowed tempo.
                        value = 30;
                    }
                    int cleanValue = ThemeUtils.clampInt(value, 30, 300);
                    if (tempoSeekBar.getProgress() != cleanValue - 30) {
                        tempoSeekBar.setProgress(cleanValue - 30);
                    }
                    if (!("" + cleanValue).equals(tempoFeedback.getText().toString())) {
                        tempoFeedback.setText("" + cleanValue);
                    }
                    tempoFeedback.clearFocus();
                    if (oldTempo != tempo) {
                        rebuildBars();
                        updateStaffVisibility();
                        if (isPlaying) {
                            stopPlayback();
                            startPlayback();
                        }
                    }
                }
                // Returning false lets the editor still handle the action itself.
                return false;
            }
        });

        decompositionSwitch.setChecked(decompositionEnabled);
        // jumpDrawablesToCurrentState shows the restored state without the toggle animation.
        decompositionSwitch.jumpDrawablesToCurrentState();
        decompositionSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                decompositionEnabled = isChecked;

                if (isResumed) {
                    b1.m_2.a(baseLayout, null);
                }

                ((ViewGroup) halfDecompositionSwitch.getParent()).setVisibility(decompositionEnabled ? View.VISIBLE : View.GONE);
                ((ViewGroup) decompositionVolumeSeekBar.getParent()).setVisibility(decompositionEnabled ? View.VISIBLE : View.GONE);

                // The click schedule depends on the decomposition settings, so a running loop is
                // restarted to pick up the change.
                if (isPlaying) {
                    stopPlayback();
                    startPlayback();
                }
            }
        });
        ((ViewGroup) decompositionSwitch.getParent()).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                decompositionSwitch.setChecked(!decompositionSwitch.isChecked());
            }
        });
        ((ViewGroup) halfDecompositionSwitch.getParent()).setVisibility(decompositionEnabled ? View.VISIBLE : View.GONE);
        halfDecompositionSwitch.setChecked(halfDecompositionEnabled);
        halfDecompositionSwitch.jumpDrawablesToCurrentState();
        halfDecompositionSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                halfDecompositionEnabled = isChecked;

                if (isPlaying) {
                    stopPlayback();
                    startPlayback();
                }
            }
        });
        ((ViewGroup) halfDecompositionSwitch.getParent()).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                halfDecompositionSwitch.setChecked(!halfDecompositionSwitch.isChecked());
            }
        });

        // Volume seek bars run 0..1000 and map to volumes 0..1; each change is applied at once
        // through applyVolumes.
        metronomeVolumeSeekBar.setMax(1000);
        decompositionVolumeSeekBar.setMax(1000);
        instrument1VolumeSeekBar.setMax(1000);
        instrument2VolumeSeekBar.setMax(1000);
        metronomeVolumeSeekBar.setProgress((int) (metronomeVolume * 1000));
        decompositionVolumeSeekBar.setProgress((int) (decompositionVolume * 1000));
        instrument1VolumeSeekBar.setProgress((int) (instrument1Volume * 1000));
        instrument2VolumeSeekBar.setProgress((int) (instrument2Volume * 1000));
        metronomeVolumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int value, boolean fromUser) {
                metronomeVolume = (float) value / 1000;
                applyVolumes(PolyrhythmsFragment.this);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        ((ViewGroup) decompositionVolumeSeekBar.getParent()).setVisibility(decompositionEnabled ? View.VISIBLE : View.GONE);
        decompositionVolumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int value, boolean fromUser) {
                decompositionVolume = (float) value / 1000;
                applyVolumes(PolyrhythmsFragment.this);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        instrument1VolumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int value, boolean fromUser) {
                instrument1Volume = (float) value / 1000;
                applyVolumes(PolyrhythmsFragment.this);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        instrument2VolumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int value, boolean fromUser) {
                instrument2Volume = (float) value / 1000;
                applyVolumes(PolyrhythmsFragment.this);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        int currentMetronomeIndex = Arrays.asList(Metronome.VALUES).indexOf(metronomeSound);
        String[] metronomeNames = new String[Metronome.VALUES.length];
        for (int i = 0; i < Metronome.VALUES.length; i++) {
            metronomeNames[i] = Metronome.VALUES[i].getName(activity);
        }
        spinnerArrayAdapter = new ArrayAdapter<String>(
                activity,
                R.layout.options_spinner_item,
                metronomeNames
        );
        spinnerArrayAdapter.setDropDownViewResource(R.layout.options_spinner_dropdown_item);
        metronomeSpinner.setAdapter(spinnerArrayAdapter);
        metronomeSpinner.setSelection(currentMetronomeIndex, false);
        metronomeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The metronome list has no header entries, so the position indexes
                // Metronome.VALUES directly.
                metronomeSound = Metronome.VALUES[position];
                restartAudio(PolyrhythmsFragment.this);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        InstrumentBank[] legatoInstruments = InstrumentBank.LEGATO;
        InstrumentBank[] staccatoInstruments = InstrumentBank.STACCATO;
        InstrumentBank[] percussiveInstruments = InstrumentBank.PERCUSSIVE;
        int legatoLength = legatoInstruments.length;
        int staccatoLength = staccatoInstruments.length;
        int percussiveLength = percussiveInstruments.length;
        int j = 0;
        // Three extra slots hold the group headers, matching the positions used by
        // getInstrumentIndex and getSoundBank.
        String[] instrumentNames = new String[3 + legatoLength + staccatoLength + percussiveLength];
        instrumentNames[j++] = activity.getResources().getString(
                R.string.pref_sound_bank_separator_legato
        );
        for (int i = 0; i < legatoLength; i++) {
            instrumentNames[j++] = legatoInstruments[i].getName(activity);
        }
        instrumentNames[j++] = activity.getResources().getString(
                R.string.pref_sound_bank_separator_staccato
        );
        for (int i = 0; i < staccatoLength; i++) {
            instrumentNames[j++] = staccatoInstruments[i].getName(activity);
        }
        instrumentNames[j++] = activity.getResources().getString(
                R.string.pref_sound_bank_separator_percussive
        );
        for (int i = 0; i < percussiveLength; i++) {
            instrumentNames[j++] = percussiveInstruments[i].getName(activity);
        }
        spinnerArrayAdapter = new ArrayAdapter<String>(
                activity,
                R.layout.options_spinner_item,
                instrumentNames
        );
        spinnerArrayAdapter.setDropDownViewResource(R.layout.options_spinner_dropdown_item);
        instrument1Spinner.setAdapter(spinnerArrayAdapter);
        instrument2Spinner.setAdapter(spinnerArrayAdapter);
        instrument1Spinner.setSelection(getInstrumentIndex(instrument1), false);
        instrument2Spinner.setSelection(getInstrumentIndex(instrument2), false);
        instrument1Spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // A header position yields null, so the first bank of the group below it is taken.
                instrument1 = getSoundBank(PolyrhythmsFragment.this, position);
                if (instrument1 == null) {
                    instrument1 = getSoundBank(PolyrhythmsFragment.this, position + 1);
                }
                restartAudio(PolyrhythmsFragment.this);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        instrument2Spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                instrument2 = getSoundBank(PolyrhythmsFragment.this, position);
                if (instrument2 == null) {
                    instrument2 = getSoundBank(PolyrhythmsFragment.this, position + 1);
                }
                restartAudio(PolyrhythmsFragment.this);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // The overlay belongs to rootView, outside the scroll view, so it can cover the whole
        // screen; it starts hidden.
        decompositionOverlayLayout = rootView.findViewById(R.id.decomposition_overlay_layout);
        decompositionGrid = decompositionOverlayLayout.findViewById(R.id.decomposition_overlay_grid_layout);
        cursorView = decompositionOverlayLayout.findViewById(R.id.decomposition_overlay_cursor);

        decompositionOverlayLayout.setVisibility(View.GONE);
        decompositionOverlayLayout.setOnClickListener(new PolyrhythmsClickListener(this, 0));

        // The grid needs subdivision and cursorStep, which updateCycleLength set earlier in this
        // method.
        buildDecompositionGrid();

        initialized = true;

        // Posted so it runs after the views are laid out.
        rootView.post(new PolyrhythmsTask(this, 1));
    }

    @Override
    public void onPause() {
        // Stops the loop and detaches the listener so no callbacks arrive while the fragment is
        // paused; the playback reference is dropped.
        if (audioPlayer != null) {
            audioPlayer.removeListener(this);
            if (isPlaying) {
                stopPlayback();
            }
        }
        currentSequence = null;

        if (initialized) {
            // The lock is set before the background task starts, so a populateCards that runs in
            // the meantime defers instead of reading the settings.
            App.setPreference("polyrhythms_lock", true);
            App.runInBackground(new PolyrhythmsTask(this, 5));
        }

        super.onPause();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        rootView = inflateBaseLayout(R.layout.fragment_base, R.layout.fragment_polyrhythms, container);
        scrollView = rootView.findViewById(R.id.scrollView);
        baseLayout = scrollView.findViewById(R.id.polyrhythms_base_layout);

        // Kept so onResume can tell whether the theme changed and the renderers must be rebuilt.
        layoutConfig = appServices.getColorTheme();

        initActionBar(0);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Rebuilds the engine on resume, since onPause stopped the loop.
        if (isResumed) {
            createPlayer();
        }

        // Renderer creation needs laid-out views, so it is posted rather than run here.
        if (initialized && staffRenderer1 == null) {
            rootView.post(new PolyrhythmsTask(this, 2));
        }

        if (initialized && staffRenderer1 != null) {
            // Re-create the renderers if the theme changed
            ColorTheme newLayoutConfig = appServices.updateColorTheme(layoutConfig);
            // Renderers hold the colour theme, so they are recreated with their views' current
            // sizes when it changes.
            if (!newLayoutConfig.equals(layoutConfig)) {
                layoutConfig = newLayoutConfig;

                staffRenderer1 = new StaffRenderer(activity, layoutConfig, false);
                staffRenderer1.setSize(
                        staffView1.getWidthMinusPadding(),
                        staffView1.getHeightMinusPadding()
                );

                staffRenderer2 = new StaffRenderer(activity, layoutConfig, true);
                staffRenderer2.setSize(
                        twoVoiceStaffView.getWidthMinusPadding(),
                        twoVoiceStaffView.getHeightMinusPadding()
                );

                updateStaffVisibility();
            }
        }

        // Starts the frame loop that doFrame keeps going until the fragment is destroyed.
        Choreographer.getInstance().postFrameCallback(this);
    }

    @Override
    public void goToPolyrhythms() {
        // While the decomposition overlay is open this action only closes it.
        if (decompositionShown) {
            setDecompositionVisible(false);
            return;
        }

        super.goToPolyrhythms();

        activity.showFragment(MainFragment.class, null, null);
    }

    @Override
    public void doFrame(long frameTimeNanos) {
        if (isDestroyed) {
            return;
        }

        // Schedule the next cycle once the current one has been reached
        if (isPlaying && frameTimeNanos >= nextTickTime && currentSequence != null && currentSequence.state == 2)
        {
            scheduleClicks();
            nextTickTime += cycleDuration;
        }

        // Request next frame, if any
        if (!isDestroyed) {
            Choreographer.getInstance().postFrameCallback(this);
        }
    }

    @Override
    public void onCompleted(AudioSource audioSource) {
        // Completions of older playbacks are ignored, and the reaction is moved to the main thread
        // because the callback can arrive on another thread.
        if (audioSource != currentSequence) {
            return;
        }

        App.runOnMainThread(new PolyrhythmsTask(this, 6));
    }

}
