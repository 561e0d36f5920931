/*
 * Runs the free-practice screen: the user builds a list of staffs of bars, picks tempo, sounds,
 * volumes and options, and plays the staffs once or in a loop, with an optional count-off. All
 * settings and bars live in one configuration object. onCreateView gives it defaults, onViewReady
 * replaces it from app preferences, the view listeners edit it in place, and onPause writes it
 * back in the background. Loading and tempo changes go through updateStaffTies, which makes ties,
 * time signatures and tempos agree across staffs, then through updateStaffViews for drawing, and
 * into the audio engine while playing. Playback queues one full pass on an engine session, and a
 * Choreographer frame callback queues each further pass shortly before the current one ends, or
 * ends playback when looping is off.
 */
package com.zalberio.completetrainerapps.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Choreographer;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.Spinner;

import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.transition.TransitionManager;

import com.zalberio.completerhythmtrainer.R;
import com.zalberio.completetrainerapps.App;
import com.zalberio.completetrainerapps.widget.StaffView;
import com.zalberio.materialedittext.MaterialEditText;
import com.zalberio.musictheory.Bar;
import com.zalberio.musictheory.BarUtils;
import com.zalberio.musictheory.Tie;
import com.zalberio.musictheory.TimeSignature;
import com.melnykov.fab.FloatingActionButton;
import com.squareup.moshi.JsonAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import unnamed.AlertDialogBuilder;
import unnamed.AppDialog;
import unnamed.AppHelper;
import unnamed.AudioEngine;
import unnamed.AudioEngineCallback;
import unnamed.AudioLatency;
import unnamed.AudioSession;
import unnamed.BarTimeline;
import unnamed.Base64Codec;
import unnamed.ConfigurationListCallback;
import unnamed.DialogInputCallback;
import unnamed.ErrorReporter;
import unnamed.EventBus;
import unnamed.FreePracticeCheckedListener;
import unnamed.FreePracticeClickListener;
import unnamed.FreePracticeEditorListener;
import unnamed.FreePracticeTask;
import unnamed.Instrument;
import unnamed.ListUtils;
import unnamed.MetronomeSound;
import unnamed.NavigationClickListener;
import unnamed.NotationStyle;
import unnamed.ResourceUtils;
import unnamed.ShortcutConstants;
import unnamed.SourceRemovalTask;
import unnamed.StaffModel;
import unnamed.StaffCursorView;
import unnamed.StaffRenderer;
import unnamed.StringUtils;
import unnamed.Toaster;
import unnamed.TouchListener;

/**
 * Implements AudioEngineCallback to hear about state changes of its own session, and
 * Choreographer.FrameCallback for the per-frame check that drives looping and the end of playback.
 */
public class FreePracticeFragment extends BaseFragment implements AudioEngineCallback, Choreographer.FrameCallback {
    /**
     * When set, onPause skips the background save of the configuration.
     */
    public boolean skipPreferenceSave = false;
    public FloatingActionButton addStaffButton;
    public SwitchCompat abbreviatedCountOffSwitch;
    /**
     * Placeholder from onCreateView until onViewReady loads the saved one; every listener writes
     * straight into it.
     */
    public StaffModel configuration;
    public ConstraintLayout mainContentLayout;
    public SwitchCompat countOffSwitch;
    /**
     * Length of the count-off before the first pass, in bar-duration units; zero without
     * count-off. It is recomputed only when a session has nothing queued yet.
     */
    public long countOffDuration;
    public Spinner instrumentSpinner;
    public SeekBar instrumentVolumeSeekBar;
    public Spinner instrument1Spinner;
    public SeekBar instrument1VolumeSeekBar;
    public Spinner instrument2Spinner;
    public SeekBar instrument2VolumeSeekBar;
    public AudioSession playbackSession;
    /**
     * Engine time read in updateStaffPositions and given to every staff cursor as its start time.
     */
    public long playbackTimestamp;
    public boolean playing;
    public Button playButton;
    public Spinner metronomeSpinner;
    public SeekBar metronomeVolumeSeekBar;
    public ArrayList<BarTimeline> pendingStaffs;
    /**
     * Length of one pass, the sum of all staff durations.
     */
    public long loopDuration;
    /**
     * Frame time, on the System.nanoTime base, at which doFrame queues the next pass; it stays
     * half a second before loopStartTime.
     */
    public long nextLoopTime;
    /**
     * Frame time at which the current pass ends; without looping, doFrame ends playback when it is
     * reached.
     */
    public long loopStartTime;
    public ScrollView scrollView;
    public SwitchCompat swingEighthsSwitch;
    /**
     * Set at the end of onViewReady; until then savePreferencesInBackground does nothing, and
     * onResume leaves the renderer alone.
     */
    public boolean viewReady = false;
    public SwitchCompat twoVoicesSwitch;
    public SwitchCompat multipleTimeSignaturesSwitch;
    public SwitchCompat loopSwitch;
    public LinearLayout staffViewContainer;
    public ArrayList<StaffView> staffViews;
    public Button tapTempoButton;
    public MaterialEditText tempoFeedback;
    public SeekBar tempoSeekBar;
    /**
     * Save dialog, kept so onPause can close it.
     */
    public AppDialog activeDialog;
    public AudioEngine player;
    /**
     * Notation style from app.selectSoundEngine; onResume compares a fresh one with it to decide
     * whether the renderer must be rebuilt.
     */
    public NotationStyle staffState;
    public FloatingActionButton removeStaffButton;
    /**
     * Draws staffs into StaffViews; while it is null, updateStaffViews does nothing.
     */
    public StaffRenderer staffRenderer;
    /**
     * wasPaused is set once the screen has been paused, so a resume knows it is not the first;
     * stopped is set while paused and ends the frame loop.
     */
    public boolean wasPaused, stopped;
    
    /**
     * Tidies the comma-separated uid list: each ",," pair becomes ",", then one leading and one
     * trailing comma are cut. For example ",a,,b," becomes "a,b". An empty string stays empty,
     * which is why callers test it before splitting.
     */
    public static String removeEmptyUids(String uids) {
        String cleanedUids = uids.replace(",,", ",");
        if (cleanedUids.startsWith(",")) {
            cleanedUids = cleanedUids.substring(1);
        }
        if (cleanedUids.endsWith(",")) {
            cleanedUids = cleanedUids.substring(0, cleanedUids.length() - 1);
        }
        return cleanedUids;
    }
    
