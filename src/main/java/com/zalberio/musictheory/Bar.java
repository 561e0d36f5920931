package com.zalberio.musictheory;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import unnamed.ListUtils;
import unnamed.Logger2;
import unnamed.NumberUtils;

/**
 * A bar holds a time signature, a tempo and an ordered list of items. A Tie before a NoteValue
 * links that value to the note before it, and a Tuplet marker is followed by its content values.
 * Every walk resets and moves the same scratch cursor, so walks can't be nested or overlap.
 */
public class Bar implements Serializable {
	
	private static final long serialVersionUID = 1L;

	private static final int ELEMENTS_INITIAL_CAPACITY = 16;
	
	private TimeSignature timeSignature;
	private float tempo;
	private boolean displayTimeSignature;
	private MixedMeterHelper mixedMeterHelper;
	private List<MusicItem> elements;
	
	// The bar maintains a 'fake' cursor instance to
	// perform some operations.
	private transient Cursor cursor;
	
	// We keep a temporary Fraction object to reuse
	private transient Fraction _fraction = new Fraction(0, 1);
	
	public Bar(TimeSignature timeSignature, float tempo, boolean displayTimeSignature, MixedMeterHelper mixedMeterHelper) {
		this.timeSignature = timeSignature;
		this.tempo = tempo;
		this.displayTimeSignature = displayTimeSignature;
		this.mixedMeterHelper = mixedMeterHelper;
		elements = new ArrayList<MusicItem>(ELEMENTS_INITIAL_CAPACITY);
				
		cursor = new Cursor(this.timeSignature);
	}
	
	public Bar(TimeSignature timeSignature, float tempo, boolean displayTimeSignature) {
		this(timeSignature, tempo, displayTimeSignature, null);
	}
	
	public Bar() {
		this(TimeSignature.FOUR_FOUR, 60, false);		
	}
	
	/**
	 * Add a RhythmElement to the bar
	 * @param rhythmElement The RhythmElement to add
	 */
	public void add(RhythmElement rhythmElement) {
		
		List<MusicItem> musicItems = rhythmElement.getElements();
		int musicItemsSize = musicItems.size();
		for(int i = 0; i < musicItemsSize; i++) {
			add(musicItems.get(i));
		}
		
	}
	
	/**
	 * Add a MusicItem to the bar
	 * @param musicItem A MusicItem to add
	 */
	public void add(MusicItem musicItem) {
				
		elements.add(musicItem);
				
		// The check throws an IllegalStateException on an overflow, with the item left in the list.
		_checkForConsistency();
		
	}
	
