package unnamed;

import java.util.ArrayList;
import java.util.List;

public final class ListUtils {

	private ListUtils() { }

	/** 1 gives the last element, 2 the one before it. */
	public static <T> T getFromEnd(List<T> list, int n) {
		return list.get(list.size() - n);
	}

	/** The same with the arguments the other way round: 1 gives the last element. */
	public static <T> T getElement(int n, List<T> list) {
		return list.get(list.size() - n);
	}

	/** The last element of a non-empty list. */
	public static <T> T last(List<T> list) {
		return list.get(list.size() - 1);
	}

	/** A new list holding the same elements, in the same order. */
	public static <T> List<T> toList(List<T> list) {
		return new ArrayList<T>(list);
	}
}