    /**
     * Writes every setting and bar under keys built as "free_practice_" + uidStr + the setting
     * name, with no separator added. uidStr must therefore already end with whatever separator the
     * reader expects; loadPreferences appends "_" to a non-empty uid. Each bar goes under
     * "staff_<staff>_<bar>".
     */
    public static void savePreferences(String uidStr, StaffModel configuration) {
        App.putInt2(StringUtils.concat("free_practice_", uidStr, "tempo"), configuration.tempo);
        App.putBoolean2("free_practice_" + uidStr + "two_voices", configuration.twoVoices);
        App.putBoolean2("free_practice_" + uidStr + "loop", configuration.loop);
        App.putBoolean2("free_practice_" + uidStr + "swing_eighths", configuration.swingEighths);
        App.putBoolean2("free_practice_" + uidStr + "multiple_time_signatures", configuration.multipleTimeSignatures);
        App.putBoolean2("free_practice_" + uidStr + "count_off", configuration.countOff);
        App.putBoolean2("free_practice_" + uidStr + "abbreviated_count_off", configuration.abbreviatedCountOff);
        App.putString2("free_practice_" + uidStr + "metronome", configuration.metronome.soundName);
        App.putString2("free_practice_" + uidStr + "instrument", configuration.instrument.soundName);
        App.putString2("free_practice_" + uidStr + "instrument1", configuration.instrument1.soundName);
        App.putString2("free_practice_" + uidStr + "instrument2", configuration.instrument2.soundName);
        App.putFloat2("free_practice_" + uidStr + "metronome_volume", configuration.metronomeVolume);
        App.putFloat2("free_practice_" + uidStr + "instrument_volume", configuration.instrumentVolume);
        App.putFloat2("free_practice_" + uidStr + "instrument1_volume", configuration.instrument1Volume);
        App.putFloat2("free_practice_" + uidStr + "instrument2_volume", configuration.instrument2Volume);
        // Old bar keys are cleared first. Readers stop only at the first missing key, so bars left
        // from a longer earlier layout would otherwise be read back. Example: an old save of three
        // staffs rewritten with two would leave staff_2_* loadable as a third staff.
        int i = 0;
        while (!TextUtils.isEmpty(App.getStringPreference("free_practice_" + uidStr + "staff_" + i + "_0", null))) {
            int j = 0;
            // Removes bars of staff i until the first missing or empty bar key.
            while (!TextUtils.isEmpty(App.getStringPreference("free_practice_" + uidStr + "staff_" + i + "_" + j, null))) {
                App.removePreference("free_practice_" + uidStr + "staff_" + i + "_" + j);
                j++;
            }
            i++;
        }
        for (int staffIndex = 0; staffIndex < configuration.staffs.size(); staffIndex++) {
            List bars = ((BarTimeline) configuration.staffs.get(staffIndex)).bars;
            for (int barIndex = 0; barIndex < bars.size(); barIndex++) {
                String preferenceName = "free_practice_" + uidStr + "staff_" + staffIndex + "_" + barIndex;
                // The helper is initialized before its barAdapter is used; this runs for every
                // bar.
                AppHelper helper = AppHelper.getInstance();
                Bar bar = (Bar) bars.get(barIndex);
                helper.initialize();
                // The bar's JSON text is turned into bytes and Base64 encoded, so the stored value
                // is a single plain string.
                App.putString2(preferenceName, Base64Codec.encode(((JsonAdapter) helper.barAdapter).toJson(bar).getBytes()));
            }
        }
    }
    
    /**
     * Sends the four configured volumes to the engine. While a session plays, the same values also
     * go to its channels. Channel 0 takes the metronome. With two voices, channels 1 and 3 take
     * instrument1 and channels 2 and 4 take instrument2; with one voice, channels 1 and 3 take the
     * single instrument volume. Nothing happens before a player exists.
     */
    public static void updateVolumes(FreePracticeFragment fragment) {
        if (fragment.player != null) {
            fragment.player.setVolumes(fragment.configuration.metronomeVolume, fragment.configuration.instrumentVolume, fragment.configuration.instrument1Volume, fragment.configuration.instrument2Volume);
            if (fragment.playing && fragment.playbackSession != null) {
                fragment.playbackSession.setVolume(0, fragment.configuration.metronomeVolume);
                if (fragment.configuration.twoVoices) {
                    fragment.playbackSession.setVolume(1, fragment.configuration.instrument1Volume);
                    fragment.playbackSession.setVolume(3, fragment.configuration.instrument1Volume);
                    fragment.playbackSession.setVolume(2, fragment.configuration.instrument2Volume);
                    fragment.playbackSession.setVolume(4, fragment.configuration.instrument2Volume);
                    // The return keeps the single-voice settings below from overwriting the
                    // two-voice ones.
                    return;
                }
                fragment.playbackSession.setVolume(1, fragment.configuration.instrumentVolume);
                fragment.playbackSession.setVolume(3, fragment.configuration.instrumentVolume);
            }
        }
    }
    
    /**
     * Rebuilds the engine after a sound change and disables the play button in both branches.
     * While playing, a one-shot callback is registered and then playback is stopped. When the
     * engine reports the stop, the callback removes itself, builds a new session and starts
     * playing again. When idle, a new session is simply built.
     */
    public static void restartPlayback(FreePracticeFragment fragment) {
        fragment.playButton.setEnabled(false);
        if (fragment.playing) {
            fragment.player.addCallback(new AudioEngineCallback() {
                @Override
                public final void onSourceStateChanged(AudioSession audioSession) {
                }
                
                @Override
                public final void onEngineStopped() {
                    // Removing itself first keeps later engine stops from restarting playback
                    // again.
                    fragment.player.removeCallback(this);
                    fragment.createPlaybackSession();
                    fragment.startPlayback();
                }
                
                @Override
                public final void onEngineStarted() {
                }
            });
            // Called only after the callback is added, so the stop notice cannot be missed.
            fragment.stopPlayback();
        }
        else {
            fragment.createPlaybackSession();
        }
    }
    
    // Spinner positions 0, 3 and 7 hold the separators
    public static Instrument soundBankForIndex(int index) {
        // Maps a combined spinner position to an instrument: 1–2 to primary, 4–6 to secondary and
        // 8–25 to percussion. For example, 10 gives percussionInstruments[2]. Any other position
        // gives null.
        if (index > 0 && index <= 2) {
            return Instrument.primaryInstruments[index - 1];
        }
        if (index > 3 && index <= 6) {
            return Instrument.secondaryInstruments[index - 4];
        }
        if (index > 7 && index <= 25) {
            return Instrument.percussionInstruments[index - 8];
        }
        return null;
    }
    
    /**
     * Reads a configuration saved under a uid, or the unnamed working one when uidStr is null or
     * empty. Missing keys fall back to defaults, numbers are clamped, and unknown sound names fall
     * back to the ShortcutConstants defaults, so every field of the result is filled.
     */
    public static StaffModel loadPreferences(String uidStr) {
        String keyPrefix = "";
        if (!TextUtils.isEmpty(uidStr)) {
            keyPrefix = uidStr + "_";
        }
        // Tempo defaults to 66 and is clamped to 30..300, the range the tempo seek bar covers
        // (progress 0..270 plus 30).
        int tempo = ResourceUtils.clampInt(App.getIntPreference(StringUtils.concat("free_practice_", keyPrefix, "tempo"), 66), 30, 300);
        boolean twoVoices = App.getBoolean(StringUtils.concat("free_practice_", keyPrefix, "two_voices"), false);
        boolean loop = App.getBoolean(StringUtils.concat("free_practice_", keyPrefix, "loop"), true);
        boolean swingEighths = App.getBoolean("free_practice_" + keyPrefix + "swing_eighths", false);
        boolean multipleTimeSignatures = App.getBoolean("free_practice_" + keyPrefix + "multiple_time_signatures", false);
        boolean countOff = App.getBoolean("free_practice_" + keyPrefix + "count_off", false);
        boolean abbreviatedCountOff = App.getBoolean("free_practice_" + keyPrefix + "abbreviated_count_off", false);
        MetronomeSound metronome = MetronomeSound.fromName(App.getStringPreference(StringUtils.concat("free_practice_", keyPrefix, "metronome"), ShortcutConstants.DEFAULT_METRONOME.soundName));
        if (metronome == null) {
            metronome = ShortcutConstants.DEFAULT_METRONOME;
        }
        Instrument instrument = Instrument.fromName(App.getStringPreference(StringUtils.concat("free_practice_", keyPrefix, "instrument"), ShortcutConstants.DEFAULT_INSTRUMENT.soundName));
        if (instrument == null) {
            instrument = ShortcutConstants.DEFAULT_INSTRUMENT;
        }
        Instrument instrument1 = Instrument.fromName(App.getStringPreference(StringUtils.concat("free_practice_", keyPrefix, "instrument1"), ShortcutConstants.DEFAULT_INSTRUMENT1.soundName));
        if (instrument1 == null) {
            instrument1 = ShortcutConstants.DEFAULT_INSTRUMENT1;
        }
        Instrument instrument2 = Instrument.fromName(App.getStringPreference(StringUtils.concat("free_practice_", keyPrefix, "instrument2"), ShortcutConstants.DEFAULT_INSTRUMENT2.soundName));
        if (instrument2 == null) {
            instrument2 = ShortcutConstants.DEFAULT_INSTRUMENT2;
        }
        // Volumes default to 1 and are clamped to 0..1.
        float metronomeVolume = ResourceUtils.clampFloat(App.getFloat("free_practice_" + keyPrefix + "metronome_volume", 1.0f), 0.0f, 1.0f);
        float instrumentVolume = ResourceUtils.clampFloat(App.getFloat("free_practice_" + keyPrefix + "instrument_volume", 1.0f), 0.0f, 1.0f);
        float instrument1Volume = ResourceUtils.clampFloat(App.getFloat("free_practice_" + keyPrefix + "instrument1_volume", 1.0f), 0.0f, 1.0f);
        float instrument2Volume = ResourceUtils.clampFloat(App.getFloat("free_practice_" + keyPrefix + "instrument2_volume", 1.0f), 0.0f, 1.0f);
        ArrayList<BarTimeline> staffs = new ArrayList<>();
        int i = 0;
        // Staffs are numbered from 0 and read until the first index whose bar 0 key is missing or
        // empty, so a gap ends the list.
        while (!TextUtils.isEmpty(App.getStringPreference("free_practice_" + keyPrefix + "staff_" + i + "_0", null))) {
            BarTimeline staff = new BarTimeline(twoVoices);
            staff.visible = true;
            staff.plain = true;
            int j = 0;
            // Bars are read until the first missing index. A bar that fails to parse is dropped,
            // but the index still advances, so later bars load. If every bar fails, the staff is
            // added with no bars.
            while (!TextUtils.isEmpty(App.getStringPreference("free_practice_" + keyPrefix + "staff_" + i + "_" + j, null))) {
                Bar bar = null;
                try {
                    bar = AppHelper.getInstance().parseBar(App.getStringPreference("free_practice_" + keyPrefix + "staff_" + i + "_" + j, null));
                }
                catch (Exception e) {
                    // Bars that cannot be parsed are skipped
                }
                if (bar != null) {
                    staff.addBar(bar);
                }
                j++;
            }
            // Caches are rebuilt once all bars are in.
            staff.rebuildCaches();
            staffs.add(staff);
            i++;
        }
        return new StaffModel(tempo, twoVoices, loop, swingEighths, multipleTimeSignatures, countOff, abbreviatedCountOff, metronome, instrument, instrument1, instrument2, metronomeVolume, instrumentVolume, instrument1Volume, instrument2Volume, staffs);
    }
    
