package unnamed;

import android.os.Bundle;

import com.zalberio.completetrainerapps.activities.SettingsActivity;

/**
 * The start pane of the two-pane settings layout: one header per settings page; a header shows
 * its page in the end pane (DialogClickListener kind 3).
 */
public final class HeadersFragment extends StartPanePreferenceFragment {
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String key) {
        buildPreferenceScreen(true, (SettingsActivity) requireActivity());
    }
}
