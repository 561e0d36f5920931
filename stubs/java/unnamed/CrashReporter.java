/*
 * STAND-IN for the crash-reporting backend, which cannot be had here. The app switches it on and
 * off (App.onCreate, from the crash_report setting) and hands it the crashes CrashHandler catches;
 * it keeps them in memory while enabled and logs them. Nothing is sent anywhere.
 */
package unnamed;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public final class CrashReporter {
    private static CrashReporter instance;

    public boolean enabled = false;
    /**
     * Crashes recorded while enabled, oldest first.
     */
    public final List<Throwable> crashes = new ArrayList<>();

    public static synchronized CrashReporter getInstance() {
        if (instance == null) {
            instance = new CrashReporter();
        }
        return instance;
    }

    public synchronized void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public synchronized void recordCrash(Throwable throwable) {
        if (enabled) {
            crashes.add(throwable);
            Log.e("CrashReporter", "Crash recorded", throwable);
        }
    }
}
