package unnamed;

import android.os.Bundle;

/**
 * One settings page, the preferences of one XML resource (kept in the arguments under "xml", so
 * that a recreated fragment shows the same page).
 */
public final class PreferencePageFragment extends EndPanePreferenceFragment {
    public PreferencePageFragment() {
    }

    public PreferencePageFragment(int xml) {
        Bundle args = new Bundle();
        args.putInt("xml", xml);
        setArguments(args);
    }

    @Override
    public int getPreferenceXmlResource() {
        return getArguments() != null ? getArguments().getInt("xml", 0) : 0;
    }
}
