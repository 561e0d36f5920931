package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.zalberio.utils.Base64DecoderException;

import java.util.ArrayList;
import java.util.Map;

/**
 * The store of the user's progress (scores, stars, unlocks, achievements, sync state), a private
 * SharedPreferences file whose keys and values are encoded with ResourceUtils.encrypt and the
 * store's cipher key. While batchEditing is set, writes and removals are queued in pendingEditor
 * and applied together by App.flushEdits.
 */
public final class SettingsStore {
    public final Object lock = new Object();
    public final SharedPreferences preferences;
    /**
     * The same preferences, under the name some callers use.
     */
    public final SharedPreferences prefs;
    public final char[] cipherKey;
    public final boolean encrypted = true;
    public SharedPreferences.Editor pendingEditor;
    public boolean batchEditing = false;

    public SettingsStore(Context context, String name) {
        preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        prefs = preferences;
        cipherKey = name.toCharArray();
    }

    public String encodeKey(String key) {
        return encrypted ? ResourceUtils.encrypt(key, cipherKey) : key;
    }

    private String decode(String encoded) throws Base64DecoderException {
        // Checked first, so that a value that is not Base64 is reported as such.
        Base64Codec.decode(encoded);
        return ResourceUtils.decrypt(encoded, cipherKey);
    }

    /**
     * Writes value under key; a null value removes the key.
     */
    public void writeValue(String key, String value) {
        synchronized (lock) {
            SharedPreferences.Editor editor;
            if (batchEditing) {
                if (pendingEditor == null) {
                    pendingEditor = preferences.edit();
                }
                editor = pendingEditor;
            } else {
                editor = preferences.edit();
            }
            if (value == null) {
                editor.remove(encodeKey(key));
            } else {
                editor.putString(encodeKey(key), ResourceUtils.encrypt(value, cipherKey));
            }
            if (!batchEditing) {
                editor.apply();
            }
        }
    }

    /**
     * The value stored under key, or null when there is none.
     */
    public String readValue(String key) throws Base64DecoderException {
        String stored;
        synchronized (lock) {
            stored = preferences.getString(encodeKey(key), null);
        }
        return stored == null ? null : decode(stored);
    }

    /**
     * Removes every key matching pattern but not exclude (a null exclude keeps nothing).
     * @return the removed keys, comma separated, or an empty string when none matched
     */
    public String clearMatching(String pattern, String exclude) throws Base64DecoderException {
        ArrayList<String> removed = new ArrayList<>();
        synchronized (lock) {
            SharedPreferences.Editor editor = batchEditing ?
                    (pendingEditor != null ? pendingEditor : (pendingEditor = preferences.edit())) :
                    preferences.edit();
            for (Map.Entry<String, ?> entry : preferences.getAll().entrySet()) {
                String key = encrypted ? decode(entry.getKey()) : entry.getKey();
                if (key.matches(pattern) && (exclude == null || !key.matches(exclude))) {
                    editor.remove(entry.getKey());
                    removed.add(key);
                }
            }
            if (!batchEditing) {
                editor.apply();
            }
        }
        return TextUtils.join(",", removed);
    }
}
