package unnamed;

import android.util.Log;

/** Log output of the music-theory layer. */
public final class Logger2 {

	private static final String TAG = "MusicTheory";

	private Logger2() { }

	public static void log(String message, Object value) {
		Log.w(TAG, message + value);
	}

	public static void error(String message) {
		Log.e(TAG, message);
	}

	public static void j(String message) {
		Log.w(TAG, message);
	}
}
