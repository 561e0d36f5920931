package unnamed;

/**
 * One beat of a BarTimeline: its number (from 1, running on across bars), its start time and
 * duration in nanoseconds, and the screen area StaffRenderer gave it.
 */
public final class StaffLine {
    public int number;
    public long startTime;
    public long duration;
    public int left;
    public int top;
    public int right;
    public int bottom;

    public StaffLine(int number) {
        this.number = number;
    }
}
