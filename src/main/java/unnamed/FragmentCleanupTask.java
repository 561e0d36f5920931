/*
 * Deferred task whose execute attaches the host's state controller first and only then registers
 * the host with UiDialogs' saved-state handles provider.
 */
package unnamed;

public final class FragmentCleanupTask extends DeferredTask {

    public final StateHost host;

    public FragmentCleanupTask(StateHost host) {
        this.host = host;
    }

    @Override
    public final void execute() {
        StateHost host = this.host;
        host.stateController.attach();
        UiDialogs.attachSavedStateHandlesProvider(host);
    }
}