	/**
	 * Add a MusicItem to the bar at a certain cursor position
	 * @param cursor The cursor indicating the position in which to add
	 * @param musicItem The MusicItem to add
	 * @return true if the addition was successful
	 */
	public boolean addElementAtCursor(Cursor cursor, MusicItem musicItem) {
				
		if(!(musicItem instanceof Tie)) {
		
			// A tuplet starting at the cursor position is removed first.

			_removeTupletAtCursor(cursor);
			
		} 
		
		List<MusicItem> _elements;
		int i;
		MusicItem _musicItem;		
		
		// The original list is set aside and a new one is rebuilt. On an IllegalStateException or
		// IllegalArgumentException the catch blocks put the original list back.
		_elements = elements;
		elements = new ArrayList<MusicItem>();
		
		try {
		
			i = 0;
			this.cursor.reset(timeSignature);
			
			// Replays the original elements into the emptied list until the scratch cursor is no
			// longer before the caller's cursor, since more bar remaining means an earlier
			// position. Each replayed item goes through add(), so every step is checked against
			// the time signature.
			while(cursor.barRemainingFraction.isLessThan(this.cursor.barRemainingFraction)) {
					
				_musicItem = _elements.get(i);
				add(_musicItem);
				this.cursor.moveForward(_musicItem);
				
				i++;
				
			}
			
			// So far so good, we have the same elements of the
			// original bar up until the cursor's position.
			
			// We might have a tie in front of us, we'll keep it
			// a tie instead of replacing it.
			
			if(i < _elements.size() && _elements.get(i) instanceof Tie) {
			
				// A tie already stands here. A second one is refused, and the catch restores the
				// list.
				if(musicItem instanceof Tie) {
					throw new IllegalStateException();
				}
				
				add(_elements.get(i));
				i++;
				
			}
			
			// We assume that if the cursor is inside a tuplet,
			// it's start will be right at the cursor's position.
			
			if(cursor.tuplet != null) {
			
				if(i < _elements.size() && _elements.get(i) instanceof Tuplet) {
				
					_musicItem = _elements.get(i);
					add(_musicItem);
					this.cursor.moveForward(_musicItem);
					
					i++;					
					
				}
				
			}
			
			if(musicItem instanceof Tie) {
				
				// We only add the tie and keep all of the original elements.
								
				if(i > 0) {

					// When the element before is a Tuplet, the cursor stands at the tuplet's
					// start, so the tie goes ahead of it. Calling elements.add directly skips the
					// consistency check, which ignores ties anyway.
					if(_elements.get(i - 1) instanceof Tuplet) {
						
						// The tie goes before the tuplet
						
						elements.add(i - 1, musicItem);
						
					} else {
					
						add(musicItem);
						
					}
					
				} else {
				
					add(musicItem);
					
				}
				
				// We copy the remaining original elements.
				
				while(i < _elements.size()) {
					add(_elements.get(i));
					i++;
				}
												
				// A tie takes no time, so nothing is replaced, no blanks are merged and the
				// caller's cursor stays where it is.
				return true;
				
			}
			
			// Inside a tuplet only a NoteValue that fits in the tuplet's remaining fraction is
			// accepted. Anything else throws and is rolled back.
			if(this.cursor.tuplet != null) {
				
				// We assume here that musicItem can't be a Tuplet
				
				if(musicItem instanceof Tuplet) {
					throw new IllegalStateException();
				}
				
				if(((NoteValue)musicItem).getFraction().isGreaterThan(this.cursor.tupletRemainingFraction)) {
					throw new IllegalStateException();
				}
				
			}

			// Before making any modifications we must figure out how
			// much time we'll free up down the road
						
			Fraction musicItemFraction;
			
			// Fraction of the bar taken by the new item
			musicItemFraction = new Fraction(0, 1);
			
			// For a Tuplet, setRealTotalTupletFraction fills musicItemFraction, and it is then
			// used as the span the tuplet takes in the bar.
			if(musicItem instanceof NoteValue) {
				
				NoteValue musicItemAsNoteValue = (NoteValue)musicItem;
				Fraction.clone(musicItemAsNoteValue.getFraction(), musicItemFraction);
				
			} else {
				
				Tuplet musicItemAsTuplet = (Tuplet)musicItem;
				musicItemAsTuplet.setRealTotalTupletFraction(musicItemFraction);
				
			}
			
			// We skip the original elements covered by the new item,
			// and a tie following them.
					
			int j = 0;
			// Consumes original elements from the insertion point until their note values cover
			// the new item. Ties and Tuplet markers subtract nothing. Example: a new 1/4 over an
			// eighth and then a dotted quarter gives 1/4 - 1/8 - 3/8 = -1/4, so j is 2 and 1/4 is
			// left over.
			while(true) {
				
				if(musicItemFraction.getNumerator() <= 0) {
					break;
				}
								
				if(i + j >= _elements.size()) {
					break;
				}
				
				_musicItem = _elements.get(i + j);
				if(_musicItem instanceof NoteValue) {
					musicItemFraction.subtract(((NoteValue)_musicItem).getFraction());
				}

				j++;
				
			}
			
			// A tie right after the covered elements linked them to what follows, so it is dropped
			// along with them.
			if(i + j < _elements.size() && _elements.get(i + j) instanceof Tie) {
				j++;
			}
			
			add(musicItem);
			// The scratch cursor takes the caller's position and then moves past the new item, so
			// the blanks start where the new item ends.
			Cursor.clone(cursor, this.cursor);
			this.cursor.moveForward(musicItem);
						
			if(musicItem instanceof Tuplet) {
				
				Tuplet musicItemAsTuplet = (Tuplet)musicItem;
				NoteValue _noteValue = NoteValue.get(musicItemAsTuplet.getNoteValue().getFraction(), NoteValue.BLANK);
				
				// A new tuplet is followed by getFirstNumber blanks of its note value as its
				// content. The scratch cursor walks over them so that filling resumes after the
				// tuplet.
				for(int k = 1; k <= musicItemAsTuplet.getFirstNumber(); k++) {
					add(_noteValue);
					this.cursor.moveForward(_noteValue);
				}
				
			}
			
			// What the skipped elements exceed the new item by is filled with blanks
			musicItemFraction.multiply(-1, 1);
			
			Fraction avaliableFraction = new Fraction(0, 1);
						
			// Outside a tuplet each blank stops at the end of the current beat, so no blank
			// crosses a beat boundary. Example: with 1/4 left over and the cursor 1/8 into a
			// quarter beat, this adds a 1/8 blank and then another 1/8 in the next beat. Inside a
			// tuplet the leftover must fit in what remains of the tuplet, or the insertion is
			// rolled back.
			while(true) {
				
				if(musicItemFraction.getNumerator() <= 0) {
					break;
				}
				
				if(this.cursor.tuplet == null) {
				
					if(musicItemFraction.isGreaterThan(this.cursor.beatRemainingFraction)) {
						
						Fraction.clone(this.cursor.beatRemainingFraction, avaliableFraction);
						
					} else {
						
						Fraction.clone(musicItemFraction, avaliableFraction);
						
					}
					
				} else {
					
					if(musicItemFraction.isLessOrEqualThan(this.cursor.tupletRemainingFraction)) {
						
						Fraction.clone(musicItemFraction, avaliableFraction);
						
					} else {
						throw new IllegalStateException();
					}
					
				}
													
				try {
				
					// It will fail if the available fraction is not
					// expressible as a single NoteValue.
					_musicItem = NoteValue.get(avaliableFraction, NoteValue.BLANK);
					add(_musicItem);
					this.cursor.moveForward((NoteValue)_musicItem);
					
				} catch(IllegalArgumentException e) {
					
					// We use the numerator to fill the duration with
					// as many values with a numerator of 1.
					
					int k = avaliableFraction.getNumerator();
					
					// Falls back to as many blanks of 1/denominator as the numerator says.
					// Example: if 5/16 is refused, five 1/16 blanks are added. If 1/denominator is
					// refused too, the exception reaches the outer catch and the insertion is
					// rolled back.
					avaliableFraction.setNumerator(1);
					_musicItem = NoteValue.get(avaliableFraction, NoteValue.BLANK);
					
					for(int l = 0; l < k; l++) {
						add(_musicItem);
						this.cursor.moveForward((NoteValue)_musicItem);
					}
					
					// The numerator is restored so the subtraction below removes the whole chunk,
					// not a single 1/denominator.
					avaliableFraction.setNumerator(k);
					
				}
				
				musicItemFraction.subtract(avaliableFraction);				
				
			}
			
			// Finally, we copy the remaining original elements.
			
			while(i + j < _elements.size()) {
				add(_elements.get(i + j));
				j++;
			}
			
			// The caller's cursor is moved past the new item only on success. For a Tuplet this
			// only enters it, because its content blanks are separate elements.
			cursor.moveForward(musicItem);
			
			_simplifyBlanks();
						
		} catch(IllegalStateException e) {
			
			// If anything happened, we simply discard the
			// new creation, it's like it never happened
			
			elements = _elements;
			return false;
			
		} catch(IllegalArgumentException e) {
			
			elements = _elements;
			return false;
			
		}
		
		return true;
		
	}
	
	/**
	 * Remove the tuplet starting at the cursor position,
	 * unless the cursor is already inside a tuplet
	 * @param cursor The cursor indicating the position
	 */
	private void _removeTupletAtCursor(Cursor cursor) {
		
		int i = 0;
		this.cursor.reset(timeSignature);
		
		while(cursor.barRemainingFraction.isLessThan(this.cursor.barRemainingFraction)) {
			
			MusicItem musicItem = elements.get(i);
			this.cursor.moveForward(musicItem);
			
			i++;
			
		}
		
		// Only a Tuplet marker standing exactly at the position is removed, and only when the
		// caller's cursor is not already inside a tuplet.
		if(cursor.tuplet == null && i < elements.size() && elements.get(i) instanceof Tuplet) {
			
			// We move the cursor to the end of the tuplet, then remove
			// the elements before it until the tuplet itself is removed
			
			Tuplet tuplet = (Tuplet)elements.get(i);
			// Moves the caller's cursor past the marker and its getFirstNumber content values,
			// which puts it at the tuplet's end.
			cursor.moveForward(tuplet);
			
			for(int j = 0; j < tuplet.getFirstNumber(); j++) {
				cursor.moveForward(tuplet.getNoteValue());
			}
			
			// Each call blanks the item before the cursor and moves the cursor back before it.
			// This repeats until the Tuplet marker itself is removed.
			while(!(removeElementBeforeCursor(cursor) instanceof Tuplet)) {
			}
			
		}
		
	}
	
