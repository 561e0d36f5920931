// Not built. Lines of the older version's CustomProgramDrillsFragment that have no main-version
// counterpart, kept here unchanged: the old licence checker (app.licenseChecker, a check started
// from the screen and waitForLicenseCheck) in openDrill, and the retry's wait for it. The main
// version's licence (LicenseManager, app.activityTracker.licenseValid) is kept up to date by the
// app itself, so a locked drill shows its lock dialog at once.

    // openDrill
            if (app.licenseChecker.checking) {
                pendingDrillUID = UID;
                waitForLicenseCheck();
                return;
            } else if (app.licenseChecker.needsCheck()) {
                app.licenseChecker.userInitiated = true;
                app.licenseChecker.check();
                pendingDrillUID = UID;
                waitForLicenseCheck();
                return;
            } else {

    // retryPendingDrill
        if (!app.activityTracker.licenseValid && app.licenseChecker.needsCheck()) {
            return;
        }

    // the overlay helpers
            prepareForOverlays();
