/*
 * Holds restrictive-parameter rules that loadRules builds from the app settings' rules JSON, and
 * answers lookups against them. loadRules rebuilds two pieces of shared static state: rules, the
 * entries that carry a "restrictive_param" object, and processEventNames, the entries marked with
 * "process_event_name". getMatchedRuleType reads a copy of rules. Both methods return quietly when
 * the crash guard lists this instance. Failures are either swallowed or passed to the crash guard,
 * so callers never see them.
 */
package unnamed;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import org.json.JSONObject;

public final class EventRuleMatcher {

    public static final EventRuleMatcher INSTANCE = new EventRuleMatcher();
    /**
     * Replaced in place by loadRules. Readers iterate over a copy of it.
     */
    public static final ArrayList<EventRule> rules = new ArrayList<>();
    /**
     * Holds every top-level key whose entry has "process_event_name", whether or not that entry
     * also made it into rules.
     */
    public static final CopyOnWriteArraySet<String> processEventNames = new CopyOnWriteArraySet<>();
    public static boolean loaded;

    /**
     * Returns the value stored under paramKey (str2) in the first rule whose eventName equals str.
     * For example, a rule "purchase" with params {card=v} gives v for ("purchase","card"). If no
     * rule or key matches, or an exception occurs, it returns null.
     */
    public final String getMatchedRuleType(String str, String str2) {
        if (FacebookSdkCrashGuard.crashingObjects.contains(this)) {
            return null;
        }
        try {
            try {
                // Works on a snapshot, so a loadRules clearing and refilling the shared list does
                // not change the list during this loop.
                ArrayList arrayList = new ArrayList(rules);
                for (int i2 = 0; i2 < arrayList.size(); i2++) {
                    EventRule rule = (EventRule) arrayList.get(i2);
                    if (rule != null && UiDialogs.objectsEqualNullSafe(str, rule.eventName)) {
                        for (String key : (Set<String>) rule.params.keySet()) {
                            if (UiDialogs.objectsEqualNullSafe(str2, key)) {
                                return (String) rule.params.get(key);
                            }
                        }
                    }
                }
                return null;
            } catch (Exception e) {
                Log.w("", "getMatchedRuleType failed", e);
                return null;
            }
        } catch (Throwable th) {
            FacebookSdkCrashGuard.handleThrowable(th, this);
            return null;
        }
    }

    /**
     * Replaces the rules and event-name set with the contents of settings.rulesJson. When settings
     * are missing or the string is null or empty, the previous contents are kept.
     */
    public final void loadRules() {
        CopyOnWriteArraySet<String> copyOnWriteArraySet = processEventNames;
        ArrayList<EventRule> arrayList = rules;
        if (!FacebookSdkCrashGuard.crashingObjects.contains(this)) {
            try {
                AppSettings settings = SettingsManager.queryAppSettings(ThreadFactoryProvider.getAppId(), false);
                if (settings != null) {
                    String str = settings.rulesJson;
                    if (!(str == null || str.length() == 0)) {
                        JSONObject jSONObject = new JSONObject(str);
                        // The clearing happens only after the whole string parsed as JSON.
                        // Malformed JSON therefore throws before this point and leaves the old
                        // rules in place.
                        arrayList.clear();
                        copyOnWriteArraySet.clear();
                        Iterator<String> keys = jSONObject.keys();
                        while (keys.hasNext()) {
                            String next = keys.next();
                            // getJSONObject throws if a value is not an object. The swallowing
                            // catch below then ends the loop, and any entries added before it stay
                            // loaded.
                            JSONObject jSONObject2 = jSONObject.getJSONObject(next);
                            if (jSONObject2 != null) {
                                JSONObject optJSONObject = jSONObject2.optJSONObject("restrictive_param");
                                String key = next;
                                HashMap hashMap = new HashMap();
                                EventRule rule = new EventRule();
                                rule.eventName = key;
                                rule.params = hashMap;
                                // An entry without "restrictive_param" never joins rules, even
                                // though a rule object was built for it.
                                if (optJSONObject != null) {
                                    rule.params = TypefaceSetter.jsonToMap(optJSONObject);
                                    arrayList.add(rule);
                                }
                                // This check is independent of the one above, so an entry can
                                // appear only in processEventNames.
                                if (jSONObject2.has("process_event_name")) {
                                    copyOnWriteArraySet.add(key);
                                }
                            }
                        }
                    }
                }
            } catch (Exception unused) {
            } catch (Throwable th) {
                FacebookSdkCrashGuard.handleThrowable(th, this);
            }
        }
    }
}
