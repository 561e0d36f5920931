package unnamed;

import com.zalberio.completerhythmtrainer.R;
import com.zalberio.completetrainerapps.App;

/**
 * The achievements: their definitions (id, icon and title names, threshold) and their progress.
 * An achievement's id is the name of its title string (for example "achievement_practice"); its
 * progress is an int in the settings store under the id, and the time in seconds of its last
 * change (its unlock time once unlocked) under id + "_timestamp". An achievement with a threshold
 * is unlocked when its progress reaches it; one without is unlocked by any progress.
 */
public final class RequestBuilder {
    private static RequestBuilder instance;

    public final String[] ids;
    /**
     * The same ids, under the name some callers use.
     */
    public final String[] names;
    public final String[] iconNames;
    public final int[] thresholds;

    private RequestBuilder() {
        int[] titles = {
                R.string.achievement_every_journey_has_a_beginning,
                R.string.achievement_practice,
                R.string.achievement_additional_practice,
                R.string.achievement_further_practice,
                R.string.achievement_and_even_further_practice,
                R.string.achievement_makes_perfect,
                R.string.achievement_every_chapter_has_an_ending,
                R.string.achievement_perfection_is_of_this_world,
                R.string.achievement_level_1_master,
                R.string.achievement_level_2_master,
                R.string.achievement_level_3_master,
                R.string.achievement_level_4_master,
                R.string.achievement_rhythm_apprentice,
                R.string.achievement_too_easy,
                R.string.achievement_got_something_harder,
                R.string.achievement_nope_that_was_still_easy,
                R.string.achievement_where_is_the_challenge,
                R.string.achievement_rhythm_master,
                R.string.achievement_acrobat_reader,
                R.string.achievement_town_scribe,
                R.string.achievement_i_hear_voices,
                R.string.achievement_swiss_clock,
                R.string.achievement_lucky_luke,
                R.string.achievement_this_is_not_luck,
                R.string.achievement_two_headed_coin
        };
        // The answer counts have their own targets; the completion achievements are in percent.
        int[] targets = {
                0,
                20, 50, 100, 500, 1000,
                0, 0,
                100, 100, 100, 100, 100,
                100, 100, 100, 100, 100,
                0, 0, 0, 0, 0, 0, 0
        };
        ids = new String[titles.length];
        for (int i = 0; i < titles.length; i++) {
            ids[i] = App.instance.getResources().getResourceEntryName(titles[i]);
        }
        names = ids;
        iconNames = ids;
        thresholds = targets;
    }

    public static synchronized RequestBuilder getInstance() {
        if (instance == null) {
            instance = new RequestBuilder();
        }
        return instance;
    }

    public static RequestBuilder getDefinitions() {
        return getInstance();
    }

    public static String getIntKey(String id) {
        return id;
    }

    public static String getPreferenceKey(String name) {
        return getIntKey(name);
    }

    public static String getTimestampKey(String id) {
        return id + "_timestamp";
    }

    /**
     * Time in seconds of the last change of the achievement (its unlock time once unlocked), 0 if
     * none.
     */
    public static long getTimestamp(String id) {
        return App.getCachedLong(getTimestampKey(id), 0L);
    }

    public static long getUnlockedTime(String name) {
        return getTimestamp(name);
    }

    /**
     * The title string of an achievement, named by its id or icon name; 0 if there is none.
     */
    public static int getTitleResId(String iconName) {
        if (iconName == null || iconName.isEmpty()) {
            return 0;
        }
        return App.instance.getResources().getIdentifier(iconName, "string", App.instance.getPackageName());
    }

    public boolean hasThreshold(String name) {
        int index = ArrayUtils.indexOf(ids, name);
        return index != -1 && thresholds[index] > 0;
    }

    public boolean isLeveled(String id) {
        return hasThreshold(id);
    }

    public boolean isUnlocked(String id, int progress) {
        if (hasThreshold(id)) {
            return progress >= thresholds[ArrayUtils.indexOf(ids, id)];
        }
        return progress > 0;
    }

    /**
     * Raises the progress of the achievement whose title is titleResId to value; lower values are
     * ignored. An achievement unlocked by it is shown to the user when notify is set.
     */
    public static void setAchievementProgress(int titleResId, boolean notify, int value) {
        if (titleResId == 0) {
            return;
        }
        RequestBuilder achievements = getInstance();
        String id = App.instance.getResources().getResourceEntryName(titleResId);
        int previous = App.getCachedInt(getIntKey(id), 0);
        if (value <= previous) {
            return;
        }
        App.cacheInt(getIntKey(id), value);
        App.cacheLong(getTimestampKey(id), System.currentTimeMillis() / 1000L);
        if (notify && !achievements.isUnlocked(id, previous) && achievements.isUnlocked(id, value)) {
            ToastQueue.getInstance().add(id);
        }
        if (SyncTask.isActive()) {
            SyncTask.getInstance().schedule(1);
        }
    }

    /**
     * Sets a completion achievement's progress, in percent.
     */
    public static void updateAchievementProgress(int titleResId, boolean notify, int percent) {
        setAchievementProgress(titleResId, notify, percent);
    }

    public static void unlockAchievement(int titleResId, boolean notify) {
        setAchievementProgress(titleResId, notify, 1);
    }

    /**
     * Removes every achievement's progress.
     */
    public static void reset() {
        App.instance.clearMatchingPreferences("achievement_.+", null);
    }

    /**
     * Recomputes, without notifying, the progress of the achievements that follow from the
     * scores and from the count of correct answers.
     */
    public static void resync() {
        int[] chapterMasters = {R.string.achievement_level_1_master, R.string.achievement_level_2_master,
                R.string.achievement_level_3_master, R.string.achievement_level_4_master};
        int[] chapterFiveStars = {R.string.achievement_too_easy, R.string.achievement_got_something_harder,
                R.string.achievement_nope_that_was_still_easy, R.string.achievement_where_is_the_challenge};
        for (int chapter = 1; chapter <= 4; chapter++) {
            setAchievementProgress(chapterMasters[chapter - 1], false, DrillId.getChapterCompletionPercent(chapter));
            setAchievementProgress(chapterFiveStars[chapter - 1], false, DrillId.getChapterFiveStarPercent(chapter));
        }
        setAchievementProgress(R.string.achievement_rhythm_apprentice, false, DrillId.getAllCompletionPercent());
        setAchievementProgress(R.string.achievement_rhythm_master, false, DrillId.getAllFiveStarPercent());

        int answered = App.getCachedInt("questions_answered_correctly", 0);
        setAchievementProgress(R.string.achievement_practice, false, Math.min(answered, 20));
        setAchievementProgress(R.string.achievement_additional_practice, false, Math.min(answered, 50));
        setAchievementProgress(R.string.achievement_further_practice, false, Math.min(answered, 100));
        setAchievementProgress(R.string.achievement_and_even_further_practice, false, Math.min(answered, 500));
        setAchievementProgress(R.string.achievement_makes_perfect, false, Math.min(answered, 1000));
    }
}
