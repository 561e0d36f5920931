package unnamed;

import android.os.Bundle;

import com.zalberio.completetrainerapps.activities.SettingsActivity;

/**
 * The settings of the single-pane layout: one header per settings page; a header opens its page
 * (DialogClickListener kind 3).
 */
public final class MainSettingsFragment extends FullScreenPreferenceFragment {
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String key) {
        buildPreferenceScreen(true, (SettingsActivity) requireActivity());
    }
}
