package unnamed;

import com.zalberio.completetrainerapps.App;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The display-once items: tutorial wizards, helper overlays, popups and info cards that are shown
 * once, or until dismissed. Each is an int preference under its own key, greater than 0 once
 * shown or dismissed; these preferences are synced with the cloud (slot 0) as a set.
 */
public final class OverlayHelper {
    /**
     * The display-once items other than the wizards (Wizard.wizardIds).
     */
    public static final String[] HELPER_KEYS = {
            "overlay_helper_arcade_score",
            "overlay_helper_custom_drill_save",
            "overlay_helper_custom_program_edit_mode",
            "overlay_helper_custom_program_share",
            "overlay_helper_drill_correct",
            "overlay_helper_drill_next",
            "overlay_helper_drill_replay",
            "overlay_helper_drill_results_share",
            "overlay_helper_drill_results_time_bonus",
            "overlay_helper_drill_validate",
            "popup_helper_bluetooth_warning",
            "popup_helper_cloud_sync",
            "popup_helper_headset",
            "popup_helper_mandatory_elements",
            "info_card_cloud_sync",
            "info_card_our_other_apps",
            "info_card_rate_the_app"
    };

    private OverlayHelper() {
    }

    /**
     * Every display-once key: the wizards, then the other items.
     */
    public static String[] getDisplayOnceKeys() {
        ArrayList<String> keys = new ArrayList<>(Arrays.asList(Wizard.wizardIds));
        keys.addAll(Arrays.asList(HELPER_KEYS));
        return keys.toArray(new String[0]);
    }

    /**
     * Marks the item shown (stored as value) or not shown (removed). With sync, the display-once
     * slot is scheduled for the next cloud sync.
     */
    public static void setDismissed(String key, boolean shown, int value, boolean sync) {
        if (shown) {
            App.putInt(key, value);
        } else {
            App.removePreference(key);
        }
        if (sync && SyncTask.isActive()) {
            SyncTask.getInstance().schedule(0);
        }
    }

    public static void showOnce(String key, boolean shown, int value, boolean sync) {
        setDismissed(key, shown, value, sync);
    }

    public static void setFlag(String key, boolean shown, int value, boolean sync) {
        setDismissed(key, shown, value, sync);
    }

    public static void markDisplayed(String key, boolean shown, int value, boolean sync) {
        setDismissed(key, shown, value, sync);
    }

    public static boolean isDismissed(String key) {
        return App.getIntPreference(key, 0) > 0;
    }

    public static boolean getFlag(String key) {
        return isDismissed(key);
    }

    public static boolean hasBeenShown(String key) {
        return isDismissed(key);
    }

    public static boolean wasShown(String key) {
        return isDismissed(key);
    }

    public static boolean isDisplayed(String key) {
        return isDismissed(key);
    }

    /**
     * The value stored for the item, 0 when never shown.
     */
    public static float getFloatValue(String key) {
        return App.getIntPreference(key, 0);
    }
}
