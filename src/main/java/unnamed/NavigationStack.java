package unnamed;

import android.os.Bundle;

import java.util.ArrayList;

/**
 * The navigation stack of NavigationManager: entries holds the NavigationEntry list with the top
 * at the end, and history holds the records of going back.
 */
public final class NavigationStack {
    public final ArrayList<NavigationEntry> entries = new ArrayList<>();
    public final ArrayList<HistoryRecord> history = new ArrayList<>();

    /**
     * The top entry, or null when the stack is empty.
     */
    public NavigationEntry peek() {
        return entries.isEmpty() ? null : entries.get(entries.size() - 1);
    }

    public NavigationEntry currentEntry() {
        return peek();
    }

    /**
     * Removes the top entry and returns it, or null when the stack is empty.
     */
    public NavigationEntry pop() {
        return entries.isEmpty() ? null : entries.remove(entries.size() - 1);
    }

    public void push(NavigationEntry entry) {
        entries.add(entry);
    }

    /**
     * The entry at index (0 is the bottom), or null when index is out of range.
     */
    public NavigationEntry entryAt(int index) {
        return index >= 0 && index < entries.size() ? entries.get(index) : null;
    }

    /**
     * Puts a new entry for destination, with args, at index: the entries from index up stay above
     * it (its callers fill in the screens that belong below the top ones).
     */
    public void insertEntry(int index, Destination destination, Bundle args) {
        entries.add(index, new NavigationEntry(destination, args, false));
    }

    /**
     * Called once a screen change has finished: the top entry is then loaded.
     */
    public void reset() {
        NavigationEntry top = peek();
        if (top != null) {
            top.loaded = true;
        }
    }

    @Override
    public String toString() {
        return entries.toString();
    }
}