	/**
	 * Sums the nanoseconds of the notes tied into bars[barIndex], following the tie chain from bar
	 * to bar by barStep. The chain continues only while a bar's linked notes fill the whole bar
	 * and the bar ends with a tie. Returns 0 when barIndex is past the end or the bar does not
	 * start with a tie.
	 */
	public static long getLinkedNoteValuesDuration(boolean includeFallout, boolean addSwingDeltaToDuration, int barIndex, int barStep, Bar... bars) {
		
		if(bars.length <= barIndex) {
			return 0;
		}
		
		Bar bar;
		long linkedNoteValuesDuration, duration;
		boolean endingWithATie;
		
		// If we're not starting at a tie, there are no linked durations
		if(!bars[barIndex].isStartingWithATie()) {
			return 0;
		}
				
		duration = 0;
		
		do {
		
			bar = bars[barIndex];
			linkedNoteValuesDuration = bar.getLinkedNoteValuesDuration(addSwingDeltaToDuration);
			
			endingWithATie = false;
			
			if(linkedNoteValuesDuration > 0) {
				
				duration += linkedNoteValuesDuration;
				
				// getDuration and the sum of note fractions use different truncating divisions, so
				// they can differ by a few nanoseconds. A tolerance of one microsecond treats them
				// as equal.
				if(Math.abs(linkedNoteValuesDuration - bar.getDuration()) < 1e3) { // A microsecond
					if(bar.isEndingWithATie()) {
						endingWithATie = true;
					}
				}
				
			}
			
			barIndex += barStep;
			
		} while(endingWithATie && barIndex < bars.length - 1);
		
		if(endingWithATie && includeFallout) {
						
			// The loop has already stepped past the last bar it visited. Stepping back gives the
			// bar whose ending tie leads into the fallout beat.
			barIndex -= barStep; // We go back one bar
			duration += bars[barIndex].getFalloutNoteDuration();
			
		}
		
		return duration;
		
	}
	
	/**
	 * Same walk as the array form.
	 */
	public static long getLinkedNoteValuesDuration(boolean includeFallout, boolean addSwingDeltaToDuration, int barIndex, int barStep, List<Bar> bars) {
		
		if(bars.size() <= barIndex) {
			return 0;
		}
		
		Bar bar;
		long linkedNoteValuesDuration, duration;
		boolean endingWithATie;
		
		// If we're not starting at a tie, there are no linked durations
		if(!bars.get(barIndex).isStartingWithATie()) {
			return 0;
		}
				
		duration = 0;
		
		do {
		
			bar = bars.get(barIndex);
			linkedNoteValuesDuration = bar.getLinkedNoteValuesDuration(addSwingDeltaToDuration);
			
			endingWithATie = false;
			
			if(linkedNoteValuesDuration > 0) {
				
				duration += linkedNoteValuesDuration;
				
				if(Math.abs(linkedNoteValuesDuration - bar.getDuration()) < 1e3) { // A microsecond
					if(bar.isEndingWithATie()) {
						endingWithATie = true;
					}
				}
				
			}
			
			barIndex += barStep;
			
		} while(endingWithATie && barIndex < bars.size() - 1);
		
		if(endingWithATie && includeFallout) {
						
			barIndex -= barStep; // We go back one bar
			duration += bars.get(barIndex).getFalloutNoteDuration();
			
		}
				
		return duration;
		
	}
	
	/**
	 * Check if the first musicItem is a Tie
	 * @return true if the first musicItem is a Tie or if
	 * the first is a Tuplet and the second is a Tie
	 */
	public boolean isStartingWithATie() {
		return(
			elements != null &&
			(
				(!elements.isEmpty() && elements.get(0) instanceof Tie) ||
				(elements.size() > 1 && elements.get(0) instanceof Tuplet && elements.get(1) instanceof Tie)
			)
		);
	}
		
	/**
	 * Check if the last musicItem is a Tie
	 * @return true if the last musicItem is a Tie or if
	 * the last is a Tuplet and the second to last is a Tie
	 */
	public boolean isEndingWithATie() {
		return(
			elements != null &&
			(
				(!elements.isEmpty() && ((NumberUtils.getFromEnd(1, elements)) instanceof Tie)) ||
				(elements.size() > 1 && ((NumberUtils.getFromEnd(1, elements)) instanceof Tuplet) && ((NumberUtils.getFromEnd(2, elements)) instanceof Tie))
			)
		);
	}
	
	/**
	 * Remove the starting tie of the bar
	 */
	public void removeStartingTie() {
		
		if(elements != null && !elements.isEmpty()) {
			if(elements.get(0) instanceof Tie) {
				elements.remove(0);
			} else {
				if(elements.size() > 1 && elements.get(0) instanceof Tuplet && elements.get(1) instanceof Tie) {
					elements.remove(1);
				}
			}
		}
		
	}
	
	/**
	 * Remove the ending tie of the bar
	 */
	public void removeEndingTie() {
		
		if(elements != null && !elements.isEmpty()) {
			if((NumberUtils.getFromEnd(1, elements)) instanceof Tie) {
				elements.remove(elements.size() - 1);
			}
		}
		
	}
	
	/**
	 * Clear the bar's list of musicItems
	 */
	public void clear() {
		elements.clear();
	}
	
	/**
	 * Clear and fill the bar with a sequence of blanks 
	 * according to its time signature
	 */
	public void clearAndFillWithBlanks() {

		clear();
		
		int i, numberOfBeats = timeSignature.getNumberOfBeats();
		
		for(i = 1; i <= numberOfBeats; i++) {
			// NoteValue.get reads _fraction before add runs. add's consistency check then
			// overwrites _fraction, so it is cloned again on each pass.
			Fraction.clone(timeSignature.getBeat(i), _fraction);
			add(NoteValue.get(_fraction, NoteValue.BLANK));
		}
		
	}
	
	/**
	 * Set the time signature
	 * @param timeSignature The new time signature
	 */
	public void setTimeSignature(TimeSignature timeSignature) {
					
		this.timeSignature = timeSignature;
		cursor.reset(timeSignature);
		// The elements are not adjusted to the new signature; a mismatch throws an
		// IllegalStateException.
		_checkForConsistency();
		
	}
	
	public void setMixedMeterHelper(MixedMeterHelper mixedMeterHelper) {
		this.mixedMeterHelper = mixedMeterHelper;
	}

	public void setDisplayTimeSignature(boolean displayTimeSignature) {
		this.displayTimeSignature = displayTimeSignature;
	}
	
	/**
	 * Set the bar's tempo
	 * @param tempo The new tempo
	 */
	public void setTempo(float tempo) {
		this.tempo = tempo;
	}
	
	/**
	 * Get the tempo associated to the denominator of the bar's time signature
	 * @see Bar.getTempo()
	 * @return The tempo associated to the denominator of the bar's time signature
	 */
	public float getDenominatorTempo() {
		if(timeSignature.isCompoundTimeSignature()) {
			// In a compound signature the tempo counts dotted beats of three denominator units.
			// For example, 6/8 at 60 is 180 eighths per minute.
			return getTempo() * 3; 
		} else {
			return getTempo(); 
		}
	}
	