    /**
     * Inverse of soundBankForIndex: gives an instrument's spinner position. Melodic ones are
     * looked up among the primary instruments (offset 1). Others are matched by sound name against
     * the 3 secondary instruments (offset 4), then the 18 percussion instruments (offset 8).
     * Example: percussionInstruments[2] gives 10. A non-melodic instrument matching neither list
     * gives 1.
     */
    public static int getSoundBankIndex(Instrument value) {
        boolean isLegato = value.isMelodic();
        String soundName = value.soundName;
        if (isLegato) {
            return 1 + Arrays.asList(Instrument.primaryInstruments).indexOf(value);
        }
        for (int i = 0; i < 3; ++i) {
            Instrument secondaryInstrument = Instrument.secondaryInstruments[i];
            if (secondaryInstrument.soundName.equals(soundName)) {
                return 4 + Arrays.asList(Instrument.secondaryInstruments).indexOf(value);
            }
        }
        for (int j = 0; j < 18; ++j) {
            Instrument percussionInstrument = Instrument.percussionInstruments[j];
            if (percussionInstrument.soundName.equals(soundName)) {
                return 8 + Arrays.asList(Instrument.percussionInstruments).indexOf(value);
            }
        }
        return 1;
    }
    
    /**
     * Fills the screen once its layout exists; with a save still running, first waits for it.
     */
    public final void onViewReady() {
        // savePreferencesInBackground sets free_practice_lock. While it holds, the content is
        // hidden behind a progress dialog and loading is handed to a task on the EventBus instead
        // of reading preferences now.
        if (App.getBoolean("free_practice_lock", false)) {
            mainContentLayout.setVisibility(View.INVISIBLE);
            activity.showProgressDialog(true, R.string.reading_local_data, false, null);
            EventBus.getInstance().execute("FreePracticeFragment.loadContent", new FreePracticeTask(this, 2));
            return;
        }
        // A null uid reads the unprefixed working keys, such as "free_practice_tempo".
        configuration = loadPreferences(null);
        // The audio stream is built from the loaded sounds and volumes before the views are wired;
        // the play button below is enabled only if its sources are already ready.
        createPlaybackSession();
        // An empty list gets one blank staff, so rendering and playback always have a bar.
        if (configuration.staffs.isEmpty()) {
            addDefaultStaff();
        }
        Bundle arguments = getArguments();
        // Returning from the staff editor: the edited bars replace the staff at staffIndex, if
        // that index still exists.
        if (arguments != null && arguments.getBoolean("comingFromStaffEditFragment", false)) {
            int staffIndex = arguments.getInt("staffIndex", 0);
            if (configuration.staffs.size() > staffIndex) {
                BarTimeline barTimeline = (BarTimeline) configuration.staffs.get(staffIndex);
                barTimeline.bars = (List) arguments.getSerializable("bars");
                barTimeline.rebuildCaches();
                // The previous staff's last bar is made to follow the edited first bar: it loses
                // its ending tie if the first bar no longer starts with one, and gains one if it
                // now does. updateStaffTies later copies ties the other way, from the previous end
                // to the next start. Without this step, a tie added or removed at the start of the
                // edited staff would be undone.
                if (staffIndex > 0) {
                    Bar previousEndBar = ((BarTimeline) configuration.staffs.get(staffIndex - 1)).getEndBar(0);
                    Bar firstBar = barTimeline.getBar(0, 0);
                    if (previousEndBar.isEndingWithATie() && (!firstBar.isStartingWithATie())) {
                        previousEndBar.removeEndingTie();
                    }
                    if ((!previousEndBar.isEndingWithATie()) && firstBar.isStartingWithATie()) {
                        previousEndBar.add(Tie.TIE);
                    }
                    // The same rule is applied to the second voice.
                    if (configuration.twoVoices) {
                        Bar previousSecondVoiceEndBar = ((BarTimeline) configuration.staffs.get(staffIndex - 1)).getEndBar(1);
                        Bar secondVoiceFirstBar = barTimeline.getBar(1, 0);
                        if (previousSecondVoiceEndBar.isEndingWithATie() && (!secondVoiceFirstBar.isStartingWithATie())) {
                            previousSecondVoiceEndBar.removeEndingTie();
                        }
                        if ((!previousSecondVoiceEndBar.isEndingWithATie()) && secondVoiceFirstBar.isStartingWithATie()) {
                            previousSecondVoiceEndBar.add(Tie.TIE);
                        }
                    }
                }
            }
        }
        // A failure here, such as a staff left with no bars, is treated as corrupt data. Each
        // staff is logged, the list is replaced by one default staff, and the ties are recomputed.
        try {
            updateStaffTies();
        }
        catch (Exception e) {
            Toaster.showSnackbarText("Data corruption detected, resetting to default values");
            for (int i = 0; i < configuration.staffs.size(); i++) {
                ErrorReporter.setCustomString("Staff n°" + (i + 1), ((BarTimeline) configuration.staffs.get(i)).toString());
            }
            ErrorReporter.recordException(e);
            configuration.staffs.clear();
            addDefaultStaff();
            updateStaffTies();
        }
        // On large screens wider than 450dp, the form is narrowed to 80% of the screen width, kept
        // between 450dp and 600dp. Example at one px per dp: a 1000px screen gives 800, clamped to
        // 600; a 500px screen gives 400, raised to 450.
        if (activity.contextHelper.isLargeScreen() && activity.contextHelper.getScreenWidth() > activity.contextHelper.dpToPx(450.0f)) {
            int requiredWidth = activity.contextHelper.getScreenWidth() * 8 / 10;
            if (requiredWidth < activity.contextHelper.dpToPx(450.0f)) {
                requiredWidth = activity.contextHelper.dpToPx(450.0f);
            }
            if (requiredWidth > activity.contextHelper.dpToPx(600.0f)) {
                requiredWidth = activity.contextHelper.dpToPx(600.0f);
            }
            ViewGroup.LayoutParams layoutParams = scrollView.getLayoutParams();
            layoutParams.width = requiredWidth;
            scrollView.setLayoutParams(layoutParams);
        }
        playButton = scrollView.findViewById(R.id.play);
        addStaffButton = scrollView.findViewById(R.id.add_staff_button);
        removeStaffButton = scrollView.findViewById(R.id.remove_staff_button);
        tempoSeekBar = scrollView.findViewById(R.id.tempo);
        tempoFeedback = scrollView.findViewById(R.id.tempo_feedback);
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
        // Enabled only if the engine built above already reports all sources ready.
        playButton.setEnabled(player != null && player.allSourcesReady());
        playButton.setOnClickListener(new FreePracticeClickListener(this, 4));
        addStaffButton.setOnClickListener(new FreePracticeClickListener(this, 5));
        removeStaffButton.setOnClickListener(new FreePracticeClickListener(this, 6));
        tapTempoButton.setOnTouchListener(new TouchListener(3, this));
        // Seek bar progress 0..270 maps to tempo 30..300 (progress = tempo − 30), so the default
        // 66 sits at 36.
        tempoSeekBar.setMax(270);
        tempoSeekBar.setProgress(configuration.tempo - 30);
        tempoFeedback.setText("" + configuration.tempo);
        tempoSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            private int startTempo;
            
            // Tempo and text follow the thumb live, but nothing is recomputed or rescheduled here.
            public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                tempoFeedback.setText("" + (progress + 30));
                configuration.tempo = 30 + progress;
                if (tempoFeedback.hasFocus()) {
                    tempoFeedback.selectAll();
                }
            }
            
