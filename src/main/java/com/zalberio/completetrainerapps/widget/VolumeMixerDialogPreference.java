/*
 * Settings preference that keeps four mixer volumes (metronome, instrument, two-voice instrument 1
 * and 2) in one string such as "1.00/.75/1.00/.50", edited in a dialog with four sliders. The
 * dialog parses the string into integer progress fields in thousandths. The slider listeners write
 * drags into those fields and call applyVolumes, which pushes the volumes to the settings
 * activity's audio engine and plays a preview. A positive close formats the fields back into the
 * string. Nothing reaches the engine while owner is null.
 */
package com.zalberio.completetrainerapps.widget;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;

import androidx.preference.DialogPreference;
import androidx.preference.PreferenceDialogFragmentCompat;

import com.zalberio.completerhythmtrainer.R;
import com.zalberio.completetrainerapps.App;
import com.zalberio.completetrainerapps.activities.SettingsActivity;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import unnamed.AudioEngine;
import unnamed.DrawableCompatHelper;
import unnamed.Instrument;
import unnamed.MetronomeSound;
import unnamed.PreferenceActions;

public class VolumeMixerDialogPreference extends DialogPreference {

    /**
     * Not assigned in this class; applyVolumes returns early while it is null, and otherwise
     * reaches the activity through its fragment.
     */
    public PreferenceActions owner;

