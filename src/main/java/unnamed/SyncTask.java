package unnamed;

import com.zalberio.completetrainerapps.App;
import com.zalberio.completetrainerapps.cloudsync.APICloudSyncProvider;

/**
 * The cloud sync of the user's own data (slots 0 to 3: last drills and display-once items,
 * progression, scores, free-practice configurations) with the server.
 * <p>
 * A run starts a CloudSyncThread: it downloads and merges what other devices uploaded, then the
 * slots changed here (pendingSlots, one bit per slot) are uploaded. state 1 means a whole sync is
 * due (every slot is uploaded); it goes back to 0 after a successful run. The pending slots and the
 * state are kept in preferences, so changes made offline are sent later.
 */
public final class SyncTask {

    private static SyncTask instance;

    public int state;
    public int pendingSlots;
    /**
     * A run is going on.
     */
    public boolean running;
    /**
     * Another run was asked for while one was going on.
     */
    public boolean rerunRequested;
    public boolean progressShown;
    public boolean autoSyncEnabled;
    public CloudSyncProviderHolder currentHolder;

    private SyncTask() {
        state = App.getIntPreference("cloudSyncState", 0);
        pendingSlots = App.getIntPreference("cloudSyncPendingSlots", 0);
        autoSyncEnabled = App.getBoolean("autoCloudSync", true);
    }

    public static synchronized SyncTask getInstance() {
        if (instance == null) {
            instance = new SyncTask();
        }
        return instance;
    }

    public static SyncTask getProvider() {
        return getInstance();
    }

    /**
     * There is a sync to run (the refresh item, pull-to-refresh): the task exists and a user is
     * signed in. The task itself exists from start-up, when App reads its state.
     */
    public static synchronized boolean hasInstance() {
        return instance != null && isActive();
    }

    /**
     * A sync can run: a user is signed in.
     */
    public static boolean isActive() {
        return App.instance.getSessionState().user != null;
    }

    public static synchronized boolean isSyncing() {
        return instance != null && instance.running;
    }

    public void setState(int state) {
        this.state = state;
        App.putInt("cloudSyncState", state);
    }

    /**
     * Marks the slot as changed here, to be uploaded by the next run.
     */
    public synchronized void setPendingChanges(int slot) {
        pendingSlots |= 1 << slot;
        App.putInt("cloudSyncPendingSlots", pendingSlots);
    }

    public synchronized void clearPendingSlots(int slots) {
        pendingSlots &= ~slots;
        App.putInt("cloudSyncPendingSlots", pendingSlots);
    }

    /**
     * Marks the slot as changed and starts a quiet run.
     */
    public void schedule(int slot) {
        setPendingChanges(slot);
        sync(false, false);
    }

    /**
     * Like schedule, with a reset of the slot: resetMode is kept as "mustReset_Slot" plus the slot,
     * so that this device's data wins over the cloud's at the next merge (2 also marks a
     * progression reset).
     */
    public void schedule(int slot, int resetMode) {
        App.cacheInt("mustReset_Slot" + slot, resetMode);
        schedule(slot);
    }

    public void requestSync(int slot) {
        schedule(slot);
    }

    /**
     * Manual refresh (menu): a whole run, with its progress shown.
     */
    public void refresh() {
        setState(1);
        sync(true, true);
    }

    public void sync(boolean showProgress) {
        sync(showProgress, true);
    }

    /**
     * Starts a run. Without force, a run starts only when automatic sync is on. Nothing starts
     * without a signed-in user.
     */
    public void sync(boolean showProgress, boolean force) {
        if (!force && !autoSyncEnabled) {
            return;
        }
        if (!isActive()) {
            return;
        }
        synchronized (this) {
            if (running) {
                rerunRequested = true;
                return;
            }
            running = true;
            if (state == 1) {
                pendingSlots = 0xF;
            }
        }
        if (showProgress) {
            progressShown = true;
            App.postToMain(new DeferredTask(0, this, true));
        }
        currentHolder = new CloudSyncProviderHolder(this, APICloudSyncProvider.class);
        new CloudSyncThread(currentHolder).start();
    }

    /**
     * Stops showing the run's progress; the run itself ends on its own.
     */
    public void cancel() {
        if (progressShown) {
            progressShown = false;
            App.postToMain(new DeferredTask(0, this, false));
        }
    }

    /**
     * Called once by the holder when a run ends.
     */
    public void onSyncEnded(CloudSyncProviderHolder holder) {
        boolean again;
        synchronized (this) {
            running = false;
            currentHolder = null;
            if (!holder.failed) {
                if (state != 0 && !rerunRequested) {
                    setState(0);
                }
                App.putLong("lastSuccessfulCloudSync", System.currentTimeMillis());
            }
            again = rerunRequested && !holder.failed;
            rerunRequested = false;
        }
        if (progressShown) {
            progressShown = false;
            App.postToMain(new DeferredTask(0, this, false));
        } else {
            App.postToMain(new Runnable() {
                @Override
                public void run() {
                    if (App.instance.currentActivity != null) {
                        App.instance.currentActivity.invalidateOptionsMenu();
                    }
                }
            });
        }
        if (again) {
            sync(false, true);
        }
    }
}
