package unnamed;

public final class NumberFormatter {

	private NumberFormatter() { }

	/** 3, "Invalid type: " gives "Invalid type: 3". */
	public static String format(int value, String prefix) {
		return prefix + value;
	}
}
