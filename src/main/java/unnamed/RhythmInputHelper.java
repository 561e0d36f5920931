/*
 * Edits a BarTimeline of rhythm bars from user input and keeps a cursor view in step with it. A
 * Cursor tracks the time used inside one bar, while cursorStaffIndex and cursorBarIndex say which
 * bar. attach or setStaff must supply the staff first, because the edit and touch entry points do
 * nothing while staff is null or the listener reports input disabled. Every change ends the same
 * way: ties across bar boundaries are made consistent, the staff's caches are rebuilt,
 * StaffRenderer redraws, and the cursor view is moved. saveState and the constructor carry the
 * cursor across recreation.
 */
package unnamed;

import android.os.Bundle;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.zalberio.completetrainerapps.widget.StaffView;
import com.zalberio.musictheory.Bar;
import com.zalberio.musictheory.Cursor;
import com.zalberio.musictheory.Fraction;
import com.zalberio.musictheory.MusicItem;
import com.zalberio.musictheory.NoteValue;
import com.zalberio.musictheory.Tie;
import com.zalberio.musictheory.TimeSignature;
import com.zalberio.musictheory.Tuplet;

import java.util.ArrayList;
import java.util.List;

public final class RhythmInputHelper implements InputHelper {

    // The bar timeline that we are working on
    public BarTimeline staff = null;

    // The renderer that knows how to paint our timeline
    public StaffRenderer staffRenderer = null;

    // The view where our staff will be rendered
    public StaffView staffView = null;

    // The input cursor
    public Cursor cursor = null;
    /**
     * Staff 0 is the upper staff and 1 the lower staff of a grand staff. The bar index picks the
     * bar the Cursor's in-bar position refers to.
     */
    public int cursorStaffIndex;
    public int cursorBarIndex;

    // The view that displays the cursor
    public View inputCursorView = null;

    // Whether or not deleting may remove bars entirely
    public boolean allowRemovingBars = false;

    // Listener that will be notified of the success/failure of each action
    public InputListener listener = null;

    /**
     * Reads back the keys saveState writes. Without a bundle the cursor stays null until attach or
     * resetCursor creates one.
     */
    public RhythmInputHelper(InputListener listener, Bundle savedInstanceState) {
        this.listener = listener;
        if (savedInstanceState != null) {
            cursor = (Cursor) savedInstanceState.getSerializable("cursor");
            cursorStaffIndex = savedInstanceState.getInt("cursorStaffIndex");
            cursorBarIndex = savedInstanceState.getInt("cursorBarIndex");
        }
    }

    /**
     * Every call in this class reports a rejection. Type 5 is used when the staff already holds
     * too many notes. When an element does not fit, the type is 1 if the cursor stands on a full
     * last bar and 9 otherwise.
     */
    public final void notifyListener(int type, MusicItem item, boolean alternate) {
        if (listener != null) {
            listener.onElementRejected(type, item, alternate);
        }
    }

    /**
     * Runs after each successful insert. The order matters: tie fixes come first, then the cache
     * rebuild and redraw, and only then does the cursor advance and the cursor view move, so the
     * view is placed against the updated layout.
     */
    public final void commitChange() {
        // If this bar doesn't end with a tie, make sure the next doesn't start with one
        if (cursorBarIndex < staff.getBarCount() - 1) {
            if (!staff.getBar(cursorStaffIndex, cursorBarIndex).isEndingWithATie()) {
                staff.getBar(cursorStaffIndex, cursorBarIndex + 1).removeStartingTie();
            }
        }

        // If the previous bar ends with a tie, make sure this one starts with one
        if (cursorBarIndex > 0) {
            if (staff.getBar(cursorStaffIndex, cursorBarIndex - 1).isEndingWithATie() &&
                    !staff.getBar(cursorStaffIndex, cursorBarIndex).isStartingWithATie()) {

                staff.getBar(cursorStaffIndex, cursorBarIndex).getElements().add(0, Tie.TIE);
            }
        }

        if (listener != null) {
            listener.onElementAdded();
        }

        // Notify the staff
        staff.rebuildCaches();

        if (staffRenderer != null) {
            // Update our renderer
            staffRenderer.renderToView(staff, staffView);
        }

        // The cursor advances only when its bar has just been filled and a later bar exists, so a
        // full last bar keeps the cursor at its end.
        moveToNextBar();
        updateCursorView();
    }

