/*
 * Not built. The part of App.applyNightMode that was the library's
 * androidx.appcompat.app.AppCompatDelegate.setDefaultNightMode(int), inlined in the first commit;
 * App now calls that library method. The lines are kept here as they were.
 */
        int currentMode = NightModeDelegate.defaultNightMode;
        if (newMode != currentMode) {
            if (newMode != -1 && newMode != 0 && newMode != 1 && newMode != 2) {
                Log.d("AppCompatDelegate", "setDefaultNightMode() called with an unknown mode");
                return;
            }
            if (currentMode != newMode) {
                NightModeDelegate.defaultNightMode = newMode;
                // Apply the new mode to every live delegate
                synchronized (NightModeDelegate.delegatesLock) {
                    DelegateIterator iterator = new DelegateIterator(NightModeDelegate.activeDelegates);
                    while (iterator.hasNext()) {
                        // Delegates are held weakly; entries whose delegate has been collected are
                        // skipped.
                        NightModeDelegate delegate = (NightModeDelegate) ((WeakReference) iterator.next()).get();
                        if (delegate != null) {
                            ((NightModeDelegateImpl) delegate).applyNightMode(true, true);
                        }
                    }
                }
            }
        }
