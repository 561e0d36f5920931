package unnamed;

import android.os.Bundle;

import com.zalberio.completerhythmtrainer.CRTActivity;
import com.zalberio.completetrainerapps.App;
import com.zalberio.completetrainerapps.api.data.APIUser;
import com.zalberio.completetrainerapps.api.data.CustomProgram;
import com.zalberio.completetrainerapps.api.data.CustomProgramChapter;
import com.zalberio.completetrainerapps.fragments.BaseFragment;
import com.zalberio.completetrainerapps.fragments.FlexibleSpaceFragment;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

/**
 * Singleton holding the navigation stack. Every navigation method reposts itself to the main
 * thread when called from elsewhere, and most ignore calls whose entryId is not the top entry.
 */
public final class NavigationManager {
    public WeakReference activityRef;
    /**
     * Navigation stack: entries holds the NavigationEntry list with the top at the end, and
     * history holds the return records.
     */
    public final NavigationStack navStack = new NavigationStack();
    /**
     * The same stack, under the name some callers use.
     */
    public final NavigationStack history = navStack;
    /**
     * When true, isCurrentEntry accepts any id.
     */
    public boolean isAvailable = false;
    /**
     * Set while a screen change runs. Any further change arriving meanwhile is dropped, not
     * queued, so every early return below clears it again.
     */
    public boolean transactionPending = false;
    public static NavigationManager instance;
    /**
     * Enabled everywhere except on Main; see normalizeStack.
     */
    public final BackPressedCallback backPressHandler = new BackPressedCallback(1, this);

    /**
     * Gets the one and only instance of NavigationManager, creating it on first use.
     * @return The one and only instance of NavigationManager.
     */
    public synchronized static NavigationManager getInstance() {
        // Created lazily under the class lock, so concurrent first calls share one instance.
        if (instance == null) {
            String logTag = Constants.TAG;
            instance = new NavigationManager();
        }
        return instance;
    }

    public static void logDebug(String message) {
        DebugLogger.log("NavigationManager: ".concat(message));
    }

    /**
     * Runs the runnable right away for other fragments, or only after the header image has loaded.
     */
    public static void runAfterBackgroundLoad(BaseFragment fragment, Runnable runnable) {
        // Flexible space fragments get their header background loaded asynchronously first
        if (fragment instanceof FlexibleSpaceFragment) {
            RunnableCallback onDoneListener = new RunnableCallback(runnable);
            CRTActivity activity = App.instance.currentActivity;
            // The file name is built from the fragment name and the resolution suffix for the
            // current activity.
            String assetFileName = "flexible_" + ((FlexibleSpaceFragment)fragment).getFragmentName() + ImageLoader.getResolutionSuffix(activity) + ".webp";
            LoadingListener listener = new LoadingListener(0, onDoneListener);
            ImageLoader.getShared().fetch("assets://drawable/".concat(assetFileName), null, false, listener);
        } else {
            runnable.run();
        }
    }

    /**
     * Create a Fragment from a navigation stack entry.
     * @param entry The entry to create the fragment from
     * @return The created fragment, or null if it couldn't be created
     */
    public static BaseFragment createFragment(NavigationEntry entry) {
        BaseFragment fragment;
        try {
            Destination destination = entry.destination;
            Class<?> screenFragmentClass = null;
            try {
                screenFragmentClass = Class.forName(destination.className);
            } catch (ClassNotFoundException e) {
                // Left null and rejected below
            }
            // A missing class leaves null, which this turns into an exception caught below. Either
            // failure makes the method return null.
            Objects.requireNonNull(screenFragmentClass);
            fragment = (BaseFragment)screenFragmentClass.newInstance();
        } catch (Exception e) {
            ConflictLog.fail();

            return null;
        }
        // The fragment takes the entry's id so later calls can match it against the top entry.
        fragment.fragmentId = entry.id;
        Bundle args = entry.args;
        if (args != null) {
            fragment.setArguments(args);
        }
        return fragment;
    }

    /**
     * Returns the navigation stack entry corresponding to this id, null if none found.
     * @param id The id of the entry to find
     * @return The entry, or null if none found
     */
    public NavigationEntry findEntry(String id) {
        ArrayList entries = (ArrayList) navStack.entries;
        // Searches from the top down, so with duplicate ids the topmost entry wins.
        for(int i = entries.size() - 1; i >= 0; --i) {
            NavigationEntry entry = (NavigationEntry)entries.get(i);
            if (entry.id.equals(id)) {
                return entry;
            }
        }
        return null;
    }

