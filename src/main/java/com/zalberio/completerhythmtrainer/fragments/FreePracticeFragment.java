/*
 * Builds a free-practice screen where the user edits rhythm staves, plays them through an audio
 * engine and keeps the settings and bars in app preferences. onLoadData reads the stored
 * configuration, creates the engine, makes sure at least one staff exists, merges bars coming back
 * from the staff editor, normalizes every bar with prepareBars and wires each control. A runnable
 * posted after layout builds one StaffView per staff and the renderer. startPlayback opens a
 * session and queues audio, and doFrame, run on each display frame, queues the next pass before a
 * loop ends or ends a non-looping run. saveConfiguration copies the bars and writes them in the
 * background, guarded by a static flag and a preference lock that onLoadData waits on.
 */
package com.zalberio.completerhythmtrainer.fragments;

import android.os.Bundle;
import android.os.Looper;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Choreographer;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.zalberio.completerhythmtrainer.AddStaffClickListener;
import com.zalberio.completerhythmtrainer.App;
import com.zalberio.completerhythmtrainer.AppUtils;
import com.zalberio.completerhythmtrainer.AudioEngine;
import com.zalberio.completerhythmtrainer.AudioPlayback;
import com.zalberio.completerhythmtrainer.Constants;
import com.zalberio.completerhythmtrainer.CustomProgramHelper;
import com.zalberio.completerhythmtrainer.InstrumentBank;
import com.zalberio.completerhythmtrainer.Metronome;
import com.zalberio.completerhythmtrainer.R;
import com.zalberio.completerhythmtrainer.Staff;
import com.zalberio.completerhythmtrainer.StaffRenderer;
import com.zalberio.completerhythmtrainer.widget.StaffView;
import com.zalberio.materialedittext.MaterialEditText;
import com.zalberio.musictheory.Bar;
import com.zalberio.musictheory.Tie;
import com.zalberio.musictheory.TimeSignature;
import com.melnykov.fab.FloatingActionButton;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import audio.AudioErrorInfo;
import audio.AudioEventDispatcher;
import audio.AudioSource;
import audio.AudioSourceListener;
import dialog.Dialog;
import drawing.StaffDrawView;
import support.ErrorReporter;
import support.FeatureFlags;
import theme.ColorTheme;
import transition.Transitions;
import util.ThemeUtils;

/**
 * Listens to audio engine events through AudioSourceListener and uses Choreographer.FrameCallback
 * so doFrame runs once per display frame to keep loops scheduled ahead of the sound.
 */
public class FreePracticeFragment extends BaseFragment implements AudioSourceListener, Choreographer.FrameCallback {

    public static final int DEFAULT_CODE = 0;

    public ColorTheme style;

    public Button playButton;
    public FloatingActionButton addStaffButton, removeStaffButton;

    public ConstraintLayout constraintLayout;
    public LinearLayout staffViewContainer;
    /**
     * Index-aligned with staves: view i draws staff i. renderStaves and updateStaffViews read both
     * lists with the same index, and updateStaffViewCount grows or trims this list until the two
     * sizes match.
     */
    public List<StaffView> staffViews;

    public ScrollView scrollView;

    public SeekBar tempoSeekBar;
    public MaterialEditText tempoEditText;
    public Button tapTempoButton;
    public SwitchCompat twoVoicesSwitch, loopSwitch, swingEighthsSwitch, multipleTimeSignaturesSwitch, countOffSwitch, abbreviatedCountOffSwitch;
    public Spinner metronomeSpinner, instrumentSpinner, instrument1Spinner, instrument2Spinner;
    public SeekBar metronomeVolumeSeekBar, instrumentVolumeSeekBar, instrument1VolumeSeekBar, instrument2VolumeSeekBar;

    /**
     * Null until the runnable posted after layout creates it. It is rebuilt whenever the voice
     * count or the color theme changes, because its constructor takes both. renderStaves does
     * nothing while it is null.
     */
    public StaffRenderer staffRenderer;

    /**
     * When twoVoices is on, each staff's bars list interleaves the voices: voice 1 at even indexes
     * and voice 2 at the following odd index, as built by the two-voices switch listener.
     */
    public List<Staff> staves;
    public AudioEngine player;
    public AudioPlayback playbackSession;
    /**
     * Length of one full pass over every staff, summed in startPlayback. doFrame moves loopEndTime
     * and nextRefreshTime forward by this amount on each loop, and the draw views use it as the
     * loop duration.
     */
    public long totalDuration;
    /**
     * Set only by scheduleStaves on the session's first pass. It is zero when count-off is off. It
     * is added to the session start so that staff start times and the loop end fall after the
     * count-off bar.
     */
    public long countOffDuration;
    /**
     * When true, onPause skips writing the default configuration to preferences.
     */
    public boolean skipSaveOnPause = false;
    /**
     * Set just before the session is created in startPlayback. Cleared by stopPlayback, and by
     * doFrame when a non-looping run passes its end time.
     */
    public boolean playing;
    /**
     * nextRefreshTime and loopEndTime are on the System.nanoTime clock and are compared with
     * Choreographer frame times in doFrame. currentTick is read from the engine in
     * updateStaffViews.
     */
    public long nextRefreshTime, loopEndTime, currentTick;

    /**
     * Set once onLoadData has wired every control. saveConfiguration returns at once while this is
     * false, so a pause before loading cannot overwrite stored values with the fields' initial
     * values.
     */
    public boolean configLoaded = false;

    /**
     * Static and volatile because the background save thread clears it while the main thread reads
     * it, possibly from a new fragment instance. It is true only while a save of the unprefixed
     * default configuration runs. It pairs with the "free_practice_lock" preference, which
     * outlives the process while this flag does not.
     */
    private static volatile boolean defaultSaveRunning = false;

    /**
     * Settings mirrored from preferences: loadConfiguration fills them, the controls change them
     * and saveConfiguration writes them back under the same keys.
     */
    public int tempo;
    public boolean twoVoices, loopEnabled, swingEighths, multipleTimeSignatures,
        countOff, abbreviatedCountOff;
    public Metronome metronome;
    public InstrumentBank instrument, instrument1, instrument2;
    /**
     * Each volume lies in 0.0 to 1.0: the stored values are clamped on load, and the seek bars map
     * progress 0 to 1000 onto this range.
     */
    public float metronomeVolume, instrumentVolume, instrument1Volume, instrument2Volume;

    public List<Long> tapTimestamps;

