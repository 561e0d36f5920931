package unnamed;

import androidx.preference.Preference;
import androidx.preference.TwoStatePreference;

import com.zalberio.completerhythmtrainer.R;

/**
 * The end of a leaderboards opt-in change (SetLeaderboardsTask): the progress dialog closes and the
 * preference is enabled again. When the server refused the change, the switch goes back to its
 * previous state (while still disabled, so the change is not sent again) and the user is told.
 */
public final class LeaderboardsCallback {
    public BasePreferenceFragment fragment;
    public boolean enabled;
    public Preference preference;
    public AppDialog dialog;

    public void onSuccess() {
        finish();
    }

    public void onError() {
        if (preference instanceof TwoStatePreference) {
            ((TwoStatePreference) preference).setChecked(!enabled);
        }
        finish();
        Toaster.showResource(R.string.error_api_general_short);
    }

    private void finish() {
        if (preference != null) {
            preference.setEnabled(true);
        }
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
