package unnamed;

public final class ValueUtils {

	private ValueUtils() { }

	/** Greatest common divisor, always positive; gcd(0, n) is |n|. */
	public static int gcd(int a, int b) {
		a = Math.abs(a);
		b = Math.abs(b);
		while(b != 0) {
			int r = a % b;
			a = b;
			b = r;
		}
		return a;
	}
}