    public VolumeMixerDialogPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDialogLayoutResource(R.layout.dialog_preference_volume_mixer);
    }

    public VolumeMixerDialogPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr, 0);
        setDialogLayoutResource(R.layout.dialog_preference_volume_mixer);
    }

    @Override
    public final Object onGetDefaultValue(TypedArray a, int index) {
        // Returns the XML default as a string, or null when there is none; onSetInitialValue then
        // substitutes full volume for all four.
        return a.getString(index);
    }

    @Override
    public final void onSetInitialValue(Object defaultValue) {
        // Full volume for all four channels, used when the XML gives no default.
        String defaultValueString = "1.00/1.00/1.00/1.00";
        if (defaultValue != null) {
            defaultValueString = defaultValue.toString();
        }

        // Keeps an already persisted string and writes the default only when nothing is stored
        // yet; notifyChanged then refreshes the shown preference.
        persistString(getPersistedString(defaultValueString));
        notifyChanged();
    }

    /**
     * Its four int fields hold slider progress in thousandths of full volume, so 1000 is full.
     * They are shared with the four listeners, which write them on touch.
     */
    public static class VolumeMixerDialog extends PreferenceDialogFragmentCompat {

        public int metronomeVolume;
        public int instrumentVolume;
        public int instrument1Volume;
        public int instrument2Volume;

        @Override
        public final View onCreateDialogView(Context context) {
            String persistedString =
                    ((VolumeMixerDialogPreference) getPreference())
                            .getPersistedString("1.00/1.00/1.00/1.00");
            // Only four slash-separated groups of digits and dots are parsed; anything else,
            // including a null or empty string, resets all four to 1000. Each value times 1000 is
            // truncated by the int cast, so ".75" gives 750.
            if (!TextUtils.isEmpty(persistedString) &&
                    persistedString.matches("[0-9.]+/[0-9.]+/[0-9.]+/[0-9.]+")) {
                String[] persistedValues = persistedString.split("/");
                metronomeVolume =
                        (int) (Float.parseFloat(persistedValues[0]) * 1000);
                instrumentVolume =
                        (int) (Float.parseFloat(persistedValues[1]) * 1000);
                instrument1Volume =
                        (int) (Float.parseFloat(persistedValues[2]) * 1000);
                instrument2Volume =
                        (int) (Float.parseFloat(persistedValues[3]) * 1000);
            } else {
                metronomeVolume = 1000;
                instrumentVolume = 1000;
                instrument1Volume = 1000;
                instrument2Volume = 1000;
            }

            // Inflates the layout itself with no parent; the seek bars below are looked up in this
            // view.
            View dialogView =
                    getLayoutInflater().inflate(R.layout.dialog_preference_volume_mixer, null);

            SeekBar metronomeVolumeSeekBar =
                    dialogView.findViewById(R.id.metronome_volume_seekbar);
            SeekBar instrumentVolumeSeekBar =
                    dialogView.findViewById(R.id.instrument_volume_seekbar);
            SeekBar instrument1VolumeSeekBar =
                    dialogView.findViewById(R.id.instrument1_volume_seekbar);
            SeekBar instrument2VolumeSeekBar =
                    dialogView.findViewById(R.id.instrument2_volume_seekbar);

            // A maximum of 1000 matches the thousandths scale used by the fields and by
            // applyVolumes.
            metronomeVolumeSeekBar.setMax(1000);
            instrumentVolumeSeekBar.setMax(1000);
            instrument1VolumeSeekBar.setMax(1000);
            instrument2VolumeSeekBar.setMax(1000);

            // Set before the listeners are attached, so no listener sees these initial values.
            metronomeVolumeSeekBar.setProgress(metronomeVolume);
            instrumentVolumeSeekBar.setProgress(instrumentVolume);
            instrument1VolumeSeekBar.setProgress(instrument1Volume);
            instrument2VolumeSeekBar.setProgress(instrument2Volume);

            // Each listener keeps this dialog and writes its own field. The metronome and
            // instrument sliders preview one voice; the two-voice instrument sliders preview two.
            metronomeVolumeSeekBar.setOnSeekBarChangeListener(
                    new MetronomeVolumeListener(this));
            instrumentVolumeSeekBar.setOnSeekBarChangeListener(
                    new InstrumentVolumeListener(this));
            instrument1VolumeSeekBar.setOnSeekBarChangeListener(
                    new Instrument1VolumeListener(this));
            instrument2VolumeSeekBar.setOnSeekBarChangeListener(
                    new Instrument2VolumeListener(this));

            return dialogView;
        }

        @Override
        public final void onDialogClosed(boolean positiveResult) {
            // Cancel leaves the stored string unchanged.
            if (positiveResult) {
                VolumeMixerDialogPreference volumeMixerDialogPreference =
                        (VolumeMixerDialogPreference) getPreference();
                // Turns progress back into a fraction of full volume, e.g. 750 becomes 0.75.
                float metronomeVolumeValue = (float) metronomeVolume / (float) 1000;
                float instrumentVolumeValue = (float) instrumentVolume / (float) 1000;
                float instrument1VolumeValue = (float) instrument1Volume / (float) 1000;
                float instrument2VolumeValue = (float) instrument2Volume / (float) 1000;
                // Locale.ENGLISH forces '.' as the separator so the saved string matches the
                // pattern onCreateDialogView accepts. "##.00" writes 750 as ".75" and 1000 as
                // "1.00". Because only two decimals are kept, progress between steps of 10 is
                // rounded on save.
                final DecimalFormat decimalFormat = new DecimalFormat(
                        "##.00", DecimalFormatSymbols.getInstance(Locale.ENGLISH));
                // The order must match the parse order in onCreateDialogView: metronome,
                // instrument, instrument 1, instrument 2.
                String value = decimalFormat.format(metronomeVolumeValue) + "/" +
                        decimalFormat.format(instrumentVolumeValue) + "/" +
                        decimalFormat.format(instrument1VolumeValue) + "/" +
                        decimalFormat.format(instrument2VolumeValue);
                volumeMixerDialogPreference.persistString(value);
                // Refreshes the preference's displayed state.
                volumeMixerDialogPreference.notifyChanged();
            }
        }

        // Applies the current slider volumes and previews them with the configured sound banks
        public static void applyVolumes(VolumeMixerDialog volumeMixerDialog, boolean exercise) {
            // When exercise is true, the preview plays the two-voice instruments; when false, it
            // plays the single instrument. Both previews also pass the metronome sound.
            VolumeMixerDialogPreference volumeMixerDialogPreference =
                    (VolumeMixerDialogPreference) volumeMixerDialog.getPreference();
            // Without an owner there is no activity through which to reach the audio engine.
            if (volumeMixerDialogPreference.owner == null) {
                return;
            }

            // Uses the same scale as onDialogClosed, e.g. 500 gives 0.5.
            final float metronomeVolume = (float) volumeMixerDialog.metronomeVolume / (float) 1000;
            final float instrumentVolume = (float) volumeMixerDialog.instrumentVolume / (float) 1000;
            final float instrument1Volume = (float) volumeMixerDialog.instrument1Volume / (float) 1000;
            final float instrument2Volume = (float) volumeMixerDialog.instrument2Volume / (float) 1000;

            // Needs the owner's fragment to be attached to a SettingsActivity; requireActivity
            // throws if the fragment is not attached.
            AudioEngine audioEngine = ((SettingsActivity) volumeMixerDialogPreference.owner
                    .fragment.requireActivity()).audioSession;
            // Volumes reach the engine at each slider release, before the dialog is confirmed.
            audioEngine.setVolumes(
                    metronomeVolume,
                    instrumentVolume,
                    instrument1Volume,
                    instrument2Volume
            );

            SharedPreferences settings = App.instance.preferences;
            String metronomeSoundBank = settings.getString("metronome_sound_bank", null);
            String instrumentSoundBank = settings.getString("instrument_sound_bank", null);
            String instrument1SoundBank = settings.getString("two_voice_instrument1_sound_bank", null);
            String instrument2SoundBank = settings.getString("two_voice_instrument2_sound_bank", null);
            // The preview is skipped, while the volumes stay applied, if any of the four sound
            // bank preferences is unset or names no known sound.
            if (metronomeSoundBank != null && instrumentSoundBank != null &&
                    instrument1SoundBank != null && instrument2SoundBank != null) {
                MetronomeSound metronomeSound = MetronomeSound.fromName(metronomeSoundBank);
                Instrument instrument = Instrument.fromName(instrumentSoundBank);
                Instrument instrument1 = Instrument.fromName(instrument1SoundBank);
                Instrument instrument2 = Instrument.fromName(instrument2SoundBank);
                if(metronomeSound != null && instrument != null &&
                        instrument1 != null && instrument2 != null) {
                    // Stereo defaults to true when unset; mono passes 50 for both leading
                    // arguments of either preview.
                    boolean stereoSound = settings.getBoolean("stereo_sound", true);
                    // Non-exercise calls come from the metronome and single-instrument sliders.
                    if (!exercise) {
                        DrawableCompatHelper.previewOneVoice(
                                stereoSound ? 40 : 50,
                                stereoSound ? 60 : 50,
                                audioEngine,
                                instrument,
                                metronomeSound
                        );
                    } else {
                        DrawableCompatHelper.previewTwoVoices(
                                stereoSound ? 70 : 50,
                                stereoSound ? 30 : 50,
                                audioEngine,
                                instrument1,
                                instrument2,
                                metronomeSound
                        );
                    }
                }
            }
        }
    }
}
