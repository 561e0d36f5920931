package unnamed;

/**
 * Reposts a NavigationManager call to the main thread. Kind 0 clearToMain, 2 goToMyAccount.
 */
public final class NavigatorTask implements Runnable {
    public final NavigationManager navigationManager;
    public final int kind;

    public NavigatorTask(NavigationManager navigationManager, int kind) {
        this.navigationManager = navigationManager;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind == 0) {
            navigationManager.clearToMain();
        } else {
            navigationManager.goToMyAccount();
        }
    }
}
