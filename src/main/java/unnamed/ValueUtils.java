package unnamed;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.zalberio.completetrainerapps.App;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Number and text helpers, and the store of the user's own custom drills.
 *
 * The store keeps, in the app's preferences, the comma-separated drill keys under "customDrills",
 * each drill's serialized string under "customDrill_" + key, and the time of the last change under
 * "customDrills_lastSave" (the cloud sync compares it). Values read are kept in memory; writing
 * through putCustomDrillValue updates both.
 */
public final class ValueUtils {

	private static final String KEYS_PREFERENCE = "customDrills";
	private static final String DRILL_PREFIX = "customDrill_";
	private static final String LAST_SAVE_PREFERENCE = "customDrills_lastSave";

	/** Serialized drills by key, as last read or written. */
	private static final HashMap<String, String> values = new HashMap<String, String>();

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

	/**
	 * Capitalizes the first letter of each part between delimiters and keeps the delimiters:
	 * "wizard_drill_1_4_6" with '_' gives "Wizard_Drill_1_4_6".
	 */
	public static String toCamelCase(String text, char delimiter) {
		if(text == null || text.isEmpty()) {
			return text;
		}
		StringBuilder sb = new StringBuilder(text.length());
		boolean capitalizeNext = true;
		for(int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if(c == delimiter) {
				capitalizeNext = true;
				sb.append(c);
			} else if(capitalizeNext) {
				sb.append(Character.toTitleCase(c));
				capitalizeNext = false;
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/** The text without leading and trailing blanks, or null when nothing is left. */
	public static String trimToNull(String text) {
		if(text == null) {
			return null;
		}
		String trimmed = text.trim();
		return trimmed.isEmpty() ? null : trimmed;
	}

	// Custom drill store

	/** The stored list of drill keys as written: comma-separated, "" when there is none. */
	public static String getCustomDrillsString() {
		return App.getStringPreference(KEYS_PREFERENCE, "");
	}

	/** The keys of the stored custom drills in their order, or null when there is none. */
	public static String[] getCustomDrillKeys() {
		String stored = getCustomDrillsString();
		if(TextUtils.isEmpty(stored)) {
			return null;
		}
		List<String> keys = new ArrayList<String>();
		for(String key : stored.split(",")) {
			if(!key.isEmpty()) {
				keys.add(key);
			}
		}
		return keys.isEmpty() ? null : keys.toArray(new String[0]);
	}

	/** The same as getCustomDrillKeys: null when no custom drill is saved. */
	public static String[] getSaved() {
		return getCustomDrillKeys();
	}

	/** Stores the list of drill keys in this order; null or empty removes it. */
	public static void setCustomDrillKeys(String[] keys) {
		if(keys == null || keys.length == 0) {
			App.removePreference(KEYS_PREFERENCE);
		} else {
			App.putString(KEYS_PREFERENCE, TextUtils.join(",", keys));
		}
		markSaved();
	}

	/** The serialized drill of this key, read through the memory copy; null when absent. */
	public static String getCustomDrillValue(String key) {
		synchronized(values) {
			String value = values.get(key);
			if(value == null) {
				value = getCustomDrillValueRaw(key);
				if(value != null) {
					values.put(key, value);
				}
			}
			return value;
		}
	}

	/** The serialized drill of this key as the preferences hold it now; null when absent. */
	public static String getCustomDrillValueRaw(String key) {
		return App.getStringPreference(DRILL_PREFIX + key, null);
	}

	/** Stores the serialized drill under its key and records the time of the change. */
	public static void putCustomDrillValue(String key, String value) {
		synchronized(values) {
			App.putString(DRILL_PREFIX + key, value);
			values.put(key, value);
		}
		markSaved();
	}

	/** The drill stored under this key, or null when there is none. */
	public static CustomDrill loadCustomDrill(String key) {
		String value = getCustomDrillValue(key);
		if(value == null) {
			return null;
		}
		return new CustomDrill(value);
	}

	/** Stores the drill under an existing key. */
	public static void saveCustomDrill(String key, CustomDrill customDrill) {
		putCustomDrillValue(key, customDrill.serialize());
	}

	/** Stores the drill under a new key at the end of the list, and returns that key. */
	public static String addCustomDrill(CustomDrill customDrill) {
		String key = AppHelper.getInstance().generateBase36Id();
		putCustomDrillValue(key, customDrill.serialize());
		List<String> keys = keyList();
		keys.add(key);
		setCustomDrillKeys(keys.toArray(new String[0]));
		return key;
	}

	/**
	 * Stores a serialized drill under a new key placed right after targetKey (at the end when
	 * targetKey is not in the list), and returns the position it got.
	 */
	public static int insertCustomDrill(String value, String targetKey) {
		String key = AppHelper.getInstance().generateBase36Id();
		putCustomDrillValue(key, value);
		List<String> keys = keyList();
		int position = keys.indexOf(targetKey);
		position = position == -1 ? keys.size() : position + 1;
		keys.add(position, key);
		setCustomDrillKeys(keys.toArray(new String[0]));
		return position;
	}

	/**
	 * Removes the drill and its key, and returns the position the key had in the list (-1 when
	 * it was not listed).
	 */
	public static int deleteCustomDrill(String key) {
		List<String> keys = keyList();
		int position = keys.indexOf(key);
		if(position != -1) {
			keys.remove(position);
			setCustomDrillKeys(keys.toArray(new String[0]));
		}
		synchronized(values) {
			App.removePreference(DRILL_PREFIX + key);
			values.remove(key);
		}
		markSaved();
		return position;
	}

	/**
	 * Deletes every custom drill and the last drill settings of each type: every preference
	 * whose key starts with "customDrill" or "lastCustomDrill".
	 */
	public static void deleteAllCustomDrills() {
		SharedPreferences preferences = App.instance.preferences;
		SharedPreferences.Editor editor = preferences.edit();
		for(Map.Entry<String, ?> entry : preferences.getAll().entrySet()) {
			if(entry.getKey().matches("^(c|lastC)ustomDrill(.*)")) {
				editor.remove(entry.getKey());
			}
		}
		editor.commit();
		reset();
	}

	/** Forgets the drills read so far, so the next reads go to the preferences. */
	public static void reset() {
		synchronized(values) {
			values.clear();
		}
	}

	private static List<String> keyList() {
		String[] keys = getCustomDrillKeys();
		return keys == null ? new ArrayList<String>() : new ArrayList<String>(Arrays.asList(keys));
	}

	private static void markSaved() {
		App.putString(LAST_SAVE_PREFERENCE, "" + System.currentTimeMillis());
	}
}
