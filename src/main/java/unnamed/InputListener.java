package unnamed;

import com.zalberio.musictheory.MusicItem;

/**
 * Listens to a RhythmInputHelper (and to the input wheel that drives it): whether input is
 * accepted now, and what each action did.
 */
public interface InputListener {

    /**
     * Input is taken only while this returns true.
     */
    boolean isInputEnabled();

    /**
     * An item could not be added or changed. reason 5: the staff is full; 1: the last bar is full;
     * 9: the bar at the cursor is full. alternate is the half-note flag of a tuplet.
     */
    void onElementRejected(int reason, MusicItem item, boolean alternate);

    void onElementAdded();

    void onElementRemoved();

    // Deleting at a bar line dropped the empty bars after the cursor
    void onBarsRemoved();

    // Delete was pressed at the very start of the staff
    void onNothingToRemove();

    // The input wheel has been laid out and shown
    void onWheelShown();
}
