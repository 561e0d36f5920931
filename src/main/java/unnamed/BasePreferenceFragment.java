package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import androidx.preference.DialogPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceScreen;
import androidx.preference.TwoStatePreference;

import com.zalberio.completetrainerapps.App;
import com.zalberio.completetrainerapps.activities.SettingsActivity;
import com.zalberio.completetrainerapps.api.SetLeaderboardsTask;
import com.zalberio.completetrainerapps.api.data.APIUser;
import com.zalberio.completetrainerapps.widget.VolumeMixerDialogPreference;

/**
 * Settings fragment base. It listens for shared preference changes only between V, which registers
 * it, and U, which unregisters it.
 */
public abstract class BasePreferenceFragment extends PreferenceFragmentBase implements SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * The default is 0. Subclasses override this to choose the XML that showPreferenceScreen
     * loads.
     */
    public int getPreferenceXmlResource() {
        return 0;
    }

    @Override
    public void m0(String key) {
        showPreferenceScreen(key);
        for (int i = 0; i < i0.g.Z.size(); i++) {
            Preference p = i0.g.A(i);

            if (p == null || p.v == null) {
                continue;
            }

            if (p.v.equals("language")) {
                p.W = new PreferenceActions(this, 1);
                p.g();
            }

            if (p.v.equals("theme")) {
                ListPreference listPreference = (ListPreference)p;
                Context context = listPreference.l;
                // Below API 29 one titles/values pair is used, from 29 on the _api29 pair. Titles
                // and values must come from the same pair so their indexes stay aligned.
                if (Build.VERSION.SDK_INT < 29) {
                    listPreference.A(context.getResources().getTextArray(com.zalberio.completerhythmtrainer.R.array.pref_theme_titles));
                    listPreference.f0 = context.getResources().getTextArray(com.zalberio.completerhythmtrainer.R.array.pref_theme_values);
                } else {
                    listPreference.A(context.getResources().getTextArray(com.zalberio.completerhythmtrainer.R.array.pref_theme_titles_api29));
                    listPreference.f0 = context.getResources().getTextArray(com.zalberio.completerhythmtrainer.R.array.pref_theme_values_api29);
                }
            }

            if (p.v.equals("metronome_sound_bank")) {
                ListPreference listPreference = (ListPreference)p;
                e0();

                // Only the first three MetronomeSound.sounds entries are offered, so that array
                // must hold at least three.
                CharSequence[] entries = new CharSequence[3];
                CharSequence[] entryValues = new CharSequence[3];

                for (int m = 0; m < 3; m++) {
                    MetronomeSound metronomeSound = MetronomeSound.sounds[m];
                    entries[m] = metronomeSound.getLocalizedName();
                    entryValues[m] = metronomeSound.soundName;
                }

                listPreference.A(entries);
                listPreference.f0 = entryValues;

                // The "classic" default is applied only while g0 is still null, so an existing
                // choice is kept.
                if (listPreference.g0 == null) {
                    listPreference.B("classic");
                }
            }

            if (p.v.equals("instrument_sound_bank")) {
                ListPreference listPreference = (ListPreference)p;
                populateSoundBankEntries(listPreference, e0(), Instrument.defaultInstrument);
            }

            if (p.v.equals("two_voice_instrument1_sound_bank")) {
                ListPreference listPreference = (ListPreference)p;
                populateSoundBankEntries(listPreference, e0(), Instrument.defaultInstrument);
            }

            if (p.v.equals("two_voice_instrument2_sound_bank")) {
                ListPreference listPreference = (ListPreference)p;
                populateSoundBankEntries(listPreference, e0(), Instrument.defaultSecondVoiceInstrument);
            }

            // The argument is true only when midi_enabled is on and the legacy driver check
            // passes. This is the same condition the midi_enabled change branch applies.
            if (p.v.equals("midi_legacy_driver_enabled")) {
                p.t(
                    App.getBoolean("midi_enabled", Boolean.FALSE) &&
                    CryptoHelper.isLegacyMidiDriverSupported(e0())
                );
            }

            if (p.v.equals("leaderboards")) {
                boolean hasLeaderboards = false;
                SessionState sessionState = App.instance.getSessionState();
                // Leaderboards are offered only when a user is logged in.
                if (sessionState.user != null) {
                    hasLeaderboards = true;
                }
                // H and the adapter are touched only when the value changes. removeCallbacks
                // before post keeps at most one pending run of the runnable.
                if (p.H != hasLeaderboards) {
                    p.H = hasLeaderboards;
                    PreferenceItemAdapter adapter = p.R;
                    if (adapter != null) {
                        Handler handler = adapter.h;
                        DispatchRunnable r = adapter.i;
                        handler.removeCallbacks(r);
                        handler.post(r);
                    }
                }
            }

            // The int given to PreferenceActions differs per key: 0 for volume_modifiers, 1
            // language, 2 tutorials, 3 score_and_stars, 4 custom_drills.
            if (p.v.equals("tutorials")) {
                p.p = new PreferenceActions(this, 2);
            }
            if (p.v.equals("score_and_stars")) {
                p.p = new PreferenceActions(this, 3);
            }
            if (p.v.equals("custom_drills")) {
                p.p = new PreferenceActions(this, 4);
            }
        }
    }

    /**
     * Builds one root with a section per XML, in call order. School appears only for a student
     * user and social for any logged-in user; reset and confidentiality always come last.
     */
    public final void buildPreferenceScreen(boolean duplicate, SettingsActivity settingsActivity) {
        Context context = e0();
        PreferenceScreen root = new PreferenceScreen(context, null);
        root.j(this.i0);
        p0(root);

        addPreferenceHeader(root, com.zalberio.completerhythmtrainer.R.xml.pref_general, com.zalberio.completerhythmtrainer.R.string.pref_header_general, duplicate, settingsActivity);
        addPreferenceHeader(root, com.zalberio.completerhythmtrainer.R.xml.pref_audio, com.zalberio.completerhythmtrainer.R.string.pref_header_audio, duplicate, settingsActivity);

        APIUser user = App.instance.getSessionState().user;
        if (user != null && user.isAStudent()) {
            addPreferenceHeader(root, com.zalberio.completerhythmtrainer.R.xml.pref_school, com.zalberio.completerhythmtrainer.R.string.pref_header_school, duplicate, settingsActivity);
        }
        if (user != null) {
            addPreferenceHeader(root, com.zalberio.completerhythmtrainer.R.xml.pref_social, com.zalberio.completerhythmtrainer.R.string.pref_header_social, duplicate, settingsActivity);
        }

        addPreferenceHeader(root, com.zalberio.completerhythmtrainer.R.xml.pref_reset, com.zalberio.completerhythmtrainer.R.string.pref_header_reset, duplicate, settingsActivity);
        addPreferenceHeader(root, com.zalberio.completerhythmtrainer.R.xml.pref_confidentiality, com.zalberio.completerhythmtrainer.R.string.pref_header_confidentiality, duplicate, settingsActivity);
    }

    /**
     * With duplicate, a single clickable header is added per XML and handled through
     * DialogClickListener(3, settingsActivity). Without it, a category is added and the XML's
     * content follows it under the same root.
     */
    public final void addPreferenceHeader(PreferenceScreen root, int xml, int headerStringId, boolean duplicate, SettingsActivity settingsActivity) {
        if (duplicate) {
            Preference header = new Preference(e0(), null);
            header.v(headerStringId);
            // No reserved icon space
            if (header.M) {
                header.M = false;
                header.g();
            }
            // The key is the XML resource id written in decimal.
            String key = header.v = String.valueOf(xml);
            // A required key must not be empty
            if (header.B && TextUtils.isEmpty(key)) {
                if (TextUtils.isEmpty(header.v)) {
                    Logger2.reportIllegalState("Preference does not have a key assigned.");
                    return;
                }
                header.B = true;
            }
            header.p = new DialogClickListener(3, settingsActivity);
            root.y(header);
        } else {
            PreferenceCategory category = new PreferenceCategory(e0(), null);
            category.v(headerStringId);
            // No reserved icon space
            if (category.M) {
                category.M = false;
                category.g();
            }
            root.y(category);

            // i0 is null before super.onCreate. In that case only the empty category is added and
            // an error is reported.
            if (this.i0 != null) {
                p0(this.i0.d(e0(), xml, this.i0.g));
            } else {
                Logger2.reportError("This should be called after super.onCreate.");
            }
        }
    }

    /**
     * A null key shows the whole XML root. Otherwise the child with that key must be a
     * PreferenceScreen; if not, an error is reported and the current screen is left unchanged.
     */
    public void showPreferenceScreen(String key) {
        int xmlId = getPreferenceXmlResource();
        Preference preference;
        if (this.i0 != null) {
            PreferenceScreen root = this.i0.d(e0(), xmlId, null);
            if (key == null) {
                preference = root;
            } else {
                preference = root.z(key);
                if (!(preference instanceof PreferenceScreen)) {
                    Logger2.reportIllegalArgument(Logger3.concat("Preference object with key ", key, " is not a PreferenceScreen"));
                    return;
                }
            }
            p0((PreferenceScreen) preference);
        } else {
            Logger2.reportError("This should be called after super.onCreate.");
        }
    }

    /**
     * The 26 slots are 3 separator rows plus 2 primary, 3 secondary and 18 percussion instruments.
     * Each instrument array must hold at least that many. The bracketed separator values are not
     * sound names; applySoundBankPreset redirects a choice of one.
     */
    public static void populateSoundBankEntries(ListPreference listPreference, Context context, Instrument selectedInstrument) {
        CharSequence[] entries = new CharSequence[26];
        CharSequence[] entryValues = new CharSequence[entries.length];

        int index = 0;
        entries[index] = context.getResources().getString(com.zalberio.completerhythmtrainer.R.string.pref_sound_bank_separator_legato);
        entryValues[index] = "[LEGATO]";
        index++;
        for (int i = 0; i < 2; i++) {
            Instrument instrument = Instrument.primaryInstruments[i];
            entries[index] = instrument.getLocalizedName();
            entryValues[index] = instrument.soundName;
            index++;
        }

        entries[index] = context.getResources().getString(com.zalberio.completerhythmtrainer.R.string.pref_sound_bank_separator_staccato);
        entryValues[index] = "[STACCATO]";
        index++;
        for (int i = 0; i < 3; i++) {
            Instrument instrument = Instrument.secondaryInstruments[i];
            entries[index] = instrument.getLocalizedName();
            entryValues[index] = instrument.soundName;
            index++;
        }

        entries[index] = context.getResources().getString(com.zalberio.completerhythmtrainer.R.string.pref_sound_bank_separator_percussive);
        entryValues[index] = "[PERCUSSIVE]";
        index++;
        for (int i = 0; i < 18; i++) {
            Instrument instrument = Instrument.percussionInstruments[i];
            entries[index] = instrument.getLocalizedName();
            entryValues[index] = instrument.soundName;
            index++;
        }

        listPreference.A(entries);
        listPreference.f0 = entryValues;

        // As with the metronome list, the default is applied only while g0 is still null.
        if (listPreference.g0 == null) {
            listPreference.B(selectedInstrument.soundName);
        }
    }

    @Override
    public final void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if (key == null || key.isEmpty() || l0(key) == null) {
            return;
        }
        DebugLog.log("PreferenceFragment: " + key + " value changed to " + sharedPreferences.getAll().get(key));

        if (key.equals("language")) {
            App app = App.instance;

            // Keys such as customDrill_<x>_title or customDrill_<x>_desc are cleared. Program keys
            // with two middle segments are cleared only when a user is logged in.
            app.clearMatchingPreferences("(customDrill_(.+)_title)|(customDrill_(.+)_desc)", null);

            SessionState sessionState = app.getSessionState();
            if (sessionState.user != null) {
                app.clearMatchingPreferences("(customProgram_(.+)_(.+)_title)|(customProgram_(.+)_(.+)_desc)", null);
            }

            // The activity is finished and restarted with its own intent so every screen is
            // rebuilt. Enter animation 0 means none; the old one fades out.
            Activity activity = d0();
            Intent intent = activity.getIntent();
            activity.finish();
            activity.startActivity(intent);
            activity.overridePendingTransition(0, com.zalberio.completerhythmtrainer.R.anim.fade_out);
        } else if (key.equals("theme")) {
            App app = App.instance;
            Base64Codec.applyTheme(app.appInfo);
            app.applyNightMode();
        } else if (key.equals("metronome_sound_bank") || key.equals("instrument_sound_bank") || key.equals("two_voice_instrument1_sound_bank") || key.equals("two_voice_instrument2_sound_bank")) {
            if (key.equals("metronome_sound_bank")) {
                String metronomePref = sharedPreferences.getString("metronome_sound_bank", null);
                if (metronomePref != null) {
                    AudioEngine audio = ((SettingsActivity)d0()).audioSession;
                    MetronomeSound metronomeSound = MetronomeSound.fromSoundName(metronomePref);
                    // Volumes are reset only when the name resolves to a sound, but the preview
                    // call below runs in either case.
                    if (metronomeSound != null) {
                        audio.setVolumes(1f, 1f, 1f, 1f);
                    }
                    DrawableCompatHelper.previewMetronome(metronomeSound, audio);
                }
            }

            // When the new value is a separator, it is replaced by the first instrument of its
            // group and no preview is played. Any other value is previewed.
            if (key.equals("instrument_sound_bank") && !applySoundBankPreset(sharedPreferences, key, l0("instrument_sound_bank"))) {
                updateSoundBank(sharedPreferences, key);
            }
            if (key.equals("two_voice_instrument1_sound_bank") && !applySoundBankPreset(sharedPreferences, key, l0("two_voice_instrument1_sound_bank"))) {
                updateSoundBank(sharedPreferences, key);
            }
            if (key.equals("two_voice_instrument2_sound_bank") && !applySoundBankPreset(sharedPreferences, key, l0("two_voice_instrument2_sound_bank"))) {
                updateSoundBank(sharedPreferences, key);
            }
        } else if (key.equals("midi_enabled")) {
            Preference checkMidiOctaves = l0("check_midi_octaves");
            Preference controllerTransposition = l0("controller_transposition");
            TwoStatePreference legacyDriver = (TwoStatePreference)l0("midi_legacy_driver_enabled");
            // Dependent items follow the switch. When the legacy driver check fails, legacyDriver
            // gets y(true) before t(false) even while MIDI is on.
            boolean midiEnabled = sharedPreferences.getBoolean("midi_enabled", false);
            if (midiEnabled) {
                if (checkMidiOctaves != null) {
                    checkMidiOctaves.t(true);
                }
                if (controllerTransposition != null) {
                    controllerTransposition.t(true);
                }
                if (CryptoHelper.isLegacyMidiDriverSupported(e0())) {
                    if (legacyDriver != null) {
                        legacyDriver.t(true);
                    }
                } else {
                    if (legacyDriver != null) {
                        legacyDriver.y(true);
                        legacyDriver.t(false);
                    }
                }
            } else {
                if (checkMidiOctaves != null) {
                    checkMidiOctaves.t(false);
                }
                if (controllerTransposition != null) {
                    controllerTransposition.t(false);
                }
                if (legacyDriver != null) {
                    legacyDriver.t(false);
                }
            }
        } else if (key.equals("leaderboards")) {
            Preference leaderboards = (TwoStatePreference)l0("leaderboards");
            boolean leaderboardsOn = sharedPreferences.getBoolean("leaderboards", false);
            // Nothing happens when the preference is missing or f() is false.
            if (leaderboards == null || !leaderboards.f()) {
                return;
            }
            // The preference gets t(false) before the request starts, and the dialog cannot be
            // cancelled, so no second change starts while the request is pending.
            leaderboards.t(false);

            AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(e0());
            alertDialogBuilder.content(com.zalberio.completerhythmtrainer.R.string.loading_data);
            alertDialogBuilder.indeterminateProgress();

            StyledDialog dialog = new StyledDialog(alertDialogBuilder);
            dialog.setCancelable(false);
            dialog.show();

            App.instance.getSessionState();
            // The callback holds this fragment, the requested flag, the preference and the dialog.
            // The request runs on a new thread, off the UI thread.
            LeaderboardsCallback callback = new LeaderboardsCallback();
            callback.fragment = this;
            callback.enabled = leaderboardsOn;
            callback.preference = leaderboards;
            callback.dialog = dialog;
            SetLeaderboardsTask task = new SetLeaderboardsTask(leaderboardsOn, callback);
            new Thread(task).start();
        } else if (key.equals("analytics")) {
            // Analytics is treated as enabled when the key has no stored value.
            Analytics.getInstance().setEnabled(sharedPreferences.getBoolean(key, true));
        }
    }

    /**
     * The preview plays only when both the metronome and the instrument values are set and resolve
     * to known sounds. stereo_sound is taken as true when unset.
     */
    public final void updateSoundBank(SharedPreferences sharedPreferences, String key) {
        String metronomePref = sharedPreferences.getString("metronome_sound_bank", null);
        String instrumentPref = sharedPreferences.getString(key, null);
        if (metronomePref == null || instrumentPref == null) {
            return;
        }

        MetronomeSound metronomeSound = MetronomeSound.fromSoundName(metronomePref);
        Instrument instrument = Instrument.fromSoundName(instrumentPref);
        if (metronomeSound == null || instrument == null) {
            return;
        }

        AudioEngine audio = ((SettingsActivity)d0()).audioSession;
        boolean stereoSound = sharedPreferences.getBoolean("stereo_sound", true);
        audio.setVolumes(1f, 1f, 1f, 1f);
        DrawableCompatHelper.previewInstrument(stereoSound ? 40 : 50, stereoSound ? 60 : 50, audio, instrument, metronomeSound);
    }

    /**
     * Maps a separator value to the first instrument of its group and applies it to list,
     * returning true. Null or a real sound name returns false and list is not touched. When a
     * separator matches, list must be a non-null ListPreference.
     */
    public static boolean applySoundBankPreset(SharedPreferences sharedPreferences, String key, Preference list) {
        String instrumentPref = sharedPreferences.getString(key, null);
        String newValue = null;
        if (instrumentPref != null && instrumentPref.equals("[LEGATO]")) {
            newValue = Instrument.primaryInstruments[0].soundName;
        } else if (instrumentPref != null && instrumentPref.equals("[STACCATO]")) {
            newValue = Instrument.secondaryInstruments[0].soundName;
        } else if (instrumentPref != null && instrumentPref.equals("[PERCUSSIVE]")) {
            newValue = Instrument.percussionInstruments[0].soundName;
        }
        if (newValue != null) {
            ((ListPreference)list).B(newValue);
            return true;
        }
        return false;
    }

    @Override
    public final void n0(DialogPreference preference) {
        // This check runs before the ListPreference one, so it wins for a preference that passes
        // both. Both dialogs get the key in a one-entry bundle and share one fragment tag.
        if (preference instanceof VolumeMixerDialogPreference) {
            String key = preference.v;
            VolumeMixerDialogPreference.VolumeMixerDialog dialogFragment = new VolumeMixerDialogPreference.VolumeMixerDialog();
            Bundle bundle = new Bundle(1);
            bundle.putString("key", key);
            dialogFragment.h0(bundle);
            dialogFragment.j0(this);
            dialogFragment.m0(C(), "androidx.preference.PreferenceFragment.DIALOG");
            return;
        }
        if (preference instanceof ListPreference) {
            String key = preference.v;
            ListPreferenceDialog dialogFragment = new ListPreferenceDialog();
            Bundle bundle = new Bundle(1);
            bundle.putString("key", key);
            dialogFragment.h0(bundle);
            dialogFragment.j0(this);
            dialogFragment.m0(C(), "androidx.preference.PreferenceFragment.DIALOG");
            return;
        }
        super.n0(preference);
    }

    @Override
    public void N(Context context) {
        String str = Constants.logTag;
        super.N(context);
    }

    @Override
    public final void O(Bundle savedInstanceState) {
        String str = Constants.logTag;
        super.O(savedInstanceState);
    }

    @Override
    public final void Q() {
        String str = Constants.logTag;
        O = true;
    }

    @Override
    public final void R() {
        String str = Constants.logTag;
        super.R();
    }

    @Override
    public final void S() {
        String str = Constants.logTag;
        O = true;
    }

    @Override
    public final void U() {
        String str = Constants.logTag;
        // This undoes V: the change listener is removed and the volume mixer owner is cleared.
        O = true;

        SharedPreferences sharedPreferences = i0.c();
        if (sharedPreferences != null) {
            sharedPreferences.unregisterOnSharedPreferenceChangeListener(this);
        }

        VolumeMixerDialogPreference p = (VolumeMixerDialogPreference)l0("volume_modifiers");
        if (p != null) {
            p.owner = null;
        }
    }

    @Override
    public final void V() {
        String str = Constants.logTag;
        // The listener is registered here and removed again in U, so change events arrive only
        // between the two.
        O = true;

        SharedPreferences sharedPreferences = i0.c();
        if (sharedPreferences != null) {
            sharedPreferences.registerOnSharedPreferenceChangeListener(this);
        }

        VolumeMixerDialogPreference p = (VolumeMixerDialogPreference)l0("volume_modifiers");
        if (p != null) {
            p.owner = new PreferenceActions(this, 0);
        }
    }

    @Override
    public final void X() {
        String str = Constants.logTag;
        super.X();
    }

    @Override
    public final void Y() {
        String str = Constants.logTag;
        super.Y();
    }

    @Override
    public void Z(View view, Bundle savedInstanceState) {
        String str = Constants.logTag;
        super.Z(view, savedInstanceState);

        View listView = Q.findViewById(com.zalberio.completerhythmtrainer.R.id.recycler_view);
        if (listView == null) {
            Logger3.log("BasePreferenceFragment: recyclerView is null");
            return;
        }

        boolean insetStart;
        boolean insetEnd;
        // Full-screen fragments inset both sides, end panes only the end, start panes only the
        // start, and any other fragment neither. The FullScreen check comes first.
        if (this instanceof FullScreenPreferenceFragment) {
            insetStart = true;
            insetEnd = true;
        } else if (this instanceof EndPanePreferenceFragment) {
            insetStart = false;
            insetEnd = true;
        } else {
            insetStart = this instanceof StartPanePreferenceFragment;
            insetEnd = false;
        }

        ViewLayoutHelper.applyInsets(listView,
                "RecyclerView", insetStart, false,
                insetEnd, true);
    }
}
