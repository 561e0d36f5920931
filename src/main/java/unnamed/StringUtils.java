package unnamed;

public final class StringUtils {

	private StringUtils() { }

	/** A builder that starts with the given text. */
	public static StringBuilder newBuilder(String start) {
		return new StringBuilder(start);
	}
}
