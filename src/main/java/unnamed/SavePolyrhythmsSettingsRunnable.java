/*
 * Carries a snapshot of the polyrhythms screen's settings and writes it to the app preferences in
 * one pass. The constructor only stores its arguments in final fields, and run writes them one key
 * at a time in a fixed order. The two custom bars go through saveBar, which serializes a bar or
 * removes its key. Clearing the lock is the last step of run, so every other write of this task
 * comes before it.
 */
package unnamed;

import com.squareup.moshi.JsonAdapter;
import com.zalberio.completetrainerapps.App;
import com.zalberio.musictheory.Bar;

/**
 * Writes the polyrhythms settings in the background, from values copied when the screen paused,
 * under the keys PolyrhythmsFragment reads them back from. The "polyrhythms_lock" flag set before
 * posting is cleared once everything is written.
 */
public final class SavePolyrhythmsSettingsRunnable implements Runnable {
    /**
     * Staff sizes, display mode and tempo are stored unchanged as ints, with no range check here.
     */
    public final int firstNumber;
    public final int secondNumber;
    public final int displayMode;
    public final int tempo;
    public final boolean decompositionEnabled;
    public final boolean halfDecompositionEnabled;
    public final MetronomeSound metronomeSound;
    public final Instrument instrument1;
    public final Instrument instrument2;
    public final float metronomeVolume;
    public final float decompositionVolume;
    public final float instrument1Volume;
    public final float instrument2Volume;
    public final Bar customBar1;
    public final Bar customBar2;

    public SavePolyrhythmsSettingsRunnable(int firstNumber, int secondNumber, int displayMode, int tempo,
                                           boolean decompositionEnabled, boolean halfDecompositionEnabled,
                                           MetronomeSound metronomeSound, Instrument instrument1, Instrument instrument2,
                                           float metronomeVolume, float decompositionVolume, float instrument1Volume,
                                           float instrument2Volume, Bar customBar1, Bar customBar2) {
        this.firstNumber = firstNumber;
        this.secondNumber = secondNumber;
        this.displayMode = displayMode;
        this.tempo = tempo;
        this.decompositionEnabled = decompositionEnabled;
        this.halfDecompositionEnabled = halfDecompositionEnabled;
        this.metronomeSound = metronomeSound;
        this.instrument1 = instrument1;
        this.instrument2 = instrument2;
        this.metronomeVolume = metronomeVolume;
        this.decompositionVolume = decompositionVolume;
        this.instrument1Volume = instrument1Volume;
        this.instrument2Volume = instrument2Volume;
        this.customBar1 = customBar1;
        this.customBar2 = customBar2;
    }

    @Override
    public final void run() {
        App.putInt2("polyrhythms_first_number", firstNumber);
        App.putInt2("polyrhythms_second_number", secondNumber);
        App.putInt2("polyrhythms_display", displayMode);
        App.putInt2("polyrhythms_tempo", tempo);
        App.putBoolean2("polyrhythms_decomposition", decompositionEnabled);
        App.putBoolean2("polyrhythms_half_decomposition", halfDecompositionEnabled);
        // metronomeSound, instrument1 and instrument2 must be non-null, because their soundName is
        // read directly. A null throws here, which skips the remaining writes and leaves the lock
        // set.
        App.putString2("polyrhythms_metronome", metronomeSound.soundName);
        App.putString2("polyrhythms_instrument1", instrument1.soundName);
        App.putString2("polyrhythms_instrument2", instrument2.soundName);
        App.putFloat2("polyrhythms_metronome_volume", metronomeVolume);
        App.putFloat2("polyrhythms_decomposition_volume", decompositionVolume);
        App.putFloat2("polyrhythms_instrument1_volume", instrument1Volume);
        App.putFloat2("polyrhythms_instrument2_volume", instrument2Volume);
        // Custom bars are stored as Base64 of their JSON, the form AppHelper.parseBar reads; a
        // staff without a custom bar has its key removed.
        saveBar("polyrhythms_custom_bar_first_number", customBar1);
        saveBar("polyrhythms_custom_bar_second_number", customBar2);
        // This runs only after both bars are handled, so an exception in saveBar also leaves the
        // lock in place.
        App.removePreference("polyrhythms_lock");
    }

    /**
     * A null bar removes the key rather than writing an empty value, so a later read of the key
     * finds nothing stored.
     */
    public static void saveBar(String key, Bar bar) {
        if (bar == null) {
            App.removePreference(key);
            return;
        }
        // The shared helper is initialized on every call before its bar adapter is read.
        AppHelper helper = AppHelper.getInstance();
        helper.initialize();
        // The bar goes to JSON text, then to bytes in the platform default charset, then to a
        // Base64 string.
        App.putString2(key, Base64Codec.encode(((JsonAdapter) helper.barAdapter).toJson(bar).getBytes()));
    }
}
