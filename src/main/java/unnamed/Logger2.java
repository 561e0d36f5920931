package unnamed;

import android.util.Log;

import com.google.android.gms.tasks.OnFailureListener;
import com.zalberio.completetrainerapps.App;

/**
 * Log output of the music-theory layer and the app, and the error helpers library code calls.
 *
 * An instance is a settings action picked by its kind: 20 logs a failed review flow, 21 shows the
 * tutorials and helper popups again, 22 deletes the custom drills, 23 resets scores and stars
 * (the second confirmation when cloud sync is on).
 */
public final class Logger2 implements ClickableCallback, OnFailureListener {

	private static final String TAG = "MusicTheory";

	public final int kind;

	public Logger2(int kind) {
		this.kind = kind;
	}

	/** A broken state its callers must not go on from: throws, as Bar's callers expect. */
	public static void log(String message, Object value) {
		throw new IllegalStateException(message + value);
	}

	public static void log(String message) {
		Log.w(TAG, message);
	}

	public static void error(String message) {
		Log.e(TAG, message);
	}

	public static void warn(String message) {
		Log.w(TAG, message);
	}

	public static void warn(String message, Object value) {
		Log.w(TAG, message + value);
	}

	public static void fail(String message) {
		throw new IllegalArgumentException(message);
	}

	public static void failArgument(String message) {
		throw new IllegalArgumentException(message);
	}

	public static void illegalArgument(String message) {
		throw new IllegalArgumentException(message);
	}

	public static void illegalState(String message) {
		throw new IllegalStateException(message);
	}

	public static void report(String message) {
		throw new IllegalArgumentException(message);
	}

	public static void reportError(String message) {
		throw new RuntimeException(message);
	}

	public static void reportIllegalArgument(String message) {
		throw new IllegalArgumentException(message);
	}

	public static void reportIllegalState(String message) {
		throw new IllegalStateException(message);
	}

	@Override
	public void onFailure(Exception e) {
		// Kind 20: the review flow could not be shown; there is nothing more to do.
		Log.w(TAG, "The review flow failed", e);
	}

	@Override
	public void onClick(AppDialog dialog) {
		switch(kind) {
			case 21:
				// Every display-once tutorial and popup shows again. The cloud copy of those
				// flags is reset at the next sync.
				for(String key : OverlayHelper.getDisplayOnceKeys()) {
					App.removePreference(key);
				}
				App.removeCachedPreference("dataUID_Slot0");
				if(App.getBoolean("cloud_sync", false)) {
					App.cacheInt("mustReset_DisplayOnceItems", 1);
				}
				break;
			case 22:
				ValueUtils.deleteAllCustomDrills();
				App.removeCachedPreference("dataUID_Slot2");
				if(App.getBoolean("cloud_sync", false)) {
					App.cacheInt("mustReset_Slot2", 1);
				}
				break;
			default:
				App.instance.resetUserData();
				break;
		}
	}
}
