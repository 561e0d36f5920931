package unnamed;

/**
 * Where StaffRenderer drew one note value of a BarTimeline: the x of its note head and the y of
 * its staff line.
 */
public final class NoteLayout {
    public int x;
    public int y;

    public final void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }
}
