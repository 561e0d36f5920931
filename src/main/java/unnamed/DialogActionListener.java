package unnamed;

import android.util.Log;

/**
 * Home screen popup actions, by kind: 19 is the "cloud sync is now cross-platform" dialog's OK
 * and 20 the cloud sync helper popup's action. Both take the user to My Account (through the log
 * in screen when signed out), where cloud sync is set up.
 */
public final class DialogActionListener implements ClickableCallback, Runnable {

	public final int kind;

	public DialogActionListener(int kind) {
		this.kind = kind;
	}

	/** Logs a message followed by the offending value. */
	public static void show(String message, Object value) {
		Log.e("MusicTheory", message + value);
	}

	/** A required value was null. */
	public static void raiseNull(String message) {
		throw new NullPointerException(message);
	}

	@Override
	public void onClick(AppDialog dialog) {
		run();
	}

	@Override
	public void run() {
		NavigationManager.getInstance().goToMyAccount();
	}
}
