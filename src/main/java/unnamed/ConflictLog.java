package unnamed;

import android.util.Log;

/** Reports a value out of its allowed range, with the caller's stack. */
public final class ConflictLog {

	private static final String TAG = "ConflictLog";

	private ConflictLog() { }

	public static void report() {
		Log.e(TAG, "Invalid argument", new IllegalArgumentException());
	}

	public static void invalidMode() {
		Log.e(TAG, "Invalid mode", new IllegalArgumentException());
	}

	/** Reports a lookup or creation that failed; the caller goes on without the result. */
	public static void fail() {
		Log.e(TAG, "Failed", new IllegalStateException());
	}
}
