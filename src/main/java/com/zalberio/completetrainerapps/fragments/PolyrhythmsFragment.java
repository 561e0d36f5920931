/*
 * Practice screen for a polyrhythm of two numbers from 2 to 11. It loads the stored settings and
 * draws the two rhythms as notation: two separate staffs, one two-voice staff, or bars the user
 * edited. It plays them through an audio engine with a metronome and optional subdivision clicks,
 * and can show a grid overlay that a cursor walks across during playback. Setup runs from
 * onCreateView through loadPreferencesAndSoundRelatedVarsAsyncThenProceed, which wires every
 * control to onCycleChanged, onRhythmChanged, refreshPlayback or updateVolumes. updateCycleLength
 * must run before rebuildSequences and rebuildDecompositionGrid, which read its results. Audio is
 * queued one cycle at a time: startPlayback queues two cycles and doFrame adds one more each time
 * a cycle has passed.
 */
package com.zalberio.completetrainerapps.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Choreographer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.core.graphics.Insets;

import com.zalberio.completerhythmtrainer.R;
import com.zalberio.completetrainerapps.App;
import com.zalberio.completetrainerapps.widget.DecompositionOverlayCursorView;
import com.zalberio.completetrainerapps.widget.StaffView;
import com.zalberio.materialedittext.MaterialEditText;
import com.zalberio.musictheory.Bar;
import com.zalberio.musictheory.Fraction;
import com.zalberio.musictheory.MusicItem;
import com.zalberio.musictheory.NoteValue;
import com.zalberio.musictheory.Tie;
import com.zalberio.musictheory.TimeSignature;
import com.zalberio.musictheory.Tuplet;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import unnamed.AppHelper;
import unnamed.AudioEngine;
import unnamed.AudioEngineCallback;
import unnamed.AudioSession;
import unnamed.AudioSource;
import unnamed.BarTimeline;
import unnamed.Destination;
import unnamed.EditorActionHandler;
import unnamed.ErrorReporter;
import unnamed.Instrument;
import unnamed.MetronomeSound;
import unnamed.NavigationManager;
import unnamed.NotationStyle;
import unnamed.PolyrhythmsCheckedChangeListener;
import unnamed.PolyrhythmsClickListener;
import unnamed.PolyrhythmsLongClickListener;
import unnamed.PolyrhythmsRunnable;
import unnamed.ResourceUtils;
import unnamed.SavePolyrhythmsSettingsRunnable;
import unnamed.ShortcutConstants;
import unnamed.StaffRenderer;
import unnamed.Toaster;
import unnamed.TouchListener;
import unnamed.ValueUtils;
import unnamed.ViewLayoutHelper;

/**
 * Runs as a Choreographer frame callback so audio keeps being queued ahead of playback. It is also
 * an AudioEngineCallback, so state changes of the current session are passed on to the main
 * thread.
 */
public class PolyrhythmsFragment extends BaseFragment implements AudioEngineCallback, Choreographer.FrameCallback {

    /**
     * firstNumber is the note count of the first rhythm, drawn in sequence1 and in the top voice;
     * secondNumber is that of the second rhythm. The clamp on load and the spinner items both keep
     * them in 2..11.
     */
    public int firstNumber;
    public int secondNumber;
    public int displayMode; // 0 = separate, 1 = two-voice, 2 = custom bars
    /**
     * Beats per minute of the second rhythm, 30..300. rebuildSequences derives the first rhythm's
     * tempo from it.
     */
    public int tempo;
    /**
     * When decompositionEnabled is set, every beat of the second rhythm gets an accented click
     * plus subdivision clicks on channel 5. halfDecompositionEnabled then keeps only the even
     * subdivision positions (see scheduleClicks).
     */
    public boolean decompositionEnabled;
    public boolean halfDecompositionEnabled;
    public MetronomeSound metronomeSound;
    public Instrument instrument1;
    public Instrument instrument2;
    /**
     * Volumes are in 0..1. The seek bars show them scaled to 0..1000, and the engine receives them
     * multiplied by 0.95.
     */
    public float metronomeVolume;
    public float decompositionVolume;
    public float instrument1Volume;
    public float instrument2Volume;

    /**
     * User-edited bars for the first and second staff. They are used only in display mode 2, and a
     * field is null when that staff keeps its plain quarter notes.
     */
    public Bar customBar1;
    public Bar customBar2;

    public View decompositionOverlay;
    public ConstraintLayout decompositionOverlayLayout;
    public GridLayout decompositionOverlayGrid;
    public DecompositionOverlayCursorView cursorView;

    public ArrayList listItems;
    /**
     * Pixel sizes of one grid cell and of the cursor dot. rebuildDecompositionGrid sets them and
     * updateCursorView passes them to the cursor view.
     */
    public int itemSize;
    public int cursorSize;

    /**
     * Scratch fraction reused by rebuildSequences for unit lengths and note values, so it is
     * overwritten on every use.
     */
    public final Fraction cycleFraction = new Fraction(0, 1);

    /**
     * True while the grid overlay is shown. onBackPressed reads it to close the overlay instead of
     * leaving the screen.
     */
    public boolean overlayVisible = false;

    /**
     * Set only at the end of the load, after every view has been looked up and wired.
     */
    public boolean initialized = false;

    public ScrollView scrollView;
    public ConstraintLayout mainContentLayout;
    public Spinner firstNumberSpinner;
    public Spinner secondNumberSpinner;
    public StaffView firstStaffView;
    public StaffView secondStaffView;
    public StaffView twoVoiceStaffView;
    public Button playButton;
    public Button showDecompositionButton;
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

    /**
     * Value from app.selectSoundEngine used to build the staff renderers. onResume asks again and
     * rebuilds both renderers when the answer differs.
     */
    public NotationStyle canvasSize;

    /**
     * Single-bar timelines for the first and second rhythm. The length of sequence1's bar becomes
     * cycleDuration, and the beat length of sequence2's bar spaces the clicks.
     */
    public BarTimeline sequence1;
    public BarTimeline sequence2;
    public StaffRenderer staffRenderer1;
    public StaffRenderer staffRenderer2;
    /**
     * Two-bar timeline. Bar 0 is the first rhythm written in the second rhythm's meter, and bar 1
     * holds the second rhythm's quarters.
     */
    public BarTimeline twoVoiceSequence;

    /**
     * Built by createAudioPlayer from the current sounds and volumes, and replaced whenever a
     * sound changes.
     */
    public AudioEngine audioPlayer;
    /**
     * A new session is created for each start of playback and set to null by onPause. doFrame and
     * stopPlayback act on it only in state 2.
     */
    public AudioSession audioTrack;
    /**
     * startPlayback sets this only once it has reached the point of creating a session;
     * stopPlayback clears it as its first step.
     */
    public boolean playing;
    /**
     * nextClickTime is on the System.nanoTime clock, the same base as Choreographer frame times,
     * so doFrame compares them directly. cycleDuration is added to it, so it is taken in that
     * unit.
     */
    public long nextClickTime;
    public long cycleDuration;
    /**
     * Passed to the staff cursors and the overlay cursor as the offset for their timing.
     */
    public long playbackOffset;

    /**
     * Subdivisions per beat of the second rhythm, equal to firstNumber / gcd. With 4 against 3 it
     * is 4, so one cycle has 3 × 4 = 12 subdivisions.
     */
    public int subdivisionCount;

    /**
     * Subdivisions between notes of the first rhythm, secondNumber × subdivisionCount /
     * firstNumber. With 4 against 3 it is 3, which marks grid cells 0, 3, 6 and 9.
     */
    public int focusInterval;

    /**
     * paused is set while the screen is paused and ends the frame loop; resumedAfterPause is set
     * once it has been paused, so a resume knows the player must be built again.
     */
    public boolean paused, resumedAfterPause;