    /**
     * Used after cursorBarIndex steps back one bar. Replaying every element from the bar's time
     * signature leaves the cursor at the end of that bar.
     */
    public final void resetCursorToBar() {
        // Rebuild the cursor by replaying every element of the current bar
        Bar bar = staff.getBar(cursorStaffIndex, cursorBarIndex);
        cursor.reset(bar.getTimeSignature());
        for (MusicItem item : bar.getElements()) {
            cursor.moveForward(item);
        }
    }

    /**
     * getFullBarIndex is -1 unless no time remains in the bar. Example: with 4 bars and the cursor
     * filling bar 3, nothing changes, while filling bar 1 moves it to the start of bar 2.
     */
    public final void moveToNextBar() {
        if (getFullBarIndex() >= 0 && getFullBarIndex() < (staff.getBarCount() - 1)) {
            cursorBarIndex++;
            cursor.reset(staff.getBar(cursorStaffIndex, cursorBarIndex).getTimeSignature());
        }
    }

    /**
     * Returns the bar index only when nothing of the bar is used yet, no tuplet is open and the
     * bar does not open with a tie; otherwise it returns -1. A result above 0 therefore means the
     * cursor stands at the very start of a bar that has another bar before it.
     */
    public final int getBarIndexIfComplete() {
        if (cursor.barConsumedFraction.getNumerator() == 0 && cursor.tuplet == null &&
                !staff.getBar(cursorStaffIndex, cursorBarIndex).isStartingWithATie()) {

            return cursorBarIndex;
        } else {
            return -1;
        }
    }

    /**
     * Returns the bar index when the cursor's bar has no time left, meaning the cursor sits at the
     * end of a full bar; otherwise it returns -1.
     */
    public final int getFullBarIndex() {
        if (cursor.barRemainingFraction.getNumerator() == 0) {
            return cursorBarIndex;
        } else {
            return -1;
        }
    }

    public final boolean deleteBeforeCursor() {
        if (staff == null || (listener != null && !listener.isInputEnabled())) {
            return false;
        }

        if (allowRemovingBars) {
            List<Bar> bars = staff.bars;
            int completedBars = getBarIndexIfComplete();
            int fullBar = getFullBarIndex();
            int totalBars = staff.getBarCount();

            // Trailing bars are dropped only when the cursor is at the start of a later bar or at
            // the end of a full non-last bar. A cursor on a full bar first moves to the start of
            // the next one.
            if (completedBars > 0 || (fullBar >= 0 && fullBar < (totalBars - 1))) {
                if (fullBar >= 0) {
                    moveToNextBar();
                }

                boolean skipCheck = false;
                int checkBar = cursorBarIndex;
                // Scans from the cursor's bar to the end. On a grand staff both staves must be
                // blank or empty for a bar to count as empty.
                while (!skipCheck && checkBar < totalBars) {
                    if (staff.getBar(0, checkBar).isOnlyBlanksOrEmpty() &&
                            (!staff.grandStaff || staff.getBar(1, checkBar).isOnlyBlanksOrEmpty())) {
                        ++checkBar;
                    } else {
                        skipCheck = true; // Found a bar with content
                    }
                }

                // Example: with 4 bars and the cursor at the start of bar 2, and bars 2 and 3
                // empty, 2 bars are removed and the cursor ends at the end of bar 1. On a grand
                // staff each step removes two list entries, one per staff.
                if (!skipCheck) {
                    // We can just drop the extra bars, they are all empty
                    int barsToRemove = totalBars - cursorBarIndex;

                    int removedBars = 1;
                    while (removedBars <= barsToRemove) {
                        bars.remove(bars.size() - 1);

                        if (staff.grandStaff) {
                            bars.remove(bars.size() - 1);
                        }

                        removedBars++;
                    }

                    cursorBarIndex--;
                    resetCursorToBar();

                    if (listener != null) {
                        listener.onBarsRemoved();
                    }

                    // Notify the staff
                    staff.rebuildCaches();

                    // Update our renderer
                    staffRenderer.renderToView(staff, staffView);

                    updateCursorView();

                    return true;
                }
            }
        }

        // A cursor at the start of a bar first steps back to the end of the previous bar, so the
        // element removed is the last one there.
        if (getBarIndexIfComplete() > 0) {
            cursorBarIndex--;
            resetCursorToBar();
        }

        MusicItem item = staff.getBar(cursorStaffIndex, cursorBarIndex).removeElementBeforeCursor(cursor);
        if (item == null) {
            // Only an empty position at the start of the first bar is reported. Anywhere else,
            // nothing removed just returns false.
            if (getBarIndexIfComplete() == 0 && listener != null) {
                listener.onNothingToRemove();
            }
            return false;
        } else {
            // A tie removed from the start of a bar also removes the ending tie of the bar before,
            // since the cursor now sits at that bar's start. A tie removed at the end of a full,
            // non-last bar removes the next bar's starting tie.
            if (item instanceof Tie) {
                if (getBarIndexIfComplete() > 0) {
                    staff.getBar(cursorStaffIndex, cursorBarIndex - 1).removeEndingTie();
                } else {
                    int fullBar = getFullBarIndex();
                    if (fullBar >= 0 && fullBar < (staff.getBarCount() - 1)) {
                        staff.getBar(cursorStaffIndex, cursorBarIndex + 1).removeStartingTie();
                    }
                }
            }

            // If this bar doesn't end with a tie, make sure the next doesn't start with one
            if (cursorBarIndex < staff.getBarCount() - 1) {
                if (!staff.getBar(cursorStaffIndex, cursorBarIndex).isEndingWithATie()) {
                    staff.getBar(cursorStaffIndex, cursorBarIndex + 1).removeStartingTie();
                }
            }

            if (listener != null) {
                listener.onElementRemoved();
            }

            // Notify the staff
            staff.rebuildCaches();

            // Update our renderer
            staffRenderer.renderToView(staff, staffView);

            // Step back into the previous bar if the cursor sits at the start of this one
            if (getBarIndexIfComplete() > 0) {
                cursorBarIndex--;
                resetCursorToBar();
            }

            updateCursorView();

            return true;
        }
    }

