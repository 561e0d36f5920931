/*
 * Calls copyOnWrite first, then marks the wrapped instance, cast to TaskState, as started.
 */
package unnamed;

public final class StartTaskOperation extends ProxyBase {
    public final void start() {
        copyOnWrite();
        TaskState.markStarted((TaskState) this.instance);
    }

    public StartTaskOperation(ProxyTarget target) {
        super(target);
    }
}