	/**
	 * Get the duration of a fraction of the bar
	 * @param fraction The fraction for which the duration must be calculated
	 * @return The duration of the fraction expressed in nanoseconds
	 */
	public long getFractionDuration(Fraction fraction) {
		return getFractionDuration(fraction.getNumerator(), fraction.getDenominator());
	}
	
	/**
	 * Get the duration of a fraction of the bar
	 * @param fractionNumerator The numerator of the fraction for which the duration must be calculated
	 * @param fractionDenominator The denominator of the fraction for which the duration must be calculated
	 * @return The duration of the fraction expressed in nanoseconds
	 */
	public long getFractionDuration(int fractionNumerator, int fractionDenominator) {
		// 6e10 ns per minute divided by the denominator tempo gives one denominator unit.
		// Multiplying by the denominator gives a whole note, which is then scaled by the fraction.
		// Example: 4/4 at 60 gives about 1e9 ns per quarter, 4e9 per whole note and 5e8 for 1/8.
		// The division comes last, so truncation happens once.
		return (long)(6e10f / getDenominatorTempo()) * getTimeSignature().getDenominator() * fractionNumerator / fractionDenominator;
	}
	
	/**
	 * Get the duration of a beat
	 * @param beatNumber The beat number for which the duration must be calculated
	 * @return The duration of the beat expressed in nanoseconds
	 */
	public long getBeatDuration(int beatNumber) {
		return getFractionDuration(timeSignature.getBeat(beatNumber));
	}
	
	/**
	 * Get the duration of a NoteValue
	 * @param noteValue The NoteValue for which the duration must be calculated
	 * @return The duration of the NoteValue expressed in nanoseconds
	 */
	public long getNoteValueDuration(NoteValue noteValue) {
		return getFractionDuration(noteValue.getFraction());
	}
	
	/**
	 * Get the duration of the notes tied from the start of the bar
	 * @param addSwingDeltaToDuration If true, the time duration will be modified to account for
	 * a potential swing between two non-beat-splitting eighths contained in a simple
	 * time signature
	 */
	public long getLinkedNoteValuesDuration(boolean addSwingDeltaToDuration) {
		
		if(!isStartingWithATie()) {
			return 0;
		}
		
		NoteValue noteValue;
		boolean previousElementWasATie, doAddSwingEighthDelta = false;
		long duration, swingEighthDelta = 0;
		
		if(addSwingDeltaToDuration && areSwingEighthsAllowed()) {
			doAddSwingEighthDelta = true;
			swingEighthDelta = getSwingEighthDelta();
		}
		
		cursor.reset(timeSignature);
		
		duration = 0;
		
		previousElementWasATie = false;
		
		for(MusicItem musicItem : elements) {
			
			if(musicItem instanceof Tie) {
				
				if(previousElementWasATie) {
					Logger2.warn("Bar is inconsistent: ", this);
					return 0;
				}
				
				previousElementWasATie = true;
				
			} else if(musicItem instanceof Tuplet) {
				
				if(cursor.tuplet != null) {
					Logger2.warn("Bar is inconsistent: ", this);
					return 0;
				}
				
			} else if(musicItem instanceof NoteValue) {
				
				noteValue = (NoteValue)musicItem;
				
				// We have to account for a swing delta
				// if two eighths are together, with the second following the first in its beat.
				if(doAddSwingEighthDelta && cursor.tuplet == null && noteValue.isValueGreaterThan(16) && cursor.beatConsumedFraction.getDenominator() == 8 && cursor.beatConsumedFraction.getNumerator() % 2 != 0) {
					// A swung off-beat eighth starts later, so the tied note before it lasts
					// longer. The delta is added before the check below, so it also applies when
					// this note ends the chain.
					duration += swingEighthDelta;
				}
				
				// The first NoteValue not preceded by a tie ends the linked notes
				if(!previousElementWasATie) {
					return duration;
				}
				
				// A rest after a tie adds no time but keeps the chain going. Notes inside a tuplet
				// count their real fraction, not their written one.
				if(noteValue.isNote()) {
					if(cursor.tuplet == null) {
						Fraction.clone(noteValue.getFraction(), _fraction);
					} else {
						cursor.tuplet.setRealNoteValueFraction(noteValue, _fraction);
					}
					duration += getFractionDuration(_fraction);
				}
				
				previousElementWasATie = false;
			}

			cursor.moveForward(musicItem);
			
		}
		
		// Every NoteValue was tied, so the chain runs to the end of the bar.
		return duration;
		
	}
	
	/**
	 * Clone this bar
	 * @return A copy of this bar
	 */
	@Override
	public Bar clone() {
		
		Bar bar = new Bar();
		this.cloneInto(bar);
		return bar;
		
	}
	
	/**
	 * Optimized copy, where a new Bar instance
	 * isn't created but rather the receiver's element
	 * list is cleared and elements are added to it
	 */
	public void cloneInto(Bar bar) {
		
		// Settings are copied first so the adds below are checked against the new time signature.
		// The items themselves are added, so both bars share the same MusicItem objects.
		bar.configureFromModel(this);
		bar.clear();
		
		for(MusicItem musicItem : elements) {
			bar.add(musicItem);
		}

	}
	
	/**
	 * Copy the settings of this bar, except the
	 * list of music items, from a source bar
	 */
	public void configureFromModel(Bar bar) {
		
		timeSignature = bar.timeSignature;
		mixedMeterHelper = bar.mixedMeterHelper;
		tempo = bar.tempo;
		displayTimeSignature = bar.displayTimeSignature;
		cursor.reset(timeSignature);
		
	}
	
	/**
	 * Return the list of elements in the bar.
	 * An empty bar should thought to have no elements
	 * in the list
	 * @return The list of elements in the bar
	 */
	public List<MusicItem> getElements() {
		return elements;
	}
	
	public int getNumberOfTypedNoteValues(int noteValueType) {
		int n = 0;
		for(MusicItem musicItem : elements) {
			if(musicItem instanceof NoteValue) {
				NoteValue noteValue = (NoteValue)musicItem;
				if(noteValue.getType() == noteValueType) {
					n++;
				}
			}
		}
		return n;
	}
	
	/**
	 * Return the number of NoteValues in the bar
	 * @return The number of NoteValues in the bar 
	 */
	public int getNumberOfNoteValues() {
		int n = 0;
		for(MusicItem musicItem : elements) {
			if(musicItem instanceof NoteValue) {
				n++;
			}
		}
		return n;
	}
	