    /**
     * Replaces the note just before the cursor with one scaled by numerator/denominator. A tie
     * right before the cursor is lifted off first, and the note before it is scaled instead. While
     * staff is null or input is disabled this returns true and changes nothing.
     */
    public final boolean scaleNoteValue(int numerator, int denominator) {
        if (staff == null || (listener != null && !listener.isInputEnabled())) {
            return true;
        }

        moveToNextBar();

        boolean success = false;
        Bar bar = staff.getBar(cursorStaffIndex, cursorBarIndex);
        MusicItem item = bar.removeElementBeforeCursor(cursor);

        boolean hadTie = false;
        if (item instanceof Tie) {
            hadTie = true;
            item = bar.removeElementBeforeCursor(cursor);
        }

        if (item instanceof NoteValue && !((NoteValue)item).isBlank()) {
            NoteValue noteValue = (NoteValue)item;
            Fraction fraction = new Fraction(0,1);
            Fraction.clone(noteValue.getFraction(), fraction);
            // Dots are taken off first. A dotted length is 3/2 of its base and a double-dotted one
            // is 7/4, so a dotted quarter's 3/8 becomes 1/4 before the factor is applied.
            if (noteValue.isDotted()) {
                fraction.divide(3, 2);
            }
            if (noteValue.isDoubleDotted()) {
                fraction.divide(7, 4);
            }

            fraction.multiply(numerator, denominator);
            NoteValue newNoteValue = NoteValue.get(fraction, noteValue.getType());

            // If NoteValue.get hands back a value of the original length, the factor is divided
            // out of the working fraction again and a new value is looked up from the result.
            if (newNoteValue.getFraction().equals(noteValue.getFraction())) {
                fraction.divide(numerator, denominator);
                newNoteValue = NoteValue.get(fraction, noteValue.getType());
            }

            success = bar.addElementAtCursor(cursor, newNoteValue);
            if (success) {
                commitChange();
                return success;
            } else {
                // On failure the original note goes back, followed by the tie, which restores the
                // order they were lifted in.
                bar.addElementAtCursor(cursor, noteValue);
                if (hadTie) {
                    bar.addElementAtCursor(cursor, Tie.TIE);
                }

                notifyListener(9, null, false);
                return success;
            }
        }

        // A rest-like blank, a non-note element or a lone tie is put back unchanged, and the
        // method reports false without notifying the listener.
        if (item != null) {
            bar.addElementAtCursor(cursor, item);
        }
        if (hadTie) {
            bar.addElementAtCursor(cursor, Tie.TIE);
        }
        return success;
    }