            public final void onStartTrackingTouch(SeekBar seekBar) {
                startTempo = configuration.tempo;
            }
            
            // Staffs are recomputed and playback restarted only once the drag ends, and only if
            // the tempo differs from where the drag started.
            public final void onStopTrackingTouch(SeekBar seekBar) {
                if (startTempo != configuration.tempo) {
                    reloadAndRefresh();
                }
            }
        });
        tempoFeedback.setOnEditorActionListener(new FreePracticeEditorListener(this, 0));
        twoVoicesSwitch.setChecked(configuration.twoVoices);
        twoVoicesSwitch.jumpDrawablesToCurrentState();
        // Both the switch and its whole row get listeners, so a tap anywhere on the row is
        // handled.
        twoVoicesSwitch.setOnCheckedChangeListener(new FreePracticeCheckedListener(this, 4));
        ((ViewGroup) twoVoicesSwitch.getParent()).setOnClickListener(new FreePracticeClickListener(this, 7));
        loopSwitch.setChecked(configuration.loop);
        loopSwitch.jumpDrawablesToCurrentState();
        loopSwitch.setOnCheckedChangeListener(new FreePracticeCheckedListener(this, 5));
        ((ViewGroup) loopSwitch.getParent()).setOnClickListener(new FreePracticeClickListener(this, 8));
        swingEighthsSwitch.setChecked(configuration.swingEighths);
        swingEighthsSwitch.jumpDrawablesToCurrentState();
        swingEighthsSwitch.setOnCheckedChangeListener(new FreePracticeCheckedListener(this, 0));
        ((ViewGroup) swingEighthsSwitch.getParent()).setOnClickListener(new FreePracticeClickListener(this, 0));
        multipleTimeSignaturesSwitch.setChecked(configuration.multipleTimeSignatures);
        multipleTimeSignaturesSwitch.jumpDrawablesToCurrentState();
        multipleTimeSignaturesSwitch.setOnCheckedChangeListener(new FreePracticeCheckedListener(this, 1));
        ((ViewGroup) multipleTimeSignaturesSwitch.getParent()).setOnClickListener(new FreePracticeClickListener(this, 1));
        countOffSwitch.setChecked(configuration.countOff);
        countOffSwitch.jumpDrawablesToCurrentState();
        // The abbreviated count-off row below is visible only while count-off is on.
        countOffSwitch.setOnCheckedChangeListener(new FreePracticeCheckedListener(this, 2));
        ((ViewGroup) countOffSwitch.getParent()).setOnClickListener(new FreePracticeClickListener(this, 2));
        ((ViewGroup) abbreviatedCountOffSwitch.getParent()).setVisibility(configuration.countOff ? 0 : 8);
        abbreviatedCountOffSwitch.setChecked(configuration.abbreviatedCountOff);
        abbreviatedCountOffSwitch.jumpDrawablesToCurrentState();
        abbreviatedCountOffSwitch.setOnCheckedChangeListener(new FreePracticeCheckedListener(this, 3));
        ((ViewGroup) abbreviatedCountOffSwitch.getParent()).setOnClickListener(new FreePracticeClickListener(this, 3));
        // Volumes 0..1 map onto 0..1000 steps; for example, 0.75 shows as 750. The cast truncates.
        metronomeVolumeSeekBar.setMax(1000);
        instrumentVolumeSeekBar.setMax(1000);
        instrument1VolumeSeekBar.setMax(1000);
        instrument2VolumeSeekBar.setMax(1000);
        metronomeVolumeSeekBar.setProgress((int) (1000.0f * configuration.metronomeVolume));
        instrumentVolumeSeekBar.setProgress((int) (1000.0f * configuration.instrumentVolume));
        instrument1VolumeSeekBar.setProgress((int) (1000.0f * configuration.instrument1Volume));
        instrument2VolumeSeekBar.setProgress((int) (1000.0f * configuration.instrument2Volume));
        metronomeVolumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Each change is applied at once through updateVolumes, including to a running
                // session.
                configuration.metronomeVolume = progress / 1000.0f;
                FreePracticeFragment.updateVolumes(FreePracticeFragment.this);
            }
            
            public final void onStartTrackingTouch(SeekBar seekBar) {
            }
            
            public final void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        instrumentVolumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                configuration.instrumentVolume = progress / 1000.0f;
                FreePracticeFragment.updateVolumes(FreePracticeFragment.this);
            }
            
            public final void onStartTrackingTouch(SeekBar seekBar) {
            }
            
            public final void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        instrument1VolumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                configuration.instrument1Volume = progress / 1000.0f;
                FreePracticeFragment.updateVolumes(FreePracticeFragment.this);
            }
            
            public final void onStartTrackingTouch(SeekBar seekBar) {
            }
            
            public final void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        instrument2VolumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                configuration.instrument2Volume = progress / 1000.0f;
                FreePracticeFragment.updateVolumes(FreePracticeFragment.this);
            }
            
            public final void onStartTrackingTouch(SeekBar seekBar) {
            }
            
            public final void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        final String[] metronomeNames = new String[3];
        for (int k = 0; k < 3; ++k) {
            metronomeNames[k] = MetronomeSound.sounds[k].getLocalizedName();
        }
        final ArrayAdapter metronomeAdapter = new ArrayAdapter(activity, R.layout.options_spinner_item, metronomeNames);
        metronomeAdapter.setDropDownViewResource(R.layout.options_spinner_dropdown_item);
        metronomeSpinner.setAdapter(metronomeAdapter);
        // The index comes from MetronomeSound.sounds, the same order the adapter was filled in;
        // false means the selection is not animated.
        metronomeSpinner.setSelection(Arrays.asList(MetronomeSound.sounds).indexOf(configuration.metronome), false);
        metronomeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public final void onItemSelected(AdapterView adapterView, View view, int position, long id) {
                // A new metronome sound rebuilds the engine through restartPlayback.
                configuration.metronome = MetronomeSound.sounds[position];
                FreePracticeFragment.restartPlayback(FreePracticeFragment.this);
            }
            
            public final void onNothingSelected(AdapterView adapterView) {
            }
        });
        // 26 entries: separator labels at 0, 3 and 7, each followed by its 2, 3 and 18
        // instruments. soundBankForIndex and getSoundBankIndex rely on this layout.
        final String[] instrumentNames = new String[26];
        instrumentNames[0] = activity.getResources().getString(R.string.pref_sound_bank_separator_legato);
        for (int l = 0; l < 2; ++l) {
            instrumentNames[1 + l] = Instrument.primaryInstruments[l].getLocalizedName();
        }
        instrumentNames[3] = activity.getResources().getString(R.string.pref_sound_bank_separator_staccato);
        for (int j = 0; j < 3; ++j) {
            instrumentNames[4 + j] = Instrument.secondaryInstruments[j].getLocalizedName();
        }
        instrumentNames[7] = activity.getResources().getString(R.string.pref_sound_bank_separator_percussive);
        for (int n = 0; n < 18; ++n) {
            instrumentNames[8 + n] = Instrument.percussionInstruments[n].getLocalizedName();
        }
        final ArrayAdapter instrumentAdapter = new ArrayAdapter(activity, R.layout.options_spinner_item, instrumentNames);
        instrumentAdapter.setDropDownViewResource(R.layout.options_spinner_dropdown_item);
        // One adapter is shared by all three instrument spinners.
        instrumentSpinner.setAdapter(instrumentAdapter);
        instrument1Spinner.setAdapter(instrumentAdapter);
        instrument2Spinner.setAdapter(instrumentAdapter);
        instrumentSpinner.setSelection(getSoundBankIndex(configuration.instrument), false);
        instrument1Spinner.setSelection(getSoundBankIndex(configuration.instrument1), false);
        instrument2Spinner.setSelection(getSoundBankIndex(configuration.instrument2), false);
        instrumentSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public final void onItemSelected(AdapterView adapterView, View view, int position, long id) {
                // A separator position gives null, so the next position is used instead. For
                // example, 3 gives secondaryInstruments[0], and 0 gives primaryInstruments[0].
                configuration.instrument = soundBankForIndex(position);
                if (configuration.instrument == null) {
                    configuration.instrument = soundBankForIndex(position + 1);
                }
                FreePracticeFragment.restartPlayback(FreePracticeFragment.this);
            }
            
            public final void onNothingSelected(AdapterView adapterView) {
            }
        });
        instrument1Spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public final void onItemSelected(AdapterView adapterView, View view, int position, long id) {
                configuration.instrument1 = soundBankForIndex(position);
                if (configuration.instrument1 == null) {
                    configuration.instrument1 = soundBankForIndex(position + 1);
                }
                FreePracticeFragment.restartPlayback(FreePracticeFragment.this);
            }
            
            public final void onNothingSelected(AdapterView adapterView) {
            }
        });
        instrument2Spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public final void onItemSelected(AdapterView adapterView, View view, int position, long id) {
                configuration.instrument2 = soundBankForIndex(position);
                if (configuration.instrument2 == null) {
                    configuration.instrument2 = soundBankForIndex(position + 1);
                }
                FreePracticeFragment.restartPlayback(FreePracticeFragment.this);
            }
            
            public final void onNothingSelected(AdapterView adapterView) {
            }
        });
        // Marks the screen as filled, so saving and onResume may proceed; the posted task runs
        // later from the UI thread's queue.
        viewReady = true;
        rootView.post(new FreePracticeTask(this, 4));
    }
    
    @Override
    public final boolean isMenuItemVisible(int itemId) {
        // The three configuration items are always visible; any other item is left to the
        // activity.
        if (itemId != R.id.menu_free_practice_save_configuration && itemId != R.id.menu_free_practice_load_configuration && itemId != R.id.menu_free_practice_delete_configurations) {
            return activity.isMenuItemVisible(itemId);
        }
        return true;
    }
    
    @Override
    public final boolean onOptionsItemSelected(MenuItem menuItem) {
        int itemId = menuItem.getItemId();
        if (itemId == R.id.menu_free_practice_save_configuration) {
            // The dialog is prefilled with the name of the configuration last saved or loaded, if
            // any, and the callback receives that name and uid too.
            String lastUid = App.getStringPreference("last_saved_or_loaded_free_practice", null);
            String prefilledName = "";
            if (!TextUtils.isEmpty(lastUid)) {
                prefilledName = App.getStringPreference("free_practice_" + lastUid + "_name", "");
            }
            AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(activity);
            alertDialogBuilder.title = getResources().getString(R.string.menu_free_practice_save_configuration);
            alertDialogBuilder.inputType = 49153;
            alertDialogBuilder.setNegativeText(R.string.dialog_cancel);
            alertDialogBuilder.setPositiveText(R.string.dialog_save);
            // A name must be 1 to 128 characters; the colour for invalid input comes from the
            // theme.
            alertDialogBuilder.setInputRange(1, 128, ResourceUtils.getAttrColor(R.attr.App_InputDialog_InvalidColor, activity));
            alertDialogBuilder.setInput(prefilledName, new DialogInputCallback(this, prefilledName, lastUid, 4));
            activeDialog = alertDialogBuilder.show();
            return true;
        }
        if (menuItem.getItemId() == R.id.menu_free_practice_load_configuration) {
            // Saved uids are kept in one comma-separated preference. Each is shown by its stored
            // name, or by the uid itself when no name exists.
            final String savedUids = removeEmptyUids(App.getStringPreference("saved_free_practice_uids", ""));
            final String[] uids = savedUids.split(",");
            // "".split(",") yields one empty element, so it is the isEmpty test that catches an
            // empty list.
            if (!TextUtils.isEmpty(savedUids) && uids.length != 0) {
                final ArrayList names = new ArrayList();
                for (final String uid : uids) {
                    names.add(App.getStringPreference("free_practice_" + uid + "_name", uid));
                }
                final AlertDialogBuilder loadDialogBuilder = new AlertDialogBuilder(activity);
                loadDialogBuilder.title = getResources().getString(R.string.menu_free_practice_load_configuration);
                loadDialogBuilder.setPositiveText(R.string.dialog_load);
                loadDialogBuilder.setNegativeText(R.string.dialog_cancel);
                loadDialogBuilder.setItems(names);
                // The first entry is preselected, and the callback gets the uid array in the same
                // order as the shown names.
                loadDialogBuilder.setSingleChoice(0, new ConfigurationListCallback(this, uids));
                new AppDialog(loadDialogBuilder).show();
                return true;
            }
            Toaster.showMessage(R.string.free_practice_no_configuration_found);
            return true;
        }
        else {
            if (menuItem.getItemId() == R.id.menu_free_practice_delete_configurations) {
                final String savedUids = removeEmptyUids(App.getStringPreference("saved_free_practice_uids", ""));
                final String[] uids = savedUids.split(",");
                if (!TextUtils.isEmpty(savedUids)) {
                    if (uids.length != 0) {
                        final ArrayList names = new ArrayList();
                        for (final String uid : uids) {
                            names.add(App.getStringPreference("free_practice_" + uid + "_name", uid));
                        }
                        final AlertDialogBuilder deleteDialogBuilder = new AlertDialogBuilder(activity);
                        deleteDialogBuilder.setTitle(R.string.menu_free_practice_delete_configurations);
                        deleteDialogBuilder.setPositiveText(R.string.dialog_delete);
                        deleteDialogBuilder.setNegativeText(R.string.dialog_cancel);
                        deleteDialogBuilder.setItems(names);
                        final ConfigurationListCallback callback = new ConfigurationListCallback(this, uids);
                        // Delete uses multiple choice, so the single-choice callback is cleared
                        // and the list callback is installed for multiple choice instead.
                        deleteDialogBuilder.singleChoiceCallback = null;
                        deleteDialogBuilder.multiChoiceCallback = callback;
                        new AppDialog(deleteDialogBuilder).show();
                        return true;
                    }
                }
                Toaster.showMessage(R.string.free_practice_no_configuration_found);
                return true;
            }
            // Returning false tells the caller this item was not handled here.
            return false;
        }
    }
    
    @Override
    public final View onCreateView(final LayoutInflater layoutInflater, final ViewGroup viewGroup, final Bundle bundle) {
        super.onCreateView(layoutInflater, viewGroup, bundle);
        // fragment_free_practice is inflated inside fragment_base. The scroll view, content layout
        // and staff container are looked up once here.
        rootView = inflateLayout(R.layout.fragment_base, R.layout.fragment_free_practice, viewGroup);
        scrollView = (ScrollView)rootView.findViewById(R.id.scrollView);
        mainContentLayout = (ConstraintLayout)scrollView.findViewById(R.id.main_content_layout);
        staffViewContainer = (LinearLayout)mainContentLayout.findViewById(R.id.staff_view_container);
        // Defaults are set before onViewReady, so configuration is never null, even on the lock
        // path where onViewReady returns without loading. Here loop starts false, while
        // loadPreferences defaults it to true.
        final StaffModel configuration = new StaffModel();
        configuration.tempo = 66;
        configuration.twoVoices = false;
        configuration.loop = false;
        configuration.swingEighths = false;
        configuration.multipleTimeSignatures = false;
        configuration.countOff = false;
        configuration.abbreviatedCountOff = false;
        configuration.metronome = ShortcutConstants.DEFAULT_METRONOME;
        configuration.instrument = ShortcutConstants.DEFAULT_INSTRUMENT;
        configuration.instrument1 = ShortcutConstants.DEFAULT_INSTRUMENT1;
        configuration.instrument2 = ShortcutConstants.DEFAULT_INSTRUMENT2;
        configuration.metronomeVolume = 1.0f;
        configuration.instrumentVolume = 1.0f;
        configuration.instrument1Volume = 1.0f;
        configuration.instrument2Volume = 1.0f;
        configuration.staffs = new ArrayList<BarTimeline>();
        this.configuration = configuration;
        staffViews = new ArrayList<StaffView>();
        // The current notation style is taken first; onResume later compares against it.
        staffState = app.selectSoundEngine(null);
        setupToolbar(0);
        onViewReady();
        return rootView;
    }
    
    @Override
    public final void onPause() {
        // The callback is removed so session changes no longer reach this screen, and a running
        // session is stopped.
        if (player != null) {
            player.removeCallback(this);
            if (playing) {
                stopPlayback();
                updatePlayButtonText();
            }
        }
        // The session is dropped; onResume builds a fresh one.
        playbackSession = null;
        if (!skipPreferenceSave) {
            savePreferencesInBackground(null);
        }
        if (activeDialog != null && activeDialog.isShowing()) {
            activeDialog.close();
        }
        // wasPaused tells later resumes to rebuild the session, and stopped ends the frame loop at
        // its next frame.
        wasPaused = true;
        stopped = true;
        super.onPause();
    }
    
    @Override
    public final void onResume() {
        super.onResume();
        stopped = false;
        // On the first resume, the session already comes from onViewReady, so only later resumes
        // build a new one.
        if (wasPaused) {
            createPlaybackSession();
        }
        // The view is filled but no renderer exists yet, so a task is posted to finish setup.
        if (viewReady && staffRenderer == null) {
            rootView.post(new FreePracticeTask(this, 0));
        }
        // If the notation style changed while away, the renderer is rebuilt with the new style,
        // sized from the first staff view, and every staff is redrawn. This needs at least one
        // staff view to exist.
        if (viewReady && staffRenderer != null) {
            final NotationStyle notationStyle = app.selectSoundEngine(staffState);
            if (!notationStyle.equals(staffState)) {
                staffState = notationStyle;
                staffRenderer = new StaffRenderer(activity, staffState, configuration.twoVoices);
                staffRenderer.onSizeChanged(staffViews.get(0).getWidthMinusPadding(), staffViews.get(0).getHeightMinusPadding());
                updateStaffViews();
            }
        }
        // Restarts the frame loop that onPause ended through stopped.
        Choreographer.getInstance().postFrameCallback((Choreographer.FrameCallback)this);
    }
    
    /**
     * Appends a staff of one blank bar that continues the current last staff. It takes that
     * staff's time signature (4/4 when there is no staff), the configured tempo, and a leading tie
     * if the last bar ends tied. The time signature is shown on the new bar.
     */
    public final void addDefaultStaff() {
        Bar lastBar = null;
        if (!configuration.staffs.isEmpty()) {
            lastBar = ((BarTimeline) ListUtils.getFromEnd(configuration.staffs, 1)).getLastBar();
        }
        final BarTimeline staff = new BarTimeline(configuration.twoVoices);
        staff.visible = true;
        staff.plain = true;
        final Bar bar = new Bar();
        bar.setTimeSignature((lastBar != null) ? lastBar.getTimeSignature() : TimeSignature.FOUR_FOUR);
        bar.setTempo(configuration.tempo);
        bar.setDisplayTimeSignature(true);
        bar.clearAndFillWithBlanks();
        if (lastBar != null && lastBar.isEndingWithATie()) {
            bar.getElements().add(0, Tie.TIE);
        }
        staff.addBar(bar);
        if (configuration.twoVoices) {
            // With two voices, a copy of the bar is added too, so the second voice also starts
            // blank.
            staff.addBar(bar.clone());
        }
        staff.rebuildCaches();
        configuration.staffs.add(staff);
    }
    
    /**
     * Queues one full pass of every staff on playbackSession. startPlayback calls it for the first
     * pass, and doFrame calls it for each further loop pass.
     */
    public final void schedulePlayback() {
        try {
            // A nextTime of 0 means nothing has been queued yet, so only the first pass gets a
            // count-off; loop passes keep the countOffDuration computed then.
            if (playbackSession.nextTime == 0L) {
                countOffDuration = 0L;
                if (configuration.countOff) {
                    final Bar firstBar = (Bar) ((BarTimeline) configuration.staffs.get(0)).bars.get(0);
                    final int numberOfBeats = firstBar.getTimeSignature().getNumberOfBeats();
                    // An abbreviated count-off in a bar of more than two beats lasts only the last
                    // two beats; in 4/4 that is beat 3 plus beat 4. Otherwise the count-off lasts
                    // the whole first bar.
                    if (configuration.abbreviatedCountOff && numberOfBeats > 2) {
                        countOffDuration = firstBar.getBeatDuration(numberOfBeats - 1) + firstBar.getBeatDuration(numberOfBeats);
                        player.scheduleMetronomeBar(playbackSession, firstBar);
                    }
                    else {
                        countOffDuration = firstBar.getDuration();
                        player.scheduleBar(playbackSession, false, true, 6, false, 0L, firstBar);
                    }
                }
            }
            for (int i = 0; i < configuration.staffs.size(); ++i) {
                final BarTimeline barTimeline = (BarTimeline) configuration.staffs.get(i);
                if (!configuration.twoVoices) {
                    long linkedDuration = 0L;
                    // A staff whose last bar is tied into the next staff passes the duration of
                    // the next staff's linked opening notes, so the tie carries across the staff
                    // boundary. The last staff passes 0.
                    if (i < configuration.staffs.size() - 1 && barTimeline.getLastBar().isEndingWithATie()) {
                        linkedDuration = ((BarTimeline) configuration.staffs.get(i + 1)).getBar(0, 0).getLinkedNoteValuesDuration(configuration.swingEighths);
                    }
                    player.scheduleBars(playbackSession, false, false, 0, configuration.swingEighths, linkedDuration, barTimeline.bars);
                }
                else {
                    long linkedDuration1 = 0L;
                    long linkedDuration2 = 0L;
                    // With two voices, each voice is linked separately to the same voice of the
                    // next staff's first bar.
                    if (i < configuration.staffs.size() - 1) {
                        if (barTimeline.getEndBar(0).isEndingWithATie()) {
                            linkedDuration1 = ((BarTimeline) configuration.staffs.get(i + 1)).getBar(0, 0).getLinkedNoteValuesDuration(configuration.swingEighths);
                        }
                        if (barTimeline.getEndBar(1).isEndingWithATie()) {
                            linkedDuration2 = ((BarTimeline) configuration.staffs.get(i + 1)).getBar(1, 0).getLinkedNoteValuesDuration(configuration.swingEighths);
                        }
                    }
                    player.scheduleBarPairs(playbackSession, false, configuration.swingEighths, linkedDuration1, linkedDuration2, barTimeline.bars);
                }
            }
        }
        catch (Exception ex) {
            // Any failure stops playback, which clears playing so doFrame queues no more passes,
            // then runs a UI task and reports the exception.
            stopPlayback();
            activity.runOnUiThread(new FreePracticeTask(this, 6));
            ErrorReporter.recordException(ex);
        }
    }
    
    @Override
    public final void doFrame(final long frameTimeNanos) {
        // Choreographer frame times share the System.nanoTime base that startPlayback used for
        // nextLoopTime and loopStartTime.
        if (stopped) {
            return;
        }
        // With looping on, once the frame passes nextLoopTime and the session is in state 2, the
        // next pass is queued and both times move on by one pass. Example: a 2s count-off and an
        // 8s pass started at t give loopStartTime t+10s and nextLoopTime t+9.5s. At t+9.5s pass
        // two is queued, and the times become t+18s and t+17.5s.
        if (playing && configuration.loop && frameTimeNanos >= nextLoopTime && playbackSession != null && playbackSession.state == 2) {
            schedulePlayback();
            loopStartTime += loopDuration;
            nextLoopTime += loopDuration;
        }
        else if (!configuration.loop && playing && frameTimeNanos >= loopStartTime) {
            playing = false;
            final Iterator<StaffView> iterator = staffViews.iterator();
            while (iterator.hasNext()) {
                iterator.next().updateCursor(null, 0L);
            }
            updatePlayButtonText();
            activity.runOnUiThread(new FreePracticeTask(this, 1));
        }
        // The callback re-posts itself each frame until onPause sets stopped.
        if (!stopped) {
            Choreographer.getInstance().postFrameCallback((Choreographer.FrameCallback)this);
        }
    }
    
    /**
     * Builds a new audio stream from the current sounds and volumes, stores it in player and
     * starts it, then queues a task for when all its sources are ready.
     */
    public final void createPlaybackSession() {
        player = app.createAudioStream(true, configuration.metronome, configuration.instrument, configuration.instrument1, configuration.instrument2, configuration.metronomeVolume, configuration.instrumentVolume, configuration.instrument1Volume, configuration.instrument2Volume);
        player.start2();
        player.runWhenSourcesReady(new FreePracticeTask(this, 15));
    }
    
    /**
     * After a tempo change: recomputes ties, tempos and time signatures, redraws, and restarts
     * playback if it is running so the new values get scheduled.
     */
    public final void reloadAndRefresh() {
        updateStaffTies();
        updateStaffViews();
        if (playing) {
            stopPlayback();
            startPlayback();
        }
    }
    
    @Override
    public final void onSourceStateChanged(final AudioSession audioSession) {
        // Only state changes of this screen's own session matter; the work is handed to the main
        // thread as a task.
        if (audioSession != playbackSession) {
            return;
        }
        App.postToMain(new FreePracticeTask(this, 11));
    }
    
    @Override
    public final void onEngineStopped() {
    }
    
    @Override
    public final void onEngineStarted() {
    }
    
    /**
     * Walks the staffs in order and makes each staff agree with the one before it. A staff's first
     * bar starts with a tie exactly when the previous staff's last bar ends with one. A staff
     * whose first bar changes the time signature sets timeSignatureOverride on the previous staff.
     * Each bar's displayed time signature and tempo are derived from its predecessor, and only the
     * very first bar takes configuration.tempo directly. A staff with no bars makes getBar fail,
     * which onViewReady catches.
     */
    public final void updateStaffTies() {
        // These carry state from one staff to the next: the last voice-0 bar, the staff itself
        // (for the override), and the last voice-1 bar.
        Bar previousEndBar = null;
        BarTimeline previousStaff = null;
        Bar secondVoiceBar = null;

        for (final Object o : configuration.staffs) {
            final BarTimeline staff = (BarTimeline)o;

            // The override is cleared first, so a staff keeps one only while the next staff still
            // changes the time signature.
            staff.timeSignatureOverride = null;
            if (previousEndBar != null) {
                final Bar firstBar = staff.getBar(0, 0);
                if (!firstBar.getTimeSignature().equals(previousEndBar.getTimeSignature())) {
                    previousStaff.timeSignatureOverride = firstBar.getTimeSignature();
                }
            }
            if (previousEndBar != null) {
                final Bar firstBar = staff.getBar(0, 0);
                // Ties flow forward: the previous end bar decides, and the first bar is changed to
                // match.
                if (previousEndBar.isEndingWithATie() && !firstBar.isStartingWithATie()) {
                    firstBar.getElements().add(0, Tie.TIE);
                }
                else if (firstBar.isStartingWithATie() && !previousEndBar.isEndingWithATie()) {
                    firstBar.removeStartingTie();
                }
            }
            if (configuration.twoVoices && secondVoiceBar != null) {
                final Bar secondVoiceFirstBar = staff.getBar(1, 0);
                if (secondVoiceBar.isEndingWithATie() && (!secondVoiceFirstBar.isStartingWithATie())) {
                    secondVoiceFirstBar.getElements().add(0, Tie.TIE);
                }
                else if (secondVoiceFirstBar.isStartingWithATie() && !secondVoiceBar.isEndingWithATie()) {
                    secondVoiceFirstBar.removeStartingTie();
                }
            }
            // Each bar's predecessor is the previous bar in the staff or, for bar 0, the previous
            // staff's end bar. That lets time-signature display and tempo carry across staffs; i
            // == 0 marks the first bar of a staff for the time-signature helper.
            for (int barCount = staff.getBarCount(), i = 0; i < barCount; ++i) {
                final Bar currentBar = staff.getBar(0, i);
                Bar previousBar;
                if (i == 0) {
                    previousBar = previousEndBar;
                }
                else {
                    previousBar = staff.getBar(0, i - 1);
                }
                Bar previousSecondVoiceBar;
                Bar currentSecondVoiceBar;
                if (configuration.twoVoices) {
                    currentSecondVoiceBar = staff.getBar(1, i);
                    if (i == 0) {
                        previousSecondVoiceBar = secondVoiceBar;
                    } else {
                        previousSecondVoiceBar = staff.getBar(1, i - 1);
                    }
                }
                else {
                    currentSecondVoiceBar = null;
                    previousSecondVoiceBar = null;
                }
                BarUtils.setDisplayTimeSignature(currentBar, previousBar, i == 0);
                if (configuration.twoVoices) {
                    BarUtils.setDisplayTimeSignature(currentSecondVoiceBar, previousSecondVoiceBar, i == 0);
                }
                if (previousBar == null) {
                    currentBar.setTempo(configuration.tempo);
                    if (configuration.twoVoices) {
                        currentSecondVoiceBar.setTempo(configuration.tempo);
                    }
                }
                else {
                    BarUtils.setTempo(currentBar, previousBar);
                    if (configuration.twoVoices) {
                        BarUtils.setTempo(currentSecondVoiceBar, previousSecondVoiceBar);
                    }
                }
            }
            // Caches are rebuilt after the ties, time signatures and tempos change, and before the
            // end bars are read for the next staff.
            staff.rebuildCaches();
            previousEndBar = staff.getEndBar(0);
            if (configuration.twoVoices) {
                secondVoiceBar = staff.getEndBar(1);
            }
            else {
                // Reset with one voice, so the second-voice checks for the next staff are skipped.
                secondVoiceBar = null;
            }
            previousStaff = staff;
        }
    }
    
    /**
     * Matches the number of StaffViews to the staffs, then draws staff i into view i; nothing
     * happens until a renderer exists.
     */
    public final void updateStaffViews() {
        if (staffRenderer != null) {
            syncStaffViewCount();
            for (int i = 0; i < configuration.staffs.size(); ++i) {
                staffRenderer.renderToView((BarTimeline) configuration.staffs.get(i), staffViews.get(i));
            }
        }
    }
    
    /**
     * Turns staff timecodes into session times. The first staff starts at session start plus
     * count-off, and each later staff starts where the previous one ends. Example: start 1000,
     * count-off 200 and two staffs of 400 give starts of 1200 and 1600. Every cursor then gets its
     * staff's beats, the current engine time and the pass length.
     */
    public final void updateStaffPositions() {
        if (playbackSession != null) {
            long staffStartTime = playbackSession.startTime + countOffDuration;
            for (final Object o : configuration.staffs) {
                final BarTimeline barTimeline = (BarTimeline) o;
                barTimeline.shiftTimecodes(staffStartTime);
                staffStartTime += barTimeline.getDuration();
            }
            playbackTimestamp = AudioLatency.getCurrentTime(player);
            try {
                for (int j = 0; j < configuration.staffs.size(); ++j) {
                    final StaffView staffView = staffViews.get(j);
                    final ArrayList beats = ((BarTimeline) configuration.staffs.get(j)).beats;
                    final long timestamp = playbackTimestamp;
                    final long loopDuration = this.loopDuration;
                    final StaffCursorView cursor = staffView.cursor;
                    cursor.beats = beats;
                    cursor.startTime = timestamp;
                    cursor.active = true;
                    cursor.loopDuration = loopDuration;
                    cursor.offset = 0L;
                    // postInvalidate lets the redraw be requested from outside the UI thread.
                    cursor.postInvalidate();
                }
            }
            catch (IndexOutOfBoundsException ex) {
                ErrorReporter.setCustomInt(staffViews.size(), "staffViews.size()");
                ErrorReporter.setCustomString("freePracticeConfiguration", configuration.toString());
                ErrorReporter.recordException(ex);
            }
        }
    }
    
    public final void updatePlayButtonText() {
        int stringRes = R.string.free_practice_button_stop;
        if (!playing) {
            stringRes = R.string.free_practice_button_play;
        }
        playButton.setText(stringRes);
    }
    
    public final void startPlayback() {
        // Needs a player and at least one staff; otherwise nothing happens.
        if (player == null || configuration.staffs == null || configuration.staffs.isEmpty()) {
            return;
        }
        // Off the main thread, the work is handed to a task posted to the main thread.
        if (!ResourceUtils.isMainThread()) {
            App.postToMain(new FreePracticeTask(this, 3));
            return;
        }
        // Engine states 0 and 5 lead to the rebuild branch at the end; any other state starts
        // playing now.
        if (player.engineState != 0 && player.engineState != 5) {
            // While the session is in state 3, the start is deferred: a one-shot callback removes
            // itself and calls startPlayback again when the engine reports it has stopped.
            if (playbackSession != null && playbackSession.state == 3) {
                player.addCallback(new AudioEngineCallback() {
                    @Override
                    public final void onEngineStarted() {
                    }
                    
                    @Override
                    public final void onEngineStopped() {
                        player.removeCallback(this);
                        startPlayback();
                    }
                    
                    @Override
                    public final void onSourceStateChanged(AudioSession audioSession) {
                    }
                });
                return;
            }
            playing = true;
            playbackSession = player.createSession();
            // One pass lasts as long as all staffs together.
            loopDuration = 0L;
            final Iterator<BarTimeline> iterator = configuration.staffs.iterator();
            while (iterator.hasNext()) {
                loopDuration += iterator.next().getDuration();
            }
            schedulePlayback();
            // Both times are measured from now on the System.nanoTime base: the pass ends after
            // count-off plus pass length.
            nextLoopTime = System.nanoTime() + countOffDuration + loopDuration;
            loopStartTime = nextLoopTime;
            // The next loop is scheduled half a second before the current one ends
            nextLoopTime -= (long)500000000;
            try {
                // A failure to start the session is reported; the method carries on and still runs
                // the UI task.
                player.startSession(playbackSession);
            }
            catch (Exception ex) {
                ErrorReporter.recordException(ex);
            }
            activity.runOnUiThread(new FreePracticeTask(this, 10));
        }
        else {
            // A new player is built, and a task is queued for when its sources are ready.
            createPlaybackSession();
            player.runWhenSourcesReady(new FreePracticeTask(this, 5));
        }
    }
    
    /**
     * Marks playback off and clears every cursor, even without a player. The session is stopped
     * only when it is in state 2, and then a UI task runs.
     */
    public final void stopPlayback() {
        playing = false;

        for (StaffView staffView : staffViews) {
            staffView.updateCursor(null, 0L);
        }
        if (player == null) {
            return;
        }
        if (playbackSession != null && playbackSession.state == 2) {
            player.stopSession(playbackSession);
        }
        activity.runOnUiThread(new FreePracticeTask(this, 14));
    }
    
    /**
     * True while the screen is attached and its view exists, so its views can be filled.
     */
    public final boolean isReady() {
        return isAdded() && rootView != null;
    }
    
    /**
     * Saves on the EventBus rather than the calling thread, and does nothing until the view is
     * filled, so the placeholder from onCreateView is never written. The lock is set first, so an
     * onViewReady running meanwhile waits instead of loading. The task works on a clone, so edits
     * made during the save do not change what is written.
     */
    public final void savePreferencesInBackground(final FreePracticeTask freePracticeTask) {
        if (!viewReady) {
            return;
        }
        App.putBoolean2("free_practice_lock", true);
        EventBus.getInstance().execute("FreePracticeFragment.updatePreferencesAccordingToVars", new SourceRemovalTask(this, configuration.clone(), freePracticeTask, 7));
    }
    
    /**
     * Adds or removes StaffViews at the end until there is one view per staff.
     */
    public final void syncStaffViewCount() {
        if (configuration.staffs.size() == staffViews.size()) {
            return;
        }
        // Animates only when views already exist and the screen has been paused before.
        if (wasPaused && !staffViews.isEmpty()) {
            TransitionManager.beginDelayedTransition(mainContentLayout, null);
        }
        while (configuration.staffs.size() < staffViews.size()) {
            staffViewContainer.removeView(staffViews.remove(-1 + staffViews.size()));
        }
        while (configuration.staffs.size() > staffViews.size()) {
            final StaffView staffView = new StaffView(activity);
            staffView.initViews(activity);
            // Height is width / ratio, with a separate ratio for two voices; for example, width
            // 1000 and ratio 2.5 give 400. The width is the container's current width.
            final float ratio = ResourceUtils.getFloatDimension(configuration.twoVoices ? R.dimen.free_practice_staff_ratio_two_staves : R.dimen.free_practice_staff_ratio, activity);
            final float width = staffViewContainer.getWidth();
            staffView.setLayoutParams(new LinearLayout.LayoutParams((int)width, (int)(width / ratio)));
            staffViewContainer.addView(staffView);
            staffViews.add(staffView);
            final int staffIndex = -1 + staffViews.size();
            // Each view's click handler holds its staff index. The index stays right because views
            // are only added or removed at the end.
            staffView.setOnClickListener(new NavigationClickListener(this, staffIndex, 3));
        }
    }
}