    /**
     * Will it be possible to navigate? True if no id is given, if the navigator is flagged
     * as available, or if the given id matches the id on top of the navigation stack.
     */
    public boolean isCurrentEntry(String id) {
        if (id == null || isAvailable) {
            return true;
        }
        NavigationEntry topEntry = navStack.peek();
        if (topEntry != null && topEntry.id.equals(id)) {
            return true;
        }
        String logTag = Constants.TAG;
        return false;
    }

    /**
     * Clears the stack down to Main, then goes to the custom training entry.
     * @param entryId the id of the entry doing the navigation
     * @param withMessage Passed on to goToCustomTrainingEntry()
     */
    public void resetToCustomTraining(final String entryId, final boolean withMessage) {
        // Off the main thread the call is reposted and this call returns at once.
        if (!ResourceUtils.isMainThread()) {
            App.postToMain(new ResetTrainingTask(0, this, entryId, withMessage));
            return;
        }

        String logTag = Constants.TAG;

        if (!isCurrentEntry(entryId)) {
            return;
        }

        // Clearing first puts the custom training screen directly above Main.
        clearToMain();

        goToCustomTrainingEntry(withMessage);
    }

    /**
     * Pops every entry of the stack, then goes to Main.
     * @param entryId the id of the entry doing the popping
     */
    public void popToMain(final String entryId) {
        if (!ResourceUtils.isMainThread()) {
            App.postToMain(new EntryTask(this, entryId, 2));
            return;
        }

        String logTag = Constants.TAG;

        if (!isCurrentEntry(entryId)) {
            return;
        }

        CRTActivity activity = App.instance.currentActivity;
        if (activity != null) {
            activity.clearOverlayFragments();
        }

        // Empties the stack completely, Main included, before navigating to Main.
        while(((ArrayList) navStack.entries).size() > 0) {
            navStack.pop();
        }

        goToScreen2(Destination.MAIN, null, null);
    }

    /**
     * Reduces the stack to a single Main entry.
     */
    public void clearToMain() {
        if (!ResourceUtils.isMainThread()) {
            App.postToMain(new NavigatorTask(this, 0));
            return;
        }

        String logTag = Constants.TAG;

        CRTActivity activity = App.instance.currentActivity;
        if (activity != null) {
            activity.clearOverlayFragments();
        }

        // Example: [Main, A, B] becomes [Main]. [A, B] becomes [A], then A is not Main, so it is
        // popped and Main is pushed.
        while(((ArrayList) navStack.entries).size() > 1) {
            navStack.pop();
        }
        if (((ArrayList) navStack.entries).size() > 0 && navStack.peek().destination != Destination.MAIN) {
            navStack.pop();
        }
        // An empty stack, including one that started empty, always ends as a single Main entry.
        if (((ArrayList) navStack.entries).size() == 0) {
            navStack.push(new NavigationEntry(Destination.MAIN, null, false));
        }
    }

    /**
     * Clears the stack down to Main, then goes to the passed destination.
     * @param destination The screen to go
     * @param bundle The args bundle to add to the destination fragment
     */
    public void goToScreenClearing(final Destination destination, final Bundle bundle) {
        if (!ResourceUtils.isMainThread()) {
            App.postToMain(() -> goToScreenClearing(destination, bundle));
            return;
        }

        String key = destination.key;
        String logTag = Constants.TAG;

        clearToMain();

        goToScreenWithEntries(destination, null, bundle, 0, null);
    }

