/*
 * Builds and drives the app's settings screens on top of the androidx preference library. A
 * subclass names its XML through getPreferenceXmlResource, and onCreatePreferences inflates it,
 * then fills list entries and defaults, enabled and visible states and click actions by key.
 * buildPreferenceScreen instead assembles one root from several XML sections, either inlined under
 * category titles or as clickable header rows. Saved changes reach onSharedPreferenceChanged,
 * which restarts the activity, reapplies the theme, previews sounds, toggles MIDI items or runs a
 * leaderboards request. onResume and onPause also attach the volume mixer preference to this
 * fragment and detach it again.
 */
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

import androidx.preference.ListPreference;
import androidx.preference.ListPreferenceDialogFragmentCompat;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceScreen;
import androidx.preference.TwoStatePreference;

import com.zalberio.completetrainerapps.App;
import com.zalberio.completetrainerapps.activities.SettingsActivity;
import com.zalberio.completetrainerapps.api.SetLeaderboardsTask;
import com.zalberio.completetrainerapps.api.data.APIUser;
import com.zalberio.completetrainerapps.widget.VolumeMixerDialogPreference;

/**
 * Settings fragment base. It listens for shared preference changes only between onResume, which
 * registers it, and onPause, which unregisters it.
 */
public abstract class BasePreferenceFragment extends PreferenceFragmentCompat implements SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * Subclasses override this to name the XML that showPreferenceScreen inflates; the base value
     * is 0.
     */
    public int getPreferenceXmlResource() {
        return 0;
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String key) {
        // The loop visits only direct children of the screen just shown, so a keyed preference
        // nested in a category or subscreen is not matched here.
        showPreferenceScreen(key);
        for (int i = 0; i < getPreferenceScreen().getPreferenceCount(); i++) {
            Preference p = getPreferenceScreen().getPreference(i);

            // Every branch below compares the key, so rows without a key are skipped rather than
            // risking a null comparison.
            if (p == null || p.getKey() == null) {
                continue;
            }

            if (p.getKey().equals("language")) {
                // Code 1 selects the summary behaviour that PreferenceActions provides for this
                // fragment.
                p.setSummaryProvider(new PreferenceActions(this, 1));
            }

            if (p.getKey().equals("theme")) {
                ListPreference listPreference = (ListPreference)p;
                Context context = listPreference.getContext();
                // API 29 and above use their own theme arrays. The chosen titles and values arrays
                // must stay aligned index by index, because ListPreference pairs entry i with
                // value i.
                if (Build.VERSION.SDK_INT < 29) {
                    listPreference.setEntries(context.getResources().getTextArray(com.zalberio.completerhythmtrainer.R.array.pref_theme_titles));
                    listPreference.setEntryValues(context.getResources().getTextArray(com.zalberio.completerhythmtrainer.R.array.pref_theme_values));
                } else {
                    listPreference.setEntries(context.getResources().getTextArray(com.zalberio.completerhythmtrainer.R.array.pref_theme_titles_api29));
                    listPreference.setEntryValues(context.getResources().getTextArray(com.zalberio.completerhythmtrainer.R.array.pref_theme_values_api29));
                }
            }

            if (p.getKey().equals("metronome_sound_bank")) {
                ListPreference listPreference = (ListPreference)p;
                requireContext();

                // Only the first three entries of MetronomeSound.sounds are offered. Each row
                // shows the localized name and stores soundName, so the saved value is a sound
                // name, which onSharedPreferenceChanged later resolves with fromSoundName.
                CharSequence[] entries = new CharSequence[3];
                CharSequence[] entryValues = new CharSequence[3];

                for (int m = 0; m < 3; m++) {
                    MetronomeSound metronomeSound = MetronomeSound.sounds[m];
                    entries[m] = metronomeSound.getLocalizedName();
                    entryValues[m] = metronomeSound.soundName;
                }

                listPreference.setEntries(entries);
                listPreference.setEntryValues(entryValues);

                // The "classic" default is applied only while no value is set, so an existing
                // choice is kept.
                if (listPreference.getValue() == null) {
                    listPreference.setValue("classic");
                }
            }

            if (p.getKey().equals("instrument_sound_bank")) {
                ListPreference listPreference = (ListPreference)p;
                // The three instrument lists share one builder, and only the default differs; the
                // second voice of the two-voice setup defaults to defaultSecondVoiceInstrument.
                populateSoundBankEntries(listPreference, requireContext(), Instrument.defaultInstrument);
            }

            if (p.getKey().equals("two_voice_instrument1_sound_bank")) {
                ListPreference listPreference = (ListPreference)p;
                populateSoundBankEntries(listPreference, requireContext(), Instrument.defaultInstrument);
            }

            if (p.getKey().equals("two_voice_instrument2_sound_bank")) {
                ListPreference listPreference = (ListPreference)p;
                populateSoundBankEntries(listPreference, requireContext(), Instrument.defaultSecondVoiceInstrument);
            }

            if (p.getKey().equals("midi_legacy_driver_enabled")) {
                // The toggle is usable only when midi_enabled is true (false when unset) and the
                // helper reports support; the midi_enabled branch of onSharedPreferenceChanged
                // applies the same rule when the switch changes.
                p.setEnabled(
                    App.getBoolean("midi_enabled", Boolean.FALSE) &&
                    CryptoHelper.isLegacyMidiDriverSupported(requireContext())
                );
            }

            if (p.getKey().equals("leaderboards")) {
                boolean hasLeaderboards = false;
                // The row is shown only while the session has a signed-in user.
                UserSession sessionState = App.instance.getSessionState();
                if (sessionState.user != null) {
                    hasLeaderboards = true;
                }
                // The list is refreshed only when the visibility changes.
                p.setVisible(hasLeaderboards);
            }

            if (p.getKey().equals("tutorials")) {
                // Codes 2, 3 and 4 choose which click action PreferenceActions runs for the
                // tutorials, score and custom drill rows.
                p.setOnPreferenceClickListener(new PreferenceActions(this, 2));
            }
            if (p.getKey().equals("score_and_stars")) {
                p.setOnPreferenceClickListener(new PreferenceActions(this, 3));
            }
            if (p.getKey().equals("custom_drills")) {
                p.setOnPreferenceClickListener(new PreferenceActions(this, 4));
            }
        }
    }

    /**
     * Replaces whatever screen is shown with a new empty root and adds sections in a fixed order:
     * general, audio, school (students only), social (any signed-in user), reset, then
     * confidentiality. duplicate is passed through to addPreferenceHeader for every section, so
     * all sections are either header rows or inlined categories.
     */
    public final void buildPreferenceScreen(boolean duplicate, SettingsActivity settingsActivity) {
        Context context = requireContext();
        PreferenceScreen root = getPreferenceManager().createPreferenceScreen(context);
        setPreferenceScreen(root);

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

    public final void addPreferenceHeader(PreferenceScreen root, int xml, int headerStringId, boolean duplicate, SettingsActivity settingsActivity) {
        // With duplicate true, the section becomes one clickable row and its XML is not inflated
        // here; the row's key is the XML resource id written as decimal text, so each section row
        // gets a distinct key.
        if (duplicate) {
            Preference header = new Preference(requireContext(), null);
            header.setTitle(headerStringId);
            // No reserved icon space
            header.setIconSpaceReserved(false);
            String key = String.valueOf(xml);
            header.setKey(key);
            // Code 3 together with the activity decides what DialogClickListener does when the
            // header row is tapped.
            header.setOnPreferenceClickListener(new DialogClickListener(3, settingsActivity));
            root.addPreference(header);
        } else {
            // Otherwise a category title is added first, so the items inflated from the XML right
            // after it appear beneath that title.
            PreferenceCategory category = new PreferenceCategory(requireContext(), null);
            category.setTitle(headerStringId);
            // No reserved icon space
            category.setIconSpaceReserved(false);
            root.addPreference(category);

            // Adds the XML's content under the same root; this fails before super.onCreate.
            addPreferencesFromResource(xml);
        }
    }

    public void showPreferenceScreen(String key) {
        // A subclass that does not override getPreferenceXmlResource passes resource id 0 here.
        int xmlId = getPreferenceXmlResource();
        // Inflates the XML; with a key, the PreferenceScreen of that key is shown instead.
        setPreferencesFromResource(xmlId, key);
    }

    /**
     * The 26 slots are 3 group markers plus 2 primary, 3 secondary and 18 percussion instruments.
     * Indices run: legato marker 0, primary 1 to 2, staccato marker 3, secondary 4 to 6,
     * percussive marker 7, percussion 8 to 25. Changing any loop count requires resizing the
     * arrays. Marker rows store bracketed values, which applySoundBankPreset later swaps for the
     * first instrument of that group.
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

        listPreference.setEntries(entries);
        listPreference.setEntryValues(entryValues);

        // As with the metronome list, the default is applied only while no value is set.
        if (listPreference.getValue() == null) {
            listPreference.setValue(selectedInstrument.soundName);
        }
    }

    @Override
    public final void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // A null key arrives when the stored preferences are cleared on newer Android versions.
        // Keys that have no preference in this fragment are ignored, so writes made elsewhere
        // while this screen is resumed do nothing here.
        if (key == null || key.isEmpty() || findPreference(key) == null) {
            return;
        }
        // The value is read through getAll so it can be logged whatever its type.
        DebugLogger.log("PreferenceFragment: " + key + " value changed to " + sharedPreferences.getAll().get(key));

        if (key.equals("language")) {
            App app = App.instance;

            // Stored custom drill titles and descriptions are cleared on a language change, for
            // keys such as customDrill_7_title or customDrill_7_desc. The matching custom program
            // keys, such as customProgram_a_b_title, are cleared only when a user is signed in.
            app.clearMatchingPreferences("(customDrill_(.+)_title)|(customDrill_(.+)_desc)", null);

            UserSession sessionState = app.getSessionState();
            if (sessionState.user != null) {
                app.clearMatchingPreferences("(customProgram_(.+)_(.+)_title)|(customProgram_(.+)_(.+)_desc)", null);
            }

            // Finishing the activity and starting it again with its own intent recreates it, so
            // the new language resources load. The 0 means no enter animation, and fade_out is the
            // exit animation.
            Activity activity = requireActivity();
            Intent intent = activity.getIntent();
            activity.finish();
            activity.startActivity(intent);
            activity.overridePendingTransition(0, com.zalberio.completerhythmtrainer.R.anim.fade_out);
        } else if (key.equals("theme")) {
            App app = App.instance;
            // The app info is saved before night mode is applied.
            Base64Codec.saveAppInfo(app.appInfo);
            app.applyNightMode();
        } else if (key.equals("metronome_sound_bank") || key.equals("instrument_sound_bank") || key.equals("two_voice_instrument1_sound_bank") || key.equals("two_voice_instrument2_sound_bank")) {
            if (key.equals("metronome_sound_bank")) {
                // A metronome change plays a preview of the new sound; the volumes are reset to
                // full only when the stored name resolves to a known sound.
                String metronomePref = sharedPreferences.getString("metronome_sound_bank", null);
                if (metronomePref != null) {
                    AudioEngine audio = ((SettingsActivity)requireActivity()).audioSession;
                    MetronomeSound metronomeSound = MetronomeSound.fromSoundName(metronomePref);
                    if (metronomeSound != null) {
                        audio.setVolumes(1f, 1f, 1f, 1f);
                    }
                    DrawableCompatHelper.previewMetronome(metronomeSound, audio);
                }
            }

            // For each instrument list, applySoundBankPreset runs first. If the stored value is a
            // group marker, it writes the group's first instrument instead and the preview is
            // skipped. That write changes the stored value again, which calls this method anew
            // with a real sound name, and that second call previews it.
            if (key.equals("instrument_sound_bank") && !applySoundBankPreset(sharedPreferences, key, findPreference("instrument_sound_bank"))) {
                updateSoundBank(sharedPreferences, key);
            }
            if (key.equals("two_voice_instrument1_sound_bank") && !applySoundBankPreset(sharedPreferences, key, findPreference("two_voice_instrument1_sound_bank"))) {
                updateSoundBank(sharedPreferences, key);
            }
            if (key.equals("two_voice_instrument2_sound_bank") && !applySoundBankPreset(sharedPreferences, key, findPreference("two_voice_instrument2_sound_bank"))) {
                updateSoundBank(sharedPreferences, key);
            }
        } else if (key.equals("midi_enabled")) {
            Preference checkMidiOctaves = findPreference("check_midi_octaves");
            Preference controllerTransposition = findPreference("controller_transposition");
            TwoStatePreference legacyDriver = (TwoStatePreference)findPreference("midi_legacy_driver_enabled");
            // Dependent items follow the switch. When the legacy driver check fails, legacyDriver
            // is checked, then disabled, even while MIDI is on.
            boolean midiEnabled = sharedPreferences.getBoolean("midi_enabled", false);
            if (midiEnabled) {
                if (checkMidiOctaves != null) {
                    checkMidiOctaves.setEnabled(true);
                }
                if (controllerTransposition != null) {
                    controllerTransposition.setEnabled(true);
                }
                if (CryptoHelper.isLegacyMidiDriverSupported(requireContext())) {
                    if (legacyDriver != null) {
                        legacyDriver.setEnabled(true);
                    }
                } else {
                    if (legacyDriver != null) {
                        legacyDriver.setChecked(true);
                        legacyDriver.setEnabled(false);
                    }
                }
            } else {
                if (checkMidiOctaves != null) {
                    checkMidiOctaves.setEnabled(false);
                }
                if (controllerTransposition != null) {
                    controllerTransposition.setEnabled(false);
                }
                if (legacyDriver != null) {
                    legacyDriver.setEnabled(false);
                }
            }
        } else if (key.equals("leaderboards")) {
            // The stored value read next is the new state the user asked for.
            Preference leaderboards = (TwoStatePreference)findPreference("leaderboards");
            boolean leaderboardsOn = sharedPreferences.getBoolean("leaderboards", false);
            // Nothing happens when the preference is missing or disabled.
            if (leaderboards == null || !leaderboards.isEnabled()) {
                return;
            }
            // The preference is disabled before the request starts, and the dialog cannot be
            // cancelled, so no second change starts while the request is pending.
            leaderboards.setEnabled(false);

            AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(requireContext());
            alertDialogBuilder.content(com.zalberio.completerhythmtrainer.R.string.loading_data);
            alertDialogBuilder.indeterminateProgress();

            AppDialog dialog = new AppDialog(alertDialogBuilder);
            dialog.setCancelable(false);
            dialog.show();

            App.instance.getSessionState();
            // The callback carries what the result handling needs: this fragment, the requested
            // state, the preference left disabled above and the open dialog.
            LeaderboardsCallback callback = new LeaderboardsCallback();
            callback.fragment = this;
            callback.enabled = leaderboardsOn;
            callback.preference = leaderboards;
            callback.dialog = dialog;
            SetLeaderboardsTask task = new SetLeaderboardsTask(leaderboardsOn, callback);
            // The task runs on its own thread so the request does not block the main thread.
            new Thread(task).start();
        } else if (key.equals("analytics")) {
            // Analytics counts as on when the key is unset.
            AnalyticsTracker.getInstance().setEnabled(sharedPreferences.getBoolean(key, true));
        }
    }

    /**
     * Previews the instrument stored under key together with the current metronome sound. It
     * returns early when either stored name is missing or does not resolve.
     */
    public final void updateSoundBank(SharedPreferences sharedPreferences, String key) {
        String metronomePref = sharedPreferences.getString("metronome_sound_bank", null);
        String instrumentPref = sharedPreferences.getString(key, null);
        if (metronomePref == null || instrumentPref == null) {
            return;
        }

        MetronomeSound metronomeSound = MetronomeSound.fromSoundName(metronomePref);
        Instrument instrument = Instrument.fromName(instrumentPref);
        if (metronomeSound == null || instrument == null) {
            return;
        }

        AudioEngine audio = ((SettingsActivity)requireActivity()).audioSession;
        boolean stereoSound = sharedPreferences.getBoolean("stereo_sound", true);
        audio.setVolumes(1f, 1f, 1f, 1f);
        // With stereo on, 40 and 60 are passed; with stereo off, both values are 50. stereo_sound
        // counts as on when unset.
        DrawableCompatHelper.previewInstrument(stereoSound ? 40 : 50, stereoSound ? 60 : 50, audio, instrument, metronomeSound);
    }

    /**
     * Returns true only when the stored value is one of the three group markers, after setting the
     * list to that group's first instrument. Any other value, or null, returns false and leaves
     * the list unchanged. The list must be a ListPreference, because of the cast.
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
            ((ListPreference)list).setValue(newValue);
            return true;
        }
        return false;
    }

    @Override
    public final void onDisplayPreferenceDialog(Preference preference) {
        // Volume mixer and list preferences get their dialogs built here, each with the preference
        // key in its arguments and this fragment as its target. Every other type falls back to the
        // library's handling.
        if (preference instanceof VolumeMixerDialogPreference) {
            String key = preference.getKey();
            VolumeMixerDialogPreference.VolumeMixerDialog dialogFragment = new VolumeMixerDialogPreference.VolumeMixerDialog();
            Bundle bundle = new Bundle(1);
            bundle.putString("key", key);
            dialogFragment.setArguments(bundle);
            dialogFragment.setTargetFragment(this, 0);
            dialogFragment.show(getParentFragmentManager(), "androidx.preference.PreferenceFragment.DIALOG");
            return;
        }
        if (preference instanceof ListPreference) {
            String key = preference.getKey();
            ListPreferenceDialogFragmentCompat dialogFragment = new ListPreferenceDialogFragmentCompat();
            Bundle bundle = new Bundle(1);
            bundle.putString("key", key);
            dialogFragment.setArguments(bundle);
            dialogFragment.setTargetFragment(this, 0);
            dialogFragment.show(getParentFragmentManager(), "androidx.preference.PreferenceFragment.DIALOG");
            return;
        }
        super.onDisplayPreferenceDialog(preference);
    }

    /**
     * This override and the lifecycle overrides below only forward to super. All except onAttach
     * and onViewCreated are final, so subclasses cannot override onCreate, onStart, onResume,
     * onPause, onStop, onDestroyView, onDestroy or onDetach.
     */
    @Override
    public void onAttach(Context context) {
        String str = Constants.logTag;
        super.onAttach(context);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        String str = Constants.logTag;
        super.onCreate(savedInstanceState);
    }

    @Override
    public final void onDestroy() {
        String str = Constants.logTag;
        super.onDestroy();
    }

    @Override
    public final void onDestroyView() {
        String str = Constants.logTag;
        super.onDestroyView();
    }

    @Override
    public final void onDetach() {
        String str = Constants.logTag;
        super.onDetach();
    }

    @Override
    public final void onPause() {
        String str = Constants.logTag;
        // This undoes onResume: the change listener is removed and the volume mixer owner is
        // cleared.
        super.onPause();

        // getSharedPreferences returns null when the manager uses a custom data store, so the
        // listener is removed only when a store exists.
        SharedPreferences sharedPreferences = getPreferenceManager().getSharedPreferences();
        if (sharedPreferences != null) {
            sharedPreferences.unregisterOnSharedPreferenceChangeListener(this);
        }

        // Clearing the owner leaves the mixer preference without a reference to this fragment
        // while it is paused.
        VolumeMixerDialogPreference p = (VolumeMixerDialogPreference)findPreference("volume_modifiers");
        if (p != null) {
            p.owner = null;
        }
    }

    @Override
    public final void onResume() {
        String str = Constants.logTag;
        // The listener is registered here and removed again in onPause, so change events arrive
        // only between the two.
        super.onResume();

        SharedPreferences sharedPreferences = getPreferenceManager().getSharedPreferences();
        if (sharedPreferences != null) {
            sharedPreferences.registerOnSharedPreferenceChangeListener(this);
        }

        // The mixer preference gets an owner with action code 0 tied to this fragment; the owner
        // is replaced on every resume.
        VolumeMixerDialogPreference p = (VolumeMixerDialogPreference)findPreference("volume_modifiers");
        if (p != null) {
            p.owner = new PreferenceActions(this, 0);
        }
    }

    @Override
    public final void onStart() {
        String str = Constants.logTag;
        super.onStart();
    }

    @Override
    public final void onStop() {
        String str = Constants.logTag;
        super.onStop();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        String str = Constants.logTag;
        super.onViewCreated(view, savedInstanceState);

        View listView = view.findViewById(com.zalberio.completerhythmtrainer.R.id.recycler_view);
        // Without the list view, the missing view is logged and no insets are applied.
        if (listView == null) {
            DebugLogger.log("BasePreferenceFragment: recyclerView is null");
            return;
        }

        // Full screen fragments inset both sides, end pane fragments only the end, start pane
        // fragments only the start, and any other subclass neither.
        boolean insetStart;
        boolean insetEnd;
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