    /**
     * Inflates the base and free-practice layouts and finds the containers. The staff and view
     * lists are created empty here; onLoadData fills them later.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        rootView = inflateLayouts(R.layout.fragment_base, R.layout.fragment_free_practice, container);
        scrollView = (ScrollView) rootView.findViewById(R.id.scrollView);

        constraintLayout = (ConstraintLayout) scrollView.findViewById(R.id.free_practice_base_layout);

        staffViewContainer = (LinearLayout)constraintLayout.findViewById(R.id.staff_view_container);

        staves = new ArrayList<Staff>();
        staffViews = new ArrayList<StaffView>();

        // Kept so that onResume can compare it with the theme the app resolves now and re-render
        // the staves after a theme change.
        style = appServices.getColorTheme();

        setMenuPosition(0);

        return rootView;
    }

    @Override
    public void onLoadData() {
        // Waits only when both the stored lock and the in-memory flag are set. If the process died
        // during a save, the lock is still stored but the flag starts false, so loading goes ahead
        // instead of waiting forever.
        if(App.getBoolean("free_practice_lock", false) && defaultSaveRunning) {
            // A configuration is still being saved in the background,
            // show a waiting screen until that work is done
            constraintLayout.setVisibility(View.INVISIBLE);

            activity.showLoading(true, R.string.reading_local_data, false);
            // The background task does no work of its own. It only hops back to the main thread
            // and calls onLoadData again, which re-checks the flag and repeats this round trip for
            // as long as the default save is still running.
            App.runInBackground(new Runnable() {
                @Override
                public void run() {
                    App.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            // The fragment may have been detached while the round trip ran. Its
                            // views and activity must not be touched then.
                            if(!attached)
                                return;

                            constraintLayout.setVisibility(View.VISIBLE);
                            activity.showLoading(false, 0, true);

                            FreePracticeFragment.this.onLoadData();
                        }
                    });
                }
            });
            return;
        }

        // A null uid reads the unprefixed default keys. This clears and refills staves and sets
        // the sound fields, so createPlayer must come after it to pick up the loaded metronome,
        // instruments and volumes.
        loadConfiguration(null);
        createPlayer();

        // When nothing is stored, one blank staff is created so the screen always has something to
        // render and play.
        if(staves.size() == 0) {
            addDefaultStaff();
        }

        // The flag is cleared in the arguments at once, so a later reload of this fragment does
        // not apply the same edited bars a second time.
        if(arguments != null && arguments.getBoolean("comingFromStaffEditFragment", false)) {
            arguments.putBoolean("comingFromStaffEditFragment", false);
            int staffIndex = arguments.getInt("staffIndex", 0);

            // An index past the current staff count is ignored, and the edited bars are dropped.
            if(staves.size() > staffIndex) {
                Staff fromStaff, toStaff;

                toStaff = staves.get(staffIndex);
                toStaff.bars = (List<Bar>) arguments.getSerializable("bars");
                toStaff.update();

                // The previous staff's last bar is made to agree with the edited first bar. For
                // example, if the editor removed the leading tie, the tie at the end of the
                // previous bar is removed; if the editor added a leading tie, a Tie is appended to
                // the previous bar.
                if(staffIndex > 0) {
                    fromStaff = staves.get(staffIndex - 1);

                    Bar fromBar = fromStaff.getLastBarOfVoice(0),
                        toBar = toStaff.getBar(0, 0);

                    if(fromBar.isEndingWithATie() && !toBar.isStartingWithATie())
                        fromBar.removeEndingTie();
                    if(!fromBar.isEndingWithATie() && toBar.isStartingWithATie())
                        fromBar.add(Tie.TIE);

                    // The same tie reconciliation is applied to voice 2, using the last voice-2
                    // bar of the previous staff and the first voice-2 bar of the edited staff.
                    if(twoVoices) {
                        fromBar = fromStaff.getLastBarOfVoice(1);
                        toBar = toStaff.getBar(1, 0);

                        if(fromBar.isEndingWithATie() && !toBar.isStartingWithATie())
                            fromBar.removeEndingTie();
                        if(!fromBar.isEndingWithATie() && toBar.isStartingWithATie())
                            fromBar.add(Tie.TIE);
                    }
                }
            }
        }

        // Catching an exception here could help a bit with some
        // data corruption problems
        try {
            // Stored bars can be corrupted. On any exception each staff's text is logged, the
            // staves are replaced by one default staff and prepareBars is run again. That second
            // call sits outside the try.
            prepareBars();
        }catch(Exception e) {
            AppUtils.logError("Data corruption detected, resetting to default values");
            for(int i = 0; i < staves.size(); i++)
                ErrorReporter.logKeyText("Staff n°" + (i+1),
                    staves.get(i).toString());
            ErrorReporter.reportException(e);
            staves.clear();
            addDefaultStaff();
            prepareBars();
        }

        // Make the layout wider on tablets with a wide screen
        if(activity.screenInfo.isTablet() && activity.screenInfo.getScreenWidth() >
            activity.screenInfo.dpToPx(450.0F)) {
            // Applies only when the screen is wider than 450 dp. The width is 80 percent of the
            // screen, clamped to the pixel sizes of 450 dp and 600 dp. For example, if 450 dp is
            // 675 px and 600 dp is 900 px, a 1280 px screen gives 1024 px, which is clamped to 900
            // px.
            int layoutWidth = activity.screenInfo.getScreenWidth() * 80 / 100;
            if(layoutWidth < activity.screenInfo.dpToPx(450.0F))
                layoutWidth = activity.screenInfo.dpToPx(450.0F);
            if(layoutWidth > activity.screenInfo.dpToPx(600.0F))
                layoutWidth = activity.screenInfo.dpToPx(600.0F);

            ViewGroup.LayoutParams layoutParams = scrollView.getLayoutParams();
            layoutParams.width = layoutWidth;
            scrollView.setLayoutParams(layoutParams);
        }

        // Grab references to all controls
        playButton = scrollView.findViewById(R.id.play);
        addStaffButton = scrollView.findViewById(R.id.add_staff_button);
        removeStaffButton = scrollView.findViewById(R.id.remove_staff_button);
        tempoSeekBar = scrollView.findViewById(R.id.tempo);
        tempoEditText = scrollView.findViewById(R.id.tempo_feedback);
        tapTempoButton = scrollView.findViewById(R.id.tap_tempo);
        twoVoicesSwitch = scrollView.findViewById(R.id.two_voices);
        loopSwitch = scrollView.findViewById(R.id.loop);
        swingEighthsSwitch = scrollView.findViewById(R.id.swing_eighths);
        multipleTimeSignaturesSwitch = scrollView.findViewById(R.id.multiple_time_signatures);
        countOffSwitch = scrollView.findViewById(R.id.count_off);
        abbreviatedCountOffSwitch = scrollView.findViewById(R.id.abbreviated_count_off);
        metronomeSpinner = scrollView.findViewById(R.id.metronome);
        metronomeVolumeSeekBar = scrollView.findViewById(R.id.metronome_volume);
        instrumentSpinner = scrollView.findViewById(R.id.instrument);
        instrumentVolumeSeekBar = scrollView.findViewById(R.id.instrument_volume);
        instrument1Spinner = scrollView.findViewById(R.id.instrument1);
        instrument1VolumeSeekBar = scrollView.findViewById(R.id.instrument1_volume);
        instrument2Spinner = scrollView.findViewById(R.id.instrument2);
        instrument2VolumeSeekBar = scrollView.findViewById(R.id.instrument2_volume);

        // Setup controls
        // 1) Top bar, play button and staves section
        // 1.1) Play button at the top right
        playButton.setEnabled(player != null && player.isReady());
        // The button starts disabled until the engine is ready, and attachPlayerListener enables
        // it. updatePlayButtonText runs after the toggle and reads the playing field, because
        // startPlayback can return early and leave playing false.
        playButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if(playing) {
                    stopPlayback();
                }else {
                    startPlayback();
                }
                updatePlayButtonText();
            }
        });

        // 1.2) Add staff button
        addStaffButton.setOnClickListener(new AddStaffClickListener(this));

        // 1.3) Remove staff button
        removeStaffButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StaffEditHelper.removeStaff(FreePracticeFragment.this, staves);
            }
        });

        // 2) Tempo controls section
        // 2.1) Tap tempo button
        tapTempoButton.setOnTouchListener(new StaffTouchListener(this));

        // 2.2) Seekbar
        tempoSeekBar.setMax(270);
        // The seek bar runs from 0 to 270 and is offset by 30, giving tempos of 30 to 300. For
        // example, the default tempo of 66 is shown as progress 36.
        tempoSeekBar.setProgress(tempo - 30);
        tempoEditText.setText("" + tempo);
        tempoSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            int startTempo;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                // Also fires when the editor action below calls setProgress, and that is how a
                // typed tempo reaches the tempo field. Bars are not re-prepared here while
                // dragging; that waits for onStopTrackingTouch.
                tempoEditText.setText("" + (progress+30));

                tempo = progress+30;
                if(tempoEditText.hasFocus()) tempoEditText.selectAll();
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                startTempo = tempo;
            }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Only a real change re-prepares the bars, so the first bar picks up the new
                // tempo, then re-renders and restarts any running playback.
                if(startTempo != tempo) {
                    // Update the bars and re-render
                    prepareBars();
                    renderStaves();

                    if(playing) {
                        stopPlayback();
                        startPlayback();
                    }
                }
            }
        });
        tempoEditText.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event)
            {
                // startTempo is read before setProgress, because setProgress changes tempo through
                // onProgressChanged. The comparison further down therefore detects whether the
                // typed value changed the tempo.
                if(actionId == EditorInfo.IME_ACTION_DONE ||
                    actionId == EditorInfo.IME_ACTION_NEXT) {
                    int startTempo = tempo;

                    // Text that does not parse becomes 30, and the result is clamped to 30..300.
                    // For example, "500" becomes 300 (progress 270) and "abc" becomes 30.
                    int newTempo = 30;
                    try {
                        newTempo = Integer.parseInt(tempoEditText.getText().toString());
                    }catch(Exception e) {
                        // Falls back to the minimum tempo
                    }
                    newTempo = ThemeUtils.clampInt(newTempo, 30, 300);

                    // setProgress is skipped when the progress already matches. In that case
                    // onProgressChanged does not fire and tempo is left as it is.
                    if(tempoSeekBar.getProgress() != newTempo - 30)
                        tempoSeekBar.setProgress(newTempo - 30);

                    // The field is rewritten only when its text differs from the clamped number,
                    // for example "066" or "500". This avoids needless text changes.
                    boolean valid = ("" + newTempo).equals(tempoEditText.getText().toString());
                    if(!valid)
                        tempoEditText.setText("" + newTempo);

                    tempoEditText.clearFocus();

                    if(startTempo != tempo) {
                        // Update the bars and re-render
                        prepareBars();
                        renderStaves();

                        if(playing) {
                            stopPlayback();
                            startPlayback();
                        }
                    }
                }
                // Returning false lets the platform apply its default handling for the action as
                // well.
                return false;
            }
        });

        // 2.3) Two voices switch
        twoVoicesSwitch.setChecked(twoVoices);
        // The initial state is set before the listener is attached, so it does not trigger a voice
        // conversion. Jumping the drawables skips the toggle animation for this initial state.
        twoVoicesSwitch.jumpDrawablesToCurrentState();
        twoVoicesSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // In two-voice mode the single-instrument controls are hidden and the two
                // instrument rows and their separator are shown. One-voice mode does the reverse.
                twoVoices = b;

                // Show/hide the second voice controls
                ((ViewGroup)instrumentSpinner.getParent()).setVisibility(
                    twoVoices ? View.GONE : View.VISIBLE);
                ((ViewGroup)instrumentVolumeSeekBar.getParent()).setVisibility(
                    twoVoices ? View.GONE : View.VISIBLE);
                ((ViewGroup)instrument1Spinner.getParent()).setVisibility(
                    twoVoices ? View.VISIBLE : View.GONE);
                ((ViewGroup)instrument1VolumeSeekBar.getParent()).setVisibility(
                    twoVoices ? View.VISIBLE : View.GONE);
                scrollView.findViewById(R.id.separator5).setVisibility(
                    twoVoices ? View.VISIBLE : View.GONE);
                ((ViewGroup)instrument2Spinner.getParent()).setVisibility(
                    twoVoices ? View.VISIBLE : View.GONE);
                ((ViewGroup)instrument2VolumeSeekBar.getParent()).setVisibility(
                    twoVoices ? View.VISIBLE : View.GONE);

                // The renderer is built for a fixed voice count, so it is dropped here and rebuilt
                // once the staff views have been recreated.
                staffRenderer = null;

                if(staves != null) {
                    for(Staff s : staves) {
                        // barCount is taken before any insertion, so each voice-1 bar sits at
                        // index i*2 when it is read. For example, [A,B] gives [A,A',B] at i=0 and
                        // then [A,A',B,B'] at i=1, where each primed bar is a clone cleared to
                        // blanks.
                        if(twoVoices && !s.doubled) {
                            int barCount = s.bars.size();
                            for(int i = 0; i < barCount; i++) {
                                Bar voice2Bar = s.bars.get(i * 2).clone();
                                voice2Bar.clearAndFillWithBlanks();
                                s.bars.add(i * 2 + 1, voice2Bar);
                            }
                            s.doubled = true;
                            s.update();
                        }else if(!twoVoices && s.doubled) {
                            // Removes voice-2 bars from the end, so that the indexes still to be
                            // visited do not shift. For example, [A,A',B,B'] loses index 3 and
                            // then index 1, leaving [A,B].
                            for(int i = s.bars.size() / 2 - 1; i >= 0; i--) {
                                s.bars.remove(i * 2 + 1);
                            }
                            s.doubled = false;
                            s.update();
                        }
                    }
                }

                // Add an empty staff that the user can play with
                if(staves.size() == 0) {
                    addDefaultStaff();
                }

                // Every view is discarded so that updateStaffViewCount recreates them with the
                // height ratio that fits the new voice count.
                staffViewContainer.removeAllViews();
                staffViews.clear();

                updateStaffViewCount();

                staffRenderer = new StaffRenderer(activity, style, twoVoices);
                // staffViews.get(0) exists because staves is non-empty at this point. Rendering is
                // posted so that it runs after the new views have gone through layout.
                staffRenderer.setSize(
                    staffViews.get(0).getWidthMinusPadding(), staffViews.get(0).getHeightMinusPadding());
                rootView.post(new Runnable() {
                    @Override
                    public void run() {
                        renderStaves();
                    }
                });

                // Reset player
                if(playing) {
                    stopPlayback();
                    startPlayback();
                }
            }
        });
        ((ViewGroup)twoVoicesSwitch.getParent()).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping anywhere on the row flips the switch, which in turn fires the listener
                // above. The other switch rows below work the same way.
                twoVoicesSwitch.setChecked(!twoVoicesSwitch.isChecked());
            }
        });

        // 2.4) Loop switch
        loopSwitch.setChecked(loopEnabled);
        loopSwitch.jumpDrawablesToCurrentState();
        // Playback is not restarted here. doFrame reads loopEnabled on every frame, so turning it
        // off ends the run at loopEndTime, and turning it on queues the next pass at
        // nextRefreshTime.
        loopSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // While playing, the draw views are refreshed with the current timing.
                loopEnabled = b;
                if(playing) {
                    updateStaffViews();
                }
            }
        });
        ((ViewGroup)loopSwitch.getParent()).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loopSwitch.setChecked(!loopSwitch.isChecked());
            }
        });

        // 2.5) Swing eighths switch
        swingEighthsSwitch.setChecked(swingEighths);
        swingEighthsSwitch.jumpDrawablesToCurrentState();
        swingEighthsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Swing changes how the notes are scheduled, so a running session must be rebuilt
                // to hear it.
                swingEighths = b;
                if(playing) {
                    // Reset player
                    stopPlayback();
                    startPlayback();
                }
            }
        });
        ((ViewGroup)swingEighthsSwitch.getParent()).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                swingEighthsSwitch.setChecked(!swingEighthsSwitch.isChecked());
            }
        });

        // 2.6) Multiple time signatures switch
        multipleTimeSignaturesSwitch.setChecked(multipleTimeSignatures);
        multipleTimeSignaturesSwitch.jumpDrawablesToCurrentState();
        multipleTimeSignaturesSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Only stored. In the code here it is read and written only by loadConfiguration
                // and saveConfiguration.
                multipleTimeSignatures = b;
            }
        });
        ((ViewGroup)multipleTimeSignaturesSwitch.getParent()).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                multipleTimeSignaturesSwitch.setChecked(!multipleTimeSignaturesSwitch.isChecked());
            }
        });

        // 2.7) Count off controls
        countOffSwitch.setChecked(countOff);
        countOffSwitch.jumpDrawablesToCurrentState();
        countOffSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // The new value takes effect at the next start, because countOffDuration is
                // computed only on the first pass of a session. The abbreviated option's row is
                // shown only while count-off is on.
                countOff = b;
                if(attached)
                    Transitions.beginDelayedTransition((ViewGroup)scrollView.findViewById(R.id.free_practice_base_layout), null);
                ((ViewGroup)abbreviatedCountOffSwitch.getParent()).setVisibility(
                    countOff ? View.VISIBLE : View.GONE);
            }
        });
        ((ViewGroup)countOffSwitch.getParent()).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                countOffSwitch.setChecked(!countOffSwitch.isChecked());
            }
        });
        ((ViewGroup)abbreviatedCountOffSwitch.getParent()).setVisibility(countOff ?
            View.VISIBLE : View.GONE);
        // The initial visibility above is applied without a transition. Only later user toggles
        // animate.
        abbreviatedCountOffSwitch.setChecked(abbreviatedCountOff);
        abbreviatedCountOffSwitch.jumpDrawablesToCurrentState();
        abbreviatedCountOffSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                abbreviatedCountOff = b;
            }
        });
        ((ViewGroup)abbreviatedCountOffSwitch.getParent()).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                abbreviatedCountOffSwitch.setChecked(!abbreviatedCountOffSwitch.isChecked());
            }
        });

        // 2.8) Sound controls
        {
            // Seek bars use 0..1000 for the 0.0..1.0 volume, so that fine steps are possible.
            metronomeVolumeSeekBar.setMax(1000);
            instrumentVolumeSeekBar.setMax(1000);
            instrument1VolumeSeekBar.setMax(1000);
            instrument2VolumeSeekBar.setMax(1000);

            // Progress is set before the listeners are attached, so these calls do not push
            // volumes to the engine. For example, a volume of 0.75 becomes progress 750.
            metronomeVolumeSeekBar.setProgress((int) (1000F * metronomeVolume));
            instrumentVolumeSeekBar.setProgress((int) (1000F * instrumentVolume));
            instrument1VolumeSeekBar.setProgress((int) (1000F * instrument1Volume));
            instrument2VolumeSeekBar.setProgress((int) (1000F * instrument2Volume));

            metronomeVolumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                    // Volume changes go straight to the engine and to the live session, with no
                    // restart. Contrast this with sound selection, which recreates the engine.
                    metronomeVolume = (float) i / 1000F;
                    applyVolumes(FreePracticeFragment.this);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {}

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {}
            });

            instrumentVolumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                    instrumentVolume = (float) i / 1000F;
                    applyVolumes(FreePracticeFragment.this);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {}

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {}
            });

            instrument1VolumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                    instrument1Volume = (float) i / 1000F;
                    applyVolumes(FreePracticeFragment.this);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {}

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {}
            });

            instrument2VolumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                    instrument2Volume = (float) i / 1000F;
                    applyVolumes(FreePracticeFragment.this);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {}

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {}
            });

            // Metronome spinner
            {
                // Spinner positions follow the order of Metronome.ALL, so a position maps back to
                // a metronome directly.
                Metronome[] metronomeBanks = Metronome.ALL;

                String[] items = new String[metronomeBanks.length];
                for(int i = 0; i < metronomeBanks.length; i++)
                    items[i] = metronomeBanks[i].getName(activity);

                ArrayAdapter<String> itemsAdapter = new ArrayAdapter<>(
                    activity, R.layout.options_spinner_item, items);

                itemsAdapter.setDropDownViewResource(R.layout.options_spinner_dropdown_item);
                metronomeSpinner.setAdapter(itemsAdapter);
                // Passing false selects without animation. The listener is attached afterwards.
                metronomeSpinner.setSelection(Arrays.asList(Metronome.ALL).
                    indexOf(metronome), false);

                metronomeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    public void onItemSelected(AdapterView<?> parent,
                                               View view, int pos, long id) {
                        // The engine is built with the chosen sounds in createPlayer, so changing
                        // a sound requires a new engine through restartPlayer.
                        metronome = Metronome.ALL[pos];
                        restartPlayer(FreePracticeFragment.this);
                    }

                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });
            }

            // Instrument spinners
            {
                // The spinner list is built from the three groups of sound banks,
                // each one preceded by a separator item
                InstrumentBank[] legatoBanks = InstrumentBank.LEGATO_BANKS;
                // List layout: [legato separator, legato banks, staccato separator, staccato
                // banks, percussive separator, percussive banks]. getSoundBankAt and
                // getInstrumentIndex use this same layout.
                InstrumentBank[] staccatoBanks = InstrumentBank.STACCATO_BANKS;
                InstrumentBank[] percussiveBanks = InstrumentBank.PERCUSSIVE_BANKS;

                int legatoCount = legatoBanks.length;
                int staccatoCount = staccatoBanks.length;
                int percussiveCount = percussiveBanks.length;

                // The extra 3 slots hold the separators. For example, with 2 legato, 3 staccato
                // and 1 percussive bank the list has 9 items: the separators sit at 0, 3 and 7,
                // the staccato banks at 4 to 6, and the percussive bank at 8.
                String[] items = new String[legatoCount + staccatoCount + percussiveCount + 3];
                int i = 0;

                items[i++] = activity.getResources().getString(
                    R.string.pref_sound_bank_separator_legato);
                for(int j = 0; j < legatoCount; j++)
                    items[i++] = legatoBanks[j].getName(activity);
                items[i++] = activity.getResources().getString(
                    R.string.pref_sound_bank_separator_staccato);
                for(int j = 0; j < staccatoCount; j++)
                    items[i++] = staccatoBanks[j].getName(activity);
                items[i++] = activity.getResources().getString(
                    R.string.pref_sound_bank_separator_percussive);
                for(int j = 0; j < percussiveCount; j++)
                    items[i++] = percussiveBanks[j].getName(activity);

                ArrayAdapter<String> itemsAdapter = new ArrayAdapter<>(
                    activity, R.layout.options_spinner_item, items);

                itemsAdapter.setDropDownViewResource(R.layout.options_spinner_dropdown_item);
                // One adapter serves all three instrument spinners, since they offer the same
                // list.
                instrumentSpinner.setAdapter(itemsAdapter);
                instrument1Spinner.setAdapter(itemsAdapter);
                instrument2Spinner.setAdapter(itemsAdapter);

                instrumentSpinner.setSelection(getInstrumentIndex(instrument), false);
                instrument1Spinner.setSelection(getInstrumentIndex(instrument1), false);
                instrument2Spinner.setSelection(getInstrumentIndex(instrument2), false);

                instrumentSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    public void onItemSelected(AdapterView<?> parent,
                                               View view, int pos, long id) {
                        // Choosing a separator gives null, so the bank just after it is used
                        // instead. For example, position 3 in the 9-item case becomes position 4,
                        // the first staccato bank. The spinner itself still shows the separator.
                        instrument = getSoundBankAt(FreePracticeFragment.this, pos);
                        if(instrument == null) {
                            // Not a real instrument but a separator, jump automatically to
                            // the next one
                            instrument = getSoundBankAt(FreePracticeFragment.this, pos+1);
                        }
                        restartPlayer(FreePracticeFragment.this);
                    }

                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });
                instrument1Spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    public void onItemSelected(AdapterView<?> parent,
                                               View view, int pos, long id) {
                        instrument1 = getSoundBankAt(FreePracticeFragment.this, pos);
                        if(instrument1 == null) {
                            // Not a real instrument but a separator, jump automatically to
                            // the next one
                            instrument1 = getSoundBankAt(FreePracticeFragment.this, pos+1);
                        }
                        restartPlayer(FreePracticeFragment.this);
                    }

                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });
                instrument2Spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    public void onItemSelected(AdapterView<?> parent,
                                               View view, int pos, long id) {
                        instrument2 = getSoundBankAt(FreePracticeFragment.this, pos);
                        if(instrument2 == null) {
                            // Not a real instrument but a separator, jump automatically to
                            // the next one
                            instrument2 = getSoundBankAt(FreePracticeFragment.this, pos+1);
                        }
                        restartPlayer(FreePracticeFragment.this);
                    }

                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });
            }
        }

        // From here on, saveConfiguration is allowed to write.
        configLoaded = true;

        // The staff views need the laid out width of their container
        rootView.post(new Runnable() {
            @Override
            public void run() {
                // Posted so that staffViewContainer has its laid-out width when
                // updateStaffViewCount sizes new views. The renderer is sized from the first view.
                updateStaffViewCount();
                staffRenderer = new StaffRenderer(activity, style, twoVoices);
                staffRenderer.setSize(
                    staffViews.get(0).getWidthMinusPadding(), staffViews.get(0).getHeightMinusPadding());
                renderStaves();
                updatePlayButtonText();
            }
        });
    }

    @Override
    public void onPause() {
        // Detaching the listener stops engine events from reaching the paused fragment. A running
        // session is stopped, and the session reference is dropped so that later stop events from
        // it are ignored.
        if(player != null) {
            player.removeListener(this);
            if (playing) {
                stopPlayback();
                updatePlayButtonText();
            }
        }
        playbackSession = null;

        // Writes the unprefixed default configuration. This does nothing before onLoadData has
        // finished, because of the configLoaded check.
        if(!skipSaveOnPause)
            saveConfiguration(null, null);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A new engine is created on each resume while attached. createPlayer detaches this
        // fragment from the previous engine first.
        if(attached)
            createPlayer();

        // Covers the case where the renderer was cleared but the configuration is already loaded.
        // The views are rebuilt after the next layout pass.
        if(configLoaded && staffRenderer == null) {
            rootView.post(new Runnable() {
                @Override
                public void run() {
                    updateStaffViewCount();
                    staffRenderer = new StaffRenderer(activity, style, twoVoices);
                    staffRenderer.setSize(
                        staffViews.get(0).getWidthMinusPadding(), staffViews.get(0).getHeightMinusPadding());
                    renderStaves();
                }
            });
        }

        // Changing app theme while this fragment is active should
        // cause the staff to be re-rendered
        if(configLoaded && staffRenderer != null) {
            // A changed app theme gives a different ColorTheme, so the renderer is rebuilt with it
            // and every staff is redrawn.
            ColorTheme currentStyle = appServices.resolveColorTheme(style);
            if(!currentStyle.equals(style)) {
                style = currentStyle;
                staffRenderer = new StaffRenderer(activity, style, twoVoices);
                staffRenderer.setSize(
                    staffViews.get(0).getWidthMinusPadding(), staffViews.get(0).getHeightMinusPadding());
                renderStaves();
            }
        }

        // Starts the frame loop. doFrame posts itself again on each frame until the fragment is
        // paused.
        Choreographer.getInstance().postFrameCallback(this);
    }

    @Override
    public boolean handleMenuItem(int itemId) {
        // The three configuration items are reported as handled here without further action; their
        // dialogs are built in onOptionsItemSelected. All other items go to the activity.
        switch(itemId) {
            case R.id.menu_free_practice_delete_configurations:
            case R.id.menu_free_practice_load_configuration:
            case R.id.menu_free_practice_save_configuration:
                return true;
            default:
                return activity.handleMenuItem(itemId);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            case R.id.menu_free_practice_load_configuration: {
                // Saved configuration ids are kept as one comma-separated preference. The list is
                // cleaned of stray commas before splitting.
                String uids = cleanCommaList(App.getString("saved_free_practice_uids", ""));
                final String[] uidArray = uids.split(",");
                // "".split(",") yields one empty element, not zero, so the isEmpty check on the
                // joined string is what catches an empty list.
                if(TextUtils.isEmpty(uids) || uidArray.length == 0) {
                    AppUtils.showToast(R.string.free_practice_no_configuration_found);
                    return true;
                }

                final List<String> displayArray = new ArrayList<>();

                for(String uid : uidArray) {
                    // An id with no stored name is shown as the id itself.
                    displayArray.add(App.getString(
                        "free_practice_" + uid + "_name", uid));
                }

                Dialog.DialogBuilder loadConfigurationDialog = new Dialog.DialogBuilder(activity);
                loadConfigurationDialog.title = getContext().getString(R.string.menu_free_practice_load_configuration);
                loadConfigurationDialog.setPositiveButton(R.string.dialog_load);
                loadConfigurationDialog = loadConfigurationDialog.setNegativeButton(R.string.dialog_cancel);
                loadConfigurationDialog.setItems(displayArray);
                loadConfigurationDialog.setItemClickListener(0, new Dialog.ItemSelectedCallback() {
                    @Override
                    public boolean onItemClick(Dialog dialog, View view, int which, CharSequence text) {
                        // The chosen configuration is loaded into the fields and staves, then
                        // written over the default keys. onLoadData runs only after that save
                        // finishes, and by then the lock and flag are cleared, so it rebuilds the
                        // screen from the copied values without waiting.
                        String uid = uidArray[which];
                        loadConfiguration(uid);
                        App.putString("last_saved_or_loaded_free_practice", uid);
                        saveConfiguration(null, new Runnable() {
                            @Override
                            public void run() {
                                onLoadData();
                            }
                        });
                        return true;
                    }
                });
                new Dialog(loadConfigurationDialog).show();
                return true;
            }
            case R.id.menu_free_practice_save_configuration: {
                final String currentDisplay;

                // The dialog is prefilled with the name of the last saved or loaded configuration,
                // or left empty if there is none.
                final String currentUid = App.getString("last_saved_or_loaded_free_practice", null);
                if(!TextUtils.isEmpty(currentUid))
                    currentDisplay = App.getString("free_practice_" + currentUid + "_name", "");
                else
                    currentDisplay = "";

                Dialog.DialogBuilder saveConfigurationDialog = new Dialog.DialogBuilder(activity);
                saveConfigurationDialog.title = getContext().getString(R.string.menu_free_practice_save_configuration);
                saveConfigurationDialog.inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES
                    | InputType.TYPE_TEXT_FLAG_AUTO_CORRECT;
                saveConfigurationDialog = saveConfigurationDialog.setNegativeButton(R.string.dialog_cancel);
                saveConfigurationDialog.setPositiveButton(R.string.dialog_save);
                // Names must be 1 to 128 characters. Outside that range the input is marked with
                // the theme's invalid color.
                saveConfigurationDialog.setInputLimits(1, 128, ThemeUtils.getThemeColor(activity,
                            R.attr.App_InputDialog_InvalidColor));
                saveConfigurationDialog.setInput("", currentDisplay, new Dialog.InputCallback() {
                    @Override
                    public void onInput(Dialog dialog, CharSequence input) {
                        // Runs of spaces are collapsed. A name that ends up empty saves nothing.
                        String name = CustomProgramHelper.collapseSpaces(input.toString());
                        if(name.isEmpty())
                            return;

                        final String uid;
                        // A new name creates a new id and appends it to the list, for example
                        // "a1,b2" becomes "a1,b2,c3", and an empty list becomes just "c3". An
                        // unchanged name overwrites the current id. That id is non-empty in this
                        // branch, because an empty current id gives an empty display name, which
                        // an accepted name cannot equal.
                        if(!name.equals(currentDisplay)) {
                            // Generate a new uid and save its label
                            uid = AppUtils.getParser().generateUid();
                            App.putString("free_practice_" + uid + "_name", name);

                            String uids = App.getString("saved_free_practice_uids", "");
                            uids = cleanCommaList(uids);
                            uids = TextUtils.isEmpty(uids) ? uid : uids + "," + uid;

                            App.putString("saved_free_practice_uids", cleanCommaList(uids));

                            App.putString("last_saved_or_loaded_free_practice", uid);
                        }else {
                            uid = currentUid;
                        }

                        // A non-empty uid makes saveConfiguration write prefixed keys and leave
                        // the default-save lock alone.
                        saveConfiguration(uid, NoOpRunnable.INSTANCE);
                    }
                });
                saveConfigurationDialog.show();
                break;
            }
            case R.id.menu_free_practice_delete_configurations: {
                // The list is read fresh each time the dialog opens, so ids deleted earlier are
                // not offered again.
                String uids = cleanCommaList(App.getString("saved_free_practice_uids", ""));
                final String[] uidArray2 = uids.split(",");
                if(TextUtils.isEmpty(uids) || uidArray2.length == 0) {
                    AppUtils.showToast(R.string.free_practice_no_configuration_found);
                    return true;
                }

                List<String> displayArray = new ArrayList<String>();

                for(String u : uidArray2)
                    displayArray.add(App.getString("free_practice_" + u + "_name", u));

                Dialog.DialogBuilder deleteConfigurationsDialog = new Dialog.DialogBuilder(activity);
                deleteConfigurationsDialog.setTitle(R.string.menu_free_practice_delete_configurations);
                deleteConfigurationsDialog.setPositiveButton(R.string.dialog_delete);
                deleteConfigurationsDialog = deleteConfigurationsDialog.setNegativeButton(R.string.dialog_cancel);
                deleteConfigurationsDialog.setItems(displayArray);
                deleteConfigurationsDialog.itemsCallback = null;
                deleteConfigurationsDialog.singleChoiceCallback = null;
                deleteConfigurationsDialog.multiChoiceCallback = new Dialog.MultiChoiceCallback() {
                    @Override
                    public boolean onDeleteConfirmed(Dialog dialog, Integer[] selectedIndices, CharSequence[] texts) {
                        // Each selected id is removed from the stored list, its name and settings
                        // are deleted, and all its bar keys are deleted.
                        if(selectedIndices.length > 0) {
                            for(int which : selectedIndices) {
                                String uid = uidArray2[which];

                                if(TextUtils.isEmpty(uid))
                                    continue;

                                String uids = App.getString("saved_free_practice_uids", "");
                                uids = cleanCommaList(uids);
                                // The id is cut out of the list and the leftover commas are
                                // cleaned. For example, removing b2 from "a1,b2,c3" gives
                                // "a1,,c3", which is cleaned to "a1,c3".
                                uids = uids.replace(uid, "");

                                App.putString("saved_free_practice_uids", cleanCommaList(uids));

                                // If the deleted configuration was the last one saved or loaded,
                                // that marker is cleared, so the save dialog no longer prefills
                                // its name.
                                if(App.getString("last_saved_or_loaded_free_practice", "").equals(uid))
                                    App.remove("last_saved_or_loaded_free_practice");

                                // This key list must stay in step with the keys written by
                                // saveConfiguration.
                                String prefix = uid + "_";

                                App.remove("free_practice_" + prefix + "name");
                                App.remove("free_practice_" + prefix + "tempo");
                                App.remove("free_practice_" + prefix + "loop");
                                App.remove("free_practice_" + prefix + "swing_eighths");
                                App.remove("free_practice_" + prefix + "multiple_time_signatures");
                                App.remove("free_practice_" + prefix + "metronome");
                                App.remove("free_practice_" + prefix + "instrument");
                                App.remove("free_practice_" + prefix + "metronome_volume");
                                App.remove("free_practice_" + prefix + "instrument_volume");
                                App.remove("free_practice_" + prefix + "two_voices");
                                App.remove("free_practice_" + prefix + "count_off");
                                App.remove("free_practice_" + prefix + "abbreviated_count_off");
                                App.remove("free_practice_" + prefix + "instrument1");
                                App.remove("free_practice_" + prefix + "instrument2");
                                App.remove("free_practice_" + prefix + "instrument1_volume");
                                App.remove("free_practice_" + prefix + "instrument2_volume");

                                // Bars are stored as staff_i_j with no gaps. Staves are scanned
                                // until staff_i_0 is missing, and bars until staff_i_j is missing,
                                // so every stored bar is reached.
                                for(int i = 0; !TextUtils.isEmpty(
                                    App.getString("free_practice_" + prefix + "staff_" + i + "_0",
                                        null)); i++) {
                                    for(int j = 0; !TextUtils.isEmpty(
                                        App.getString("free_practice_" + prefix + "staff_" + i + "_" + j,
                                            null)); j++) {
                                        App.remove("free_practice_" + prefix + "staff_" + i + "_" + j);
                                    }
                                }
                            }

                            AppUtils.showToast(R.string.free_practice_configurations_deleted_message);
                        }
                        return true;
                    }
                };
                new Dialog(deleteConfigurationsDialog).show();
                return true;
            }
            default:
                break;
        }

        return false;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Going back always returns to the main screen.
        activity.showFragment(MainFragment.class, null, null);
    }

    public final String cleanCommaList(String list) {
        // String.replace handles every non-overlapping pair, then one leading and one trailing
        // comma are trimmed. For example, ",a,,b," becomes ",a,b," and then "a,b".
        list = list.replace(",,",",");
        if(list.startsWith(","))
            list = list.substring(1);
        if(list.endsWith(","))
            list = list.substring(0, list.length()-1);
        return list;
    }

    /**
     * Inverse of getInstrumentIndex for the spinner layout. The separator positions 0, L+1 and
     * L+S+2, and any position past the end, return null, where L and S are the legato and staccato
     * counts.
     */
    public static InstrumentBank getSoundBankAt(FreePracticeFragment fragment, int index) {
        InstrumentBank[] legatoBanks = InstrumentBank.LEGATO_BANKS;
        InstrumentBank[] staccatoBanks = InstrumentBank.STACCATO_BANKS;
        InstrumentBank[] percussiveBanks = InstrumentBank.PERCUSSIVE_BANKS;

        int legatoCount = legatoBanks.length;
        int staccatoCount = staccatoBanks.length;
        int percussiveCount = percussiveBanks.length;

        // With 2 legato, 3 staccato and 1 percussive bank: positions 1 to 2 give legato 0 to 1,
        // position 5 gives staccato[5-2-2] = staccato[1], and position 8 gives percussive[0].
        if(index > 0 && index <= legatoCount) {
            return legatoBanks[index - 1];
        }
        if(index > legatoCount + 1 && index <= legatoCount + staccatoCount + 1) {
            return staccatoBanks[index - legatoCount - 2];
        }
        if(index > legatoCount + staccatoCount + 2 && index <= legatoCount + staccatoCount + percussiveCount + 2){
            return percussiveBanks[index - legatoCount - staccatoCount - 3];
        }
        return null;
    }

