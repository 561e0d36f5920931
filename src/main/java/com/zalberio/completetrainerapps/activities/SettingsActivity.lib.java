/*
 * Not built. The lines of SettingsActivity.showPreferenceFragment that were the library's
 * androidx.fragment.app.FragmentTransaction.addToBackStack(String), inlined in the first commit
 * (ci is BackStackRecord, h its mAllowAddToBackStack, g mAddToBackStack, i mName, f3.g the
 * IllegalStateException it throws), and the inlined Preference.getExtras(). SettingsActivity now
 * calls those library methods. The lines are kept here as they were.
 */
        if (preference.y == null) {
            preference.y = new Bundle();
        }
        Bundle args = preference.y;

            // In the single-pane path, when backStackRecord.h is false, the message is logged and
            // the fragment is never shown.
            if (!backStackRecord.h) {
                f3.g("This FragmentTransaction is not allowed to be added to the back stack.");
                return;
            }
            backStackRecord.g = true;
            backStackRecord.i = null;