	/**
	 * Return the number of NoteValues that are notes and
	 * aren't tied to a previous NoteValue
	 * @return The number of non-silent NoteValues in the bar
	 */
	public int getNumberOfNonSilentNoteValues() {
		int n = 0;
		boolean previousElementWasATie = false;
		for(MusicItem musicItem : elements) {
			if(musicItem instanceof Tie) {
				previousElementWasATie = true;
			} else if(musicItem instanceof NoteValue) {
				// A note tied from the one before continues it rather than sounding again.
				if(((NoteValue)musicItem).isNote() && !previousElementWasATie) {
					n++;
				}
				previousElementWasATie = false;
			}
		}
		return n;
	}
	
	/**
	 * Return the number of NoteValues in the bar including the still
	 * existing ones, that started in the previous beat
	 * @return The number of NoteValues in the bar 
	 */
	public int getNumberOfNoteValuesIncludingStillExisting() {
		
		int beatNumber, n = 0;

		for(beatNumber = 1; beatNumber <= timeSignature.getNumberOfBeats(); beatNumber++) {
			n += getNumberOfNoteValuesIncludingStillExisting(beatNumber); 
		}
			
		return n;
		
	}
	
	/**
	 * Return the number of NoteValues in a beat, including both those that
	 * started in the beat and those that started in a precedent beat but will
	 * finish inside the beat
	 * 
	 * @param beatNumber The beat number
	 * @return The number of NoteValues in the beat, at least 1 for a valid beat number
	 */
	public int getNumberOfNoteValuesIncludingStillExisting(int beatNumber) {
		
		cursor.reset(timeSignature);
		
		if(beatNumber <= 0) {
			return 0;
		}
		
		if(beatNumber > cursor.numberOfBeats) {
			return 0;
		}
		
		int n = 0;

		for(MusicItem musicItem : elements) {
			
			if(cursor.beat > beatNumber) {
				// A valid beat always holds at least one value, either starting in it or
				// continuing into it.
				return Math.max(n, 1);
			}
						
			if
			(
					musicItem instanceof NoteValue
					&&
					cursor.beat == beatNumber
			)
			{
				
				// A NoteValue started in a previous beat is still
				// going on at the start of this beat
				if(n == 0 && cursor.beatConsumedFraction.getNumerator() > 0) {
					// The beat's first NoteValue starts after the beat begins, so an earlier value
					// still sounds at the beat start and is counted as well.
					n++;
				}
				
				n++;
			}
			
			cursor.moveForward(musicItem);
			
		}
		
		return Math.max(n, 1);
		
	}
	
	/**
	 * Return the number of NoteValues starting in a beat
	 * 
	 * @param beatNumber The beat number
	 * @return The number of NoteValues starting in the beat
	 */
	public int getNumberOfNoteValues(int beatNumber) {
		
		cursor.reset(timeSignature);
		
		if(beatNumber <= 0) {
			return 0;
		}
		
		if(beatNumber > cursor.numberOfBeats) {
			return 0;
		}
		
		int n = 0;

		for(MusicItem musicItem : elements) {
						
			
			if
			(
					musicItem instanceof NoteValue
					&&
					cursor.beat == beatNumber
			)
			{

				n++;

			}
			
			cursor.moveForward(musicItem);
			
			if(cursor.beat > beatNumber) {
				break;
			}
			
		}
		
		return n;
		
	}
	
	/**
	 * This function assumes that if there are more than 0 NoteValues
	 * in the beat, one of them ends precisely at the end of the beat
	 * 
	 * @param beatNumber The beat number
	 * @return true if there is at least one note ending on end of beatNumber
	 */
	public boolean isThereANoteValueEndingAt(int beatNumber) {
		

		cursor.reset(timeSignature);
		
		if(beatNumber <= 0) {
			return false;
		}
		
		if(beatNumber > cursor.numberOfBeats) {
			return false;
		}


		for(MusicItem musicItem : elements) {
			
			cursor.moveForward(musicItem);
			
			if(musicItem instanceof NoteValue) {
				
				// Only the first NoteValue that completes beatNumber beats is checked. It ends on
				// the boundary when nothing of the next beat has been consumed.
				if(cursor.completedBeats == beatNumber) {
					return cursor.beatConsumedFraction.getNumerator() == 0;
				} else if(cursor.completedBeats > beatNumber) {
					return false;
				}
				
			}
			
		}
		
		return false;

	}
	
	/**
	 * Check if in a beat there is at least one note starting on the
	 * starting beat
	 * @return true if there is at least one note starting on the
	 * starting beat
	 */
	public boolean isThereANoteValueStartingAt(int beatNumber) {
		
		cursor.reset(timeSignature);
				
		if(beatNumber <= 0) {
			return false;
		}
				
		if(beatNumber > cursor.numberOfBeats) {
			return false;
		}

		for(MusicItem musicItem : elements) {
			
			if(cursor.completedBeats >= beatNumber) {
				return false;
			}
			
			// The cursor reached the desired beat, an element starts
			// at its beginning only if nothing of the beat was consumed
			if(cursor.beat == beatNumber) {
				return cursor.beatConsumedFraction.getNumerator() == 0;
			}
			
			cursor.moveForward(musicItem);
			
		}
		
		return false;

	}
	
	/**
	 * Remove the MusicItem located before the cursor position
	 * @param cursor The cursor indicating the position at which the
	 * removal must happen
	 * @return The removed MusicItem, or null if there was none
	 */
	public MusicItem removeElementBeforeCursor(Cursor cursor) {
		
		int i;
		
		i = 0;
		this.cursor.reset(timeSignature);
		
		while(cursor.barRemainingFraction.isLessThan(this.cursor.barRemainingFraction)) {
				
			this.cursor.moveForward(elements.get(i));
			
			i++;
			
		}
		
		// A tie at the position takes no time, so it counts as the element before the cursor and
		// is what gets removed.
		if(i < elements.size() && elements.get(i) instanceof Tie) {
			i++;
		}
		
		// When the caller's cursor is inside a tuplet at its start, the Tuplet marker likewise
		// counts as before the cursor.
		if(cursor.tuplet != null) {
		
			if(i < elements.size() && elements.get(i) instanceof Tuplet) {
				this.cursor.moveForward(elements.get(i));
				i++;					
			}
			
		}
		
		i--; // We go one step behind since we're removing the element
			 // before the cursor
		
		if(i < 0) {
			return null;
		}
		
		MusicItem musicItem = elements.get(i);
		elements.remove(i);
		
		if(musicItem instanceof Tie) {
			
			// Removing a tie frees no time, there's nothing else to do
			
			return musicItem;
						
		} else if(musicItem instanceof NoteValue) {
			
			// We remove a note and replace it with an equivalent blank note
			
			NoteValue noteValue = (NoteValue)musicItem;
			NoteValue _noteValue = NoteValue.get(noteValue.getFraction(), NoteValue.BLANK);
			elements.add(i, _noteValue);
			
		
		} else if(musicItem instanceof Tuplet) {
			
			// We remove every note inside the tuplet,
			// and replace them with an equivalent
			// number of blanks of the value of the tuplet.
			
			Tuplet musicItemAsTuplet = (Tuplet)musicItem;
			// Removes the tuplet's content until its fake total fraction is used up, then inserts
			// getSecondNumber blanks of the tuplet's note value in its place.
			musicItemAsTuplet.setFakeTotalTupletFraction(_fraction);
						
			while(true) {
				if(_fraction.getNumerator() <= 0) {
					break;
				}
				
				MusicItem _musicItem = elements.get(i);
				if(_musicItem instanceof NoteValue) {
					_fraction.subtract(((NoteValue)_musicItem).getFraction());
				}
				elements.remove(i);
			}
			
			NoteValue _noteValue = NoteValue.get(musicItemAsTuplet.getNoteValue().getFraction(), NoteValue.BLANK);
			
			for(int j = 1; j <= musicItemAsTuplet.getSecondNumber(); j++) {
				elements.add(i, _noteValue);				
			}
			
		}
		
		// Places the caller's cursor at the start of the replaced element, one element back.
		cursor.reset();
		int j = 0;
		
		while(j < i) {
			cursor.moveForward(elements.get(j));
			j++;
		}
		
		_simplifyBlanks();
		// _simplifyBlanks may have merged the new blank with its neighbours and left the cursor
		// inside it, so the cursor is moved back to the start of that blank.
		_moveCursorBackwardIfInconsistent(cursor);
		
		return musicItem;
		
	}
	
