package unnamed;

import android.util.Log;

import java.util.List;

/** String building helpers, and log output for the app's navigation and screens. */
public final class StringUtils {

	private static final String TAG = "CompleteRhythmTrainer";

	/** Offset of the Facebook SDK's callback request codes (its default, 0xface). */
	private static final int CALLBACK_REQUEST_CODE_OFFSET = 0xface;

	private StringUtils() { }

	/** A builder that starts with the given text. */
	public static StringBuilder newBuilder(String start) {
		return new StringBuilder(start);
	}

	/** 12, "Drill ", ": " gives a builder holding "Drill 12: ". */
	public static StringBuilder newBuilder(int value, String prefix, String suffix) {
		return builder(value, prefix, suffix);
	}

	/** "a", "b" gives "ab". */
	public static String concat(String a, String b) {
		return a + b;
	}

	/** "<b>", "12", "</b>" gives "<b>12</b>". */
	public static String concat(String a, String b, String c) {
		return a + b + c;
	}

	/** "customProgram_", "uid", "_scores" gives "customProgram_uid_scores". */
	public static String joinKeys(String a, String b, String c) {
		return a + b + c;
	}

	/** "a,b", ",", "c" gives "a,b,c". */
	public static String join(String first, String separator, String second) {
		return first + separator + second;
	}

	/** Appends value then suffix to the builder and returns the whole text. */
	public static String appendInt(StringBuilder sb, int value, String suffix) {
		sb.append(value);
		sb.append(suffix);
		return sb.toString();
	}

	/** Appends text then suffix to the builder and returns the whole text. */
	public static String appendText(StringBuilder sb, String text, String suffix) {
		sb.append(text);
		sb.append(suffix);
		return sb.toString();
	}

	/** A builder holding prefix, value and suffix, ready for more to be appended. */
	public static StringBuilder builder(int value, String prefix, String suffix) {
		StringBuilder sb = new StringBuilder(prefix);
		sb.append(value);
		sb.append(suffix);
		return sb;
	}

	/** 3, "Index: ", ", Size: " gives a builder holding "Index: 3, Size: ". */
	public static StringBuilder indexMessage(int index, String prefix, String suffix) {
		return builder(index, prefix, suffix);
	}

	/** The prefix followed by what the builder holds. */
	public static String prefixed(StringBuilder sb, String prefix) {
		return prefix + sb;
	}

	/** 1 gives the last element, 2 the one before it. */
	public static <T> T getFromEnd(List<T> list, int n) {
		return list.get(list.size() - n);
	}

	/** The same as getFromEnd. */
	public static <T> T elementAt(List<T> list, int n) {
		return list.get(list.size() - n);
	}

	/** The same as getFromEnd. */
	public static <T> T elementFromEnd(List<T> list, int n) {
		return list.get(list.size() - n);
	}

	/** The same as getFromEnd. */
	public static <T> T getItem(List<T> list, int n) {
		return list.get(list.size() - n);
	}

	/**
	 * The Facebook login audience for a stored audience kind: 1 none, 2 only me, 3 friends,
	 * 4 everyone.
	 */
	public static String audienceName(int kind) {
		switch(kind) {
			case 2:
				return "only_me";
			case 3:
				return "friends";
			case 4:
				return "everyone";
			default:
				return null;
		}
	}

	/**
	 * The activity request code of a Facebook SDK callback kind, counted from 1 (1 is login):
	 * the SDK's offset plus the kind's position.
	 */
	public static int toRequestCode(int kind) {
		return CALLBACK_REQUEST_CODE_OFFSET + (kind - 1);
	}

	public static void warn(String message) {
		Log.w(TAG, message);
	}

	public static void logWarning(String message) {
		Log.w(TAG, message);
	}

	public static void logError(String message) {
		Log.e(TAG, message);
	}

	/** Logs the message with the caller's stack, so the report shows where it came from. */
	public static void reportError(String message) {
		Log.e(TAG, message, new IllegalStateException(message));
	}
}
