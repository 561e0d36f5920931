package unnamed;

import android.os.Bundle;

import java.util.UUID;

/**
 * One entry of the navigation stack: the screen, its arguments, whether it is shown as an overlay,
 * and the state saved when another screen was put above it.
 */
public final class NavigationEntry {
    public final Destination destination;
    public Bundle args;
    public final boolean isOverlay;
    /**
     * Unique id of the entry. The fragment created from it takes the same id (fragmentId).
     */
    public final String id = UUID.randomUUID().toString();
    /**
     * State of the entry's fragment, saved when another screen was shown above it.
     */
    public Bundle savedState;
    /**
     * Set when going back made this entry the top one again.
     */
    public boolean returnedTo = false;
    /**
     * Set once the screen change that shows this entry has finished.
     */
    public boolean loaded = false;

    public NavigationEntry(Destination destination) {
        this(destination, null, false);
    }

    public NavigationEntry(Destination destination, Bundle args, boolean isOverlay) {
        this.destination = destination;
        this.args = args;
        this.isOverlay = isOverlay;
    }

    @Override
    public String toString() {
        return destination.key + (isOverlay ? " (overlay)" : "");
    }
}
