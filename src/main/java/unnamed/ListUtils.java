package unnamed;

import java.util.List;

public final class ListUtils {

	private ListUtils() { }

	/** 1 gives the last element, 2 the one before it. */
	public static <T> T getFromEnd(List<T> list, int n) {
		return list.get(list.size() - n);
	}
}
