/*
 * Not built. Lines of BasePreferenceFragment that were androidx.preference library code inlined in
 * the first commit; BasePreferenceFragment now calls the library methods named below. The lines
 * are kept here as they were.
 */

// onCreatePreferences, the leaderboards visibility (Preference.setVisible inlined: H is mVisible, R the PreferenceGroupAdapter, h and i its handler and sync runnable)
                // H and the adapter are touched only when the value changes. removeCallbacks
                // before post keeps at most one pending run of the runnable.
                if (p.H != hasLeaderboards) {
                    p.H = hasLeaderboards;
                    PreferenceItemAdapter adapter = p.R;
                    if (adapter != null) {
                        Handler handler = adapter.h;
                        DispatchRunnable r = adapter.i;
                        handler.removeCallbacks(r);
                        handler.post(r);
                    }
                }

// buildPreferenceScreen (PreferenceManager.createPreferenceScreen inlined: j is onAttachedToHierarchy, p0 setPreferenceScreen)
        PreferenceScreen root = new PreferenceScreen(context, null);
        root.j(this.i0);
        p0(root);

// addPreferenceHeader, the header (Preference.setTitle, setIconSpaceReserved and setKey inlined: v is mKey, M mIconSpaceReserved, B mRequiresKey, p the click listener, y addPreference)
            header.v(headerStringId);
            // No reserved icon space
            if (header.M) {
                header.M = false;
                header.g();
            }
            // The key is the XML resource id written in decimal.
            String key = header.v = String.valueOf(xml);
            // A required key must not be empty
            if (header.B && TextUtils.isEmpty(key)) {
                if (TextUtils.isEmpty(header.v)) {
                    Logger2.reportIllegalState("Preference does not have a key assigned.");
                    return;
                }
                header.B = true;
            }
            header.p = new DialogClickListener(3, settingsActivity);
            root.y(header);

// addPreferenceHeader, the category (PreferenceFragmentCompat.addPreferencesFromResource inlined: i0 is the PreferenceManager, d inflateFromResource)
            category.v(headerStringId);
            // No reserved icon space
            if (category.M) {
                category.M = false;
                category.g();
            }
            root.y(category);

            // i0 is null before super.onCreate. In that case only the empty category is added and
            // an error is reported.
            if (this.i0 != null) {
                p0(this.i0.d(e0(), xml, this.i0.g));
            } else {
                Logger2.reportError("This should be called after super.onCreate.");
            }

// showPreferenceScreen (PreferenceFragmentCompat.setPreferencesFromResource inlined)
        int xmlId = getPreferenceXmlResource();
        Preference preference;
        if (this.i0 != null) {
            PreferenceScreen root = this.i0.d(e0(), xmlId, null);
            if (key == null) {
                preference = root;
            } else {
                preference = root.z(key);
                if (!(preference instanceof PreferenceScreen)) {
                    Logger2.reportIllegalArgument(Logger3.concat("Preference object with key ", key, " is not a PreferenceScreen"));
                    return;
                }
            }
            p0((PreferenceScreen) preference);
        } else {
            Logger2.reportError("This should be called after super.onCreate.");
        }