    /**
     * Adds the offset for the separators that come before the bank's group. A bank that belongs to
     * none of the three groups maps to position 1, the first legato entry.
     */
    public final int getInstrumentIndex(InstrumentBank bank) {
        // The spinner list is built from the three groups of sound banks,
        // each one preceded by a separator item
        InstrumentBank[] legatoBanks = InstrumentBank.LEGATO_BANKS;
        InstrumentBank[] staccatoBanks = InstrumentBank.STACCATO_BANKS;
        InstrumentBank[] percussiveBanks = InstrumentBank.PERCUSSIVE_BANKS;

        int legatoCount = legatoBanks.length;
        int staccatoCount = staccatoBanks.length;

        if(bank.isLegato()) {
            return Arrays.asList(legatoBanks).indexOf(bank) + 1;
        }else if(bank.isStaccato()) {
            return Arrays.asList(staccatoBanks).indexOf(bank) + legatoCount + 2;
        } else if(bank.isPercussive()) {
            return Arrays.asList(percussiveBanks).indexOf(bank) + legatoCount + staccatoCount + 3;
        }else {
            return 1;
        }
    }

    public final void createPlayer() {
        // The old engine's listener is removed first, so that this fragment does not receive
        // events from two engines.
        if(player != null)
            player.removeListener(this);
        // The sounds and volumes are fixed at construction, which is why changing a sound goes
        // through restartPlayer.
        player = appServices.createAudioEngine(true,
            metronome, instrument, instrument1, instrument2,
            metronomeVolume, instrumentVolume,
            instrument1Volume, instrument2Volume);
        player.prepare();
        // The listener is attached only once the engine is ready, and attaching it is also what
        // enables the play button.
        player.whenReady(new Runnable() {
            @Override
            public void run() {
                attachPlayerListener();
            }
        });
    }

