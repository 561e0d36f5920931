package unnamed;

import com.zalberio.musictheory.NoteValue;
import com.zalberio.musictheory.Tuplet;

/**
 * StaffRenderer's layout record for one note value of a bar.
 */
public final class NoteEntry {
    public NoteValue value;
    // The beat the value starts in and the beat it ends in, from 1
    public int beat;
    public int endBeat;
    // Whether the value starts on a beat line and ends on one
    public boolean beatStart;
    public boolean beatEnd;
    // The tuplet the value belongs to, and whether it is the tuplet's first or last value
    public Tuplet tuplet;
    public boolean tupletStart;
    public boolean tupletEnd;
    public boolean tiedFromPrevious;
    public boolean tiedToNext;
    // 0 unbeamed, 1 first note of a beam group, 2 inner note, 3 last note
    public int beamState;
    public boolean longStem;
    // Share of the bar width given to the value, and the share before it
    public float weight;
    public float offset;
    // The x of the note head as drawn
    public int x;
}
