package unnamed;

import android.text.TextUtils;

import com.zalberio.completetrainerapps.App;
import com.zalberio.completetrainerapps.fragments.FreePracticeFragment;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The list of saved free practice configurations, by uid in list order. As a single choice it
 * loads the picked configuration into the screen; as a multiple choice it deletes the checked
 * ones.
 */
public final class ConfigurationListCallback implements SelectionListener, AlertDialogBuilder.MultiChoiceCallback {
    /**
     * The keys written for each configuration, after "free_practice_<uid>_"; the staffs are
     * stored under "staff_<staff>_<bar>".
     */
    public static final String[] KEYS = {
            "name", "tempo", "two_voices", "loop", "swing_eighths", "multiple_time_signatures",
            "count_off", "abbreviated_count_off", "metronome", "instrument", "instrument1",
            "instrument2", "metronome_volume", "instrument_volume", "instrument1_volume",
            "instrument2_volume"
    };

    public final FreePracticeFragment fragment;
    public final String[] uids;

    public ConfigurationListCallback(FreePracticeFragment fragment, String[] uids) {
        this.fragment = fragment;
        this.uids = uids;
    }

    /**
     * Loads a configuration: it becomes the working one, and the screen is opened again on it
     * once the background save has written it.
     */
    @Override
    public final void onSelected(int index) {
        if (index < 0 || index >= uids.length) {
            return;
        }
        fragment.configuration = FreePracticeFragment.loadPreferences(uids[index]);
        App.putString2("last_saved_or_loaded_free_practice", uids[index]);
        fragment.savePreferencesInBackground(new FreePracticeTask(fragment, 13));
    }

    @Override
    public final void onSelection(Integer[] which) {
        ArrayList<String> remaining = new ArrayList<>(Arrays.asList(uids));
        for (Integer index : which) {
            if (index == null || index < 0 || index >= uids.length) {
                continue;
            }
            String uid = uids[index];
            remaining.remove(uid);
            String prefix = "free_practice_" + uid + "_";
            for (String key : KEYS) {
                App.removePreference(prefix + key);
            }
            // Staffs and bars are read until the first missing key, so they are removed the same
            // way.
            int i = 0;
            while (!TextUtils.isEmpty(App.getStringPreference(prefix + "staff_" + i + "_0", null))) {
                int j = 0;
                while (!TextUtils.isEmpty(App.getStringPreference(prefix + "staff_" + i + "_" + j, null))) {
                    App.removePreference(prefix + "staff_" + i + "_" + j);
                    j++;
                }
                i++;
            }
            if (uid.equals(App.getStringPreference("last_saved_or_loaded_free_practice", null))) {
                App.removePreference("last_saved_or_loaded_free_practice");
            }
        }
        App.putString2("saved_free_practice_uids", TextUtils.join(",", remaining));
    }
}
