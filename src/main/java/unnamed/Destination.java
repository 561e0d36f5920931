/*
 * Maps each app screen to the fully qualified name of its fragment class, drawn from
 * com.zalberio.completetrainerapps.fragments and its drills, customtraining and customdrills
 * subpackages. The constructor stores that string as given and sets key from the constant's own
 * name, so key always equals name(). The strings are plain data here: nothing in the enum loads or
 * checks the class.
 */
package unnamed;

/**
 * The screens of the app. Each names the fragment class that NavigationManager.createFragment
 * instantiates for it.
 */
public enum Destination {
    /**
     * Declaration order fixes ordinal() and the order of values(), so inserting or moving a
     * constant shifts both.
     */
    MAIN("com.zalberio.completetrainerapps.fragments.MainFragment"),
    LEVELS("com.zalberio.completetrainerapps.fragments.LevelsFragment"),
    CHAPTERS("com.zalberio.completetrainerapps.fragments.ChaptersFragment"),
    DRILLS("com.zalberio.completetrainerapps.fragments.DrillsFragment"),
    ARCADE("com.zalberio.completetrainerapps.fragments.ArcadeFragment"),
    POLYRHYTHMS("com.zalberio.completetrainerapps.fragments.PolyrhythmsFragment"),
    POLYRHYTHM_EDIT("com.zalberio.completetrainerapps.fragments.PolyrhythmEditFragment"),
    FREE_PRACTICE("com.zalberio.completetrainerapps.fragments.FreePracticeFragment"),
    STAFF_EDIT("com.zalberio.completetrainerapps.fragments.StaffEditFragment"),
    ACHIEVEMENTS("com.zalberio.completetrainerapps.fragments.AchievementsFragment"),
    LEADERBOARDS("com.zalberio.completetrainerapps.fragments.LeaderboardsFragment"),
    /**
     * LEADERBOARD and LEADERBOARDS are separate screens with separate fragment classes.
     */
    LEADERBOARD("com.zalberio.completetrainerapps.fragments.LeaderboardFragment"),
    LOGIN("com.zalberio.completetrainerapps.fragments.LoginFragment"),
    MY_ACCOUNT("com.zalberio.completetrainerapps.fragments.MyAccountFragment"),
    CALIBRATE("com.zalberio.completetrainerapps.fragments.CalibrateFragment"),
    DISPLAY_TEST("com.zalberio.completetrainerapps.fragments.DisplayTestFragment"),
    ABOUT("com.zalberio.completetrainerapps.fragments.AboutFragment"),
    DRILL_RESULTS("com.zalberio.completetrainerapps.fragments.DrillResultsFragment"),
    /**
     * The three drill screens come from the drills subpackage.
     */
    RHYTHM_IMITATION("com.zalberio.completetrainerapps.fragments.drills.RhythmImitationFragment"),
    RHYTHM_READING("com.zalberio.completetrainerapps.fragments.drills.RhythmReadingFragment"),
    RHYTHM_DICTATIONS("com.zalberio.completetrainerapps.fragments.drills.RhythmDictationsFragment"),
    /**
     * Custom training screens, all in the customtraining subpackage.
     */
    CUSTOM_TRAINING("com.zalberio.completetrainerapps.fragments.customtraining.CustomTrainingFragment"),
    CUSTOM_TRAINING_WIZARD("com.zalberio.completetrainerapps.fragments.customtraining.CustomTrainingWizardFragment"),
    QUICK_CUSTOM_DRILLS("com.zalberio.completetrainerapps.fragments.customtraining.QuickCustomDrillsFragment"),
    CUSTOM_PROGRAM("com.zalberio.completetrainerapps.fragments.customtraining.CustomProgramFragment"),
    CUSTOM_PROGRAM_CHAPTERS("com.zalberio.completetrainerapps.fragments.customtraining.CustomProgramChaptersFragment"),
    CUSTOM_PROGRAM_DRILLS("com.zalberio.completetrainerapps.fragments.customtraining.CustomProgramDrillsFragment"),
    CUSTOM_PROGRAM_LEADERBOARD("com.zalberio.completetrainerapps.fragments.customtraining.CustomProgramLeaderboardFragment"),
    JOIN_CUSTOM_PROGRAM("com.zalberio.completetrainerapps.fragments.customtraining.JoinCustomProgramFragment"),
    SHARE_CUSTOM_PROGRAM("com.zalberio.completetrainerapps.fragments.customtraining.ShareCustomProgramFragment"),
    /**
     * Custom drill screens, in the customdrills subpackage.
     */
    TYPE_SELECT("com.zalberio.completetrainerapps.fragments.customdrills.TypeSelectFragment"),
    TIME_SIGNATURES("com.zalberio.completetrainerapps.fragments.customdrills.TimeSignaturesFragment"),
    RHYTHM_ELEMENTS("com.zalberio.completetrainerapps.fragments.customdrills.RhythmElementsFragment"),
    FIXED_QUESTIONS("com.zalberio.completetrainerapps.fragments.customdrills.FixedQuestionsFragment"),
    /**
     * The semicolon after the last constant is required because the enum goes on to declare fields
     * and a constructor.
     */
    OPTIONS("com.zalberio.completetrainerapps.fragments.customdrills.OptionsFragment");

    /**
     * Fully qualified name of the screen's fragment class.
     */
    public final String className;
    /**
     * Name of the screen, as written in the navigation logs.
     */
    public final String key;

    /**
     * Runs once per constant during class initialization, before any constant can be reached.
     */
    Destination(String className) {
        // The string is kept as given, with no check that such a class exists.
        this.className = className;
        // name() gives the declared identifier, so RHYTHM_READING logs as "RHYTHM_READING";
        // renaming a constant changes what the logs show.
        this.key = name();
    }
}
