package unnamed;

import com.zalberio.musictheory.Bar;
import com.zalberio.musictheory.MusicItem;
import com.zalberio.musictheory.NoteValue;
import com.zalberio.musictheory.Tuplet;

public final class NumberFormatter {

	private NumberFormatter() { }

	/** 3, "Invalid type: " gives "Invalid type: 3". */
	public static String format(int value, String prefix) {
		return prefix + value;
	}

	/** Same as format: the prefix, then the number. */
	public static String appendNumber(int value, String prefix) {
		return format(value, prefix);
	}

	/** 2024, "2018-" gives "2018-2024". */
	public static String formatYearRange(int year, String prefix) {
		return format(year, prefix);
	}

	/** Adds three items to the bar, in the order given (a tie links the items around it). */
	public static void addThree(Bar bar, MusicItem first, MusicItem second, MusicItem third) {
		bar.add(first);
		bar.add(second);
		bar.add(third);
	}

	/** Adds four items to the bar, in the order given (a tie links the items around it). */
	public static void addFour(Bar bar, MusicItem first, MusicItem second, MusicItem third, MusicItem fourth) {
		addThree(bar, first, second, third);
		bar.add(fourth);
	}

	/** Adds the tuplet first, then the three note values it groups. */
	public static void addTuplet(Bar bar, NoteValue first, NoteValue second, NoteValue third, Tuplet tuplet) {
		bar.add(tuplet);
		addThree(bar, first, second, third);
	}

	/** The same as addTuplet: four items, the tuplet and the three note values it groups. */
	public static void addFourWithTuplet(Bar bar, NoteValue first, NoteValue second, NoteValue third, Tuplet tuplet) {
		addTuplet(bar, first, second, third, tuplet);
	}

	/**
	 * Adds the first note value, then the tuplet, which groups the two others and the notes that
	 * follow until it is full.
	 */
	public static void addPatternWithTuplet(Bar bar, NoteValue first, NoteValue second, NoteValue third, Tuplet tuplet) {
		bar.add(first);
		bar.add(tuplet);
		bar.add(second);
		bar.add(third);
	}
}
