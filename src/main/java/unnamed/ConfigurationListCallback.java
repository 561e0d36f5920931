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
     * Loads the picked configuration in the background (DispatchTask action 25, then 26 on the
     * main thread), which opens the screen again on it.
     */
    @Override
    public final void onSelected(int index) {
        App.postToBackground(new DispatchTask(25, fragment, uids[index]));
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
