package unnamed;

/**
 * A record of going back to an entry of the navigation stack.
 */
public final class HistoryRecord {
    public final NavigationEntry entry;
    public final long timeMillis;

    public HistoryRecord(NavigationEntry entry) {
        this.entry = entry;
        this.timeMillis = System.currentTimeMillis();
    }
}