    public final boolean addNoteValue(NoteValue noteValue) {
        if (staff == null || (listener != null && !listener.isInputEnabled())) {
            return true;
        }

        // make sure we are not on a full bar
        moveToNextBar();

        int notesWeHave = staff.countNoteValues();
        // The count runs before the insert, so a staff holding 20 notes still accepts one more.
        // Only a staff that already holds 21 or more refuses.
        if (notesWeHave > 20) {
            notifyListener(5, noteValue, false);
            return false;
        }

        boolean success = staff.getBar(cursorStaffIndex, cursorBarIndex).addElementAtCursor(cursor, noteValue);
        if (success) {
            commitChange();
        } else {
            notifyListener(getFullBarIndex() != (staff.getBarCount() - 1) ? 9 : 1, noteValue, false);
        }

        return success;
    }

    public final void saveState(Bundle outState) {
        outState.putSerializable("cursor", cursor);
        outState.putInt("cursorStaffIndex", cursorStaffIndex);
        outState.putInt("cursorBarIndex", cursorBarIndex);
    }

    /**
     * A tuplet is inserted as its marker followed by one note. That note has the tuplet's own note
     * value, or the same length with type 2 when withHalfNote is set. The change is committed only
     * when both inserts succeed.
     */
    public final void addTuplet(Tuplet tuplet, boolean withHalfNote) {
        if (staff == null || (listener != null && !listener.isInputEnabled())) {
            return;
        }

        moveToNextBar();

        Bar bar = staff.getBar(cursorStaffIndex, cursorBarIndex);
        if (bar.addElementAtCursor(cursor, tuplet)) {
            if (withHalfNote) {
                if (bar.addElementAtCursor(cursor, NoteValue.get(tuplet.getNoteValue().getFraction(), 2))) {
                    commitChange();
                    return;
                }
            } else {
                if (bar.addElementAtCursor(cursor, tuplet.getNoteValue())) {
                    commitChange();
                    return;
                }
            }
        }
        // The listener receives the tuplet and the withHalfNote flag, so the same tuplet request
        // can be issued again.
        notifyListener(getFullBarIndex() != (staff.getBarCount() - 1) ? 9 : 1, tuplet, withHalfNote);
    }

    public final boolean handleTouch(MotionEvent event) {
        if (staff == null || (listener != null && !listener.isInputEnabled())) {
            return false;
        }

        int action = event.getAction();
        if (action != MotionEvent.ACTION_DOWN) {
            // We are only interested in new touches
            return false;
        }

        float x = event.getX();
        float y = event.getY();
        Pair<Integer, Integer> cursorAt;
        if (cursor != null) {
            // On a grand staff, touches below the middle between the two staff lines go to the lower
            // staff
            int staffIndex = staff.grandStaff && y >= (staff.originX + staff.originY) / 2 ? 1 : 0;

            // Find the first note drawn at or after the touch
            ArrayList positions = staff.getNoteTimecodes(staffIndex);
            int targetNote = 0;
            // The scan stops at the first note whose x is not left of the touch. If every note
            // lies left of it, targetNote falls back to 0, and the next check turns that into -1
            // for the end of the staff.
            while (targetNote < positions.size() && ((NoteLayout) positions.get(targetNote)).x < x) {
                targetNote++;
            }
            if (targetNote >= positions.size()) {
                targetNote = 0;
            }

            // A touch past the last note puts the cursor at the very end
            if (targetNote == 0 && !positions.isEmpty() && x > ((NoteLayout) ArrayUtils.getFromEnd(1, positions)).x) {
                targetNote = -1;
            }

            // Replay the bar elements until the target note is reached
            cursor.reset(staff.getBar(staffIndex, 0).getTimeSignature());
            int notesPassed = 0;
            int barIndex = 0;
            int cursorBar = 0;
            int elementIndex = 0;
            // Example: two bars of two notes each, touched at the third note (targetNote 2). Two
            // notes pass in bar 0 and barIndex becomes 1, but the loop ends before resetting into
            // it. An empty bar stops the walk at its start.
            while (targetNote < 0 || notesPassed < targetNote) {
                Bar bar = barIndex < staff.getBarCount() ? staff.getBar(staffIndex, barIndex) : null;
                if (bar == null) {
                    break;
                }
                if (barIndex != cursorBar) {
                    cursor.reset(staff.getBar(staffIndex, barIndex).getTimeSignature());
                    cursorBar = barIndex;
                }
                MusicItem item = elementIndex < bar.getElements().size()
                        ? (MusicItem) bar.getElements().get(elementIndex) : null;
                if (item == null) {
                    break;
                }
                cursor.moveForward(item);
                if (item instanceof NoteValue) {
                    notesPassed++;
                }
                elementIndex++;
                if (elementIndex >= bar.getElements().size()) {
                    barIndex++;
                    elementIndex = 0;
                }
            }
            // cursorBar is the last bar the cursor was reset into. Stopping exactly at a bar's end
            // therefore leaves the cursor at the end of that bar, not at the start of the next.
            cursorAt = new Pair<>(staffIndex, cursorBar);
        } else {
            // Without a cursor only the indices move to the first bar, and the cursor stays null.
            cursorAt = new Pair<>(0, 0);
        }
        cursorStaffIndex = cursorAt.first;
        cursorBarIndex = cursorAt.second;

        updateCursorView();

        return true;
    }