	/**
	 * After a simplification, the cursor could be left in the middle of
	 * an element. This method then moves the cursor back to the start
	 * of that element.
	 */
	
	private void _moveCursorBackwardIfInconsistent(Cursor cursor) {
		
		// Nothing to do if the cursor is at the start of the bar
		
		if(cursor.barConsumedFraction.getNumerator() != 0) {
			
			int i = 0;
			this.cursor.reset(timeSignature);
			
			while(true) {
					
				if(i >= elements.size()) {
					break;
				}
				
				this.cursor.moveForward(elements.get(i));
				
				if(this.cursor.barRemainingFraction.isEqualTo(cursor.barRemainingFraction)) {
				// We found the spot, we leave
					break;
				}
				
				if(cursor.barRemainingFraction.isGreaterThan(this.cursor.barRemainingFraction)) {
					// The element passed over the cursor's position,
					// we move the cursor to the start of that element
					cursor.reset();
					int j = 0;
					while(j < i) {
						cursor.moveForward(elements.get(j));
						j++;
					}
					break;
				}
				
				i++;
				
			}
			
		}
		
	}
	
	/**
	 * Perform some simplification operation, such as removal of blanks
	 * if it makes sense to do so
	 */
	private void _simplifyBlanks() {
		
		// Consecutive blanks in the same beats are merged, and blanks
		// spanning several beats are split at the last beat boundary.
		// This is repeated until nothing changes anymore.
		
		int i, beat, _beat, __beat, previousEndBeat;
		boolean shorter;
		
		boolean previousElementWasABlank, inTuplet;
			
		// Passes repeat until one changes nothing, because a split piece may need splitting again
		// and merges can chain.
		do {
			
			_beat = 0;
			__beat = 0;
			previousEndBeat = 0;
			
			cursor.reset(timeSignature);
			previousElementWasABlank = false;
			inTuplet = false;
			
			i = 0;
			shorter = false;
			
			while(i < elements.size()) {
				
				MusicItem musicItem = elements.get(i);
				beat = cursor.beat;
				
				cursor.moveForward(musicItem);
				
				_beat = cursor.beat;
				
				// An element ending exactly on a beat boundary leaves cursor.beat on the next
				// beat. Stepping back makes _beat the beat the element ends in. This is skipped
				// once all beats are complete.
				if(
						cursor.completedBeats < timeSignature.getNumberOfBeats() && 
						cursor.beatConsumedFraction.getNumerator() == 0
				)
				{
					_beat--;
				}
				
				if
				(
					musicItem instanceof NoteValue
					&&
					((NoteValue) musicItem).isBlank()
				)
				{
					
					if(cursor.tuplet == null && !inTuplet) {
												
						try {
						
							// Merges only when the previous blank started in the same beat as this
							// one and ended in the beat this one ends in, so a merged blank stays
							// within one beat.
							if(previousElementWasABlank && beat == __beat && _beat == previousEndBeat) {
								
								// We merge the note with its previous blank
				
								Fraction.clone(((NoteValue) musicItem).getFraction(), _fraction);
								_fraction.add(((NoteValue)elements.get(i - 1)).getFraction());
								
								NoteValue noteValue = NoteValue.get(_fraction, NoteValue.BLANK);
								
								elements.set(i - 1, noteValue);
								elements.remove(i);
								i--;
								
								shorter = true;

							} else {
							
								// A blank spanning beats is split at the last boundary it crosses.
								// beatFraction is the part inside the end beat, or the whole end
								// beat when the blank ends on its boundary. Example: in 4/4 a
								// blank half note from beat 1 becomes two 1/4 blanks.
								if(beat != _beat) {
									
									Fraction beatFraction;
																	
									beatFraction = new Fraction(0, 1);
									if(cursor.beatConsumedFraction.getNumerator() == 0) {
										Fraction.clone(getTimeSignature().getBeat(_beat), beatFraction);
									} else {
										Fraction.clone(cursor.beatConsumedFraction, beatFraction);
									}
									
									Fraction.clone(((NoteValue) musicItem).getFraction(), _fraction);
									_fraction.subtract(beatFraction);
									
									NoteValue noteValue1 = NoteValue.get(_fraction, NoteValue.BLANK);
									NoteValue noteValue2 = NoteValue.get(beatFraction, NoteValue.BLANK);
									
									elements.set(i, noteValue1);
									elements.add(i + 1, noteValue2);
									
									// Skips the inserted tail, which lies within one beat.
									i++;
									shorter = true;
									
								}								
								
							}
							
						} catch(IllegalArgumentException ex) {
							
							// The fractions can't be expressed with a single NoteValue,
							// the blanks are left as they are.
							
						}
											
					}
					
					previousElementWasABlank = true;
					
				} else {
				
					previousElementWasABlank = false;
					
				}
				
				// Once a tuplet is entered, inTuplet stays set for the rest of the pass, so no
				// blank after the first tuplet is merged or split.
				if(cursor.tuplet != null || inTuplet) {
					inTuplet = true;
				} else {
					inTuplet = false;
				}
				
				__beat = beat;
				previousEndBeat = _beat;
				i++;
				
			}
			
		} while(shorter);
		
	}
	