    /**
     * Display a new overlay screen.
     * @param destination The screen to go
     * @param entryId the id of the entry doing the overlay
     * @param bundle The args bundle to add to the destination fragment
     */
    public void displayScreenOverlay2(final Destination destination, final String entryId, final Bundle bundle) {
        if (!ResourceUtils.isMainThread()) {
            App.postToMain(new RhythmElementStaffRunnable(this, destination, entryId, bundle, 7));
            return;
        }

        if (!isCurrentEntry(entryId)) {
            return;
        }

        String key = destination.key;
        Objects.toString(bundle);
        String logTag = Constants.TAG;

        // A second change while one is pending is dropped, not queued.
        if (transactionPending) {
            logDebug("displayScreenOverlay() called while a navigation transaction is pending, aborting");
            return;
        } else {
            transactionPending = true;
        }

        final CRTActivity activity = App.instance.currentActivity;
        if (activity == null) {
            // Every early return resets the flag, or no later navigation would run.
            transactionPending = false;

            StringUtils.warn("displayScreenOverlay() called, but MainActivity is null");
            return;
        }

        // Overlay entries are flagged so that going back pops the overlay fragment instead of
        // rebuilding the screen below.
        NavigationEntry entry = new NavigationEntry(destination, bundle, true);
        final BaseFragment fragment = createFragment(entry);

        // The pending flag is not cleared on this path. The navigation continues in the task run
        // after the header load.
        runAfterBackgroundLoad(fragment, new RhythmElementStaffRunnable(this, entry, activity, fragment));
    }

    /**
     * Go back the given number of levels, optionally passing a new bundle to the destination.
     * @param level The number of levels to go back; 1 goes back one level
     * @param entryId the id of the entry doing the back, setting it to null disables the check
     * @param newBundle The args bundle to re-set to the destination screen, or null
     * @param skipCurrentFragment If true, don't ask the current fragment for back handling
     */
    public void goBack2(int level, final String entryId, final Bundle newBundle, boolean skipCurrentFragment) {
        if (!ResourceUtils.isMainThread()) {
            App.postToMain(() -> goBack2(level, entryId, newBundle, skipCurrentFragment));
            return;
        }

        if (!isCurrentEntry(entryId)) {
            return;
        }

        String logTag = Constants.TAG;

        if (transactionPending) {
            logDebug("goBack() called while a navigation transaction is pending, aborting");
            return;
        } else {
            transactionPending = true;
        }

        if (navStack.peek() == null) {
            transactionPending = false;

            StringUtils.warn("goBack() called on an empty navigation stack");
            return;
        }

        CRTActivity activity = App.instance.currentActivity;
        if (activity == null) {
            transactionPending = false;

            StringUtils.warn("goBack() called on a Fragment, but MainActivity is null");
            return;
        }

        BaseFragment fragment = activity.getTopFragment();
        if (fragment == null) {
            transactionPending = false;

            StringUtils.warn("goBack() called on a Fragment, but current fragment is null");
            return;
        }

        boolean handledBack = false;

        // The helper session gets the back press first, then the fragment. If either consumes it,
        // the call ends with nothing popped.
        if (!skipCurrentFragment) {
            if (activity.helperSession != null) {
                activity.helperSession.dismiss();
                handledBack = true;
            }
            if (!handledBack) {
                handledBack = fragment.onBackPressed();
            }
        }

        if (handledBack) {
            transactionPending = false;

            return;
        }

        // Pops one entry per level. Only the last level shows the entry now on top, so
        // intermediate screens are never rebuilt.
        for(int i = 1; i <= level; i++) {
            boolean isOverlay;
            ArrayList preventUndoRedoStack = (ArrayList) navStack.history;
            NavigationEntry entry;
            ArrayList entries = (ArrayList) navStack.entries;
            if (entries.size() <= 1) {
                entry = null;
            } else {
                entry = (NavigationEntry) entries.remove(entries.size() - 1);

                NavigationEntry newEntry = (NavigationEntry) StringUtils.elementAt(entries, 1);
                // The entry from elementAt is marked as returned to and recorded in the history.
                newEntry.returnedTo = true;
                preventUndoRedoStack.add(new HistoryRecord(newEntry));
                if (preventUndoRedoStack.size() > 64) { // Keeps at most 64 history records
                    preventUndoRedoStack.remove(0);
                }
            }
            isOverlay = entry != null && entry.isOverlay;

            if (isOverlay) {
                App.instance.currentActivity.popOverlayFragment();
            }

            if (i == level) { // Last level reached
                if (!isOverlay) {
                    NavigationEntry secondTopEntry = navStack.peek();
                    // A new bundle replaces the args of the screen being returned to before its
                    // fragment is recreated.
                    if (newBundle != null) {
                        secondTopEntry.args = newBundle;
                    }
                    BaseFragment secondTopFragment = createFragment(secondTopEntry);
                    App.instance.currentActivity.showMainFragment(secondTopFragment);
                }

                // The flag is cleared before normalizeStack, which may pop a lone Main from the
                // top.
                transactionPending = false;

                normalizeStack();
            }
        }
    }

