package unnamed;

import java.util.List;

public final class ArrayUtils {

	private ArrayUtils() { }

	/** "IM", "m", "7", "M" gives "IMm7M". */
	public static String k(String a, String b, String c, String d) {
		return a + b + c + d;
	}

	/** 7, "Not a valid note (", ")" gives "Not a valid note (7)". */
	public static String i(int value, String prefix, String suffix) {
		return prefix + value + suffix;
	}

	/** 3, "(:", ")" gives "(:3)". */
	public static String wrap(int value, String prefix, String suffix) {
		return prefix + value + suffix;
	}

	/** 1 gives the last element, 2 the one before it. */
	public static <T> T getFromEnd(int n, List<T> list) {
		return list.get(list.size() - n);
	}
}