	/**
	 * Get the first NoteValue within the bar
	 * @return The first NoteValue of this bar, null if there is none
	 */
	public NoteValue getFirstNoteValue() {
		
		int i, l;
		
		l = getElements().size();
		for(i = 0; i < l; i++) {
			
			MusicItem musicItem = getElements().get(i);
			
			if(musicItem instanceof NoteValue) {
				return (NoteValue)musicItem;
			}
			
		}
		
		return null;
		
	}
	
	/**
	 * Get the last NoteValue within the bar
	 * @return The last NoteValue of this bar, null if there is none
	 */
	public NoteValue getLastNoteValue() {
		
		int i;
		
		for(i = getElements().size() - 1; i >= 0; i--) {
			
			MusicItem musicItem = getElements().get(i);
			
			if(musicItem instanceof NoteValue) {
				return (NoteValue)musicItem;
			}
			
		}
		
		return null;
		
	}
	
	/**
	 * Get the fallout NoteValue, which lasts as long as
	 * the first beat of the bar
	 */
	public NoteValue getFalloutNoteValue() {
		
		return NoteValue.get(timeSignature.getBeat(1), 1);
		
	}
	
	/**
	 * Get the fallout duration, which is the duration
	 * of the first beat of the bar
	 */
	public long getFalloutNoteDuration() {
		
		return getBeatDuration(1);
		
	}
	
	/**
	 * Get the beat timecodes
	 * @return The beat timecodes
	 */
	public ArrayList<Long> getBeatTimecodes(long initialOffset) {
				
		ArrayList<Long> timecodes = new ArrayList<Long>();
		getBeatTimecodes(timecodes, initialOffset);
		
		return timecodes;
		
	}
	
	/**
	 * Get the beat timecodes
	 * @param timecodes An ArrayList to be used to hold the calculated values, which will
	 * be emptied and refilled with calculated timecodes. An alternative when the method
	 * is called multiple times in order to optimize memory allocations 
	 */
	public void getBeatTimecodes(ArrayList<Long> timecodes, long initialOffset) {
		
		timecodes.clear();
		
		_fraction.setValue(0, 1);
		
		for(Fraction beatFraction : timeSignature.getBeats()) {
			
			// Each timecode is the start of a beat: the offset plus the duration of the beats
			// before it. Example: 4/4 at 60 from offset 0 gives about 0, 1e9, 2e9 and 3e9 ns.
			timecodes.add(initialOffset + getFractionDuration(_fraction));
			_fraction.add(beatFraction);
			
		}
		
	}
	
	/**
	 * Get the element timecodes
	 * @param notesOnly If true, only non-blank NoteValues will be added to the array
	 * contained the calculated timecodes.
	 * @return The calculated timecodes
	 */
	public ArrayList<Long> getElementTimecodes(long initialOffset, boolean notesOnly, boolean addSwingToSimpleTimeSignature) {
		
		ArrayList<Long> timecodes = new ArrayList<Long>();
		getElementTimecodes(timecodes, null, 0, initialOffset, notesOnly, addSwingToSimpleTimeSignature);
		
		return timecodes;
		
	}
	
	/**
	 * Get the element timecodes
	 * @param timecodes An ArrayList to be used to hold the calculated values, which will
	 * be emptied and refilled with calculated timecodes. An alternative when the method
	 * is called multiple times in order to optimize memory allocations
	 * @param durations An ArrayList to be used to hold the durations of the corresponding
	 * elements, which will be emptied and refilled with calculated durations.
	 * An alternative when the method is called multiple times in order to optimize
	 * memory allocations
	 * @param lastAddedNoteDuration If the bar ends with a tie, the last added note will
	 * increase its duration by this value
	 * @param notesOnly If true, only non-blank NoteValues will be added to the array
	 * contained the calculated timecodes.
	 */
	public void getElementTimecodes(ArrayList<Long> timecodes, ArrayList<Long> durations, long lastAddedNoteDuration, long initialOffset, boolean notesOnly, boolean addSwingToSimpleTimeSignature) {

		timecodes.clear();
		if(durations != null) {
			durations.clear();
		}
		
		addElementTimecodes(timecodes, durations, lastAddedNoteDuration, initialOffset, notesOnly, addSwingToSimpleTimeSignature);
		
	}
	
	/**
	 * Add the element timecodes
	 * @param timecodes An ArrayList to which the calculated timecodes are added
	 * @param durations An ArrayList to which the durations of the corresponding
	 * elements are added, can be null
	 * @param lastAddedNoteDuration If the bar ends with a tie, the last added note will
	 * increase its duration by this value
	 * @param notesOnly If true, only non-blank NoteValues will be added to the array
	 * contained the calculated timecodes.
	 */
	public void addElementTimecodes(ArrayList<Long> timecodes, ArrayList<Long> durations, long lastAddedNoteDuration, long initialOffset, boolean notesOnly, boolean addSwingToSimpleTimeSignature) {
		
		int nTimecodes;
		boolean addSwingEighths, previousElementWasATie, previousAddedElementWasARest;
		long value, timecode, swing;
		float swingDelta;

		if(addSwingToSimpleTimeSignature && areSwingEighthsAllowed()) {
			addSwingEighths = true;
			swingDelta = getSwingEighthDelta();
		} else {
			addSwingEighths = false;
			swingDelta = 0;
		}
		
		nTimecodes = 0;
		
		cursor.reset(timeSignature);
		
		previousElementWasATie = false;
		previousAddedElementWasARest = false;
		
		for(MusicItem musicItem : elements) {
			
			if(musicItem instanceof Tie) {
				
				if(previousElementWasATie) {
					Logger2.warn("Bar is inconsistent: ", this);
					return;
				}
				
				previousElementWasATie = true;
				
			} else if(musicItem instanceof Tuplet) {
				
				if(cursor.tuplet != null) {
					Logger2.warn("Bar is inconsistent: ", this);
					return;
				}
				
			} else if(musicItem instanceof NoteValue) {
				
				NoteValue noteValue = (NoteValue)musicItem;
				
				value = 0;
				if(durations != null) {
					if(cursor.tuplet == null) {
						Fraction.clone(noteValue.getFraction(), _fraction);
					} else {
						cursor.tuplet.setRealNoteValueFraction(noteValue, _fraction);
					}
					value = getFractionDuration(_fraction);
				}
				
				if(!notesOnly || (noteValue.isNote() && !previousElementWasATie)) {
					
					timecode = initialOffset + getFractionDuration(cursor.barConsumedFraction);
				
					// We have to account for a swing delta
					// if two eighths are together, with the second following the first in its beat.
					if(addSwingEighths && cursor.tuplet == null && noteValue.isValueGreaterThan(16) && cursor.beatConsumedFraction.getDenominator() == 8 && cursor.beatConsumedFraction.getNumerator() % 2 != 0) {
						
						// The swung note starts later and so is shorter by the same delta.
						swing = (long)swingDelta;
						timecode += swing;
						
						if(durations != null) {
							value -= swing;
						}
						
						// The previous added element lasts longer by the same delta
						if(durations != null && nTimecodes > 0 && (!notesOnly || !previousAddedElementWasARest)) {
							// If the NoteValue just before was a rest and notesOnly is set, the
							// last entry belongs to an earlier note, so it is not lengthened.
							durations.set(durations.size() - 1, ListUtils.getFromEnd(durations, 1) + swing);
						}
						
					}
					
					timecodes.add(timecode);
					nTimecodes++;
					
					if(durations != null) {
						durations.add(value);
					}
					
				}
												
				if(previousElementWasATie) {
					
					if(durations != null && nTimecodes > 0 && notesOnly) {
						// With notesOnly a tied note has no entry of its own, so its duration
						// lengthens the entry of the note it is tied from.
						durations.set(durations.size() - 1, ListUtils.getFromEnd(durations, 1) + value);
					}					
					
					previousElementWasATie = false;
					
				}
				
				previousAddedElementWasARest = !noteValue.isNote();
				
			}

			cursor.moveForward(musicItem);
			
		}
		
		if(durations != null && nTimecodes > 0) {
			if(previousElementWasATie) {
				if(lastAddedNoteDuration > 0) {
					// A trailing tie carries into the next bar. The caller passes the length of
					// that continuation as lastAddedNoteDuration.
					durations.set(durations.size() - 1, ListUtils.getFromEnd(durations, 1) + lastAddedNoteDuration);
				}
			}
		}
		
	}
	

	
	/**
	 * Get the total duration of the bar
	 * @return The total duration of the bar
	 */
	public long getDuration() {
		// Example: 4/4 at 60 gives 4 * 6e10 / 60 = 4e9 ns. This is computed separately from
		// getFractionDuration, hence the tolerance in the static getLinkedNoteValuesDuration.
		return (long)(getTimeSignature().getNumerator() * 60000000000L / getDenominatorTempo());
	}
	
