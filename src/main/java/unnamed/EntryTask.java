/*
 * Runs one NavigationManager call on the stored entry id, chosen by kind each time run is called;
 * the task holds no state beyond its three final fields, so it can be run more than once.
 */
package unnamed;

/**
 * Reposts a NavigationManager call that takes an entry id to the main thread. Kind 0
 * popCustomDrills, 1 removeCustomDrillEntries, 2 popToMain, 3 tryGoToHomeScreen.
 */
public final class EntryTask implements Runnable {
    public final NavigationManager navigationManager;
    public final String entryId;
    public final int kind;

    public EntryTask(NavigationManager navigationManager, String entryId, int kind) {
        this.navigationManager = navigationManager;
        this.entryId = entryId;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0:
                navigationManager.popCustomDrills(entryId);
                break;
            case 1:
                navigationManager.removeCustomDrillEntries(entryId);
                break;
            case 2:
                navigationManager.popToMain(entryId);
                break;
            // Every kind other than 0, 1 and 2 ends up here, not just 3.
            default:
                navigationManager.tryGoToHomeScreen(entryId);
                break;
        }
    }
}
