package unnamed;

import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

/**
 * The app's error report wrapper. Custom keys describe the current state (drill, user, device);
 * each reported exception is written to the log together with them. No report leaves the device.
 */
public final class ErrorReporter {

	private static final String TAG = "ErrorReporter";

	private static Map<String, String> customKeys;

	private ErrorReporter() { }

	/** Creates the custom key store if it does not exist yet. */
	public static synchronized void ensureInitialized() {
		if(customKeys == null) {
			customKeys = new TreeMap<String, String>();
		}
	}

	public static synchronized void setCustomKey(String key, String value) {
		ensureInitialized();
		customKeys.put(key, value);
	}

	public static void setCustomString(String key, String value) {
		setCustomKey(key, value);
	}

	public static void setString(String key, String value) {
		setCustomKey(key, value);
	}

	public static void setBoolean(String key, boolean value) {
		setCustomKey(key, String.valueOf(value));
	}

	public static void setInt(int value, String key) {
		setCustomKey(key, String.valueOf(value));
	}

	public static void setCustomInt(int value, String key) {
		setCustomKey(key, String.valueOf(value));
	}

	public static void setCustomFlag(int value, String key) {
		setCustomKey(key, String.valueOf(value));
	}

	/** The same as setCustomKey. */
	public static void report(String key, String value) {
		setCustomKey(key, value);
	}

	/** Adds a line to the report log. */
	public static void log(String message) {
		Log.i(TAG, message);
	}

	/** Reports a caught exception with the current custom keys. */
	public static synchronized void report(Throwable throwable) {
		ensureInitialized();
		Log.e(TAG, "Reported exception, keys: " + customKeys, throwable);
	}

	public static void logException(Throwable throwable) {
		report(throwable);
	}

	public static void recordException(Throwable throwable) {
		report(throwable);
	}

	public static void reportException(Throwable throwable) {
		report(throwable);
	}

	/** A required value was null. */
	public static void checkNotNull(Object value) {
		if(value == null) {
			throw new NullPointerException();
		}
	}

	/** An argument that must not be null was null. */
	public static void nullArgument(String message) {
		throw new NullPointerException(message);
	}
}
