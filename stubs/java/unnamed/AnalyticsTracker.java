/*
 * STAND-IN for the analytics backend, which cannot be had here. The app switches it on and off
 * (the analytics setting) and logs events and drill results to it; while enabled it keeps them in
 * memory (the latest 500) and writes them to the log. Nothing is sent anywhere.
 */
package unnamed;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public final class AnalyticsTracker {
    private static AnalyticsTracker instance;

    public boolean enabled = false;
    /**
     * The events logged while enabled, each as "category/action/label" or
     * "drill/mode/list/drill/score/stars/time".
     */
    public final List<String> events = new ArrayList<>();

    public static synchronized AnalyticsTracker getInstance() {
        if (instance == null) {
            instance = new AnalyticsTracker();
        }
        return instance;
    }

    public synchronized void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void logEvent(String category, String action, String label) {
        record(category + "/" + action + "/" + label);
    }

    public void trackEvent(String category, String action, int value) {
        record(category + "/" + action + "/" + value);
    }

    public void trackSetting(String category, String action, String value) {
        record(category + "/" + action + "/" + value);
    }

    public void logDrillResult(String mode, String list, String drill, int score, int stars, long time) {
        record("drill/" + mode + "/" + list + "/" + drill + "/" + score + "/" + stars + "/" + time);
    }

    private synchronized void record(String event) {
        if (!enabled) {
            return;
        }
        events.add(event);
        if (events.size() > 500) {
            events.remove(0);
        }
        Log.d("AnalyticsTracker", event);
    }
}
