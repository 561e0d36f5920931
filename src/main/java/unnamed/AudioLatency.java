package unnamed;

import android.content.SharedPreferences;

import com.zalberio.completetrainerapps.App;

/**
 * Timing helpers of the audio engine. Times are System.nanoTime() values; the latency is how long
 * a rendered frame takes to be heard, as the engine's output last measured it.
 */
public final class AudioLatency {

    // The AudioOutput_AudioTrack value meaning "not measured yet"
    private static final long UNKNOWN_LATENCY = -9223372036854775807L;

    /**
     * The output latency of the engine in nanoseconds; 0 without an engine or before the output
     * has measured it.
     */
    public static long getLatency(AudioEngine engine) {
        if (engine == null || engine.output == null) {
            return 0L;
        }
        long latency = engine.output.outputLatency;
        return latency == UNKNOWN_LATENCY || latency < 0L ? 0L : latency;
    }

    // Same as getLatency.
    public static long getOutputLatency(AudioEngine engine) {
        return getLatency(engine);
    }

    // Same as getLatency.
    public static long getOutputLatencyNanos(AudioEngine engine) {
        return getLatency(engine);
    }

    // Same as getLatency.
    public static long getLatencyNanos(AudioEngine engine) {
        return getLatency(engine);
    }

    // Same as getLatency.
    public static long of(AudioEngine engine) {
        return getLatency(engine);
    }

    /**
     * What the tap drills take off every tap time (read in their onStart): the calibration offset,
     * how much later than the scheduled beats the user's taps come. Taps stay on the
     * System.nanoTime() base of session start times and frames, with which the drills compare them;
     * the imitation drill also waits the larger of this offset and the output latency after an
     * answer window.
     */
    public static long nowNanos() {
        return App.getLongPreference("calibration_offset");
    }

    // Same as nowNanos.
    public static long currentTimeNanos() {
        return nowNanos();
    }

    // The engine's current time: it shares the System.nanoTime() time base of session start times.
    public static long getCurrentTime(AudioEngine engine) {
        return System.nanoTime();
    }

    /**
     * Forgets every calibrated buffer size (the calibrated_buffer_size_in_frames preferences of
     * each output), so the next engine uses the default buffer until calibrated again.
     */
    public static void reset() {
        SharedPreferences preferences = App.instance.getSharedPreferences(App.instance.getPackageName() + "_preferences", 0);
        SharedPreferences.Editor editor = preferences.edit();
        for (String key : preferences.getAll().keySet()) {
            if (key.startsWith("calibrated_buffer_size_in_frames")) {
                editor.remove(key);
            }
        }
        editor.apply();
    }
}
