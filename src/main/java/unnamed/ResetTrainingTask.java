/*
 * Wraps a single navigation call so it can be queued and run later. The constructor captures the
 * manager, entry id and message flag, and run passes the last two to resetToCustomTraining. The
 * kind field is stored but not read here.
 */
package unnamed;

/**
 * Kind 0: reposts NavigationManager.resetToCustomTraining to the main thread.
 */
public final class ResetTrainingTask implements Runnable {
    public final int kind;
    public final NavigationManager navigationManager;
    public final String entryId;
    public final boolean withMessage;

    public ResetTrainingTask(int kind, NavigationManager navigationManager, String entryId, boolean withMessage) {
        this.kind = kind;
        this.navigationManager = navigationManager;
        this.entryId = entryId;
        this.withMessage = withMessage;
    }

    @Override
    public void run() {
        navigationManager.resetToCustomTraining(entryId, withMessage);
    }
}