    public final void attachPlayerListener() {
        player.addListener(this);
        // The button update is forced onto the UI thread, because this runs from the engine's
        // ready callback.
        if(playButton != null && !playButton.isEnabled()) activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                playButton.setEnabled(true);
            }
        });
    }

    public static void restartPlayer(final FreePracticeFragment fragment) {
        // The button stays disabled until the new engine becomes ready and attachPlayerListener
        // enables it again.
        fragment.playButton.setEnabled(false);
        if(fragment.playing) {
            // While playing, the engine cannot be swapped at once. A one-shot listener waits for
            // the old engine's next onPlaybackPrepared, then removes itself, builds the new engine
            // and starts playback on it. Its other callbacks only forward to the dispatcher.
            fragment.player.addListener(new AudioSourceListener() {
                @Override
                public void onPlaybackPrepared(AudioSource playbackSession) {
                    fragment.player.removeListener(this);
                    fragment.createPlayer();
                    fragment.startPlayback();
                }

                @Override
                public void onPlaybackTick(AudioErrorInfo tick) {
                    AudioEventDispatcher.dispatchTick(this, tick);
                }

                @Override
                public void onPlaybackStopped(AudioSource playbackSession) {
                    AudioEventDispatcher.dispatchStopped(this, playbackSession);
                }

                @Override
                public void onPlaybackError(AudioErrorInfo tick, Exception exception) {
                    AudioEventDispatcher.dispatchError(this, tick, exception);
                }

                @Override
                public void onPlaybackEnded() {
                    AudioEventDispatcher.dispatchEnded(this);
                }

                @Override
                public void onPlaybackReset() {
                    AudioEventDispatcher.dispatchReset(this);
                }
            });
            // Stopping the current session is what leads to the prepared event that the listener
            // above waits for.
            fragment.stopPlayback();
        }else
            fragment.createPlayer();
    }

    /**
     * Appends a blank staff that continues from the last existing staff.
     */
    public final void addDefaultStaff() {
        Bar prevBar = null;
        Staff staff;

        // With no existing staff, prevBar stays null and the new bar uses 4/4.
        if(staves.size() > 0) {
            prevBar = staves.get(staves.size() - 1).getLastBar();
        }

        staff = new Staff(twoVoices);
        staff.freePractice = true;
        staff.customized = true;

        Bar initialBar = new Bar();
        // The time signature is inherited from the previous last bar, so that an added staff does
        // not introduce a time signature change.
        initialBar.setTimeSignature(prevBar != null ?
            prevBar.getTimeSignature() : TimeSignature.FOUR_FOUR);
        initialBar.setTempo(tempo);
        initialBar.setDisplayTimeSignature(true);
        // The bar is filled with blanks before the tie is prepended, so the tie stays at the start
        // of the bar. A tie is added only when the previous bar ends tied.
        initialBar.clearAndFillWithBlanks();

        if(prevBar != null && prevBar.isEndingWithATie())
            initialBar.getElements().add(0, Tie.TIE);

        staff.addBar(initialBar);

        // Voice 2 gets a clone of the voice-1 bar, made after the tie step, so it carries the same
        // leading tie.
        if(twoVoices) {
            Bar initialBarV2 = initialBar.clone();
            staff.addBar(initialBarV2);
        }

        staff.update();
        staves.add(staff);
    }

    /**
     * Walks the staves in order, carrying the last bar of each voice from the previous staff. It
     * marks time signature changes, reconciles ties across staff boundaries and applies bar
     * defaults and tempos. Across staff boundaries it adjusts the current staff's first bar, while
     * the edit merge in onLoadData adjusts the previous staff's last bar.
     */
    public final void prepareBars() {
        Bar prevBar = null, currentBar;
        Bar prevBarV2 = null, currentBarV2;

        Staff prevStaff = null;

        for(Staff staff : staves) {
            // Cleared on every pass so that a change that no longer exists does not stay. It is
            // set again on prevStaff below when the next staff's first time signature differs.
            staff.timeSignatureChange = null;
            if(prevBar != null) {
                currentBar = staff.getBar(0, 0);
                if(!currentBar.getTimeSignature().equals(prevBar.getTimeSignature())) {
                    prevStaff.timeSignatureChange = currentBar.getTimeSignature();
                }
            }

            // If the previous bar or/and the current bar has a tie, make sure it's
            // really there or not there
            if(prevBar != null) {
                // The current first bar is made to agree with the previous ending. For example, a
                // previous ending tie with no leading tie here adds one, and a leading tie here
                // with no previous ending tie is removed.
                currentBar = staff.getBar(0, 0);

                if(prevBar.isEndingWithATie() && !currentBar.isStartingWithATie()) {
                    currentBar.getElements().add(0, Tie.TIE);
                } else if(currentBar.isStartingWithATie() && !prevBar.isEndingWithATie()) {
                    currentBar.removeStartingTie();
                }
            }
            // Voice 2 is reconciled against its own previous last bar. prevBarV2 is null in
            // one-voice mode, so this is skipped there.
            if(twoVoices && prevBarV2 != null) {
                currentBar = staff.getBar(1, 0);

                if(prevBarV2.isEndingWithATie() && !currentBar.isStartingWithATie()) {
                    currentBar.getElements().add(0, Tie.TIE);
                } else if(currentBar.isStartingWithATie() && !prevBarV2.isEndingWithATie()) {
                    currentBar.removeStartingTie();
                }
            }

            // Initialize the bars
            int barCount = staff.getBarCount();
            for(int b = 0; b < barCount; b++) {
                currentBar = staff.getBar(0, b);
                // For the first bar of a staff, the predecessor is the previous staff's last bar.
                // Only the very first bar of the whole piece has no predecessor.
                Bar prevBarBeforeCurrentBar = b == 0 ? prevBar : staff.getBar(0, b-1);
                boolean startOfStaff = b == 0;

                Bar prevBarV2BeforeCurrentBarV2;
                if(twoVoices) {
                    currentBarV2 = staff.getBar(1, b);
                    prevBarV2BeforeCurrentBarV2 = b == 0 ? prevBarV2 : staff.getBar(1, b-1);
                } else {
                    currentBarV2 = null;
                    prevBarV2BeforeCurrentBarV2 = null;
                }

                FeatureFlags.applyBarDefaults(currentBar, prevBarBeforeCurrentBar, startOfStaff);
                if(twoVoices) {
                    FeatureFlags.applyBarDefaults(currentBarV2, prevBarV2BeforeCurrentBarV2, startOfStaff);
                }

                // Only that very first bar takes the tempo field directly. Every later bar goes
                // through FeatureFlags.copyBarTempo with its predecessor, so a tempo change
                // reaches the rest of the piece through this chain.
                if(prevBarBeforeCurrentBar == null) {
                    currentBar.setTempo(tempo);
                    if(twoVoices) {
                        currentBarV2.setTempo(tempo);
                    }
                } else {
                    FeatureFlags.copyBarTempo(currentBar, prevBarBeforeCurrentBar);
                    if(twoVoices) {
                        FeatureFlags.copyBarTempo(currentBarV2, prevBarV2BeforeCurrentBarV2);
                    }
                }
            }

            // update runs after the bars are changed, and before the last bars are read for the
            // next staff.
            staff.update();

            prevBar = staff.getLastBarOfVoice(0);
            if(twoVoices)
                prevBarV2 = staff.getLastBarOfVoice(1);
            else
                prevBarV2 = null;
            prevStaff = staff;
        }
    }

    public final void renderStaves() {
        if(staffRenderer == null)
            return;

        // Assumes staffViews holds at least as many entries as staves. updateStaffViewCount keeps
        // them equal.
        for(int i = 0; i < staves.size(); i++) {
            staffRenderer.render(staves.get(i), staffViews.get(i));
        }
    }

    public final void updateStaffViews() {
        // Without a live session there are no start times to compute.
        if(playbackSession == null)
            return;

        // Each staff starts after the session start plus the count-off, followed by the durations
        // of the staves before it. For example, with start T, a count-off of 2 and staves lasting
        // 4 and 3, the staves start at T+2 and T+6.
        long totalStaffTime = playbackSession.startTime + countOffDuration;
        for(int i = 0; i < staves.size(); i++) {
            staves.get(i).setStartTime(totalStaffTime);
            totalStaffTime += staves.get(i).getDuration();
        }
        currentTick = AppUtils.getCurrentTick(player);

        try {
            for(int i = 0; i < staves.size(); i++) {
                StaffView staffView = staffViews.get(i);
                StaffDrawView drawView = staffView.drawView;
                // Every view gets its staff's elements, the engine's current tick and the loop
                // length. postInvalidate then redraws each view on the UI thread.
                drawView.elements = staves.get(i).elements;
                drawView.currentTick = currentTick;
                drawView.cursorVisible = true;
                drawView.loopDuration = totalDuration;
                drawView.startOffset = 0L;
                drawView.postInvalidate();
            }
        }catch(Exception e) {
            // A failure here is reported with both list sizes, since a size mismatch between the
            // lists makes the index lookups fail.
            ErrorReporter.logKeyValue("staffViews.size()", staffViews.size());
            ErrorReporter.logKeyValue("staves.size()", staves.size());
            ErrorReporter.reportException(e);
        }
    }

    public static void applyVolumes(FreePracticeFragment fragment) {
        if(fragment.player != null) {
            fragment.player.setVolumes(fragment.metronomeVolume, fragment.instrumentVolume,
                fragment.instrument1Volume, fragment.instrument2Volume);

            // The engine's defaults always change, but the live session's channels change only
            // while playing. Channel 0 takes the metronome volume. In two-voice mode channels 1
            // and 3 take instrument1 and channels 2 and 4 take instrument2; in one-voice mode
            // channels 1 and 3 take the single instrument.
            if(fragment.playing && fragment.playbackSession != null) {
                fragment.playbackSession.setVolume(0, fragment.metronomeVolume);
                if(fragment.twoVoices) {
                    fragment.playbackSession.setVolume(1, fragment.instrument1Volume);
                    fragment.playbackSession.setVolume(3, fragment.instrument1Volume);
                    fragment.playbackSession.setVolume(2, fragment.instrument2Volume);
                    fragment.playbackSession.setVolume(4, fragment.instrument2Volume);
                }else {
                    fragment.playbackSession.setVolume(1, fragment.instrumentVolume);
                    fragment.playbackSession.setVolume(3, fragment.instrumentVolume);
                }
            }
        }
    }

    public final void updateStaffViewCount() {
        // Nothing to do when every staff already has a view.
        if(staves.size() == staffViews.size())
            return;

        // No animation on the first build, when no views exist yet, or while detached.
        if(attached && staffViews.size() > 0)
            Transitions.beginDelayedTransition(constraintLayout, null);

        // Remove views if there are more than needed
        while(staves.size() < staffViews.size()) {
            // Views are removed only from the end, so the indexes given to the remaining click
            // listeners stay correct.
            staffViewContainer.removeView(staffViews.remove(staffViews.size() - 1));
        }

        while(staves.size() > staffViews.size()) {
            StaffView staffView = new StaffView(activity);
            float staffRatio = ThemeUtils.getFloatResource(activity,
                twoVoices ? R.dimen.free_practice_staff_ratio_two_staves :
                    R.dimen.free_practice_staff_ratio);
            // The width comes from the laid-out container, and the height follows the voice-count
            // ratio. For example, a width of 1000 with a ratio of 2.5 gives a height of 400.
            int width = staffViewContainer.getWidth(), height = (int)((float)
                width / staffRatio);

            staffView.setLayoutParams(new LinearLayout.LayoutParams(width, height));

            staffViewContainer.addView(staffView);
            staffViews.add(staffView);
            // Each listener is bound to the index the view gets in staffViews, which matches its
            // staff in staves.
            staffView.setOnClickListener(new StaffClickListener(this,
                staffViews.size()-1));
        }
    }

    public final void updatePlayButtonText() {
        playButton.setText(playing ? R.string.free_practice_button_stop :
            R.string.free_practice_button_play);
    }

    public final void startPlayback() {
        // There is nothing to play without an engine or at least one staff.
        if(player == null || staves == null || staves.size() == 0)
            return;

        // Calls from other threads are moved to the main thread, so that the fields and views are
        // touched from one thread.
        if(Looper.getMainLooper().getThread() != Thread.currentThread()) {
            App.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    startPlayback();
                }
            });
            return;
        }

        // With the engine in state 0 or 5, a fresh engine is created and the start is retried once
        // it is ready.
        if(player.state == 0 || player.state == 5) {
            createPlayer();
            player.whenReady(new Runnable() {
                @Override
                public void run() {
                    startPlayback();
                }
            });
            return;
        }

        // Wait for the previous playback to be done first
        if(playbackSession != null && playbackSession.state == 3) {
            // If the previous session is in state 3, a one-shot listener waits for the engine's
            // next prepared event and then retries the start.
            player.addListener(new AudioSourceListener() {
                @Override
                public void onPlaybackPrepared(AudioSource playbackSession) {
                    player.removeListener(this);
                    startPlayback();
                }

                @Override
                public void onPlaybackTick(AudioErrorInfo tick) {
                    AudioEventDispatcher.dispatchTick(this, tick);
                }

                @Override
                public void onPlaybackStopped(AudioSource playbackSession) {
                    AudioEventDispatcher.dispatchStopped(this, playbackSession);
                }

                @Override
                public void onPlaybackError(AudioErrorInfo tick, Exception exception) {
                    AudioEventDispatcher.dispatchError(this, tick, exception);
                }

                @Override
                public void onPlaybackEnded() {
                    AudioEventDispatcher.dispatchEnded(this);
                }

                @Override
                public void onPlaybackReset() {
                    AudioEventDispatcher.dispatchReset(this);
                }
            });
            return;
        }

        // Everything should be ready now
        playing = true;

        // The duration must be summed before scheduling. scheduleStaves must run before the
        // timestamps below, because it sets countOffDuration on this first pass.
        playbackSession = player.createSession();
        totalDuration = 0;
        for(Staff s : staves)
            totalDuration += s.getDuration();

        scheduleStaves();
        // Times are in nanoseconds on the System.nanoTime clock, the same clock as Choreographer
        // frame times. With a total of 4 s and no count-off, the first refresh falls 3.5 s after
        // start. This leaves half a second to queue the next pass before the current one ends.
        loopEndTime = System.nanoTime() + countOffDuration + totalDuration;
        nextRefreshTime = loopEndTime - 500000000L; // Schedule first refresh half second before the end

        // An exception from play is reported but does not end this method, so the button and views
        // still update.
        try {
            player.play(playbackSession);
        } catch (Exception e) {
            ErrorReporter.reportException(e);
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updatePlayButtonText();
                updateStaffViews();
            }
        });
    }

    public final void stopPlayback() {
        // The flag and cursors are cleared first, even when there is no engine, so the UI stops
        // showing playback in every case.
        playing = false;
        clearStaffCursors();

        if(player == null)
            return;

        // The engine is told to stop, with 50 passed as the second argument, only when the session
        // state is 2.
        if(playbackSession != null && playbackSession.state == 2) {
            player.stop(playbackSession, 50);
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updatePlayButtonText();
            }
        });
    }

    public final void loadConfiguration(String uid) {
        // An empty or null uid reads the default keys. Otherwise the keys carry uid plus an
        // underscore, for example "free_practice_x_tempo" for uid "x".
        String prefix = TextUtils.isEmpty(uid) ? "" : uid + "_";
        // Defaults: tempo 66 clamped to 30..300, loop on, every other switch off.
        tempo = ThemeUtils.clampInt(App.getInt("free_practice_" + prefix + "tempo",66),30,300);
        twoVoices = App.getBoolean("free_practice_" + prefix + "two_voices",false);
        loopEnabled = App.getBoolean("free_practice_" + prefix + "loop",true);
        swingEighths = App.getBoolean("free_practice_" + prefix + "swing_eighths",false);
        multipleTimeSignatures = App.getBoolean("free_practice_" + prefix +
            "multiple_time_signatures",false);
        countOff = App.getBoolean("free_practice_" + prefix + "count_off",false);
        abbreviatedCountOff = App.getBoolean("free_practice_" + prefix +
            "abbreviated_count_off",false);
        // Keys that no longer resolve to a metronome or instrument fall back to the app constants,
        // so these fields are never left null.
        metronome = Metronome.fromKey(App.getString("free_practice_" + prefix +
            "metronome", Constants.DEFAULT_METRONOME.key));
        if(metronome == null)
            metronome = Constants.DEFAULT_METRONOME;
        instrument = InstrumentBank.fromKey(App.getString("free_practice_" + prefix +
            "instrument", Constants.DEFAULT_INSTRUMENT.key));
        if(instrument == null)
            instrument = Constants.DEFAULT_INSTRUMENT;
        instrument1 = InstrumentBank.fromKey(App.getString("free_practice_" + prefix +
            "instrument1", Constants.DEFAULT_INSTRUMENT1.key));
        if(instrument1 == null)
            instrument1 = Constants.DEFAULT_INSTRUMENT1;
        instrument2 = InstrumentBank.fromKey(App.getString("free_practice_" + prefix +
            "instrument2", Constants.DEFAULT_INSTRUMENT2.key));
        if(instrument2 == null)
            instrument2 = Constants.DEFAULT_INSTRUMENT2;
        // Volumes default to 1.0 and are clamped to 0.0..1.0 in case stored values are out of
        // range.
        metronomeVolume = ThemeUtils.clampFloat(App.getFloat("free_practice_" + prefix +
            "metronome_volume", 1.0F), 0.0F, 1.0F);
        instrumentVolume = ThemeUtils.clampFloat(App.getFloat("free_practice_" + prefix +
            "instrument_volume", 1.0F), 0.0F, 1.0F);
        instrument1Volume = ThemeUtils.clampFloat(App.getFloat("free_practice_" + prefix +
            "instrument1_volume", 1.0F), 0.0F, 1.0F);
        instrument2Volume = ThemeUtils.clampFloat(App.getFloat("free_practice_" + prefix +
            "instrument2_volume", 1.0F), 0.0F, 1.0F);

        // Staves are replaced entirely. Each new Staff is built with the twoVoices value loaded
        // just above.
        staves.clear();
        Staff staff;
        Bar bar;

        // Staves are read as staff_i_0, staff_i_1 and so on, stopping at the first staff with no
        // bar 0 and, within a staff, at the first missing bar.
        for(int i = 0; !TextUtils.isEmpty(App.getString("free_practice_" + prefix +
            "staff_" + i + "_0",null)); i++) {
            staff = new Staff(twoVoices);
            staff.freePractice = true;
            staff.customized = true;

            for(int j = 0; !TextUtils.isEmpty(App.getString("free_practice_" + prefix +
                    "staff_" + i + "_" + j, null)); j++) {
                bar = null;
                // A bar that fails to parse is skipped, and reading continues with the next key.
                try {
                    bar = AppUtils.getParser().parseBar(App.getString("free_practice_" + prefix +
                        "staff_" + i + "_" + j, null));
                } catch (Exception e) {
                    // Skip bars that can't be parsed
                }
                if(bar != null)
                    staff.addBar(bar);
            }
            staff.update();
            staves.add(staff);
        }
    }

    public final void saveConfiguration(String uid, final Runnable callback) {
        // Don't save before completing the load phase first
        if(!configLoaded)
            return;

        // Same key scheme as loadConfiguration. An empty or null uid targets the default keys.
        final String prefix = TextUtils.isEmpty(uid) ? "" : uid + "_";

        // Only the default save sets the lock and the static flag, which onLoadData waits on.
        if(prefix.equals("")) {
            defaultSaveRunning = true;
            App.putBoolean("free_practice_lock", true);
        }

        // Bars are turned into strings on the calling thread, so later edits to the staves cannot
        // change what is written.
        final List<List<String>> barStrings = new ArrayList<>();
        for(Staff staff : staves) {
            List<String> staffBars = new ArrayList<>();
            for(Bar bar : staff.bars)
                staffBars.add(bar.toString());
            barStrings.add(staffBars);
        }

        // The fields are read when the background task runs, not when this method is called. The
        // bars are copied here.
        App.runInBackground(new Runnable() {
            @Override
            public void run() {
                // These settings are read from the fields when the background task runs. A change
                // made between the call and the write is saved with its newer value.
                App.putInt("free_practice_" + prefix + "tempo", tempo);
                App.putBoolean("free_practice_" + prefix + "two_voices", twoVoices);
                App.putBoolean("free_practice_" + prefix + "loop", loopEnabled);
                App.putBoolean("free_practice_" + prefix + "swing_eighths", swingEighths);
                App.putBoolean("free_practice_" + prefix + "multiple_time_signatures",
                    multipleTimeSignatures);
                App.putBoolean("free_practice_" + prefix + "count_off", countOff);
                App.putBoolean("free_practice_" + prefix + "abbreviated_count_off",
                    abbreviatedCountOff);
                App.putString("free_practice_" + prefix + "metronome", metronome.key);
                App.putString("free_practice_" + prefix + "instrument", instrument.key);
                App.putString("free_practice_" + prefix + "instrument1", instrument1.key);
                App.putString("free_practice_" + prefix + "instrument2", instrument2.key);

                App.putFloat("free_practice_" + prefix + "metronome_volume", metronomeVolume);
                App.putFloat("free_practice_" + prefix + "instrument_volume", instrumentVolume);
                App.putFloat("free_practice_" + prefix + "instrument1_volume", instrument1Volume);
                App.putFloat("free_practice_" + prefix + "instrument2_volume", instrument2Volume);

                // Bars are stored in the same order they are read back
                int s = 0;
                // Writes each staff's bars as staff_s_b, the same gap-free layout that
                // loadConfiguration reads.
                for(List<String> staffBars : barStrings) {
                    for(int b = 0; b < staffBars.size(); b++)
                        App.putString("free_practice_" + prefix + "staff_" + s + "_" +
                            b, staffBars.get(b));
                    // Deletes bar keys left from a longer earlier version of this staff. For
                    // example, a staff that had 5 bars and now has 3 loses staff_s_3 and
                    // staff_s_4.
                    for(int b = staffBars.size(); !TextUtils.isEmpty(App.getString(
                        "free_practice_" + prefix + "staff_" + s + "_" + b, null)); b++)
                        App.remove("free_practice_" + prefix + "staff_" + s + "_" + b);
                    s++;
                }
                // Deletes whole staves left from an earlier save that had more staves. For
                // example, going from 3 staves to 2 removes every staff_2 key.
                for(; !TextUtils.isEmpty(App.getString(
                    "free_practice_" + prefix + "staff_" + s + "_0", null)); s++) {
                    for(int b = 0; !TextUtils.isEmpty(App.getString(
                        "free_practice_" + prefix + "staff_" + s + "_" + b, null)); b++)
                        App.remove("free_practice_" + prefix + "staff_" + s + "_" + b);
                }

                // The lock is released only after all writes, so onLoadData never reads a
                // half-written default configuration.
                if(prefix.equals("")) {
                    // Done working with the default configuration
                    App.remove("free_practice_lock");
                    defaultSaveRunning = false;
                }

                // The callback runs on the main thread, after the writes and the unlock.
                if(callback != null)
                    App.runOnMainThread(callback);
            }
        });
    }

    public final void clearStaffCursors() {
        // Passing null notes and 0 clears each view's cursor.
        for(StaffView staffView : staffViews)
            staffView.setNotes(null, 0L);
    }

    @Override
    public void onPlaybackStopped(AudioSource playbackSession) {
        // Stop events from an older session are ignored. Without this, the stop that precedes a
        // restart would end the newly started session.
        if(playbackSession != this.playbackSession)
            return;

        // The stop is handled on the main thread, where the playing flag and button are otherwise
        // updated.
        App.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                stopPlayback();
                updatePlayButtonText();
            }
        });
    }

    @Override
    public void doFrame(long ts) {
        // While paused, the chain ends. onResume posts the callback again.
        if(paused)
            return;

        // Frame times are on the System.nanoTime clock, like the loop timestamps. At most one
        // extra pass is queued per frame, and only while the session state is 2. For example, with
        // a total of 4 s and no count-off, the first refresh falls at 3.5 s; both timestamps then
        // move by 4 s, giving a refresh at 7.5 s and an end at 8 s.
        if(playing && loopEnabled && ts >= nextRefreshTime &&
            playbackSession != null && playbackSession.state == 2) {
            // Schedule everything again
            scheduleStaves();

            // Move the loop time stamps forward by one loop
            loopEndTime += totalDuration;
            // In non-looping mode, the run ends once the frame time passes loopEndTime. The engine
            // is not told to stop here.
            nextRefreshTime += totalDuration;
        }else if(!loopEnabled && playing && ts >= loopEndTime) {
            // The current playback is done
            playing = false;
            clearStaffCursors();

            updatePlayButtonText();

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updatePlayButtonText();
                }
            });
        }

        // Installs itself again for the next frame
        if(!paused)
            Choreographer.getInstance().postFrameCallback(this);
    }

    public final void scheduleStaves() {
        try {
            // The count-off is added only when the session tick is 0, so the repeat passes queued
            // by doFrame do not repeat it.
            if(playbackSession.tick == 0L) {
                countOffDuration = 0;
                // The count-off takes its time signature and beat durations from the first bar of
                // the first staff.
                if(countOff) {
                    Bar bar = staves.get(0).bars.get(0);
                    int beats = bar.getTimeSignature().getNumberOfBeats();
                    // The abbreviated form is used only with more than 2 beats. It counts the last
                    // two beats, for example beats 3 and 4 in 4/4. Otherwise the whole bar is
                    // counted.
                    if(abbreviatedCountOff && beats > 2) {
                        countOffDuration = bar.getBeatDuration(beats-1) + bar.getBeatDuration(beats);
                        player.scheduleAbbreviatedCountOff(playbackSession, bar);
                    } else {
                        countOffDuration = bar.getDuration();
                        player.scheduleCountOff(playbackSession, false, true, false,
                            false, 0L, bar);
                    }
                }
            }
            // Every staff is queued in order for each pass, using the two-voice or the
            // single-voice call according to twoVoices.
            for (Staff staff : staves) {
                if(twoVoices) {
                    player.scheduleTwoVoiceStaff(
                        playbackSession, false, false,
                        swingEighths, 0L, 0L, staff.bars);
                } else {
                    player.scheduleStaff(
                        playbackSession, false, false, swingEighths,
                            0L, staff.bars);
                }
            }
        } catch (Exception e) {
            // If scheduling fails, playback is stopped, the button is reset and the error is
            // reported, so the screen does not show a run that cannot play.
            stopPlayback();
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updatePlayButtonText();
                }
            });
            ErrorReporter.reportException(e);
        }
    }

    /**
     * Each engine callback is forwarded unchanged to AudioEventDispatcher. onPlaybackStopped is
     * the only one handled directly in this class.
     */
    @Override
    public void onPlaybackPrepared(AudioSource playbackSession) {
        AudioEventDispatcher.dispatchPrepared(this, playbackSession);
    }

    @Override
    public void onPlaybackTick(AudioErrorInfo tick) {
        AudioEventDispatcher.dispatchTick(this, tick);
    }

    @Override
    public void onPlaybackError(AudioErrorInfo tick, Exception exception) {
        AudioEventDispatcher.dispatchError(this, tick, exception);
    }

    @Override
    public void onPlaybackEnded() {
        AudioEventDispatcher.dispatchEnded(this);
    }

    @Override
    public void onPlaybackReset() {
        AudioEventDispatcher.dispatchReset(this);
    }
}
