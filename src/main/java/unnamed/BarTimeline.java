/*
 * Models a sequence of bars and derives timing and layout data from them. The bars sit either on
 * one staff or on a grand staff, whose bars are interleaved in one list: even indexes for the
 * first staff, odd for the second. addTimecodes walks one staff's bars to produce note start times
 * and sounded durations, and computeTimecodes and sameTimecodes are built on it. rebuildCaches
 * sizes the per-beat StaffLine list and the per-note NoteLayout lists to match the bars, resetting
 * reused entries to zero, so shiftTimecodes must run after it to give beats their start times. A
 * fallout note after the last bar adds one beat, one timecode and one layout entry, but only while
 * no time signature override is set.
 */
package unnamed;

import com.zalberio.musictheory.Bar;
import com.zalberio.musictheory.Cursor;
import com.zalberio.musictheory.MusicItem;
import com.zalberio.musictheory.NoteValue;
import com.zalberio.musictheory.TimeSignature;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public final class BarTimeline implements Serializable {

    /**
     * When true, bars alternate between the two staves, so every per-staff walk steps by 2 and
     * getBarCount halves the list size.
     */
    public boolean grandStaff;
    public boolean visible;

    /**
     * Read only through isPlain, which also requires no tied ending, no fallout note and no time
     * signature override.
     */
    public boolean plain;
    public boolean endsTied;
    /**
     * Raw flag; the timing and layout code reads it through hasFallout, which ignores it whenever
     * timeSignatureOverride is set.
     */
    public boolean hasFalloutNote;
    /**
     * A non-null value disables the fallout note and makes isPlain and isTiedEnding false.
     */
    public TimeSignature timeSignatureOverride;

    /**
     * Stored by setLimits and not read anywhere else in this class.
     */
    public int originX;
    public int originY;
    public int originZ;

    /**
     * getNoteIndexAtCursor returns minValue for an empty staff and passes minValue and
     * defaultValue as bounds to ResourceUtils.clamp; interpolateTime uses maxValue as the position
     * at the staff's end.
     */
    public int minValue;
    public int maxValue;
    public int defaultValue;

    /**
     * Raw list of Bar objects; on a grand staff, bar offset n of staff s sits at index 2n + s.
     */
    public List bars;

    // One StaffLine per beat, plus one for the fallout note
    public ArrayList beats;
    /**
     * Despite the name, holds NoteLayout objects sized by rebuildCaches: one per note value of the
     * first staff plus one for a fallout note. Numeric timecodes go into caller-supplied lists
     * instead.
     */
    public ArrayList noteTimecodes;
    /**
     * Holds NoteLayout objects, one per non-silent note value plus one for a fallout note, so it
     * can be shorter than noteTimecodes.
     */
    public ArrayList soundedTimecodes;
    // These are null if !grandStaff
    public ArrayList secondStaffNoteTimecodes;
    public ArrayList secondStaffSoundedTimecodes;

    /**
     * Subtracted from a note's x in getNoteIndexAtCursor; set through setOffset.
     */
    public int timecodeOffset;

    /**
     * Leaves bars and all cached lists null; addBar creates bars and rebuildCaches creates the
     * cached lists.
     */
    public BarTimeline(boolean grandStaff) {
        this.grandStaff = grandStaff;
        visible = true;
        plain = true;
        endsTied = false;
        hasFalloutNote = false;
        timeSignatureOverride = null;
    }

    /**
     * Reports whether two timelines produce matching timecodes. The temp lists are reusable
     * buffers: null ones are allocated here, and computeTimecodes clears any list passed in before
     * filling it, so their old contents are lost. checkSecondStaff1 turns on comparing the first
     * staff's sounded timecodes and checkSecondStaff2 the second staff's. Second-staff lists are
     * only computed and compared when barTimeline1 is a grand staff, and list sizes must match
     * exactly.
     */
    public static boolean sameTimecodes(
            BarTimeline barTimeline1,
            BarTimeline barTimeline2,
            boolean checkSecondStaff1,
            boolean checkSecondStaff2,
            boolean omitSoundedTimecodes,
            ArrayList tempNoteTimecodes1,
            ArrayList tempNoteTimecodes2,
            ArrayList tempSoundedTimecodes1,
            ArrayList tempSoundedTimecodes2,
            ArrayList tempSecondStaffNoteTimecodes1,
            ArrayList tempSecondStaffNoteTimecodes2,
            ArrayList tempSecondStaffSoundedTimecodes1,
            ArrayList tempSecondStaffSoundedTimecodes2) {

        // Initialize the ArrayLists in the case we were passed a null reference
        if (tempNoteTimecodes1 == null)
            tempNoteTimecodes1 = new ArrayList();
        if (tempNoteTimecodes2 == null)
            tempNoteTimecodes2 = new ArrayList();

        // Sounded lists are only needed when checkSecondStaff1 is set; otherwise null is passed
        // below, so addTimecodes skips sounded data.
        if (checkSecondStaff1) {
            if (tempSoundedTimecodes1 == null)
                tempSoundedTimecodes1 = new ArrayList();
            if (tempSoundedTimecodes2 == null)
                tempSoundedTimecodes2 = new ArrayList();
        }

        if (barTimeline1.grandStaff) {
            if (tempSecondStaffNoteTimecodes1 == null)
                tempSecondStaffNoteTimecodes1 = new ArrayList();
            if (tempSecondStaffNoteTimecodes2 == null)
                tempSecondStaffNoteTimecodes2 = new ArrayList();

            if (checkSecondStaff2) {
                if (tempSecondStaffSoundedTimecodes1 == null)
                    tempSecondStaffSoundedTimecodes1 = new ArrayList();
                if (tempSecondStaffSoundedTimecodes2 == null)
                    tempSecondStaffSoundedTimecodes2 = new ArrayList();
            }
        }

        // Compute the timecodes
        barTimeline1.computeTimecodes(tempNoteTimecodes1, checkSecondStaff1 ? tempSoundedTimecodes1 : null,
                omitSoundedTimecodes, false);
        // Both timelines are built with the same flags, so their lists line up index by index.
        barTimeline2.computeTimecodes(tempNoteTimecodes2, checkSecondStaff1 ? tempSoundedTimecodes2 : null,
                omitSoundedTimecodes, false);

        if (barTimeline1.grandStaff) {
            barTimeline1.computeTimecodes(tempSecondStaffNoteTimecodes1, checkSecondStaff2 ? tempSecondStaffSoundedTimecodes1 : null,
                    omitSoundedTimecodes, true);
            barTimeline2.computeTimecodes(tempSecondStaffNoteTimecodes2, checkSecondStaff2 ? tempSecondStaffSoundedTimecodes2 : null,
                    omitSoundedTimecodes, true);
        }

        // Compare the timecodes
        if (tempNoteTimecodes1.size() != tempNoteTimecodes2.size() ||
                (
                        (barTimeline1.grandStaff)
                                ?
                                (tempSecondStaffNoteTimecodes1.size() != tempSecondStaffNoteTimecodes2.size())
                                : false
                ))
            return false;
        else {

            // Timecodes that differ by at most 1000 are treated as equal
            boolean equal = true;
            // Example: note timecodes 0 and 2000 against 500 and 3100 differ by 500 and 1100, so
            // the second pair ends the loop with false. Sounded timecodes are read with the same
            // index i as the note timecodes.
            for (int i = 0; i < tempNoteTimecodes1.size(); i++)
                if (Math.abs((Long) tempNoteTimecodes1.get(i) - (Long) tempNoteTimecodes2.get(i)) > 1000
                        || (checkSecondStaff1 &&
                        Math.abs((Long) tempSoundedTimecodes1.get(i) - (Long) tempSoundedTimecodes2.get(i)) > 1000)) {
                    equal = false;
                    break;
                }

            // The second staff is only checked when the first staff matched; its list sizes were
            // already compared above.
            if (equal && barTimeline1.grandStaff)
                for (int i = 0; i < tempSecondStaffNoteTimecodes1.size(); i++)
                    if (Math.abs((Long) tempSecondStaffNoteTimecodes1.get(i) - (Long) tempSecondStaffNoteTimecodes2.get(i)) > 1000
                            || (checkSecondStaff2 &&
                            Math.abs((Long) tempSecondStaffSoundedTimecodes1.get(i) -
                                    (Long) tempSecondStaffSoundedTimecodes2.get(i)) > 1000)) {
                        equal = false;
                        break;
                    }

            return equal;
        }
    }

    /**
     * Stores the origin and value bounds in one call; minValue, maxValue and defaultValue feed
     * getNoteIndexAtCursor and interpolateTime.
     */
    public final void setLimits(int originX, int originY, int originZ, int minValue, int maxValue, int defaultValue) {
        this.originX = originX;
        this.originY = originY;
        this.originZ = originZ;
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.defaultValue = defaultValue;
    }

    /**
     * Creates the list on first use. On a grand staff, bars must be added in alternating staff
     * order, since getBar maps staff s, offset n to index 2n + s.
     */
    public final void addBar(Bar bar) {
        if (bars == null)
            bars = new ArrayList();
        bars.add(bar);
    }

    // This method is NOT recursive!
    public final void addTimecodes(ArrayList noteTimecodes, ArrayList soundedTimecodes, long globalElapsedTime,
                                   boolean appendNoteValue, boolean omitSoundedTimecodes, boolean secondStaff) {

        // Appends one staff's timecodes to the given lists without clearing them, starting at
        // globalElapsedTime: each bar adds its own entries, then a fallout note may add one more.
        // With no bars nothing is appended, which also keeps getEndBar below from seeing an empty
        // list.
        if (bars == null || bars.isEmpty())
            return;

        // if it's a grandstaff, we need to increase the offsets to iterate over the 
        // alternate bars (the first (0), then the third (2) and so on and the second bar (1) 
        // will be on secondStaff)
        int changeBy = grandStaff ? 2 : 1;

        // A start index of 1 walks the second staff's bars (1, 3, 5, ...) and 0 the first staff's;
        // getEndBar uses the same value to pick that staff's last bar.
        int secondIteration = 0;
        if (grandStaff)
            secondIteration = (secondStaff ? 1 : 0);

        int numberOfBars = bars.size();
        // Time from the start of this staff to the start of the current bar; each bar is placed at
        // globalElapsedTime plus this value.
        long localElapsedTime = 0;

        for (int i = 0; i < numberOfBars; i += changeBy) {
            int barIndex = i + secondIteration;
            Bar bar = (Bar) bars.get(barIndex);

            long connectingDuration = 0;

            // The fallout note is only relevant for the last bar of a staff
            boolean isLastBar = barIndex + changeBy >= numberOfBars;

            // Tied durations are only computed when sounded timecodes are wanted; note timecodes
            // never depend on them.
            if (soundedTimecodes != null)
                if (bar.isEndingWithATie()) {
                    if (!isLastBar) {
                        // If the bar ends with a tie, we need to gather the
                        // duration of the linked note values in the
                        // following bars
                        connectingDuration = Bar.getLinkedNoteValuesDuration(hasFallout(),
                                omitSoundedTimecodes, barIndex + changeBy, changeBy,
                                bars);
                    } else {
                        // A tie out of the last bar runs into the fallout note, so its duration
                        // extends the tied note; in that case the fallout note gets no entry of
                        // its own below.
                        if (hasFallout())
                            connectingDuration = bar.getFalloutNoteDuration();
                    }
                }

            bar.addElementTimecodes(noteTimecodes, soundedTimecodes, connectingDuration,
                    globalElapsedTime + localElapsedTime, appendNoteValue, omitSoundedTimecodes);

            localElapsedTime += bar.getDuration();
        }

        // If the last bar doesn't end with a tie and we have a fallout note,
        // add its timecode and its sounded duration
        Bar lastBar = getEndBar(secondIteration);
        // Example: two bars of 2000 each and globalElapsedTime 0 place the fallout note at 4000.
        if (hasFallout() && !lastBar.isEndingWithATie()) {
            noteTimecodes.add(globalElapsedTime + localElapsedTime);

            if (soundedTimecodes != null)
                soundedTimecodes.add(lastBar.getFalloutNoteDuration());
        }
    }

    /**
     * Resizes the cached lists to match the bars, reusing existing StaffLine and NoteLayout
     * objects. Beats come from the first staff only: one per beat of each bar's time signature,
     * numbered from 1, plus a fallout beat. Each staff gets layout entries for every note value
     * and for every non-silent note value, plus a fallout entry in each list. Leftover entries are
     * removed; with no bars, existing beat and layout entries are left as they are.
     */
    public final void rebuildCaches() {
        if (beats == null)
            beats = new ArrayList();

        if (bars != null && !bars.isEmpty()) {
            int totalBeats = 0;

            StaffLine staffLine;
            int beat;
            int barCount = getBarCount();

            for (int offset = 0; offset < barCount; offset++) {
                Bar bar = getBar(0, offset);
                int numberOfBeats = bar.getTimeSignature().getNumberOfBeats();
                for (int j = 1; j <= numberOfBeats; j++) {
                    beat = totalBeats + 1;
                    // Reuses the StaffLine at index totalBeats when the list already reaches that
                    // far; beat numbers are 1-based, so the index is number - 1.
                    if (beats.size() >= beat) {
                        staffLine = (StaffLine) beats.get(totalBeats);
                        staffLine.number = beat;
                        staffLine.startTime = 0L;
                        staffLine.duration = 0L;
                        staffLine.left = 0;
                        staffLine.top = 0;
                        staffLine.right = 0;
                        staffLine.bottom = 0;
                    } else {
                        staffLine = new StaffLine(beat);
                        beats.add(staffLine);
                    }

                    // Only duration is recomputed; startTime stays 0 until shiftTimecodes assigns
                    // it.
                    staffLine.duration = bar.getFractionDuration(bar.getTimeSignature().getBeat(j));
                    totalBeats = beat;
                }
            }

            // The fallout beat comes after all bar beats and lasts as long as the fallout note
            // from getFalloutDuration.
            if (hasFallout()) {
                beat = totalBeats + 1;
                if (beats.size() >= beat) {
                    staffLine = (StaffLine) beats.get(totalBeats);
                    staffLine.number = beat;
                    staffLine.startTime = 0L;
                    staffLine.duration = 0L;
                    staffLine.left = 0;
                    staffLine.top = 0;
                    staffLine.right = 0;
                    staffLine.bottom = 0;
                } else {
                    staffLine = new StaffLine(beat);
                    beats.add(staffLine);
                }

                staffLine.duration = getFalloutDuration();
                totalBeats = beat;
            }
            // Drops StaffLines left from an earlier, longer layout. Example: with 10 cached beats
            // and 7 needed, indexes 0 to 6 remain.
            if (beats.size() > totalBeats) {
                beats.subList(totalBeats, beats.size()).clear();
            }
        }


        if (noteTimecodes == null) {
            noteTimecodes = new ArrayList();
        }
        if (soundedTimecodes == null) {
            soundedTimecodes = new ArrayList();
        }
        // Second-staff lists exist only on a grand staff; on other staves getNoteTimecodes and
        // getSoundedTimecodes never return them.
        if (grandStaff) {
            if (secondStaffNoteTimecodes == null) {
                secondStaffNoteTimecodes = new ArrayList();
            }
            if (secondStaffSoundedTimecodes == null) {
                secondStaffSoundedTimecodes = new ArrayList();
            }
        }

        if (bars != null && !bars.isEmpty()) {
            int staffCount = grandStaff ? 2 : 1;
            ArrayList currentNoteTimecodes;
            ArrayList currentSoundedTimecodes;
            NoteLayout noteLayout;

            // staff 1 is the first staff and staff 2 the second, hence getBar(staff - 1, offset).
            for (int staff = 1; staff <= staffCount; staff++) {
                currentNoteTimecodes = (staff == 1) ? noteTimecodes : secondStaffNoteTimecodes;
                currentSoundedTimecodes = (staff == 1) ? soundedTimecodes : secondStaffSoundedTimecodes;

                int totalNoteValues = 0;
                int totalSoundedNoteValues = 0;
                int barCount = getBarCount();

                for (int offset = 0; offset < barCount; offset++) {
                    Bar bar1 = getBar(staff - 1, offset);

                    int numberOfNoteValues = bar1.getNumberOfNoteValues();
                    for (int j = 0; j < numberOfNoteValues; j++) {
                        if (currentNoteTimecodes.size() > totalNoteValues) {
                            noteLayout = (NoteLayout) currentNoteTimecodes.get(totalNoteValues);
                            noteLayout.x = 0;
                            noteLayout.y = 0;
                        } else
                            currentNoteTimecodes.add(
                                    new NoteLayout());
                        totalNoteValues++;
                    }

                    // Sounded entries count only non-silent note values.
                    int numberOfNonSilentNoteValues = bar1.getNumberOfNonSilentNoteValues();
                    for (int j = 0; j < numberOfNonSilentNoteValues; j++) {
                        if (currentSoundedTimecodes.size() > totalSoundedNoteValues) {
                            noteLayout = (NoteLayout) currentSoundedTimecodes.get(totalSoundedNoteValues);
                            noteLayout.x = 0;
                            noteLayout.y = 0;
                        } else {
                            currentSoundedTimecodes.add(
                                    new NoteLayout());
                        }
                        totalSoundedNoteValues++;
                    }
                }

                // The counters are raised first, so the fallout entry sits at index total - 1, and
                // the checks use >= to see whether that index already exists.
                if (hasFallout()) {
                    totalNoteValues++;
                    totalSoundedNoteValues++;

                    if (currentNoteTimecodes.size() >= totalNoteValues) {
                        noteLayout = (NoteLayout) currentNoteTimecodes.get(totalNoteValues - 1);
                        noteLayout.x = 0;
                        noteLayout.y = 0;
                    } else {
                        currentNoteTimecodes.add(
                                new NoteLayout());
                    }

                    if (currentSoundedTimecodes.size() >= totalSoundedNoteValues) {
                        noteLayout = (NoteLayout) currentSoundedTimecodes.get(totalSoundedNoteValues - 1);
                        noteLayout.x = 0;
                        noteLayout.y = 0;
                    } else {
                        currentSoundedTimecodes.add(
                                new NoteLayout());
                    }
                }

                // Trimming keeps each list's size equal to its count, which interpolateTime relies
                // on when it compares sizes with a timecode list.
                if (currentNoteTimecodes.size() > totalNoteValues) {
                    currentNoteTimecodes.subList(totalNoteValues, currentNoteTimecodes.size()).clear();
                }

                if (currentSoundedTimecodes.size() > totalSoundedNoteValues) {
                    currentSoundedTimecodes.subList(totalSoundedNoteValues, currentSoundedTimecodes.size()).clear();
                }

            }
        }
    }

    /**
     * Maps a staff and a bar offset to a list index. Example: on a grand staff, staff 1 offset 3
     * is index 7. On a single staff, staff should be 0.
     */
    public final Bar getBar(int staff, int offset) {
        return (Bar) bars.get(staff + offset * (grandStaff ? 2 : 1));
    }

    /**
     * Equality looks only at the bar lists: null and empty count as equal, and flags, limits and
     * caches are ignored.
     */
    @Override public final boolean equals(Object o) {
        if (this != o) {
            if (o == null || getClass() != o.getClass()) {
                return false;
            }
            BarTimeline staffModel = (BarTimeline) o;
            int size = bars == null ? 0 : bars.size();
            int otherSize = (staffModel.bars == null) ? 0 : staffModel.bars.size();
            if (size == otherSize) {
                if (size > 0) {
                    for (int i = 0; i < bars.size(); i++)
                        if (!((Bar) bars.get(i)).equals(staffModel.bars.get(i)))
                            return false;
                }
                return true;
            } else {
                return false;
            }
        } else {
            return true;
        }
    }

    public final List getBars() {
        return bars;
    }

    /**
     * Returns the StaffLine for a 1-based beat within a bar by summing the beat counts of the
     * first staff's earlier bars. Example: bars in 4/4 and 3/4, barOffset 2, beat 1 gives index 4
     * + 3 + 1 - 1 = 7. beats must have been filled by rebuildCaches.
     */
    public final StaffLine getBeat(int barOffset, int barLocalIndexOfBeat) {
        // Translate the bar offset into a beat offset
        int barFactor = (grandStaff ? 2 : 1);
        int beatOffset = 0;
        for (int i = 0; i < barOffset; i++) {
            beatOffset += ((Bar) bars.get(i * barFactor)).getTimeSignature().getNumberOfBeats();
        }
        return (StaffLine) beats.get(beatOffset + barLocalIndexOfBeat - 1);
    }

    public final ArrayList getBeats() {
        return beats;
    }

    /**
     * Finds an x position for a cursor in one staff's bar. No bars or an empty first bar gives
     * minValue, and a cursor with nothing left in the last bar gives defaultValue. Otherwise the
     * note values before the cursor, in earlier bars and in this one, are counted, and that count
     * indexes the staff's NoteLayout list.
     */
    public final int getNoteIndexAtCursor(Cursor vCursor, int staff, int barIndex) {
        if (bars == null || bars.isEmpty() || getBar(staff, 0).getElements().isEmpty()) {
            return minValue;
        } else if (getBarCount() == barIndex + 1 && vCursor.barRemainingFraction.getNumerator() == 0) {
            return defaultValue;
        } else {
            int noteOffset = 0;
            for (int j = 0; j < barIndex; j++) {
                noteOffset += getBar(staff, j).getNumberOfNoteValues();
            }

            // Count the note values placed before the cursor
            Bar bar = getBar(staff, barIndex);
            // A fresh cursor steps through the bar's items until it reaches the given cursor's
            // consumed fraction. Only NoteValue items raise the count, so other items move time
            // forward without matching a layout entry.
            Cursor cursor2 = new Cursor(bar.getTimeSignature());
            for (MusicItem musicItem : bar.getElements()) {
                if (cursor2.barConsumedFraction.isGreaterOrEqualThan(vCursor.barConsumedFraction)) {
                    break;
                }

                cursor2.moveForward(musicItem);
                if (musicItem instanceof NoteValue) {
                    noteOffset += 1;
                }
            }

            // The index is capped at the last entry, so a cursor past every note uses the last
            // layout.
            int notePosition = ((NoteLayout) getNoteTimecodes(staff).get(Math
                    .min(noteOffset, getNoteTimecodes(staff).size() - 1))).x;

            // With no earlier note, this sentinel makes the midpoint far negative, so max picks
            // notePosition - timecodeOffset.
            int prevNotePosition = noteOffset > 0 ? ((NoteLayout) getNoteTimecodes(staff).get(noteOffset - 1)).x : -999999;

            // Example: previous x 100, current x 200 and timecodeOffset 30 give max(170, 150) =
            // 170; with an offset of 80, the midpoint 150 wins over 120.
            return ResourceUtils.clamp(Math.max(notePosition - timecodeOffset, (prevNotePosition + notePosition) / 2),
                    minValue, defaultValue);
        }
    }

    /**
     * Total length of the first staff's bars plus any fallout note; the second staff's bars are
     * not summed.
     */
    public final long getDuration() {
        if (bars == null || bars.isEmpty()) {
            return 0L;
        }

        long duration = 0L;
        int incrementOffset = grandStaff ? 2 : 1;
        for (int i = 0; i < bars.size(); i += incrementOffset) {
            duration += ((Bar) bars.get(i)).getDuration();
        }
        if (hasFallout())
            duration += getFalloutDuration();

        return duration;
    }

    /**
     * Clears the given lists before appending, so the result starts at time 0 for the chosen
     * staff; appendNoteValue is always true here.
     */
    public final void computeTimecodes(ArrayList noteTimecodes, ArrayList soundedTimecodes,
                                       boolean omitSoundedTimecodes, boolean secondStaff) {
        noteTimecodes.clear();
        if (soundedTimecodes != null)
            soundedTimecodes.clear();

        addTimecodes(noteTimecodes, soundedTimecodes, 0, true, omitSoundedTimecodes, secondStaff);
    }

    /**
     * Within this class, called only when hasFallout is true.
     */
    public final long getFalloutDuration() {
        return ((Bar) ArrayUtils.getFromEnd(1, bars)).getFalloutNoteDuration();
    }

    public final Bar getLastBar() {
        return bars.isEmpty() ? null : ((Bar) ArrayUtils.getFromEnd(1, bars));
    }

    /**
     * On a grand staff, staff 0 maps to index size - 2 and any other value to size - 1. An empty
     * list gives null; bars must not be null.
     */
    public final Bar getEndBar(int staff) {
        return bars.isEmpty() ? null : ((Bar) (grandStaff ? bars.get(bars.size() - (staff == 0 ? 2 : 1))
                : ArrayUtils.getFromEnd(1, bars)));
    }

    // On a grand staff, each bar counts the larger of its two staves
    public final int countNoteValues() {
        int counter = 0;
        if (bars != null && !bars.isEmpty()) {
            int changeBy = grandStaff ? 2 : 1;

            // Example: a grand-staff bar pair with 4 note values on one staff and 6 on the other
            // adds 6.
            for (int i = 0; i < getBarCount(); i++)
                counter += grandStaff ? Math.max(((Bar) bars.get(i * changeBy)).getNumberOfNoteValues(),
                        ((Bar) bars.get(i * changeBy + 1)).getNumberOfNoteValues())
                        : ((Bar) bars.get(i)).getNumberOfNoteValues();
        }
        return counter;
    }

    public final ArrayList getSoundedTimecodes(int staff) {
        return (grandStaff && staff > 0) ? secondStaffSoundedTimecodes : soundedTimecodes;
    }

    public final ArrayList getNoteTimecodes(int staff) {
        return (grandStaff && staff > 0) ? secondStaffNoteTimecodes : noteTimecodes;
    }

    /**
     * Integer division: a grand-staff list of 5 bars counts as 2.
     */
    public final int getBarCount() {
        return bars == null ? 0 : bars.size() / (grandStaff ? 2 : 1);
    }

    /**
     * Converts a time into an x position by linear interpolation between the NoteLayouts of the
     * notes around it. timecodes must match the chosen staff's NoteLayout list in size, or the
     * result is 0. Times at or before the first note extrapolate along the first segment. Times
     * after the last note move toward maxValue at the staff's end, which is the first timecode
     * plus getDuration.
     */
    public final int interpolateTime(ArrayList timecodes, long globalElapsedTime,
                                     boolean secondStaff) {
        ArrayList pitchTimecodes = getNoteTimecodes(secondStaff ? 1 : 0);

        if (timecodes.isEmpty() || timecodes.size() != pitchTimecodes.size())
            return 0;

        long left, right;
        int startPosition, endPosition;
        // Example: timecodes 0 and 1000 at x 50 and 150, time -500: progress is (-500 - 1000) / (0
        // - 1000) = 1.5, giving 150 + 1.5 * (50 - 150) = 0.
        if (globalElapsedTime <= (Long) timecodes.get(0)) {
            if (timecodes.size() > 1) {
                left = (Long) timecodes.get(1);
                right = (Long) timecodes.get(0);
                startPosition = ((NoteLayout) pitchTimecodes.get(1)).x;
                endPosition = ((NoteLayout) pitchTimecodes.get(0)).x;
            } else {
                // With a single note, the segment runs from maxValue at the staff's end back to
                // that note.
                left = (Long) timecodes.get(0) + getDuration();
                right = (Long) timecodes.get(0);
                startPosition = maxValue;
                endPosition = ((NoteLayout) pitchTimecodes.get(0)).x;
            }
        } else if (globalElapsedTime < (Long) StringUtils.elementFromEnd(timecodes, 1)) {
            left = 0;
            right = 0;
            startPosition = 0;
            endPosition = 0;
            // Finds the first timecode at or after the time, with the note before it as the start.
            // Example: timecodes 0, 1000, 2000 at x 50, 150, 250 and time 1500 give 150 + 0.5 *
            // 100 = 200.
            for (int timecodeIndex = 1; timecodeIndex < timecodes.size(); timecodeIndex++) {
                if ((Long) timecodes.get(timecodeIndex) >= globalElapsedTime) {
                    left = (Long) timecodes.get(timecodeIndex - 1);
                    right = (Long) timecodes.get(timecodeIndex);
                    startPosition = ((NoteLayout) pitchTimecodes.get(timecodeIndex - 1)).x;
                    endPosition = ((NoteLayout) pitchTimecodes.get(timecodeIndex)).x;
                    break;
                }
            }
        } else {
            // Example: last timecode 3000 at x 300, first timecode 0, getDuration 4000, maxValue
            // 400, time 3500: progress is 500 / 1000 = 0.5, so the position is 350.
            left = (Long) StringUtils.elementFromEnd(timecodes, 1);
            right = (Long) timecodes.get(0) + getDuration();
            startPosition = ((NoteLayout) pitchTimecodes.get(timecodes.size() - 1)).x;
            endPosition = maxValue;
        }

        float progress = (float) (globalElapsedTime - left) / (right - left);
        // The int cast drops the fraction: 0.5 of a 99 gap adds 49.
        int valuePosition = startPosition + (int) (progress * (endPosition - startPosition));

        return ResourceUtils.clamp(valuePosition, 0, maxValue);
    }

    public final boolean isPlain() {
        return plain && !endsTied && !hasFalloutNote && timeSignatureOverride == null;
    }

    @Override
    public final String toString() {
        return null == bars ? "[]" : bars.toString();
    }

    public final boolean isTiedEnding() {
        return endsTied && !hasFalloutNote && timeSignatureOverride == null;
    }

    /**
     * A time signature override hides the fallout note from every timing and layout calculation
     * here, whatever hasFalloutNote says.
     */
    public final boolean hasFallout() {
        return hasFalloutNote && timeSignatureOverride == null;
    }

    public final boolean isVisible() {
        return visible;
    }

    public final boolean isGrandStaff() {
        return grandStaff;
    }

    /**
     * Lays beats end to end from beatStart using each StaffLine's duration. Example: beatStart
     * 1000 and durations 500 and 250 give start times 1000 and 1500. Run this after rebuildCaches,
     * which resets every startTime to 0.
     */
    public final void shiftTimecodes(long beatStart) {
        if (beats != null) {
            int size = beats.size();
            for (int i = 0; i < size; i++) {
                StaffLine model = (StaffLine) beats.get(i);
                model.startTime = beatStart;
                beatStart += model.duration;
            }
        }
    }

    public final void setOffset(int offset) {
        timecodeOffset = offset;
    }

}
