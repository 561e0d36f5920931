package unnamed;

import android.util.Log;

public final class DialogActionListener {

	private DialogActionListener() { }

	/** Logs a message followed by the offending value. */
	public static void show(String message, Object value) {
		Log.e("MusicTheory", message + value);
	}
}