    /**
     * Closes the screen of the given entry: goes back one level without asking it first.
     * @param entryId the id of the entry to close
     */
    public void close(String entryId) {
        goBack2(1, entryId, null, true);
    }

    /**
     * Helper for goBack2() to go back just one level.
     * @param entryId the id of the entry doing the back
     */
    public void goBackOne(String entryId) {
        goBack2(1, entryId, null, false);
    }

    /**
     * Goes back over the custom drills entries on top of the stack.
     * @param entryId the id of the entry doing the pop
     */
    public void popCustomDrills(String entryId) {
        if (!ResourceUtils.isMainThread()) {
            App.postToMain(new EntryTask(this, entryId, 0));
            return;
        }

        String logTag = Constants.TAG;

        if (!isCurrentEntry(entryId)) {
            return;
        }

        ArrayList entries = (ArrayList) navStack.entries;
        int c = 0;
        // Counts consecutive custom drills entries from the top, and the first other entry stops
        // the count. Example: [Main, CustomTraining, drillsA, drillsB] gives 2.
        for (int i = entries.size() - 1; i >= 0 && ((NavigationEntry)entries.get(i)).destination.className.contains(".customdrills."); i--) {
            c++;
        }
        if (c > 0) {
            // A null id skips the entry check, and true skips the fragment's own back handling.
            goBack2(c, null, null, true);
        }
    }

    /**
     * Goes to the drills or chapters of a custom program, below the custom training screen if needed.
     * @param program The custom program to show
     * @param chapter The chapter to show, or null
     * @param entryId the id of the entry doing the navigation
     */
    public void goToCustomProgram(final CustomProgram program, final CustomProgramChapter chapter, final String entryId) {
        if (!ResourceUtils.isMainThread()) {
            App.postToMain(new RhythmElementStaffRunnable(this, program, chapter, entryId, 6));
            return;
        }

        program.getUID();
        String logTag = Constants.TAG;

        if (!isCurrentEntry(entryId)) {
            return;
        }

        // Pops down to the custom training screen, or to the bottom entry if there is none.
        while(((ArrayList) navStack.entries).size() > 1 && navStack.peek().destination != Destination.CUSTOM_TRAINING) {
            navStack.pop();
        }

        ArrayList entries = (ArrayList) navStack.entries;
        // Only reached when the stack was empty at the start.
        if (entries.size() == 0) {
            navStack.push(new NavigationEntry(Destination.MAIN, null, false));
        }

        // Custom training is inserted only when nothing but the bottom entry remains.
        if (entries.size() == 1) {
            boolean addedCustomTraining = true;
            APIUser user = App.instance.getSessionState().user;
            if (user != null && user.isAStudent() && App.instance.appInfo.homeCustomizationEnabled) {
                String[] homeCustomization = user.getHomeCustomizationArray();
                // Add the Custom training screen only if the program isn't in the home customization
                addedCustomTraining = !CustomProgramManager.isInHomeCustomization(program.getUID(), user, homeCustomization);
            }

            if(addedCustomTraining) {
                navStack.push(new NavigationEntry(Destination.CUSTOM_TRAINING, null, false));
            }
        }

        Bundle bundle = new Bundle();
        bundle.putString("customProgramUID", program.getUID());

        List<NavigationEntry> entriesToAdd = null;

        if (program.isWithChapters() && chapter != null) {
            entriesToAdd = new ArrayList<>();
            // The chapters entry gets a copy taken before the chapter UID is added, so it carries
            // only the program UID.
            final NavigationEntry entry = new NavigationEntry(Destination.CUSTOM_PROGRAM_CHAPTERS, new Bundle(bundle), false);
            entriesToAdd.add(entry);
            bundle.putString("customProgramChapterUID", chapter.getUID());
        }

        // A program with chapters but no chapter given opens the chapter list. All other cases
        // open the drills.
        final Destination screen = program.isWithChapters() && chapter == null ? Destination.CUSTOM_PROGRAM_CHAPTERS : Destination.CUSTOM_PROGRAM_DRILLS;

        goToScreenWithEntries(screen, null, bundle, 0, entriesToAdd);
    }

