package unnamed;

import android.os.Bundle;

import com.zalberio.completerhythmtrainer.CRTActivity;
import com.zalberio.completetrainerapps.fragments.BaseFragment;

import java.util.List;

/**
 * A screen change of NavigationManager.goToScreenWithEntries. Built with the destination, it
 * reposts the call to the main thread. Built with the new entry and its fragment, it finishes the
 * change once the screen is ready: overlays are closed, skipEntryLevels entries are popped (the
 * new screen replaces them), entriesToAdd and the new entry are pushed, the fragment is shown and
 * the stack is normalized.
 */
public final class ScreenTask implements Runnable {
    public final NavigationManager navigationManager;
    public final Destination destination;
    public final String entryId;
    public final Bundle bundle;
    public final int skipEntryLevels;
    public final List<NavigationEntry> entriesToAdd;
    public final NavigationEntry entry;
    public final CRTActivity activity;
    public final BaseFragment fragment;

    public ScreenTask(NavigationManager navigationManager, Destination destination, String entryId, Bundle bundle,
                      int skipEntryLevels, List<NavigationEntry> entriesToAdd) {
        this.navigationManager = navigationManager;
        this.destination = destination;
        this.entryId = entryId;
        this.bundle = bundle;
        this.skipEntryLevels = skipEntryLevels;
        this.entriesToAdd = entriesToAdd;
        this.entry = null;
        this.activity = null;
        this.fragment = null;
    }

    public ScreenTask(NavigationManager navigationManager, int skipEntryLevels, List<NavigationEntry> entriesToAdd,
                      NavigationEntry entry, CRTActivity activity, BaseFragment fragment) {
        this.navigationManager = navigationManager;
        this.destination = null;
        this.entryId = null;
        this.bundle = null;
        this.skipEntryLevels = skipEntryLevels;
        this.entriesToAdd = entriesToAdd;
        this.entry = entry;
        this.activity = activity;
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if (entry == null) {
            navigationManager.goToScreenWithEntries(destination, entryId, bundle, skipEntryLevels, entriesToAdd);
            return;
        }

        NavigationStack navStack = navigationManager.navStack;
        // A screen that could not be created changes nothing.
        if (fragment == null) {
            navigationManager.transactionPending = false;
            StringUtils.warn("goToScreen() called, but the fragment of " + entry.destination.key + " could not be created");
            return;
        }

        // The new screen replaces the overlays shown above the current one.
        while (navStack.peek() != null && navStack.peek().isOverlay) {
            navStack.pop();
        }
        activity.clearOverlayFragments();

        for (int i = 0; i < skipEntryLevels; i++) {
            navStack.pop();
        }
        if (entriesToAdd != null) {
            for (NavigationEntry entryToAdd : entriesToAdd) {
                navStack.push(entryToAdd);
            }
        }
        navStack.push(entry);

        activity.showMainFragment(fragment);

        navigationManager.transactionPending = false;
        navigationManager.normalizeStack();
    }
}
