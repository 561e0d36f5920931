package unnamed;

import java.io.Serializable;

/**
 * A tap matched with a note of a rhythm drill: the note's index, how far from it the tap was (in
 * nanoseconds, negative when early) and whether it counts as correct. x and y place its feedback
 * image over the staff; both 0 until it has been placed.
 */
public final class StaffFeedbackNote implements Serializable {
    private static final long serialVersionUID = 1L;

    public final int noteIndex;
    public final long timeDelta;
    public final boolean correct;
    public int x, y;

    public StaffFeedbackNote(int noteIndex, long timeDelta, boolean correct) {
        this.noteIndex = noteIndex;
        this.timeDelta = timeDelta;
        this.correct = correct;
    }
}
