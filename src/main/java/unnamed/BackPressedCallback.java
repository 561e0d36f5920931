package unnamed;

import androidx.activity.OnBackPressedCallback;
import androidx.fragment.app.FragmentManager;

import com.zalberio.completetrainerapps.activities.SettingsActivity;
import com.zalberio.completetrainerapps.activities.WizardActivity;

/**
 * The back press handler of the app's activities. The kind picks the target: 1 NavigationManager
 * (go back one screen; registered with CRTActivity, enabled everywhere but on Main), 2
 * SettingsActivity (leave the preference page, or the settings), 3 WizardActivity (close the
 * wizard).
 */
public final class BackPressedCallback extends OnBackPressedCallback {
    public final int kind;
    public final Object target;

    public BackPressedCallback(int kind, Object target) {
        super(true);
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void handleOnBackPressed() {
        switch (kind) {
            case 1:
                ((NavigationManager) target).goBackOne(null);
                break;
            case 2:
                SettingsActivity settingsActivity = (SettingsActivity) target;
                FragmentManager fragmentManager = settingsActivity.getSupportFragmentManager();
                if (fragmentManager.getBackStackEntryCount() > 0) {
                    fragmentManager.popBackStack();
                } else {
                    settingsActivity.finish();
                }
                break;
            default:
                ((WizardActivity) target).finishWizard();
                break;
        }
    }
}
