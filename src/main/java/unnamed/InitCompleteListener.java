package unnamed;

/**
 * Told when a start-up initialization has finished. Kind 8, CRTActivity's SDK start-up: the end
 * is logged; its errors are ignored.
 */
public final class InitCompleteListener {
    public final int kind;

    public InitCompleteListener(int kind) {
        this.kind = kind;
    }

    public void onInitializationComplete() {
        DebugLogger.log("Initialization complete (" + kind + ")");
    }
}
