package unnamed;

import android.widget.TextView;

import java.util.List;

public final class ArrayUtils {

	private ArrayUtils() { }

	/** "IM", "m", "7", "M" gives "IMm7M". */
	public static String concat(String a, String b, String c, String d) {
		return a + b + c + d;
	}

	/** 3, "(:", ")" gives "(:3)". */
	public static String wrap(int value, String prefix, String suffix) {
		return prefix + value + suffix;
	}

	/** 1 gives the last element, 2 the one before it. */
	public static <T> T getFromEnd(int n, List<T> list) {
		return list.get(list.size() - n);
	}

	/** The same as getFromEnd: 1 gives the last element. */
	public static <T> T fromEnd(int n, List<T> list) {
		return list.get(list.size() - n);
	}

	/** True when the array holds an element equal to value (null matches null). */
	public static boolean contains(Object[] array, Object value) {
		return indexOf(array, value) != -1;
	}

	/** The index of the first element equal to value, or -1. */
	public static int indexOf(Object[] array, Object value) {
		if(array == null) {
			return -1;
		}
		for(int i = 0; i < array.length; i++) {
			if(value == null ? array[i] == null : value.equals(array[i])) {
				return i;
			}
		}
		return -1;
	}

	/** True when the array holds the value. */
	public static boolean contains(int[] array, int value) {
		if(array == null) {
			return false;
		}
		for(int element : array) {
			if(element == value) {
				return true;
			}
		}
		return false;
	}

	/** Writes prefix followed by value into the field: "", 42 gives "42". */
	public static void setEditValue(String prefix, int value, TextView field) {
		field.setText(prefix + value);
	}

	/** Writes prefix followed by value into the feedback field. */
	public static void setFeedbackValue(int value, String prefix, TextView field) {
		field.setText(prefix + value);
	}
}
