package com.zalberio.musictheory;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import unnamed.ArrayUtils;

/**
 * A sequence of music items (note values, ties and tuplets) whose total
 * duration is kept as a fraction.
 */
public class RhythmElement implements Serializable {

	private static final long serialVersionUID=1L;

    // Total duration of the note values, with tuplets applied.
	private final Fraction fraction = new Fraction(0,1);

    // Running sum of the note values inside the current tuplet, used to detect when the tuplet is consumed
    private transient Fraction _currentTupletFraction = new Fraction(0,1);
    // Because of the above transient field, we need to recreate it after deserialization.
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        // Default fields must be read before the transient one is rebuilt. It starts at zero
        // because _setFraction resets it at each Tuplet anyway.
        in.defaultReadObject();
        _currentTupletFraction = new Fraction(0,1);
    }
	
	// The note values, ties and tuplets of this RhythmElement
	private final List<MusicItem> elements;
	
	public RhythmElement() {
		elements = new ArrayList<MusicItem>();
	}

	public RhythmElement(MusicItem... nvs) {
		elements = new ArrayList<MusicItem>(nvs.length);
		// The items are copied into a new list, so later changes to the array do not affect this
		// element.
		elements.addAll(Arrays.asList(nvs));
		_setFraction();
	}

	public void add(MusicItem elementToAdd) {
		elements.add(elementToAdd);
		// Every add recomputes the total from scratch over all elements.
		_setFraction();
	}

	public void clearElements() {
		elements.clear();
		_setFraction();
	}

	/**
	 * A Tuplet governs the NoteValues after it until their nominal sum satisfies isTupletConsumed.
	 * A new Tuplet replaces an unconsumed one, and Ties add nothing. Empty gives 0/1.
	 */
	private void _setFraction() {
		fraction.setValue(0,1);
        Tuplet currentTupletGroup = null;
        Iterator<MusicItem> iterator = elements.iterator();
        while (iterator.hasNext()) {
            MusicItem item = iterator.next();
            if (item instanceof Tuplet) {
                // We have encountered a new Tuplet group
                currentTupletGroup = (Tuplet)item;
                _currentTupletFraction.setValue(0,1);
            } else if (item instanceof NoteValue) {
                NoteValue nv = (NoteValue)item;
				if (currentTupletGroup == null) {
                    // Add the fraction of the note-value to the fraction since it is not in a tuplet
                    fraction.add(nv.getFraction());
                } else {
                    // Add the "real" note-value fraction as determined by the tuplet group
                    currentTupletGroup.addRealNoteValueFraction(nv, fraction);
                }
				// Runs after the real fraction was added, so the note that completes the tuplet is
				// still scaled by it. The check uses nominal, not real, durations.
				if (currentTupletGroup != null) {
                    // Add the fraction of the note-value to the tuplet fraction if there is a tuplet
                    _currentTupletFraction.add(nv.getFraction());
                    // Once the tuplet is consumed, the following note values are outside of it
                    if (currentTupletGroup.isTupletConsumed(_currentTupletFraction)) currentTupletGroup = null;
                }
			}
		}
	}

	/**
	 * Returns the live list: editing it directly bypasses _setFraction and leaves fraction stale.
	 */
	public List<MusicItem> getElements() {
		return elements;
	}

	/**
	 * @return The first NoteValue object in the elements List. Skip anything besides NoteValues.
	 */
	public NoteValue getFirstNoteValue() {
		int size = getElements().size();
		NoteValue noteValue;
		for (int i=0;i<size;i++) {
			MusicItem element = getElements().get(i);
			if (element instanceof NoteValue) {
				noteValue = (NoteValue)element;
				return noteValue;
			}
		}
		return null;
	}

	/**
	 * Returns the internal instance, which add() and clearElements() overwrite in place.
	 */
	public Fraction getFraction() {
		return fraction;
	}
	
	/**
	 * @return The last NoteValue object in the elements List. Skip anything besides NoteValues.
	 */
	public NoteValue getLastNoteValue() {
		int size = getElements().size();
		NoteValue noteValue;
		for (int i=size-1;i>=0;i--) {
			MusicItem element = getElements().get(i);
			if (element instanceof NoteValue) {
				noteValue = (NoteValue)element;
				return noteValue;
			}
		}
		return null;	
	}

	/**
	 * Gets the number of NoteValues in this RhythmElement by iterating over the elements.
	 * Ties and Tuplets are not counted.
	 */
	public int getNumberOfNoteValues() {
		int size = 0;
		for (MusicItem element : elements) if (element instanceof NoteValue) size++;
		return size;
	}

	public boolean isATie() {
		// get(0) cannot fail here, since isSimple ensures exactly one element.
		return isSimple() && elements.get(0) instanceof Tie;
	}

	public boolean isATuplet() {
		return isSimple() && elements.get(0) instanceof Tuplet;
	}

	/**
	 * @return True if the elements list is not null, not empty and the last object is a tie.
	 */
	public boolean isEndingWithATie() {
		return (elements != null && !elements.isEmpty() &&
				ArrayUtils.getFromEnd(1, elements) instanceof Tie);
	}

	/**
	 * @return True if the elements list is not null and there is exactly one element in the list.
	 */
	public boolean isSimple() {
		return (elements != null && elements.size() == 1);
	}

	/**
	 * @return True if elements is not null and the first element is a Tie, or the second element is a tie and the first is a Tuplet
	 */
	public boolean isStartingWithATie() {
		// A Tie may come right after a leading Tuplet and still count as the start.
		return (elements != null && (
				(!elements.isEmpty() && elements.get(0) instanceof Tie) ||
					(elements.size() > 1 &&
							elements.get(0) instanceof Tuplet &&
							elements.get(1) instanceof Tie)));
	}

	public boolean isValid() {
		// Valid when any NoteValue is present, or the sole element is a Tie or Tuplet. An empty
		// list is invalid.
		return (elements != null && (getFirstNoteValue() != null ||
				(elements.size() == 1 && (elements.get(0) instanceof Tie || elements.get(0) instanceof Tuplet))));
	}
	
	@Override
	public String toString() {
		return elements.toString();
	}

    @Override
    public boolean equals(Object other) {
        if (this == other)
            return true;
        if (other == null || getClass() != other.getClass())
            return false;
        final RhythmElement rhythmElement = (RhythmElement)other;
        // Element-wise and ordered. The total fraction is derived and is not compared.
        if (getElements().size() != rhythmElement.getElements().size()) return false;
        for (int i = 0; i < getElements().size(); i++) {
            if (!(getElements().get(i).equals(rhythmElement.getElements().get(i)))) return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        return getElements().hashCode();
    }

}