    /**
     * Goes to the custom training screen, or to its wizard when needed.
     * @param fromWizard Whether the wizard may be shown even when something was saved before
     */
    public void goToCustomTrainingEntry(boolean fromWizard) {
        if (!ResourceUtils.isMainThread()) {
            App.postToMain(new DeferredTask(2, this, fromWizard));
            return;
        }

        Destination screen;

        String logTag = Constants.TAG;

        // The wizard shows only when there is no program at all, and then only if nothing is
        // saved, or if fromWizard is set and the wizard was not shown before.
        boolean showCustomWizard = !CustomProgramManager.hasAnyProgram() &&
                (ValueUtils.getSaved() == null ||
                (fromWizard && !App.getBoolean("customTrainingWizardDisplayed", Boolean.FALSE)));

        if (showCustomWizard) {
            if (App.instance.getSessionState().user != null) {
                App.instance.getSessionState().notifyChange(9, null);
            }
            screen = Destination.CUSTOM_TRAINING_WIZARD;
        } else {
            screen = Destination.CUSTOM_TRAINING;
        }

        goToScreen2(screen, null, null);
    }

    /**
     * Go to the Main screen then try to go to the home screen, with the entries it needs below it.
     * @param entryId the id of the entry doing the navigation
     * @return True if navigation to the home screen was started
     */
    public boolean tryGoToHomeScreen(String entryId) {
        if (!ResourceUtils.isMainThread()) {
            App.postToMain(new EntryTask(this, entryId, 3));
            return false;
        }

        String logTag = Constants.TAG;

        if (!isCurrentEntry(entryId)) {
            return false;
        }

        APIUser user = App.instance.getSessionState().user;
        // The defaults apply unless the user is a student allowed to customize the home screen.
        String[] homeCustomization = ShortcutConstants.DEFAULT_HOME_CUSTOMIZATION;
        if (user != null && user.isAStudent() && App.instance.appInfo.homeCustomizationEnabled) {
            // User is a student; it could have customized its home screen
            homeCustomization = user.getHomeCustomizationArray();
        }

        ArrayList<String> homeCustomizationList = new ArrayList<>(Arrays.asList(homeCustomization));
        HashMap<String, Object> navigationParams = AppHelper.buildNavigationParams(
                DrillId.getLastDrill(),
                CustomProgramManager.getLastDrillUid(),
                homeCustomizationList);
        boolean success = false;
        // With no params the stack is left unchanged and false is returned.
        if (navigationParams != null) {
            // Clear the stack down to Main first
            clearToMain();

            // screen and entriesToAdd must be present, while args may be null.
            Destination screen = (Destination) Objects.requireNonNull(navigationParams.get("screen"));
            Bundle bundle = (Bundle) navigationParams.get("args");
            List<NavigationEntry> entriesToAdd = (List<NavigationEntry>) Objects.requireNonNull(navigationParams.get("entriesToAdd"));

            goToScreenWithEntries(screen, null, bundle, 0, entriesToAdd);

            success = true;
        }
        return success;
    }

