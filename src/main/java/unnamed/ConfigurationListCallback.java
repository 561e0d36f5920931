package unnamed;

import com.zalberio.completetrainerapps.App;
import com.zalberio.completetrainerapps.fragments.FreePracticeFragment;

/**
 * The list of saved free practice configurations, by uid in list order. As a single choice it
 * loads the picked configuration into the screen; as a multiple choice it deletes the checked
 * ones.
 */
public final class ConfigurationListCallback implements SelectionListener, AlertDialogBuilder.MultiChoiceCallback {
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

    /**
     * Deletes the checked configurations in the background (DispatchTask action 24), which then
     * shows "Configurations deleted.".
     */
    @Override
    public final void onSelection(Integer[] which) {
        App.postToBackground(new DispatchTask(fragment, which, uids));
    }
}
