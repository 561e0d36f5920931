package unnamed;

import android.util.Base64;

import com.zalberio.completetrainerapps.App;
import com.zalberio.utils.Base64DecoderException;

/**
 * Base64 (standard alphabet, padded, on one line) for the data the app stores as text: drill
 * configs, bars, the settings store. Also reads the user's settings into the app's AppInfo.
 */
public final class Base64Codec {
    private Base64Codec() {
    }

    public static String encode(byte[] bytes) {
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    public static String encodeToString(byte[] bytes) {
        return encode(bytes);
    }

    public static byte[] decode(String encoded) throws Base64DecoderException {
        if (encoded == null) {
            throw new Base64DecoderException("null is not Base64");
        }
        // Only the standard alphabet, padded to a multiple of 4 characters, is accepted.
        if (encoded.length() % 4 != 0 || !encoded.matches("[A-Za-z0-9+/]*={0,2}")) {
            throw new Base64DecoderException("Not valid Base64: " + encoded);
        }
        try {
            return Base64.decode(encoded, Base64.NO_WRAP);
        } catch (IllegalArgumentException e) {
            throw new Base64DecoderException("Not valid Base64: " + encoded, e);
        }
    }

    /**
     * Reads the settings the user chose (the default preferences) into info: theme, language,
     * notation style, sounds and their volumes ("volume_modifiers" holds the metronome, instrument,
     * first voice and second voice volumes as "m/i/v1/v2"), stereo sound, MIDI input and the
     * reading drill options. A setting never chosen keeps the value info already has.
     */
    public static void saveAppInfo(AppInfo info) {
        info.nightMode = parseInt(App.getStringPreference("theme", null), info.nightMode);
        info.language = parseInt(App.getStringPreference("language", null), info.language);
        info.soundEngine = parseInt(App.getStringPreference("display_style", null), info.soundEngine);
        info.compactLayout = App.getBoolean("stereo_sound", true);
        info.homeCustomizationEnabled = App.getBoolean("home_customization", true);

        info.calibrationEnabled = App.getBoolean("midi_enabled", false);
        info.useAlternateCalibration = info.calibrationEnabled && App.getBoolean("midi_legacy_driver_enabled", false);

        MetronomeSound metronomeSound = MetronomeSound.fromSoundName(App.getStringPreference("metronome_sound_bank", "classic"));
        info.metronomeSound = metronomeSound != null ? metronomeSound : MetronomeSound.sounds[0];
        info.instrument1 = instrument(App.getStringPreference("instrument_sound_bank", null), Instrument.defaultInstrument);
        info.instrument2 = instrument(App.getStringPreference("two_voice_instrument1_sound_bank", null), Instrument.defaultInstrument);
        info.instrument3 = instrument(App.getStringPreference("two_voice_instrument2_sound_bank", null), Instrument.defaultSecondVoiceInstrument);

        String volumes = App.getStringPreference("volume_modifiers", "1.00/1.00/1.00/1.00");
        if (volumes != null && volumes.matches("[0-9.]+/[0-9.]+/[0-9.]+/[0-9.]+")) {
            String[] values = volumes.split("/");
            info.metronomeVolume = Float.parseFloat(values[0]);
            info.instrument1Volume = Float.parseFloat(values[1]);
            info.instrument2Volume = Float.parseFloat(values[2]);
            info.instrument3Volume = Float.parseFloat(values[3]);
        }

        info.tickEnabled = App.getBoolean("count_off_in_dictations", true);
        info.volumeCheckEnabled = App.getBoolean("check_for_duration_in_dictations", false);
        info.tapInputSide = parseInt(App.getStringPreference("two_voice_layout", null), 1);
        info.shortCountIn = App.getBoolean("abbreviated_count_off", false);
    }

    private static Instrument instrument(String soundName, Instrument defaultInstrument) {
        Instrument instrument = soundName != null ? Instrument.fromName(soundName) : null;
        return instrument != null ? instrument : defaultInstrument;
    }

    private static int parseInt(String value, int defaultValue) {
        if (value == null) {
            return defaultValue;
        }
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
}