    /**
     * Reads the settings and sets up the screen; with a save still running, first waits for it.
     */
    public final void loadPreferencesAndSoundRelatedVarsAsyncThenProceed() {

        // onPause() sets this flag just before posting the settings save. While it is set, preferences
        // are not read here: the content stays hidden behind a progress indicator and loading is
        // handed to a background task.
        if (App.getBoolean("polyrhythms_lock", false)) {

            // The content stays hidden while the values are unread, because none of the controls
            // below have been filled or wired yet.
            mainContentLayout.setVisibility(View.INVISIBLE);
            activity.showProgressDialog(
                    true,
                    R.string.reading_local_data,
                    false,
                    null
            );

            // The task is given this fragment. This call returns here and does none of the setup
            // below.
            App.postToBackground(new PolyrhythmsRunnable(this, 11));
            return;
        }

        // Stored numbers outside 2..11 are pulled into range, because the spinners below select
        // position number - 2.
        firstNumber = ResourceUtils.clampInt(
                App.getIntPreference("polyrhythms_first_number", 4),
                2,
                11
        );

        secondNumber = ResourceUtils.clampInt(
                App.getIntPreference("polyrhythms_second_number", 3),
                2,
                11
        );

        // Must come after both numbers are read and before rebuildDecompositionGrid below, which
        // sizes the grid from subdivisionCount.
        updateCycleLength();

        displayMode = ResourceUtils.clampInt(
                App.getIntPreference("polyrhythms_display", 0),
                0,
                2
        );

        // The 30..300 range matches the tempo seek bar, whose progress is tempo - 30 on a maximum
        // of 270.
        tempo = ResourceUtils.clampInt(
                App.getIntPreference("polyrhythms_tempo", 66),
                30,
                300
        );

        decompositionEnabled = App.getBoolean("polyrhythms_decomposition", false);
        halfDecompositionEnabled = App.getBoolean("polyrhythms_half_decomposition", false);

        // When fromName returns null for a stored name, the default is used, so each sound field
        // starts with a value even if the stored name is unknown.
        MetronomeSound defaultMetronome = ShortcutConstants.DEFAULT_METRONOME;
        metronomeSound = MetronomeSound.fromName(App.getStringPreference("polyrhythms_metronome", defaultMetronome.name));
        if (metronomeSound == null) {
            metronomeSound = defaultMetronome;
        }

        Instrument defaultInstrument1 = ShortcutConstants.DEFAULT_INSTRUMENT1;
        // Instruments are stored and looked up by soundName, while the metronome uses its name.
        instrument1 = Instrument.fromName(App.getStringPreference("polyrhythms_instrument1", defaultInstrument1.soundName));
        if (instrument1 == null) {
            instrument1 = defaultInstrument1;
        }

        Instrument defaultInstrument2 = ShortcutConstants.DEFAULT_INSTRUMENT2;
        instrument2 = Instrument.fromName(App.getStringPreference("polyrhythms_instrument2", defaultInstrument2.soundName));
        if (instrument2 == null) {
            instrument2 = defaultInstrument2;
        }

        // Each volume is clamped to 0..1 before the seek bars below scale it by 1000.
        metronomeVolume = ResourceUtils.clampFloat(
                App.getFloat("polyrhythms_metronome_volume", 1.0f),
                0.0f,
                1.0f
        );

        // The default decomposition volume 0.344 shows as progress 344 on its seek bar.
        decompositionVolume = ResourceUtils.clampFloat(
                App.getFloat("polyrhythms_decomposition_volume", 0.344f),
                0.0f,
                1.0f
        );

        instrument1Volume = ResourceUtils.clampFloat(
                App.getFloat("polyrhythms_instrument1_volume", 1.0f),
                0.0f,
                1.0f
        );

        instrument2Volume = ResourceUtils.clampFloat(
                App.getFloat("polyrhythms_instrument2_volume", 1.0f),
                0.0f,
                1.0f
        );

        // A stored bar that fails to parse is skipped, and the field keeps its current value.
        String customBar1String = App.getStringPreference("polyrhythms_custom_bar_first_number", null);
        if (!TextUtils.isEmpty(customBar1String)) {
            try {
                customBar1 = AppHelper.getInstance().parseBar(customBar1String);
            } catch (Exception e) {
                // Ignore
            }
        }

        String customBar2String = App.getStringPreference("polyrhythms_custom_bar_second_number", null);
        if (!TextUtils.isEmpty(customBar2String)) {
            try {
                customBar2 = AppHelper.getInstance().parseBar(customBar2String);
            } catch (Exception e) {
                // Ignore
            }
        }

        // Mode 2 with neither custom bar falls back to separate staffs, since rebuildSequences
        // would draw plain quarters in that case anyway.
        if (displayMode == 2 && customBar1 == null && customBar2 == null) {
            displayMode = 0;
        }

        // Built here so that the play button below can read allSourcesReady when it sets its
        // enabled state.
        createAudioPlayer();

        if (getArguments() != null) {

            // This is the result from the editor opened by openStaffEditor. staffNumber tells
            // which staff was edited, and bar holds the edited bar.
            if (getArguments().getBoolean("comingFromPolyrhythmEditFragment", false)) {

                int staffNumber = getArguments().getInt("staffNumber", 1);
                Bar stoppedAtBar = (Bar) getArguments().getSerializable("bar");
                boolean fullBar = false;

                if (stoppedAtBar != null) {
                    int stoppedAtBarLength = 0;
                    // Only plain quarter notes are counted, so any other item leaves the count
                    // short.
                    for (MusicItem item : stoppedAtBar.getElements()) {
                        if (item == NoteValue.QUARTER_NOTE) {
                            stoppedAtBarLength++;
                        }
                    }
                    // Example: with firstNumber 4, a bar of four quarters gives 4 >= 4, so it
                    // counts as the plain default and the custom bar is dropped. A bar with a
                    // triplet and two quarters counts 2 and is kept.
                    fullBar = stoppedAtBarLength >= (staffNumber == 1 ? firstNumber : secondNumber);
                }

                // With no bar or a plain bar, that staff's custom bar is cleared, and mode 2 stays
                // only if the other staff still has one. Otherwise the edited bar switches the
                // screen to mode 2.
                if (stoppedAtBar == null || fullBar) {
                    if (staffNumber == 1) {
                        customBar1 = null;
                    } else {
                        customBar2 = null;
                    }
                    if (displayMode == 2 && customBar1 == null && customBar2 == null) {
                        displayMode = 0;
                    }
                } else {
                    displayMode = 2;
                    if (staffNumber == 1) {
                        customBar1 = stoppedAtBar;
                    } else {
                        customBar2 = stoppedAtBar;
                    }
                }
            }
        }

        // On large screens wider than 450 dp, the scroll view is narrowed to 80% of the screen
        // width, kept within 450..600 dp. Example at one pixel per dp: a 1000 px screen gives 800,
        // which is capped to 600.
        if (activity.contextHelper.isLargeScreen() && activity.contextHelper.getScreenWidth() > activity.contextHelper.dpToPx(450.0f)) {

            int scrollViewWidth = activity.contextHelper.getScreenWidth() * 8 / 10;
            if (scrollViewWidth < activity.contextHelper.dpToPx(450.0f)) {
                scrollViewWidth = activity.contextHelper.dpToPx(450.0f);
            }
            if (scrollViewWidth > activity.contextHelper.dpToPx(600.0f)) {
                scrollViewWidth = activity.contextHelper.dpToPx(600.0f);
            }

            ViewGroup.LayoutParams lp = scrollView.getLayoutParams();
            lp.width = scrollViewWidth;
            scrollView.setLayoutParams(lp);
        }

        // Every control is looked up inside scrollView, so each must belong to the scrolling
        // content.
        firstNumberSpinner = scrollView.findViewById(R.id.polyrhythm_first_number);
        secondNumberSpinner = scrollView.findViewById(R.id.polyrhythm_second_number);
        firstStaffView = scrollView.findViewById(R.id.polyrhythm_first_staff_view);
        secondStaffView = scrollView.findViewById(R.id.polyrhythm_second_staff_view);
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

        // ---------- First number spinner - BEGIN

        ArrayList<String> numberList = new ArrayList<>();
        // Items "2" to "11", so position p stands for number p + 2, the inverse of the
        // setSelection calls below.
        for (int i = 2; i <= 11; i++) {
            numberList.add(""+i);
        }

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(activity, R.layout.polyrhythm_spinner_item, numberList);
        dataAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        firstNumberSpinner.setAdapter(dataAdapter);
        // Both spinners share one adapter, and each listener reads the item from its own spinner.
        secondNumberSpinner.setAdapter(dataAdapter);

        // Selections are set before the listeners are attached, and with animation off.
        firstNumberSpinner.setSelection(firstNumber - 2, false);
        secondNumberSpinner.setSelection(secondNumber - 2, false);

        firstNumberSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // A Spinner also reports a selection during its first layout. Comparing with the
                // old value keeps that report, or a repeated choice, from clearing the custom bars
                // through onCycleChanged.
                int oldFirstNumber = firstNumber;
                firstNumber = Integer.parseInt((String)(firstNumberSpinner.getItemAtPosition(position)));
                if (firstNumber != oldFirstNumber) {
                    onCycleChanged(PolyrhythmsFragment.this);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                // Do nothing
            }
        });

        // ---------- First number spinner - END

        // ---------- Second number spinner - BEGIN

        secondNumberSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                int oldSecondNumber = secondNumber;
                secondNumber = Integer.parseInt((String)(secondNumberSpinner.getItemAtPosition(position)));
                if (secondNumber != oldSecondNumber) {
                    onCycleChanged(PolyrhythmsFragment.this);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                // Do nothing
            }
        });

        // ---------- Second number spinner - END

        // ---------- Staffs view - BEGIN

        firstStaffView.setOnClickListener(new PolyrhythmsClickListener(this, 3));

        // Each listener is given this fragment and a code, which selects its action inside the
        // listener class.
        secondStaffView.setOnClickListener(new PolyrhythmsClickListener(this, 4));

        twoVoiceStaffView.setOnClickListener(new PolyrhythmsClickListener(this, 5));

        firstStaffView.setOnLongClickListener(new PolyrhythmsLongClickListener(this, 0));

        secondStaffView.setOnLongClickListener(new PolyrhythmsLongClickListener(this, 1));

        twoVoiceStaffView.setOnLongClickListener(new PolyrhythmsLongClickListener(this, 2));

        // ---------- Staffs view - END

        // ---------- Play button - BEGIN

        playButton.setEnabled(audioPlayer != null && audioPlayer.allSourcesReady());
        // The button starts disabled unless the engine's sources are already loaded.
        // createAudioPlayer registers a runnable that runs once they are ready.
        playButton.setOnClickListener(new PolyrhythmsClickListener(this, 6));

        // ---------- Play button - END

        // ---------- Show decomposition button - BEGIN

        showDecompositionButton.setOnClickListener(new PolyrhythmsClickListener(this, 7));

        // ---------- Show decomposition button - END

        // ---------- Tap tempo button - BEGIN

        tapTempoButton.setOnTouchListener(new TouchListener(5, this));

        // ---------- Tap tempo button - END

        // ---------- Tempo seek bar and feedback - BEGIN

        tempoSeekBar.setMax(270);
        // Progress is tempo - 30, so the 0..270 bar spans 30..300. For example, tempo 66 sits at
        // progress 36.
        tempoSeekBar.setProgress(tempo - 30);
        tempoFeedback.setText(""+tempo);

        // Dragging updates tempo and the text at every step. Sequences are rebuilt only once, when
        // the touch ends on a tempo different from the one it began on.
        tempoSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            private int savedTempo;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                tempoFeedback.setText(""+(progress + 30));
                tempo = progress + 30;
                // If the text field has focus while the bar moves, its text is selected again so
                // typing replaces it.
                if (tempoFeedback.hasFocus()) {
                    tempoFeedback.selectAll();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                savedTempo = tempo;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (savedTempo != tempo) {
                    onRhythmChanged();
                }
            }
        });

        tempoFeedback.setOnEditorActionListener(new EditorActionHandler(this, 1));

        // ---------- Tempo seek bar and feedback - END

        // ---------- Decomposition switch - BEGIN

        decompositionSwitch.setChecked(decompositionEnabled);
        // jumpDrawablesToCurrentState shows the restored state without the toggle animation.
        decompositionSwitch.jumpDrawablesToCurrentState();
        // The row around the switch gets a click listener of its own, so a tap anywhere on the row
        // is handled too.
        decompositionSwitch.setOnCheckedChangeListener(new PolyrhythmsCheckedChangeListener(this, 1));
        ((ViewGroup)decompositionSwitch.getParent()).setOnClickListener(new PolyrhythmsClickListener(this, 0));

        // ---------- Decomposition switch - END

        // ---------- Half decomposition switch - BEGIN

        ((ViewGroup)halfDecompositionSwitch.getParent()).setVisibility(decompositionEnabled ? View.VISIBLE : View.GONE);

        // The half option's row and the decomposition volume row are shown only while
        // decomposition is on.
        halfDecompositionSwitch.setChecked(halfDecompositionEnabled);
        halfDecompositionSwitch.jumpDrawablesToCurrentState();
        halfDecompositionSwitch.setOnCheckedChangeListener(new PolyrhythmsCheckedChangeListener(this, 0));
        ((ViewGroup)halfDecompositionSwitch.getParent()).setOnClickListener(new PolyrhythmsClickListener(this, 1));

        // ---------- Half decomposition switch - END

        // ---------- Metronome and decomposition volume seek bars - BEGIN

        metronomeVolumeSeekBar.setMax(1000);
        decompositionVolumeSeekBar.setMax(1000);
        instrument1VolumeSeekBar.setMax(1000);
        instrument2VolumeSeekBar.setMax(1000);
        // A volume of 0..1 maps to progress 0..1000 with truncation, so 0.344 becomes 344.
        metronomeVolumeSeekBar.setProgress((int)(1000.0f * metronomeVolume));
        decompositionVolumeSeekBar.setProgress((int)(1000.0f * decompositionVolume));
        instrument1VolumeSeekBar.setProgress((int)(1000.0f * instrument1Volume));
        instrument2VolumeSeekBar.setProgress((int)(1000.0f * instrument2Volume));
        metronomeVolumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Volume changes go straight to the engine and, while playing, to the session.
                // Nothing is rebuilt and playback keeps running.
                metronomeVolume = (float)progress / 1000.0f;
                updateVolumes(PolyrhythmsFragment.this);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Do nothing
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Do nothing
            }
        });

        ((ViewGroup)decompositionVolumeSeekBar.getParent()).setVisibility(decompositionEnabled ? View.VISIBLE : View.GONE);
        decompositionVolumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                decompositionVolume = (float)progress / 1000.0f;
                updateVolumes(PolyrhythmsFragment.this);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Do nothing
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Do nothing
            }
        });

        instrument1VolumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                instrument1Volume = (float)progress / 1000.0f;
                updateVolumes(PolyrhythmsFragment.this);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Do nothing
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Do nothing
            }
        });

        instrument2VolumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                instrument2Volume = (float)progress / 1000.0f;
                updateVolumes(PolyrhythmsFragment.this);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Do nothing
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Do nothing
            }
        });

        // ---------- Metronome and decomposition volume seek bars - END

        // ---------- Metronome spinner - BEGIN

        String[] metronomeSoundOptions = {
                MetronomeSound.all[0].getLocalizedName(),
                MetronomeSound.all[1].getLocalizedName(),
                MetronomeSound.all[2].getLocalizedName()
        };
        ArrayAdapter<String> metronomeSpinnerAdapter = new ArrayAdapter<String>(activity,
                R.layout.options_spinner_item, metronomeSoundOptions);
        metronomeSpinnerAdapter.setDropDownViewResource(R.layout.options_spinner_dropdown_item);
        metronomeSpinner.setAdapter(metronomeSpinnerAdapter);

        // The index in MetronomeSound.all is both the spinner position and the lookup the listener
        // uses.
        metronomeSpinner.setSelection(Arrays.asList(MetronomeSound.all).indexOf(metronomeSound), false);
        metronomeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // Sounds reach the engine when createAudioPlayer builds it. refreshPlayback
                // therefore builds a new engine, and restarts playback if it was running.
                metronomeSound = MetronomeSound.all[position];
                refreshPlayback(PolyrhythmsFragment.this);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                // Do nothing
            }
        });

        // ---------- Metronome spinner - END

        // ---------- Instrument spinners - BEGIN

        String[] instruments = new String[26];

        // The list has 26 items. Separators sit at 0, 3 and 7; the two primary instruments at
        // 1..2; the three secondary at 4..6; and the eighteen percussion at 8..25.
        // getSoundBankForPosition uses the same layout.
        instruments[0] = activity.getResources()
                .getString(R.string.pref_sound_bank_separator_legato);
        for (int i = 0; i < 2; i++) {
            instruments[i + 1] = Instrument.primaryInstruments[i].getLocalizedName();
        }

        instruments[3] = activity.getResources()
                .getString(R.string.pref_sound_bank_separator_staccato);
        for (int i = 0; i < 3; i++) {
            instruments[i + 4] = Instrument.secondaryInstruments[i].getLocalizedName();
        }

        instruments[7] = activity.getResources()
                .getString(R.string.pref_sound_bank_separator_percussive);
        for (int i = 0; i < 18; i++) {
            instruments[i + 8] = Instrument.percussionInstruments[i].getLocalizedName();
        }

        ArrayAdapter<String> instrumentSpinnerAdapter = new ArrayAdapter<String>(activity,
                R.layout.options_spinner_item, instruments);
        instrumentSpinnerAdapter.setDropDownViewResource(R.layout.options_spinner_dropdown_item);
        instrument1Spinner.setAdapter(instrumentSpinnerAdapter);
        instrument2Spinner.setAdapter(instrumentSpinnerAdapter);

        instrument1Spinner.setSelection(getSoundBankPosition(instrument1), false);
        instrument2Spinner.setSelection(getSoundBankPosition(instrument2), false);

        instrument1Spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // Choosing a separator selects the instrument after it. For example, position 3
                // gives secondaryInstruments[0].
                instrument1 = getSoundBankForPosition(PolyrhythmsFragment.this, position);
                if (instrument1 == null) {
                    // Separator, move to next
                    instrument1 = getSoundBankForPosition(PolyrhythmsFragment.this, position + 1);
                }
                refreshPlayback(PolyrhythmsFragment.this);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                // Do nothing
            }
        });

        instrument2Spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                instrument2 = getSoundBankForPosition(PolyrhythmsFragment.this, position);
                if (instrument2 == null) {
                    // Separator, move to next
                    instrument2 = getSoundBankForPosition(PolyrhythmsFragment.this, position + 1);
                }
                refreshPlayback(PolyrhythmsFragment.this);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                // Do nothing
            }
        });

        // ---------- Instrument spinners - END

        // ---------- Decomposition overlay - BEGIN

        decompositionOverlay =
                rootView.findViewById(R.id.decomposition_overlay);

        decompositionOverlayLayout =
                rootView.findViewById(R.id.decomposition_overlay_layout);

        decompositionOverlayGrid =
                decompositionOverlayLayout.findViewById(R.id.decomposition_overlay_grid_layout);

        cursorView =
                decompositionOverlayLayout.findViewById(R.id.decomposition_overlay_cursor);

        ViewLayoutHelper.applyInsets(decompositionOverlayLayout,
                "DecompositionOverlayLayout", true, false, true, true);

        // Both overlay views start hidden, and setDecompositionVisible shows and hides them
        // together.
        decompositionOverlay.setVisibility(View.GONE);
        decompositionOverlayLayout.setVisibility(View.GONE);

        decompositionOverlayLayout.setOnClickListener(new PolyrhythmsClickListener(this, 2));

        // The grid is built here so it exists before the overlay is first shown. onDisplayChanged
        // and onCycleChanged rebuild it later.
        rebuildDecompositionGrid();

        // From here on, onPause(), onResume() and onDisplayChanged use the views and save settings.
        initialized = true;

        // Posted to the root view's queue, so it runs on the UI thread after this setup has
        // returned.
        rootView.post(new PolyrhythmsRunnable(this, 1));
    }

    /**
     * Rebuilds the engine after a sound change, with the play button disabled until the new
     * engine's sources are ready. While playing, a one-shot callback waits for the old engine to
     * report that it stopped. It then removes itself, builds the new engine and starts playback
     * again, and stopPlayback is what triggers that report.
     */
    public static void refreshPlayback(final PolyrhythmsFragment fragment) {

        fragment.playButton.setEnabled(false);

        if (fragment.playing) {
            // If it's playing we need to stop it and wait for the audio player to call back
            // before re-creating it
            fragment.audioPlayer.addCallback(new AudioEngineCallback() {
                @Override
                public void onEngineStarted() {
                    // Do nothing
                }

                @Override
                public void onEngineStopped() {
                    // The field is read when the callback fires; if it is null, nothing is rebuilt
                    // or restarted.
                    AudioEngine audioPlayer = fragment.audioPlayer;
                    if (audioPlayer == null) {
                        return;
                    }
                    audioPlayer.removeCallback(this);

                    fragment.createAudioPlayer();
                    fragment.startPlayback();
                }

                @Override
                public void onSourceStateChanged(AudioSession session) {
                    // Do nothing
                }
            });
            fragment.stopPlayback();
            return;
        }
        fragment.createAudioPlayer();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        rootView = inflateLayout(
                R.layout.fragment_base,
                R.layout.fragment_polyrhythms, container);

        scrollView = rootView.findViewById(R.id.scrollView);
        mainContentLayout = scrollView.findViewById(R.id.main_content_layout);

        // Kept so that onResume can tell whether the staff renderers must be rebuilt.
        canvasSize = app.selectSoundEngine(null);

        loadPreferencesAndSoundRelatedVarsAsyncThenProceed();

        return rootView;
    }

    @Override
    public final void onPause() {
        // The callback is removed first, so session state changes from this engine no longer reach
        // the fragment while it is paused.
        if (audioPlayer != null) {
            audioPlayer.removeCallback(this);
            if (playing) {
                stopPlayback();
            }
        }
        // With no session, doFrame, updateVolumes and updateCursorView skip their session work
        // until startPlayback creates a new one.
        audioTrack = null;

        if (initialized) {

            // The settings are read into locals, and the custom bars passed through clone(),
            // before the save is posted, so the task gets the values as they are at this moment.
            int firstNumber = this.firstNumber;
            int secondNumber = this.secondNumber;
            int displayMode = this.displayMode;
            int tempo = this.tempo;
            boolean decompositionEnabled = this.decompositionEnabled;
            boolean halfDecompositionEnabled = this.halfDecompositionEnabled;
            MetronomeSound metronomeSound = this.metronomeSound;
            Instrument instrument1 = this.instrument1;
            Instrument instrument2 = this.instrument2;
            float metronomeVolume = this.metronomeVolume;
            float decompositionVolume = this.decompositionVolume;
            float instrument1Volume = this.instrument1Volume;
            float instrument2Volume = this.instrument2Volume;
            Bar customBar1Copy = customBar1 != null ? customBar1.clone() : null;
            Bar customBar2Copy = customBar2 != null ? customBar2.clone() : null;

            // The flag is set before the task is posted. A load that starts after this point
            // therefore takes the background path at the top of
            // loadPreferencesAndSoundRelatedVarsAsyncThenProceed.
            App.putBoolean2("polyrhythms_lock", true);
            App.postToBackground(new SavePolyrhythmsSettingsRunnable(
                    firstNumber,
                    secondNumber,
                    displayMode,
                    tempo,
                    decompositionEnabled,
                    halfDecompositionEnabled,
                    metronomeSound,
                    instrument1,
                    instrument2,
                    metronomeVolume,
                    decompositionVolume,
                    instrument1Volume,
                    instrument2Volume,
                    customBar1Copy,
                    customBar2Copy
            ));
        }

        paused = true;
        resumedAfterPause = true;
        super.onPause();
    }

    @Override
    public final void onResume() {
        super.onResume();
        paused = false;
        // The first resume after onCreateView already has an engine from the load, so only resumes
        // after a pause build a new one.
        if (resumedAfterPause) {
            createAudioPlayer();
        }
        // The renderers need laid-out staff views. If they have not been created yet, a runnable
        // is posted to the root view to run after the current work.
        if (initialized && staffRenderer1 == null) {
            rootView.post(new PolyrhythmsRunnable(this, 2));
        }
        if (initialized && staffRenderer1 != null) {
            // If the value changed while paused, both renderers are rebuilt at the current view
            // sizes and the staffs are redrawn.
            NotationStyle newCanvasSize = app.selectSoundEngine(canvasSize);
            if (!newCanvasSize.equals(canvasSize)) {
                canvasSize = newCanvasSize;
                staffRenderer1 = new StaffRenderer(activity, canvasSize, false);
                staffRenderer1.onSizeChanged(firstStaffView.getWidthMinusPadding(), firstStaffView.getHeightMinusPadding());

                staffRenderer2 = new StaffRenderer(activity, canvasSize, true);
                staffRenderer2.onSizeChanged(twoVoiceStaffView.getWidthMinusPadding(), twoVoiceStaffView.getHeightMinusPadding());

                updateStaffVisibility();
            }
        }
        // Restarts the frame loop that doFrame ends while paused.
        Choreographer.getInstance().postFrameCallback(this);
    }

    /**
     * Cell sizes depend on the screen size, so a display change rebuilds the grid. Before setup
     * finishes, the grid views have not been looked up yet.
     */
    public final void onDisplayChanged() {
        if (initialized) {
            rebuildDecompositionGrid();
        }
    }

    @Override
    public final boolean onBackPressed() {
        // Back closes an open overlay and consumes the press; otherwise the press is left to the
        // caller.
        if (overlayVisible) {
            setDecompositionVisible(false);
            return true;
        }
        return false;
    }

    /**
     * Inverse of getSoundBankPosition. Positions 1..2 map to primaryInstruments, 4..6 to
     * secondaryInstruments and 8..25 to percussionInstruments. Positions 0, 3 and 7, and anything
     * out of range, return null. Example: position 10 gives percussionInstruments[2].
     */
    public static Instrument getSoundBankForPosition(PolyrhythmsFragment fragment, int position) {
        if (position > 0 && position <= 2) {
            return Instrument.primaryInstruments[position - 1];
        } else if (position > 3 && position <= 6) {
            return Instrument.secondaryInstruments[position - 4];
        } else if (position > 7 && position <= 25) {
            return Instrument.percussionInstruments[position - 8];
        } else {
            return null;
        }
    }

    /**
     * Melodic instruments are found in primaryInstruments at offset 1. Other instruments are
     * matched by soundName against the secondary array (offset 4), then the percussion array
     * (offset 8). Example: percussionInstruments[0] gives 8. An instrument that matches neither
     * loop gives 1.
     */
    public static int getSoundBankPosition(Instrument instrument) {
        if (instrument.isMelodic()) {
            return Arrays.asList(Instrument.primaryInstruments).indexOf(instrument) + 1;
        } else {
            String soundName = instrument.soundName;
            for (int i = 0; i < 3; i++) {
                if (Instrument.secondaryInstruments[i].soundName.equals(soundName)) {
                    return Arrays.asList(Instrument.secondaryInstruments).indexOf(instrument) + 4;
                }
            }
            for (int i = 0; i < 18; i++) {
                if (Instrument.percussionInstruments[i].soundName.equals(soundName)) {
                    return Arrays.asList(Instrument.percussionInstruments).indexOf(instrument) + 8;
                }
            }
        }
        return 1;
    }

    // ##################################
    // ##### HANDLING OF ANIMATIONS #####
    // ##################################

    @Override
    public final void doFrame(long currentTime) {
        // Returning without reposting ends the frame loop while paused; onResume() posts it again.
        if (paused) {
            return;
        }
        // Once a frame's time reaches nextClickTime, one more cycle is queued and nextClickTime
        // moves one cycle on. Nothing is queued for a session in any state other than 2.
        if (playing && currentTime >= nextClickTime && audioTrack != null && audioTrack.state == 2) {
            scheduleClicks();
            nextClickTime += cycleDuration;
        }
        if (paused) {
            return;
        }
        Choreographer.getInstance().postFrameCallback(this);
    }

    // ##############################################################
    // ##################### AUDIOENGINECALLBACK #####################
    // ##############################################################

    @Override
    public final void onSourceStateChanged(AudioSession session) {
        // Sessions other than the current one are ignored. For the current one, the handling is
        // posted to the main thread with App.postToMain.
        if (session != audioTrack) {
            return;
        }
        App.postToMain(new PolyrhythmsRunnable(this, 5));
    }

    @Override
    public final void onEngineStarted() {
        // Do nothing
    }

    @Override
    public final void onEngineStopped() {
        // Do nothing
    }

    // #######################
    // ##### CONVENIENCE #####
    // #######################

    public final void createAudioPlayer() {
        // instrument1 is passed twice, and each volume is scaled by 0.95. updateVolumes later
        // sends the same values, so a fresh engine and a slider change agree; a full slider gives
        // 0.95.
        audioPlayer = app.createAudioStream(
                true,
                metronomeSound, instrument1, instrument1, instrument2,
                metronomeVolume * 0.95f,
                instrument1Volume * 0.95f,
                instrument1Volume * 0.95f,
                instrument2Volume * 0.95f
        );
        // The engine is started right away, and the runnable fires once its sources are ready.
        audioPlayer.start2();
        audioPlayer.runWhenSourcesReady(new PolyrhythmsRunnable(this, 0));
    }

    public final void updateCycleLength() {

        // Least common multiple of both numbers
        int cycleLengthInSubdivisions = 0;
        if (firstNumber != 0 && secondNumber != 0) {
            // Dividing before multiplying keeps the product small. The result is the lcm, for
            // example 4 / 2 × 6 = 12 for 4 and 6.
            cycleLengthInSubdivisions = Math.abs(firstNumber / ValueUtils.gcd(firstNumber, secondNumber) * secondNumber);
        }

        // lcm / secondNumber equals firstNumber / gcd: 12 / 3 = 4 for 4 against 3, and 12 / 4 = 3
        // for 6 against 4.
        subdivisionCount = cycleLengthInSubdivisions / secondNumber;

        // For 4 against 3 this gives 3 × 4 / 4 = 3; for 6 against 4 it gives 4 × 3 / 6 = 2.
        focusInterval = (secondNumber * subdivisionCount) / firstNumber;
    }

    /**
     * Rows are the beats of the second rhythm and columns their subdivisions, so 4 against 3 gives
     * 3 rows of 4 cells.
     */
    public final void rebuildDecompositionGrid() {

        int columns = subdivisionCount;
        int rows = secondNumber;

        // Old cells are removed first, so a rebuild after a number change starts from an empty
        // grid.
        decompositionOverlayGrid.removeAllViews();

        decompositionOverlayGrid.setColumnCount(columns);

        LayoutInflater inflater = LayoutInflater.from(requireContext());

        Insets overlay = ViewLayoutHelper.getInstance().getInsets();
        int screenWidth = activity.contextHelper.getScreenWidth();
        // Height left for the grid after the system insets at top and bottom and the action bar.
        int maxAvailableHeight = activity.contextHelper.getScreenHeight() - overlay.top - overlay.bottom
                - activity.contextHelper.getActionBarHeight();
        int maxItemSize = getResources().getDimensionPixelSize(
                R.dimen.polyrhythms_decompositionOverlayGridLayout_maximumItemSize);
        int maxCursorSize = getResources().getDimensionPixelSize(
                R.dimen.polyrhythms_decompositionOverlayGridLayout_maximumCursorSize);

        // The cell size is the smallest of three values: the width share per column, the height
        // share per row, and the dimension cap. For example, a 1080 px screen with a width share
        // of 0.9 and 4 columns gives 243, and a cap of 100 then wins.
        itemSize = Math.min((int)(screenWidth * ResourceUtils.getFloatResource(
                R.dimen.polyrhythms_decompositionOverlayGridLayout_maximumWidthPercentage, activity
        ) / columns), Math.min((int)(maxAvailableHeight * ResourceUtils.getFloatResource(
                R.dimen.polyrhythms_decompositionOverlayGridLayout_maximumAvailableHeightPercentage, activity
        ) / rows), maxItemSize));

        // Keeps the cursor at least 2 px smaller than a cell.
        cursorSize = Math.min(maxCursorSize, itemSize - 2);

        int textSize = getResources().getDimensionPixelSize(
                R.dimen.polyrhythms_decompositionOverlayGridLayout_textSize);
        // Text is capped at 66% of a cell, so a 60 px cell allows 39 px.
        if (textSize > ((float)itemSize * 0.66f)) {
            textSize = (int)((float)itemSize * 0.66f);
        }

        for (int row = 1; row <= rows; row++) {
            for (int column = 1; column <= columns; column++) {

                // Cells are counted row by row from 0, and every focusInterval-th cell gets the
                // focused layout. With 4 against 3, cells 0, 3, 6 and 9 are focused, which are
                // where the first rhythm's four notes fall.
                boolean isFocus = (((row - 1) * columns) + column - 1) % focusInterval == 0;
                int layout = isFocus
                        ? R.layout.polyrhythm_overlay_decomposition_focused
                        : R.layout.polyrhythm_overlay_decomposition;

                TextView view = (TextView)inflater.inflate(layout, decompositionOverlayGrid, false);
                // Each cell shows its column, which is the subdivision number within its beat.
                view.setText(""+column);
                view.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                GridLayout.LayoutParams lp = new GridLayout.LayoutParams();
                lp.width = lp.height = itemSize;
                view.setLayoutParams(lp);

                decompositionOverlayGrid.addView(view);
            }
        }
    }

    /**
     * Walks the whole tree. Clickable views, seek bars and scroll views lose or regain
     * focusability, except MaterialEditText fields, which are enabled or disabled instead.
     * Clickability itself is left unchanged.
     */
    public static void setViewTreeEnabled(View view, boolean enabled) {

        if (view.isClickable() || view instanceof SeekBar || view instanceof ScrollView) {
            if (view instanceof MaterialEditText) {
                view.setEnabled(enabled);
            } else {
                view.setFocusable(enabled);
            }
        }

        if (view instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup)view;
            for(int i = 0; i < vg.getChildCount(); i++) {
                setViewTreeEnabled(vg.getChildAt(i), enabled);
            }
        }
    }

    /**
     * In mode 2 this shows a message and changes nothing, whether asked to show or to hide.
     */
    public final void setDecompositionVisible(boolean visible) {

        if (displayMode == 2) {
            Toaster.showMessage(R.string.polyrhythm_custom_decomposition);
            return;
        }

        // The controls behind the overlay lose focusability while it is up.
        setViewTreeEnabled(scrollView, !visible);
        overlayVisible = visible;
        decompositionOverlay.setVisibility(visible ? View.VISIBLE : View.GONE);
        decompositionOverlayLayout.setVisibility(visible ? View.VISIBLE : View.GONE);

        // During playback only one cursor is fed timing at a time. Showing the overlay clears the
        // staff cursors and starts the grid cursor; hiding it stops the grid cursor and gives the
        // staffs their data again.
        if (playing) {
            if (visible) {
                firstStaffView.updateCursor(null, 0);
                secondStaffView.updateCursor(null, 0);
                twoVoiceStaffView.updateCursor(null, 0);
                updateCursorView();
            } else {
                cursorView.sequenceLength = 0;
                cursorView.postInvalidate();
                updateStaffData();
            }
        }
    }

    /**
     * Applies the current volumes to the engine, and to the running session if there is one.
     */
    public static void updateVolumes(PolyrhythmsFragment fragment) {
        AudioEngine audioPlayer = fragment.audioPlayer;
        if (audioPlayer != null) {
            // The engine gets the same four values as createAudioPlayer. The decomposition volume
            // reaches only the session.
            audioPlayer.setVolumes(
                    fragment.metronomeVolume * 0.95f,
                    fragment.instrument1Volume * 0.95f,
                    fragment.instrument1Volume * 0.95f,
                    fragment.instrument2Volume * 0.95f
            );
            // Session channels: 0 is the metronome, 1 and 3 are instrument1, 2 and 4 are
            // instrument2, and 5 is the decomposition clicks. Each gets its volume × 0.95, so
            // slider 500 gives 0.475.
            if (fragment.playing && fragment.audioTrack != null) {
                fragment.audioTrack.setChannelVolume(0, fragment.metronomeVolume * 0.95f);
                fragment.audioTrack.setChannelVolume(1, fragment.instrument1Volume * 0.95f);
                fragment.audioTrack.setChannelVolume(2, fragment.instrument2Volume * 0.95f);
                fragment.audioTrack.setChannelVolume(3, fragment.instrument1Volume * 0.95f);
                fragment.audioTrack.setChannelVolume(4, fragment.instrument2Volume * 0.95f);
                fragment.audioTrack.setChannelVolume(5, fragment.decompositionVolume * 0.95f);
            }
        }
    }

    /**
     * Playback may not start at once. It stops here without an engine or sequences, or when audio
     * cannot be played. An engine in state 0 or 5, or a session in state 3, makes it retry later
     * through a callback.
     */
    public final void startPlayback() {

        if (audioPlayer == null || sequence1 == null || sequence2 == null) {
            return;
        }

        // When canPlayAudio is false, nothing is started and a runnable is posted to the main
        // thread instead.
        if (!ResourceUtils.canPlayAudio()) {
            App.postToMain(new PolyrhythmsRunnable(this, 7));
            return;
        }

        if (audioPlayer.engineState == 0 || audioPlayer.engineState == 5) {
            // Re-create the audio player; this method is called again once it is ready
            createAudioPlayer();
            audioPlayer.runWhenSourcesReady(new PolyrhythmsRunnable(this, 8));
            return;
        }

        if (audioTrack != null && audioTrack.state == 3) {
            // Start again once the audio player calls back
            audioPlayer.addCallback(new AudioEngineCallback() {
                @Override
                public void onEngineStarted() {
                    // Do nothing
                }

                @Override
                public void onEngineStopped() {
                    if (audioPlayer == null) {
                        return;
                    }
                    audioPlayer.removeCallback(this);
                    startPlayback();
                }

                @Override
                public void onSourceStateChanged(AudioSession session) {
                    // Do nothing
                }
            });
            return;
        }

        // playing is set before the session exists and before the runnable posted to the UI thread
        // runs.
        playing = true;
        activity.runOnUiThread(new PolyrhythmsRunnable(this, 4));

        // Each start gets a new session. Two cycles are queued before it is activated, and doFrame
        // then adds one cycle each time a cycle has passed.
        audioTrack = audioPlayer.createSession();
        scheduleClicks();
        scheduleClicks();
        audioTrack.setChannelVolume(5, decompositionVolume * 0.95f);

        // One bar of sequence1 spans a whole cycle, because rebuildSequences gives it a tempo at
        // which its firstNumber beats last as long as the secondNumber beats of sequence2.
        cycleDuration = sequence1.getBar(0, 0).getDuration();

        // doFrame queues its first extra cycle one cycle after this start.
        nextClickTime = System.nanoTime() + cycleDuration;

        try {
            audioPlayer.activateSession(audioTrack, true);
        } catch (Exception e) {
            ErrorReporter.logException(e);
        }

        activity.runOnUiThread(new PolyrhythmsRunnable(this, 9));
    }

    /**
     * playing and every cursor are cleared before the engine check, so the UI stops even without
     * an engine. The session is stopped only in state 2.
     */
    public final void stopPlayback() {

        playing = false;
        activity.runOnUiThread(new PolyrhythmsRunnable(this, 4));
        firstStaffView.updateCursor(null, 0);
        secondStaffView.updateCursor(null, 0);
        twoVoiceStaffView.updateCursor(null, 0);
        cursorView.sequenceLength = 0;
        cursorView.postInvalidate();

        if (audioPlayer == null) {
            return;
        }

        // Only a session in state 2 is stopped, but the final runnable is posted either way.
        if (audioTrack != null && audioTrack.state == 2) {
            audioPlayer.stopSession(audioTrack);
        }

        activity.runOnUiThread(new PolyrhythmsRunnable(this, 10));
    }

    /**
     * Queues one cycle starting at audioTrack.nextTime: a click on each of the secondNumber beats,
     * subdivision clicks between them, then both bars through scheduleBarPair.
     */
    public final void scheduleClicks() {
        final Bar secondBar1 = sequence2.getBar(0, 0);
        long secondBeatDuration = secondBar1.getBeatDuration(1);
        // The beat is split into subdivisionCount equal steps, for example four steps for 4
        // against 3. Integer division drops any remainder.
        long subdivisionDuration = secondBeatDuration / subdivisionCount;
        try {
            for (int i = 1, n = 0; i <= secondNumber; i++, n++) {
                // n counts from 0, so beat i starts n beat durations into the cycle.
                long timeInCycle = n * secondBeatDuration;
                long timeToSchedule = audioTrack.nextTime + timeInCycle;
                // Without decomposition, only the first beat gets the accented click; with it,
                // every beat does.
                if (!decompositionEnabled && i != 1) {
                    audioPlayer.scheduleMetronomeClick(audioTrack, timeToSchedule, false, 50, 0);
                } else {
                    audioPlayer.scheduleMetronomeClick(audioTrack, timeToSchedule, true, 50, 0);
                }
                if (decompositionEnabled) {
                    for (int j = 1, pos = 1; j < subdivisionCount; j++, pos++) {
                        // Half mode skips odd positions. With 4 subdivisions only position 2, the
                        // middle of the beat, sounds; with 3 subdivisions only position 2 sounds.
                        if (halfDecompositionEnabled && pos % 2 == 1) {
                            continue;
                        }
                        // Subdivision clicks use the second metronome source on channel 5, the
                        // channel whose volume follows decompositionVolume.
                        audioTrack.scheduleSound(5, (AudioSource) audioPlayer.metronomeSources.get(1),
                                timeToSchedule + pos * subdivisionDuration, audioPlayer.metronome.playbackRate,
                                50, -1L, 0);
                    }
                }
            }
            // Both bars are queued together at the cycle start. They last the same time, as set up
            // in rebuildSequences.
            audioPlayer.scheduleBarPair(audioTrack, false, true, false, 0L, 0L, sequence1.getBar(0, 0), sequence2.getBar(0, 0));
        } catch (ArithmeticException | IllegalStateException e) {
            // A scheduling failure stops playback, shows a message and logs the exception.
            stopPlayback();
            Toaster.showMessage(R.string.error_processing_audio);
            ErrorReporter.logException(e);
        }
    }

    /**
     * Empties the bar and gives it the time signature and tempo, with the signature shown.
     */
    public static void resetBar(Bar bar, TimeSignature timeSignature, float tempo) {
        bar.clear();
        bar.setTimeSignature(timeSignature);
        bar.setTempo(tempo);
        bar.setDisplayTimeSignature(true);
    }

    /**
     * Adds one quarter note for each beat of the bar's time signature.
     */
    public static void addQuarterNotes(Bar bar) {
        int numberOfBeats = bar.getTimeSignature().getNumberOfBeats();
        for (int i = 0; i < numberOfBeats; i++) {
            bar.add(NoteValue.QUARTER_NOTE);
        }
    }

    /**
     * Used when the tempo changes: the sequences get new tempos, and running playback is restarted
     * with them.
     */
    public final void onRhythmChanged() {
        rebuildSequences();
        updateStaffVisibility();
        if (playing) {
            stopPlayback();
            startPlayback();
        }
    }

    /**
     * A number change drops both custom bars, which were written for the old numbers, and leaves
     * mode 2. Mode 1 falls back to 0 when the pair is too complex. updateCycleLength runs first
     * because rebuildSequences and rebuildDecompositionGrid read its results.
     */
    public static void onCycleChanged(PolyrhythmsFragment fragment) {
        fragment.updateCycleLength();
        fragment.customBar1 = null;
        fragment.customBar2 = null;
        // Running playback is stopped before the sequences change and started again afterwards.
        boolean midPlayback = fragment.playing;
        if (midPlayback) {
            fragment.stopPlayback();
        }
        if (fragment.displayMode == 1 && isTooComplex(fragment.firstNumber, fragment.secondNumber)) {
            fragment.displayMode = 0;
        } else if (fragment.displayMode == 2) {
            fragment.displayMode = 0;
        }
        fragment.rebuildSequences();
        fragment.updateStaffVisibility();
        if (midPlayback) {
            fragment.startPlayback();
        }
        fragment.rebuildDecompositionGrid();
    }

    /**
     * Pairs refused for the two-voice display: first 6 with second 11; 7 with 8 or more; 8 with 7,
     * 9, 10 or 11; 9 with 5, 7, 8, 10 or 11; 10 with 7, 8, 9 or 11; 11 with 5 to 10. For example,
     * 7 and 8 is refused while 9 and 6 is allowed.
     */
    public static boolean isTooComplex(int firstNumber, int secondNumber) {
        return (firstNumber == 6 && secondNumber >= 11) ||
                (firstNumber == 7 && secondNumber >= 8) ||
                (firstNumber == 8 && (secondNumber == 7 || secondNumber >= 9)) ||
                (firstNumber == 9 && (secondNumber >= 5 && secondNumber != 6 && secondNumber != 9)) ||
                (firstNumber == 10 && (secondNumber >= 7 && secondNumber != 10)) ||
                (firstNumber == 11 && (secondNumber >= 5 && secondNumber != 11));
    }

    /**
     * Builds numerator quarter beats with one 1, 4 pair per beat in the pattern. For example, 3
     * gives {1, 4, 1, 4, 1, 4} and 3/4.
     */
    public static TimeSignature createTimeSignature(int numerator) {
        int[] bp = new int[numerator * 2];
        for (int i = 0; i < numerator; i++) {
            bp[i * 2] = 1;
            bp[(i * 2) + 1] = 4;
        }
        return new TimeSignature(numerator, 4, bp);
    }

    /**
     * Reuses bar 0 of the timeline and adds a bar only when the timeline is empty, so repeated
     * calls don't grow it.
     */
    public final void fillSequence(int numerator, float tempo, BarTimeline sequence, Bar customBar) {
        TimeSignature timeSignature = createTimeSignature(numerator);
        if (sequence.getBarCount() == 0) {
            sequence.addBar(new Bar());
        }
        Bar bar = sequence.getBar(0, 0);
        resetBar(bar, timeSignature, tempo);
        if (customBar != null) {
            List<MusicItem> elements = customBar.getElements();
            try {
                // Items are added one by one. If one does not fit, the exception is logged with
                // the numbers and bars as context, and the bar keeps the items added so far.
                for (MusicItem item : elements) {
                    bar.add(item);
                }
            } catch (IllegalStateException e) {
                ErrorReporter.setCustomInt(numerator, "number");
                ErrorReporter.setCustomString("timeSignature", timeSignature.toString());
                ErrorReporter.setCustomString("customBar", customBar.toString());
                ErrorReporter.setCustomInt(firstNumber, "firstNumber");
                ErrorReporter.setCustomInt(secondNumber, "secondNumber");
                ErrorReporter.setCustomString("customBarFirstNumber",
                        customBar1 != null ? customBar1.toString() : "null");
                ErrorReporter.setCustomString("customBarSecondNumber",
                        customBar2 != null ? customBar2.toString() : "null");
                ErrorReporter.logException(e);
            }
        } else {
            addQuarterNotes(bar);
        }
        // Runs after the refill in both branches.
        sequence.rebuildCaches();
    }

    public final void rebuildSequences() {

        // Timelines are created on first use and reused afterwards.
        if (sequence1 == null) {
            sequence1 = new BarTimeline(false);
            sequence1.visible = true;
            sequence1.plain = true;
        }

        if (sequence2 == null) {
            sequence2 = new BarTimeline(false);
            sequence2.visible = true;
            sequence2.plain = true;
        }

        if (twoVoiceSequence == null) {
            twoVoiceSequence = new BarTimeline(true);
            twoVoiceSequence.visible = true;
            twoVoiceSequence.plain = true;
        }

        // This is the first rhythm's tempo that makes both bars equally long. At 66 bpm with 4
        // against 3 it is 88, and four beats at 88 and three at 66 both last about 2.73 s.
        float firstBeatTempo = (float)tempo * firstNumber / secondNumber;

        fillSequence(firstNumber, firstBeatTempo, sequence1,
                displayMode == 2 ? customBar1 : null);

        fillSequence(secondNumber, tempo, sequence2,
                displayMode == 2 ? customBar2 : null);

        int top = firstNumber;
        int bottomB = secondNumber;
        float tempoB = tempo;
        BarTimeline sequenceB = twoVoiceSequence;

        // Both voices of the two-voice staff use the second rhythm's meter.
        TimeSignature timeSignatureB = createTimeSignature(bottomB);
        if (sequenceB.getBarCount() == 0) {
            sequenceB.addBar(new Bar());
            sequenceB.addBar(new Bar());
        }

        Bar topVoice = sequenceB.getBar(0, 0);
        Bar bottomVoice = sequenceB.getBar(1, 0);
        resetBar(topVoice, timeSignatureB, tempoB);
        resetBar(bottomVoice, timeSignatureB, tempoB);

        // The bottom voice is the second rhythm in plain quarters; the top voice gets the first
        // rhythm below.
        addQuarterNotes(bottomVoice);

        // Length of one note of the first rhythm, in subdivisions of a beat of the second one
        cycleFraction.setValue(bottomB, top);
        // For 4 against 3 this is 3/4 × 4 = 3, so each of the four top notes spans three of the
        // twelve subdivisions. For 2 against 5 it is 5/2 × 2 = 5.
        cycleFraction.multiply(subdivisionCount, 1);
        int topUnitInSubdivisions = cycleFraction.getNumerator();

        // subdivisionCount equals firstNumber / gcd, so it is at most 11 for the numbers the
        // spinners offer.
        if (subdivisionCount <= 11) {

            // Counts of 1, 2, 4 and 8 fit plain values of 1/4, 1/8, 1/16 and 1/32 (denominator
            // subdivisionCount × 4). Every other count needs a tuplet in each beat.
            boolean subdivisionUnitIsTuplet = subdivisionCount != 1 && subdivisionCount != 2 &&
                    subdivisionCount != 4 && subdivisionCount != 8;
            Tuplet subdivisionUnit = null;
            if (subdivisionUnitIsTuplet) {
                switch (subdivisionCount) {
                    case 3:
                        subdivisionUnit = Tuplet.EIGHTH_NOTE_TRIPLET;
                        break;
                    case 5:
                        subdivisionUnit = Tuplet.SIXTEENTH_NOTE_5_4_QUINTUPLET;
                        break;
                    case 6:
                        subdivisionUnit = Tuplet.SIXTEENTH_NOTE_SEXTUPLET;
                        break;
                    case 7:
                        subdivisionUnit = Tuplet.SIXTEENTH_NOTE_7_4_SEPTUPLET;
                        break;
                    case 9:
                        subdivisionUnit = new Tuplet(NoteValue.THIRTY_SECOND_NOTE, 9, 8, true);
                        break;
                    case 10:
                        subdivisionUnit = new Tuplet(NoteValue.THIRTY_SECOND_NOTE, 10, 8, true);
                        break;
                    case 11:
                        subdivisionUnit = new Tuplet(NoteValue.THIRTY_SECOND_NOTE, 11, 8, true);
                        break;
                    default:
                        break;
                }
            }

            // Subdivisions of the previous note still to be written, tied over the beat
            int oldNumber = 0;

            // Walks the beats of the bottom meter and fills each with exactly subdivisionCount
            // subdivisions of top-voice notes, tying any note that crosses a beat.
            for (int i = 0; i < timeSignatureB.getNumberOfBeats(); i++) {

                int notesToAdd = subdivisionCount;

                if (oldNumber > 0) {

                    topVoice.add(Tie.TIE);

                    // A carried remainder of a full beat or more fills the whole beat with a tied
                    // quarter. For 2 against 5, beat 1 carries 3, beat 2 takes a tied quarter and
                    // carries 1.
                    if (oldNumber >= subdivisionCount) {
                        topVoice.add(NoteValue.QUARTER_NOTE);
                        oldNumber -= subdivisionCount;
                        notesToAdd = 0;
                    } else {
                        // In tuplet beats the remainder opens the beat, so the tuplet group starts
                        // here.
                        if (subdivisionUnitIsTuplet) {
                            topVoice.add(subdivisionUnit);
                        }
                        int length = oldNumber;
                        int added = 0;
                        while (added < oldNumber) {
                            // The denominator is the tuplet note value's, or subdivisionCount × 4
                            // for plain values. With 4 subdivisions, a carry of 2 becomes 2/16.
                            cycleFraction.setValue(length, subdivisionUnitIsTuplet ?
                                    subdivisionUnit.getNoteValue().getFraction().getDenominator() :
                                    subdivisionCount * 4);
                            try {
                                topVoice.add(NoteValue.get(cycleFraction, 1));
                                added += length;
                                length = oldNumber - added;
                                if (length > 0) {
                                    topVoice.add(Tie.TIE);
                                }
                            } catch (IllegalArgumentException e) {
                                // When no single note value has this length, the next pass tries
                                // one subdivision less and the rest is tied on after it.
                                length--;
                            }
                        }

                        notesToAdd -= oldNumber;
                        oldNumber = 0;
                    }
                }

                // Worked 4 against 3, with 4 subdivisions and a unit of 3. Beat 1 gets 3/16, then
                // 1/16 that carries 2. Beat 2 gets a tie and 2/16, then 2/16 that carries 1. Beat
                // 3 gets a tie and 1/16, then 3/16, making four notes of 3 over 12 subdivisions.
                while (notesToAdd > 0) {

                    // A new note takes either the rest of the beat or one full unit, whichever is
                    // shorter. The part that doesn't fit is carried through oldNumber.
                    int unit = Math.min(notesToAdd, topUnitInSubdivisions);

                    // A note filling the whole beat is n/(4n), a quarter, so it is written as a
                    // plain value even in tuplet beats.
                    boolean unitForWhole = unit == subdivisionCount;

                    // The tuplet opens only when nothing was carried into the beat and no note has
                    // been added to it yet.
                    if (subdivisionUnitIsTuplet && !unitForWhole &&
                            notesToAdd == subdivisionCount) {
                        topVoice.add(subdivisionUnit);
                    }

                    int length = unit;
                    int added = 0;
                    while (added < unit) {
                        cycleFraction.setValue(length, subdivisionUnitIsTuplet && !unitForWhole ?
                                subdivisionUnit.getNoteValue().getFraction().getDenominator() :
                                subdivisionCount * 4);
                        try {
                            topVoice.add(NoteValue.get(cycleFraction, 1));
                            added += length;
                            length = unit - added;
                            if (length > 0) {
                                topVoice.add(Tie.TIE);
                            }
                        } catch (IllegalArgumentException e) {
                            // When the value is rejected, the length shrinks by one if the note
                            // starts on an even subdivision of the beat. Otherwise the note falls
                            // back to single subdivisions.
                            if ((subdivisionCount - notesToAdd) % 2 == 0) {
                                length--;
                            } else {
                                length = 1;
                            }
                        }
                    }

                    notesToAdd -= unit;
                    // The part of this note not written in the beat. Only the value left by the
                    // beat's last note carries over.
                    oldNumber = topUnitInSubdivisions - Math.max(0, unit);
                }
            }
        }

        sequenceB.rebuildCaches();
    }

    /**
     * Hands the grid cursor the session start time, cycle timing and sizes. For 4 against 3 that
     * means 12 subdivisions per cycle, a focus every 3, and a subdivision of cycleDuration / 12.
     * Outside playback, a sequenceLength of 0 clears the cursor.
     */
    public final void updateCursorView() {
        if (playing && audioTrack != null) {
            DecompositionOverlayCursorView view = cursorView;
            view.sequenceLength = firstNumber;
            view.subdivisions = subdivisionCount;
            view.sessionStartTime = audioTrack.startTime;
            view.playbackOffset = playbackOffset;
            view.cycleDuration = cycleDuration;
            view.itemSize = itemSize;
            int subdivisionsPerCycle = subdivisionCount * secondNumber;
            view.focusInterval = subdivisionsPerCycle / firstNumber;
            view.subdivisionDuration = cycleDuration / subdivisionsPerCycle;
            view.lastPosition = 0L;
            view.cursorRadius = cursorSize / 2;
            view.postInvalidate();
        } else {
            cursorView.sequenceLength = 0;
            cursorView.postInvalidate();
        }
    }

    /**
     * Does nothing until the first staff view has a width, meaning it has been laid out; the
     * renderers then take the current view sizes.
     */
    public final void createStaffRenderers() {
        if (firstStaffView.getWidthMinusPadding() <= 0) {
            return;
        }
        staffRenderer1 = new StaffRenderer(activity, canvasSize, false);
        staffRenderer1.onSizeChanged(firstStaffView.getWidthMinusPadding(), firstStaffView.getHeightMinusPadding());

        staffRenderer2 = new StaffRenderer(activity, canvasSize, true);
        staffRenderer2.onSizeChanged(twoVoiceStaffView.getWidthMinusPadding(), twoVoiceStaffView.getHeightMinusPadding());

        updateStaffVisibility();
    }

    /**
     * Mode 1 shows the two-voice staff when its top voice has notes; otherwise both separate
     * staffs are shown. Hidden staffs are INVISIBLE rather than GONE, so they keep their space.
     * staffRenderer1 draws both separate staffs and staffRenderer2 the two-voice one.
     */
    public final void updateStaffVisibility() {
        if (staffRenderer1 == null || staffRenderer2 == null) {
            return;
        }
        if (displayMode == 1 && twoVoiceSequence.getBar(0, 0).getNumberOfNoteValues() > 0) {
            twoVoiceStaffView.setVisibility(View.VISIBLE);
            firstStaffView.setVisibility(View.INVISIBLE);
            secondStaffView.setVisibility(View.INVISIBLE);
            staffRenderer2.renderToView(twoVoiceSequence, twoVoiceStaffView);
        } else {
            firstStaffView.setVisibility(View.VISIBLE);
            secondStaffView.setVisibility(View.VISIBLE);
            twoVoiceStaffView.setVisibility(View.INVISIBLE);
            staffRenderer1.renderToView(sequence1, firstStaffView);
            staffRenderer1.renderToView(sequence2, secondStaffView);
        }
    }

    /**
     * Opens the bar editor with the staff number and either the custom bar or a default bar of
     * quarters in that staff's meter. The edited bar comes back through the arguments read in
     * loadPreferencesAndSoundRelatedVarsAsyncThenProceed.
     */
    public final void openStaffEditor(int staffNumber) {
        Bundle args = new Bundle();
        args.putInt("staffNumber", staffNumber);
        if (staffNumber == 1) {
            if (customBar1 != null) {
                args.putSerializable("bar", customBar1);
            } else {
                Bar defaultBar = new Bar();
                resetBar(defaultBar, createTimeSignature(firstNumber), tempo);
                addQuarterNotes(defaultBar);
                args.putSerializable("bar", defaultBar);
            }
        } else {
            if (customBar2 != null) {
                args.putSerializable("bar", customBar2);
            } else {
                Bar defaultBar = new Bar();
                resetBar(defaultBar, createTimeSignature(secondNumber), tempo);
                addQuarterNotes(defaultBar);
                args.putSerializable("bar", defaultBar);
            }
        }
        NavigationManager.getInstance().goToScreen2(Destination.POLYRHYTHM_EDIT, fragmentId, args);
    }

    /**
     * Cycles the mode: 1 goes to 0, 2 goes to 1, and 0 goes to 2 if a custom bar whose numerator
     * matches its staff survives, else to 1. Custom bars that no longer match are dropped on the
     * way. For example, firstNumber 4 with a 4/4 customBar1 turns 0 into 2.
     */
    public final void onDisplayModeToggled() {
        int oldDisplayMode = displayMode;
        if (displayMode == 1) {
            displayMode = 0;
        } else if (displayMode == 0) {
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
        // Mode 1 is refused for the pairs isTooComplex lists, and a message is shown.
        if (displayMode == 1 && isTooComplex(firstNumber, secondNumber)) {
            displayMode = 0;
            Toaster.showMessage(R.string.polyrhythm_too_complex);
        }
        // Bar contents differ only between mode 2 and the other modes. Sequences are rebuilt and
        // playback restarted only when mode 2 is entered or left; any other change just redraws.
        if ((displayMode == 2) != (oldDisplayMode == 2)) {
            rebuildSequences();
            updateStaffVisibility();
            if (playing) {
                stopPlayback();
                startPlayback();
            }
        } else {
            updateStaffVisibility();
        }
    }

    /**
     * Gives each staff cursor its timeline's beats and the playback offset;
     * setDecompositionVisible calls this when the overlay closes during playback.
     */
    public final void updateStaffData() {
        firstStaffView.cursor.setData(sequence1.beats, playbackOffset, true);
        secondStaffView.cursor.setData(sequence2.beats, playbackOffset, true);
        twoVoiceStaffView.cursor.setData(twoVoiceSequence.beats, playbackOffset, true);
    }
}