    /**
     * Go to My Account if user is logged in; otherwise, go to log in screen and, as the action that
     * follows, go to my Account screen
     */
    public void goToMyAccount() {
        if (!ResourceUtils.isMainThread()) {
            App.postToMain(new NavigatorTask(this, 2));
            return;
        }

        String logTag = Constants.TAG;

        if (App.instance.getSessionState().user == null) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("goToMyAccountAfterLogin", true);
            displayScreenOverlay2(Destination.LOGIN, null, bundle);
        } else {
            goToScreen2(Destination.MY_ACCOUNT, null, null);
        }
    }

    /**
     * Same as findEntry(String).
     */
    public NavigationEntry getEntry(String id) {
        return findEntry(id);
    }

    /**
     * Same as displayScreenOverlay2(Destination, String, Bundle).
     */
    public void displayScreenOverlay(final Destination destination, final String entryId, final Bundle bundle) {
        displayScreenOverlay2(destination, entryId, bundle);
    }

    /**
     * Same as goToScreen2(Destination, String, Bundle).
     */
    public void goToScreen(final Destination destination, final String entryId, final Bundle bundle) {
        goToScreen2(destination, entryId, bundle);
    }

    /**
     * Same as goToScreen2(Destination, String, Bundle).
     */
    public void navigate(final Destination destination, final String entryId, final Bundle bundle) {
        goToScreen2(destination, entryId, bundle);
    }

    /**
     * Same as goToScreenWithEntries(Destination, String, Bundle, int, List).
     */
    public void navigateWithFlags(final Destination destination, final String entryId, final Bundle bundle, final int skipEntryLevels, final List<NavigationEntry> entriesToAdd) {
        goToScreenWithEntries(destination, entryId, bundle, skipEntryLevels, entriesToAdd);
    }

    /**
     * Same as updateCustomProgramDrillNavigation(CustomProgramChapter, String).
     */
    public void updateChapter(CustomProgramChapter customProgramChapter, String entryId) {
        updateCustomProgramDrillNavigation(customProgramChapter, entryId);
    }

    /**
     * Go to a screen, optionally passing some arguments.
     * @param destination The screen to go
     * @param entryId the id of the entry doing the navigation
     * @param bundle The args bundle to add to the destination fragment
     */
    public void goToScreen2(final Destination destination, final String entryId, final Bundle bundle) {
        goToScreenWithEntries(destination, entryId, bundle, 0, null);
    }

    /**
     * Go to a screen, optionally passing some arguments and entries to add.
     * @param destination The screen to go
     * @param entryId the id of the entry doing the navigation
     * @param bundle The args bundle to add to the destination fragment
     * @param skipEntryLevels Passed on to the transition; when 0, the current fragment's state is
     *                        first saved into the top entry
     * @param entriesToAdd List of entries to add with the new entry (null if not needed)
     */
    public void goToScreenWithEntries(final Destination destination, final String entryId, final Bundle bundle, final int skipEntryLevels, final List<NavigationEntry> entriesToAdd) {
        if (!ResourceUtils.isMainThread()) {
            App.postToMain(new ScreenTask(this, destination, entryId, bundle, skipEntryLevels, entriesToAdd));
            return;
        }

        if (!isCurrentEntry(entryId)) {
            return;
        }

        String key = destination.key;
        Objects.toString(bundle);
        if (entriesToAdd != null) {
            entriesToAdd.toString();
        }
        String logTag = Constants.TAG;

        if (transactionPending) {
            logDebug("goToScreen() called while a navigation transaction is pending, aborting");
            return;
        } else {
            transactionPending = true;
        }

        final CRTActivity activity = App.instance.currentActivity;
        if (activity == null) {
            transactionPending = false;

            StringUtils.warn("goToScreen() called, but MainActivity is null");
            return;
        }

        if (skipEntryLevels == 0) {
            // Save the state of the current Fragment into the top entry
            NavigationEntry entry = navStack.peek();
            if (entry != null) {
                BaseFragment fragment = App.instance.currentActivity.currentFragment;
                // State is saved only when the shown fragment belongs to the top entry, so it
                // never lands on another entry.
                if (fragment != null && fragment.fragmentId.equals(entry.id)) {
                    Bundle fragmentArgs = new Bundle();
                    fragment.onSaveInstanceState(fragmentArgs);
                    entry.savedState = fragmentArgs;
                }
            }
        }

        final NavigationEntry entry = new NavigationEntry(destination, bundle, false);
        final BaseFragment fragment = createFragment(entry);

        runAfterBackgroundLoad(fragment, new ScreenTask(this, skipEntryLevels, entriesToAdd, entry, activity, fragment));
    }


    /**
     * Removes the custom drills and custom training wizard entries from the stack, then makes sure
     * the custom training and quick custom drills screens are at levels 1 and 2.
     * @param entryId the id of the entry doing the removal
     */
    public void removeCustomDrillEntries(String entryId) {
        if (!ResourceUtils.isMainThread()) {
            App.postToMain(new EntryTask(this, entryId, 1));
            return;
        }

        String logTag = Constants.TAG;

        if (!isCurrentEntry(entryId)) {
            return;
        }

        ArrayList entries = (ArrayList) navStack.entries;
        ArrayList preventUndoRedoEntries = (ArrayList) navStack.entries;

        // Remove all custom drills from nav stack
        for (int i = entries.size() - 1; i >= 0; i--) {
            NavigationEntry entry = (NavigationEntry) entries.get(i);
            if (entry.destination.className.contains(".customdrills.") || entry.destination == Destination.CUSTOM_TRAINING_WIZARD) {
                // Iterating from the top keeps the indexes of unvisited entries valid while
                // removing.
                entries.remove(i);
            }
        }

        if (preventUndoRedoEntries.size() > 1 && navStack.entryAt(1).destination != Destination.CUSTOM_TRAINING) {
            navStack.insertEntry(1, Destination.CUSTOM_TRAINING, null);
        }
        if (preventUndoRedoEntries.size() > 2 && navStack.entryAt(2).destination != Destination.QUICK_CUSTOM_DRILLS) {
            navStack.insertEntry(2, Destination.QUICK_CUSTOM_DRILLS, null);
        }

        Objects.toString(navStack);
        String stackLogTag = Constants.TAG;
    }

    /**
     * Brings the stack into shape and enables back handling everywhere except on Main.
     */
    public void normalizeStack() {
        navStack.reset();

        String logTag = Constants.TAG;

        // With two entries and Main on top, pop Main
        if (((ArrayList) navStack.entries).size() == 2 && navStack.peek().destination == Destination.MAIN) {
            navStack.pop();
        }

        if (navStack.peek().destination == Destination.MAIN) {
            backPressHandler.setEnabled(false);
        } else {
            backPressHandler.setEnabled(true);
        }
    }

    /**
     * Updates the chapter of the drill entry on top and of the custom program drills entry below it,
     * adding or removing the custom program chapters entry below those as needed.
     * @param customProgramChapter the new chapter, or null if there is none
     * @param entryId the id of the entry doing the update
     */
    public void updateCustomProgramDrillNavigation(CustomProgramChapter customProgramChapter, String entryId) {
        if (!ResourceUtils.isMainThread()) {
            App.postToMain(() -> updateCustomProgramDrillNavigation(customProgramChapter, entryId));
            return;
        }

        String logTag = Constants.TAG;

        if (!isCurrentEntry(entryId)) {
            return;
        }

        NavigationEntry updateEntry = navStack.peek();
        ArrayList entries = (ArrayList) navStack.entries;

        // Only a drill or drill results screen on top is updated. Anything else logs a warning and
        // changes nothing.
        if (updateEntry == null || (updateEntry.destination != Destination.DRILL_RESULTS && !updateEntry.destination.className.contains(".drills."))) {
            StringUtils.warn("updateCustomProgramDrillNavigationIfNeeded() called, but last entry is not a drill or drill results screen");
            return;
        }

        Bundle newUpdateEntryBundle = updateEntry.args;

        if (customProgramChapter == null) {
            newUpdateEntryBundle.remove("customProgramChapterUID");
        } else {
            newUpdateEntryBundle.putString("customProgramChapterUID", customProgramChapter.getUID());
        }


        String customProgramUid = newUpdateEntryBundle.getString("customProgramUID");

        NavigationEntry secondEntryFromTop = navStack.entryAt(entries.size() - 2);
        // The drills entry right below the top gets the same chapter UID change.
        if (secondEntryFromTop != null && secondEntryFromTop.destination == Destination.CUSTOM_PROGRAM_DRILLS) {
            Bundle newCustomProgramDrillsBundle = secondEntryFromTop.args;
            if (customProgramChapter == null) {
                newCustomProgramDrillsBundle.remove("customProgramChapterUID");
            } else {
                newCustomProgramDrillsBundle.putString("customProgramChapterUID", customProgramChapter.getUID());
            }
            NavigationEntry thirdEntryFromTop = navStack.entryAt(entries.size() - 3);
            if (thirdEntryFromTop != null && thirdEntryFromTop.destination == Destination.CUSTOM_PROGRAM_CHAPTERS) {
                // Without a chapter, the chapters entry below the drills screen is removed.
                if (customProgramChapter == null) {
                    int index = entries.size() - 3;
                    if (index < 0 || index > entries.size()) {
                        throw new IndexOutOfBoundsException(StringUtils.indexMessage(index, "Index: ", ", Size: ").append(entries.size())
                                .toString());
                    }
                    if (index != entries.size()) {
                        entries.remove(index);
                    } else {
                        Failures.fail("Can't remove an entry at the end of the stack, use popEntry() or goBack() instead");
                    }
                }
            } else if (customProgramChapter != null) {
                // With a chapter and no chapters entry, a chapters bundle carrying only the
                // program UID is used at index size - 2.
                final Bundle chaptersBundle = new Bundle();
                chaptersBundle.putString("customProgramUID", customProgramUid);
                navStack.insertEntry(entries.size() - 2, Destination.CUSTOM_PROGRAM_CHAPTERS, chaptersBundle);
            }
        } else {
            StringUtils.warn("updateCustomProgramDrillNavigationIfNeeded() called, but second last entry is not a custom program drills screen");
        }
    }

}