    public final void resetCursor() {
        if (staff == null) {
            return;
        }

        // Reset the cursor to the first bar
        cursorStaffIndex = 0;
        cursorBarIndex = 0;

        // Reset the cursor to the time signature that appears on the first bar
        TimeSignature firstTimeSignature = staff.getBar(cursorStaffIndex, cursorBarIndex).getTimeSignature();
        if (cursor == null) {
            // This should happen only the first time
            cursor = new Cursor(firstTimeSignature);
        } else {
            cursor.reset(firstTimeSignature);
        }
    }

    /**
     * With reset false, the cursor keeps its bar indices and in-bar position, so the new staff
     * must still have those bars.
     */
    public final void setStaff(BarTimeline staff, boolean reset) {
        this.staff = staff;
        // Reset the cursor if necessary
        if (reset) {
            resetCursor();
        }
        updateCursorView();
    }

    public final void attach(BarTimeline staff, StaffRenderer staffRenderer, StaffView staffView, View cursorView) {
        // A staff other than the one the cursor was on starts with the cursor at its beginning
        boolean newStaff = this.staff != null && staff != this.staff;
        this.staff = staff;
        this.staffRenderer = staffRenderer;
        this.staffView = staffView;
        this.inputCursorView = cursorView;

        if (cursor == null || newStaff) {
            resetCursor();
        }
        updateCursorView();
    }

    public final void updateCursorView() {
        if (inputCursorView == null) {
            return;
        }

        if (this.staff == null) {
            this.inputCursorView.setVisibility(View.GONE);
            return;
        } else if (this.inputCursorView.getVisibility() != View.VISIBLE) {
            this.inputCursorView.setVisibility(View.VISIBLE);
        }

        int posX;
        try {
            // The returned value is used as an x offset inside the staff view. Any exception here
            // hides the cursor instead of placing it wrongly.
            posX = this.staff.getNoteIndexAtCursor(cursor, cursorStaffIndex, cursorBarIndex);
        } catch (Exception e) {
            this.inputCursorView.setVisibility(View.GONE);
            return;
        }

        StaffLine firstLine = (StaffLine) staff.beats.get(0);
        int staffHeight = firstLine.bottom - firstLine.top;
        // Example: a first line with top 40 and bottom 140 gives staffHeight 100 and, on a single
        // staff, cursorHeight 85. The top margin is then offsetY + 40 + 7, the 15 spare pixels
        // split by integer division.
        int cursorHeight = (int) (staffHeight * (staff.grandStaff ? 0.9f : 0.85f));

        int offsetX = (int) staffView.getX();
        int offsetY = (int) staffView.getY();

        // The cast requires the cursor view to sit inside a ConstraintLayout.
        ViewGroup.MarginLayoutParams cursorLP = (ConstraintLayout.LayoutParams) inputCursorView.getLayoutParams();
        cursorLP.height = cursorHeight - (staff.grandStaff ? staff.originY - staff.originX : 0);
        // Subtracting half the view's width centres the cursor view on posX.
        cursorLP.leftMargin = offsetX + posX - (cursorLP.width / 2);

        cursorLP.topMargin = offsetY + firstLine.top + ((staffHeight - cursorHeight) / 2);

        // On the lower staff of a grand staff, the cursor moves down by the gap between originX
        // and originY, the same amount taken off its height above.
        if (staff.grandStaff && cursorStaffIndex == 1) {
            cursorLP.topMargin += (staff.originY - staff.originX);
        }

        inputCursorView.setLayoutParams(cursorLP);
    }

    @Override
    public final String toString() {
        return "RhythmInputHelper{" +
                "staff=" + staff +
                ", staffRenderer=" + staffRenderer +
                ", staffView=" + staffView +
                ", cursor=" + cursor +
                ", cursorStaffIndex=" + cursorStaffIndex +
                ", cursorBarIndex=" + cursorBarIndex +
                ", inputCursorView=" + inputCursorView +
                ", allowRemovingBars=" + allowRemovingBars +
                ", listener=" + listener +
                '}';
    }
}
