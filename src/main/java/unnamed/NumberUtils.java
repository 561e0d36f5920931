package unnamed;

import java.util.List;

public final class NumberUtils {

	private NumberUtils() { }

	/** 1 gives the last element, 2 the one before it. */
	public static <T> T getFromEnd(int n, List<T> list) {
		return list.get(list.size() - n);
	}
}