	/**
	 * Tells if a bar is empty or contains only blank note values
	 * @return true if the elements list is empty or contains only
	 * blank NoteValues
	 */
	public boolean isOnlyBlanksOrEmpty() {
		
		for(MusicItem musicItem : elements) {
			if(musicItem instanceof NoteValue && ((NoteValue) musicItem).isBlank()) {
				// Do nothing
			} else {
				return false;
			}
		}
		return true;
		
	}
	
	/**
	 * Get the time signature for this bar
	 * @return The time signature for this bar
	 */
	public TimeSignature getTimeSignature() {
		return timeSignature;
	}
	
	/**
	 * Get the tempo for this bar
	 * @return The tempo for this bar
	 */
	public float getTempo() {
		return tempo;
	}
	
	/**
	 * Check if the time signature must be displayed
	 * @return True if the time signature must be displayed
	 */
	public boolean isTimeSignatureDisplayed() {
		return displayTimeSignature;
	}
	
	public MixedMeterHelper getMixedMeterHelper() {
		return mixedMeterHelper;
	}
	
	/**
	 * Check if eighth notes are allowed to be swinged
	 * @return True if eighths are allowed to be swinged
	 */
	private boolean areSwingEighthsAllowed() {
		int n = timeSignature.getNumerator();
		int d = timeSignature.getDenominator();
		// Any denominator of 4 or less swings. Over 8, only a numerator of 1, or an even numerator
		// not divisible by 3, swings: 2/8, 4/8 and 8/8 do, while 3/8, 6/8 and 12/8 don't.
		return (d <= 4 || (d == 8 && (n == 1 || (n % 2 == 0 && n % 3 != 0))));
	}
	
	/**
	 * Get the delay applied to a swung off-beat eighth,
	 * the duration of a fraction of 1/24
	 */
	private long getSwingEighthDelta() {
		// An off-beat eighth at 1/8 moves to 1/8 + 1/24 = 1/6 of a whole note, which is two thirds
		// of a quarter beat. In 4/4 at 60 this is about 1.67e8 ns.
		return getFractionDuration(1, 24);
	}
	
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("[");
		builder.append(displayTimeSignature ? timeSignature.toString() : "(" + timeSignature.toString() + ")");
		builder.append(", ");
		builder.append(tempo);
		builder.append(", ");
		builder.append(elements.toString());
		builder.append("]");
		return builder.toString();
	}
	
	/**
	 * cursor and _fraction are transient, and field initializers don't run on deserialization, so
	 * both are rebuilt here. The cursor needs the time signature that was just read.
	 */
	private void readObject(ObjectInputStream aInputStream) throws IOException, ClassNotFoundException {
		aInputStream.defaultReadObject();
		
		// We keep a temporary Fraction object to reuse
		_fraction = new Fraction(0, 1);
		
		cursor = new Cursor(timeSignature);
	}

	
	@Override
	public boolean equals(Object o) {
		if(this == o) {
			return true;
		}
		if(o == null || getClass() != o.getClass()) {
			return false;
		}
		Bar bar = (Bar)o;
		// Tempo, the display flag and the mixed meter helper are not compared.
		if(!timeSignature.equals(bar.timeSignature)) {
			return false;
		}
		if(elements.size() != bar.elements.size()) {
			return false;
		}
		for(int i = 0; i < elements.size(); i++) {
			if(!elements.get(i).equals(bar.elements.get(i))) {
				return false;
			}
		}
		return true;
		
	}	
	
	/**
	 * Check if the Bar is consistent with its Time Signature,
	 * and throw an IllegalStateException if its elements exceed it
	 */
	private void _checkForConsistency() {
		
		_fraction.setValue(0, 1);
		
		for(MusicItem musicItem : elements) {
			
			if(musicItem instanceof Tie) {
				continue;
			} else if(musicItem instanceof Tuplet) {
				Tuplet musicItemAsTuplet = (Tuplet)musicItem;
				// The tuplet adds its real span and removes its fake total. Once its content
				// values add their written fractions, the running sum holds the real span.
				musicItemAsTuplet.addRealTotalTupletFraction(_fraction);
				if(!_fraction.isGreaterThan(timeSignature)) {
					musicItemAsTuplet.subtractFakeTotalTupletFraction(_fraction);
				} else {
					// Throws at the first overflow. Nothing is changed.
					Logger2.log("Bar is inconsistent: ", this);
					return;
				}
			} else if(musicItem instanceof NoteValue) {
				_fraction.add(((NoteValue)musicItem).getFraction());
				if(_fraction.isGreaterThan(timeSignature)) {
					Logger2.log("Bar is inconsistent: ", this);
					return;
				}
			}
			
		}
		
	}
	
}
