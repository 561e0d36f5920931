/*
 * Static wrappers over android.util.Log that write each message under one fixed tag, at debug,
 * info, warning or error priority.
 */
package unnamed;

import android.util.Log;

/** The app's debug log. */
public final class DebugLogger {

	private static final String TAG = "CompleteRhythmTrainer";

	private DebugLogger() { }

	public static void log(String message) {
		Log.d(TAG, message);
	}

	/**
	 * Same debug priority as log.
	 */
	public static void logDebug(String message) {
		Log.d(TAG, message);
	}

	public static void info(String message) {
		Log.i(TAG, message);
	}

	public static void warn(String message) {
		Log.w(TAG, message);
	}

	public static void logError(String message) {
		Log.e(TAG, message);
	}
}
