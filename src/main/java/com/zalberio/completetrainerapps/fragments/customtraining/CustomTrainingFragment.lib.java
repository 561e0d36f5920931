// Not built. Lines of the older version's CustomTrainingFragment that have no main-version
// counterpart, kept here unchanged:
// - onCreateView: the melnykov FAB's attachToScrollView body (ScrollDirectionDetector set up by
//   hand through obfuscated members); the built class calls fab.attachToScrollView instead.
// - onCreateView: the old Custom Drills tutorial (AchievementUtils.getNewAchievement,
//   ImageLoader.showTutorial) and setInitialPage(0); the main version has neither.
// - onStop: the jump to MainFragment. The main version's NavigationManager keeps the back stack,
//   so stopping the screen (when another screen opens above it) must not navigate.

    // onCreateView
    FloatingActionButton.c_2 scrollDetector = fab.new c_2(null);
    scrollDetector.c = null;
    scrollDetector.d = null;
    scrollDetector.b = fab.r;
    scrollView.setOnScrollChangedListener(scrollDetector);

    // A new achievement also triggers the Custom Drills tutorial.
    if(AchievementUtils.getNewAchievement() != null) {
      // Show the "Custom Drills" tutorial
      ImageLoader.showTutorial(activity, "customdrills");
    }
    
    setInitialPage(0);

    // onStop
    // Go back to MainFragment
    activity.showFragment(MainFragment.class, null, null);
