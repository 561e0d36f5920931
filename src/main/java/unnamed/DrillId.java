/*
 * Identifies a drill by chapter, level and drill index, packed into one number as chapter*10000 +
 * level*100 + drill, and reads each drill's type and each level's size from the static drillCounts
 * table. Progress is kept in App's cached int and long values, under string keys built from drill
 * numbers, from level keys (chapter*100 + level) and from bare chapter numbers. The update methods
 * form a chain: per-level counts and scores are recomputed from per-drill entries. When upstream
 * is true and a total changed, they are rolled into chapter totals and then into overall totals,
 * and the completion and five-star steps report achievement progress through RequestBuilder.
 * computeScore turns a finished DrillProgress into score, stars and time bonus, and getNextDrill
 * walks the table to the following drill.
 */
package unnamed;

import com.zalberio.completerhythmtrainer.R;
import com.zalberio.completetrainerapps.App;
import com.zalberio.completetrainerapps.drill.DrillConfig;

public final class DrillId {
    /**
     * All four parts are 1-based; the no-argument constructor leaves them at 0, which isValidDrill
     * rejects and getType cannot resolve.
     */
    public int chapter;
    public int level;
    public int number;
    public int drill;

    /**
     * 0 means not yet looked up; every table entry lies between 20 and 24, so a resolved type
     * never looks unset again.
     */
    public int cachedType = 0;

    // drill type of every drill, indexed by chapter, level and drill; the array lengths give the drill counts
    public final static int[][][] drillCounts = new int[][][]{
        {
            { 20, 21, 22, 20, 21, 22, 20, 21, 22 },
            { 20, 21, 20, 21, 22, 20, 21, 22 },
            { 20, 21, 22, 20, 21, 22, 20, 21, 22 },
            { 20, 21, 22, 21, 22, 21, 22 },
            { 20, 21, 20, 21, 22, 20, 21, 22 },
            { 20, 21, 22, 20, 21, 22, 20, 21, 22 },
            { 20, 21, 22, 20, 21, 22 },
            { 20, 21, 22, 20, 21, 22, 20, 21, 22 },
            { 20, 21, 22, 20, 21, 22, 20, 21, 22 },
            { 21, 21, 21, 21, 21 },
            { 23, 23, 23, 23, 23, 23, 23, 23, 24, 24, 24, 24 },
        },
        {
            { 20, 21, 22, 20, 21, 22, 20, 21, 22 },
            { 20, 21, 22, 20, 21, 22, 20, 21, 20, 21, 22 },
            { 20, 21, 22, 21, 22, 21, 22 },
            { 20, 21, 22, 20, 21, 22, 20, 21, 22 },
            { 20, 21, 22, 20, 21, 22, 20, 21, 22 },
            { 20, 21, 22, 20, 21, 22, 20, 21, 22 },
            { 21, 21, 21, 21, 21 },
            { 23, 23, 23, 23, 23, 23, 24, 24, 24 },
        },
        {
            { 20, 21, 22, 20, 21, 22, 20, 21, 22 },
            { 20, 21, 22, 20, 21, 22, 20, 21, 22, 20, 21, 22 },
            { 20, 21, 22, 20, 21, 22, 20, 21, 22 },
            { 20, 21, 22, 20, 21, 22, 20, 21, 22 },
            { 23, 23, 23, 23, 23, 23, 23, 23, 23, 23, 23, 23, 23 },
        },
        {
            { 20, 21, 22, 20, 21, 22 },
            { 20, 21, 22, 20, 21, 22, 20, 21, 22 },
            { 20, 21, 22, 20, 21, 22 },
            { 20, 21, 22, 20, 21, 22 },
            { 20, 21, 22, 20, 21, 22, 20, 21, 22 },
            { 21, 21, 22, 21, 22 },
        }
    };

    /**
     * Splits a packed number, so 20305 gives chapter 2, level 3, drill 5. An id outside the table
     * is logged, and throw null then ends the constructor with a NullPointerException, so no
     * instance is returned.
     */
    public DrillId(int drillNumber) {
        this.number = drillNumber;

        int chapter = this.number / 10000;
        int level = getLevel(this.number);
        int drill = (this.number % 10000) % 100;

        this.chapter = chapter;
        this.level = level;
        this.drill = drill;

        if (!isValidDrill(chapter, level, drill)) {
            Logger2.error(drillNumber + " is not a valid drill number");
            throw null;
        }
    }

    /**
     * Builds the packed number before validating, so the log line can show it; invalid parts fail
     * the same way as in the other constructor.
     */
    public DrillId(int chapter, int level, int drill) {
        this.chapter = chapter;
        this.level = level;
        this.drill = drill;

        int drillNumber = toDrillNumber(chapter, level, drill);
        this.number = drillNumber;

        if (!isValidDrill(chapter, level, drill)) {
            Logger2.error(drillNumber + "is not a valid drill number");
            throw null;
        }
    }

    public DrillId() {}

    /**
     * Resolves the type from number, not from the chapter, level and drill fields, and caches it;
     * e.g. 20305 reads drillCounts[1][2][4], which is 22.
     */
    public int getType() {
        if (cachedType == 0) {
            cachedType = getDrillTypeById(number);
        }
        return cachedType;
    }

    public int getDrillType() {
        return getType();
    }

    public static int getDrillTypeById(int id) {
        int chapter = id / 10000;
        int level = getLevel(id);
        int drill = (id % 10000) % 100;
        return getDrillType(chapter, level, drill);
    }

    /**
     * Parts are 1-based, and an out-of-range part throws ArrayIndexOutOfBoundsException; this is
     * why isValidDrill wraps its own table lookup in a try.
     */
    public static int getDrillType(int chapter, int level, int drill) {
        return drillCounts[chapter - 1][level - 1][drill - 1];
    }

    /**
     * Chapter 1 level 1 is open from the start; any other level needs its levelKey_unlocked entry
     * above 0, which updateCompletion sets once the previous level reaches 100%.
     */
    public static boolean isUnlocked(int chapter, int level) {
        return ((chapter == 1 && level == 1) || App.getCachedInt(toLevelKey(chapter, level) + "_unlocked", 0) > 0);
    }

    /**
     * Sums the four chapter five-star counts, and reports the overall percentage only when that
     * sum differs from the stored total, so a repeated call with no change sends nothing.
     */
    public static void updateAllFiveStarCompletion(boolean isAutomatic) {
        int numFiveStars = 0;
        int previousStoredNumFiveStars = App.getCachedInt("5stars_completion", 0);
        for (int i = 1; i <= 4; ++i) {
            numFiveStars += App.getCachedInt(i + "_5stars_completion", 0);
        }
        if (numFiveStars != previousStoredNumFiveStars) {
            App.cacheInt("5stars_completion", numFiveStars);
            int fivePercent = getAllFiveStarPercent();
            RequestBuilder.updateAchievementProgress(R.string.achievement_rhythm_master, !isAutomatic, fivePercent);
        }
    }

    /**
     * Same pattern as the five-star total, but over the per-chapter counts of drills rated 3 stars
     * or more.
     */
    public static void updateAllCompletion(boolean isAutomatic) {
        int completedDrills = 0;
        int previousCompletedDrills = App.getCachedInt("completion", 0);
        for (int i = 1; i <= 4; ++i) {
            completedDrills += App.getCachedInt(i + "_completion", 0);
        }
        if (completedDrills != previousCompletedDrills) {
            App.cacheInt("completion", completedDrills);
            int completionPercent = getAllCompletionPercent();
            RequestBuilder.updateAchievementProgress(R.string.achievement_rhythm_apprentice, !isAutomatic, completionPercent);
        }
    }

    /**
     * Adds up chapter scores above 0 and keeps the newest chapter timestamp. A chapter with a
     * score but no timestamp gets the current time stored, while this pass still counts its
     * timestamp as 0. The total and timestamp are written only when the total changed.
     */
    public static void updateAllScore() {
        int score = 0;
        long lastUpdated = 0;
        int previousScore = App.getCachedInt("score", 0);
        for (int i = 1; i <= 4; ++i) {
            int chapterScore = App.getCachedInt(i + "_score", 0);
            if (chapterScore > 0) {
                score += chapterScore;
                long chapterLastUpdated = App.getCachedLong(i + "_lastUpdated", 0L);
                if (chapterLastUpdated == 0) {
                    App.cacheLong(i + "_lastUpdated", System.currentTimeMillis());
                }
                if (chapterLastUpdated > lastUpdated) {
                    lastUpdated = chapterLastUpdated;
                }
            }
        }
        if (score != previousScore) {
            App.cacheInt("score", score);
            App.cacheLong("score_lastUpdated", lastUpdated);
        }
    }

    /**
     * Counts drills in the level rated exactly 5 stars. Only a change in that count is stored,
     * checked for the 100% achievement and, with upstream, pushed into the chapter total.
     */
    public static void updateFiveStarCompletion(int chapter, int level, boolean upstream, boolean isAutomatic) {
        int drills = getDrillCount(chapter, level);
        int completedDrills = 0;
        String key = toLevelKey(chapter, level) + "_5stars_completion";
        int previousCompletedDrills = App.getCachedInt(key, 0);
        for (int i = 1; i <= drills; ++i) {
            int stars = App.getCachedInt(toDrillNumber(chapter, level, i) + "_stars", 0);
            if (stars == 5) {
                ++completedDrills;
            }
        }
        if (completedDrills != previousCompletedDrills) {
            App.cacheInt(toLevelKey(chapter, level) + "_5stars_completion", completedDrills);
            int completedFivePercent = getFiveStarPercent(chapter, level);
            if (completedFivePercent >= 100) {
                RequestBuilder.unlockAchievement(R.string.achievement_perfection_is_of_this_world, !isAutomatic);
            }
            if (upstream) {
                updateChapterFiveStarCompletion(chapter, upstream, isAutomatic);
            }
        }
    }

    /**
     * A drill counts as completed at 3 stars or more. When the count changes and reaches 100% of
     * the level, the next level is unlocked: the following level in the chapter, or level 1 of the
     * next chapter when this was the last level. After the last level of chapter 4 nothing is
     * unlocked, though the achievement is still sent.
     */
    public static void updateCompletion(int chapter, int level, boolean upstream, boolean isAutomatic) {
        int drills = getDrillCount(chapter, level);
        int completedDrills = 0;
        int previousCompletedDrills = App.getCachedInt(toLevelKey(chapter, level) + "_completion", 0);
        for (int i = 1; i <= drills; ++i) {
            int stars = App.getCachedInt(toDrillNumber(chapter, level, i) + "_stars", 0);
            if (stars >= 3) {
                ++completedDrills;
            }
        }
        if (previousCompletedDrills != completedDrills) {
            App.cacheInt(toLevelKey(chapter, level) + "_completion", completedDrills);
            int completedPercent = getCompletionPercent(chapter, level);
            if (completedPercent >= 100) {
                int nextChapter = chapter;
                int nextLevel = level + 1;
                // E.g. completing level 11 of chapter 1, its last, tests chapter 1 level 12, which
                // is invalid, so chapter 2 level 1 is unlocked.
                if (!DrillId.isValidDrill(nextChapter, nextLevel, 1)) {
                    nextChapter++;
                    nextLevel = 1;
                }
                if (DrillId.isValidDrill(nextChapter, nextLevel, 1)) {
                    App.cacheInt(toLevelKey(nextChapter, nextLevel) + "_unlocked", 1);
                }
                RequestBuilder.unlockAchievement(R.string.achievement_every_chapter_has_an_ending, !isAutomatic);
            }
            if (upstream) {
                updateChapterCompletion(chapter, upstream, isAutomatic);
            }
        }
    }

    /**
     * The parameter order is chapter, upstream, level. Sums drill scores above 0 and keeps the
     * newest drill timestamp, stamping drills that have none with the current time, as
     * updateAllScore does for chapters; the level entries and the chapter roll-up follow only when
     * the total changed.
     */
    public static void updateScore(int chapter, boolean upstream, int level) {
        int drills = getDrillCount(chapter, level);
        int totalScore = 0;
        long lastUpdated = 0;
        String key = toLevelKey(chapter, level) + "_score";
        int previousStoredScore = App.getCachedInt(key, 0);
        for (int i = 1; i <= drills; ++i) {
            int drillScore = App.getCachedInt(toDrillNumber(chapter, level, i) + "_score", 0);
            if (drillScore > 0) {
                totalScore += drillScore;
                long drillLastUpdated = App.getCachedLong(toDrillNumber(chapter, level, i) + "_lastUpdated", 0L);
                if (drillLastUpdated == 0) {
                    App.cacheLong(toDrillNumber(chapter, level, i) + "_lastUpdated", System.currentTimeMillis());
                }
                if (drillLastUpdated > lastUpdated) {
                    lastUpdated = drillLastUpdated;
                }
            }
        }
        if (totalScore != previousStoredScore) {
            App.cacheInt(toLevelKey(chapter, level) + "_score", totalScore);
            App.cacheLong(toLevelKey(chapter, level) + "_lastUpdated", lastUpdated);
            if (upstream) {
                updateChapterScore(chapter, upstream);
            }
        }
    }

    /**
     * Sums the chapter's level five-star counts. On a change it stores the sum, reports the
     * chapter's achievement progress and, with upstream, refreshes the overall total.
     */
    public static void updateChapterFiveStarCompletion(int chapter, boolean upstream, boolean isAutomatic) {
        int levels = getLevelCount(chapter);
        int completedDrills = 0;
        int previousStoredNumFiveStars = App.getCachedInt(chapter + "_5stars_completion", 0);
        for (int i = 1; i <= levels; ++i) {
            completedDrills += App.getCachedInt(toLevelKey(chapter, i) + "_5stars_completion", 0);
        }
        if (completedDrills != previousStoredNumFiveStars) {
            App.cacheInt(chapter + "_5stars_completion", completedDrills);
            int message = 0;
            // Only chapters 1 to 4 get past getLevelCount, and each one maps to its own
            // achievement id, so message is never left at 0 here.
            switch (chapter) {
                case 1:
                    message = R.string.achievement_too_easy;
                    break;
                case 2:
                    message = R.string.achievement_got_something_harder;
                    break;
                case 3:
                    message = R.string.achievement_nope_that_was_still_easy;
                    break;
                case 4:
                    message = R.string.achievement_where_is_the_challenge;
                    break;
            }
            RequestBuilder.updateAchievementProgress(message, !isAutomatic, getChapterFiveStarPercent(chapter));
            if (upstream) {
                updateAllFiveStarCompletion(isAutomatic);
            }
        }
    }

    /**
     * Same roll-up as the five-star version, but over the level completion counts, with one
     * achievement per chapter.
     */
    public static void updateChapterCompletion(int chapter, boolean upstream, boolean isAutomatic) {
        int levels = getLevelCount(chapter);
        int completedDrills = 0;
        int previousCompletedDrills = App.getCachedInt(chapter + "_completion", 0);
        for (int i = 1; i <= levels; ++i) {
            completedDrills += App.getCachedInt(toLevelKey(chapter, i) + "_completion", 0);
        }
        if (completedDrills != previousCompletedDrills) {
            App.cacheInt(chapter + "_completion", completedDrills);
            int message = 0;
            switch (chapter) {
                case 1:
                    message = R.string.achievement_level_1_master;
                    break;
                case 2:
                    message = R.string.achievement_level_2_master;
                    break;
                case 3:
                    message = R.string.achievement_level_3_master;
                    break;
                case 4:
                    message = R.string.achievement_level_4_master;
                    break;
            }
            int completedPercent = getChapterCompletionPercent(chapter);
            RequestBuilder.updateAchievementProgress(message, !isAutomatic, completedPercent);
            if (upstream) {
                updateAllCompletion(isAutomatic);
            }
        }
    }

    /**
     * Sums level scores above 0 into the chapter score and keeps the newest level timestamp,
     * stamping a missing one with the current time as the drill-level step does.
     */
    public static void updateChapterScore(int chapter, boolean upstream) {
        int levels = getLevelCount(chapter);
        int totalScore = 0;
        long lastUpdated = 0;
        int previousStoredScore = App.getCachedInt(chapter + "_score", 0);
        for (int i = 1; i <= levels; ++i) {
            int levelScore = App.getCachedInt(toLevelKey(chapter, i) + "_score", 0);
            if (levelScore > 0) {
                totalScore += levelScore;
                long levelLastUpdated = App.getCachedLong(toLevelKey(chapter, i) + "_lastUpdated", 0L);
                if (levelLastUpdated == 0) {
                    App.cacheLong(toLevelKey(chapter, i) + "_lastUpdated", System.currentTimeMillis());
                }
                if (levelLastUpdated > lastUpdated) {
                    lastUpdated = levelLastUpdated;
                }
            }
        }
        if (totalScore != previousStoredScore) {
            App.cacheInt(chapter + "_score", totalScore);
            App.cacheLong(chapter + "_lastUpdated", lastUpdated);
            if (upstream) {
                updateAllScore();
            }
        }
    }

    /**
     * The low bits of number act as masks. Bits 0-2 compare drill with chapter, 4-6 drill
     * with level, 8-10 cachedType with chapter, and 12-14 cachedType with level. Within each group
     * the first bit means greater, the second equal, the third less. A group with no bits set
     * imposes nothing.
     */
    public boolean matchesMask() {
        // E.g. drill 3 in chapter 1 gives n = 0b1, so this check passes only if bit 0 of number is
        // set.
        if ((number & 0b111) != 0) {
            int n = (drill > chapter ? 0b1 : (drill == chapter ? 0b10 : 0b100));
            if ((number & n) == 0) {
                return false;
            }
        }
        if ((number & 0b1110000) != 0) {
            int n = (drill > level ? 0b1 : (drill == level ? 0b10 : 0b100));
            if ((number & (n << 4)) == 0) {
                return false;
            }
        }
        // cachedType is read as it stands, so it is still 0 here unless getType ran earlier.
        if ((number & 0b11100000000) != 0) {
            int n = (cachedType > chapter ? 0b1 : (cachedType == chapter ? 0b10 : 0b100));
            if ((number & (n << 8)) == 0) {
                return false;
            }
        }
        if ((number & 0b111000000000000) != 0) {
            int n = (cachedType > level ? 0b1 : (cachedType == level ? 0b10 : 0b100));
            if ((number & (n << 12)) == 0) {
                return false;
            }
        }

        return true;
    }

    /**
     * Decodes the number as the constructor does but without validation, so any int gives an
     * answer; e.g. 10301 counts as a tutorial drill and 10302 does not.
     */
    public static boolean isTutorialDrill(int drillNumber) {
        int chapter = drillNumber / 10000;
        int level = getLevel(drillNumber);
        int drill = (drillNumber % 10000) % 100;
        return (chapter == 1 && (level < 3 || (level == 3 && drill == 1)));
    }

    /** The tutorial drills are the free ones: they can be played without the full version. */
    public static boolean isFree(int drillNumber) {
        return isTutorialDrill(drillNumber);
    }

    /**
     * A chapter or level outside the table makes getDrillCount throw, which is caught and reported
     * as false; e.g. (1, 12, 1) fails because chapter 1 has 11 levels.
     */
    public static boolean isValidDrill(int chapter, int level, int drill) {
        try {
            int drills = getDrillCount(chapter, level);
            return (chapter >= 1 && level >= 1 && drill >= 1 && drills != 0 && drill <= drills);
        } catch (Exception e) {
            return false;
        }
    }

    public static int getLevelCount(int chapter) {
        return drillCounts[chapter - 1].length;
    }

    public static int getDrillCount(int chapter, int level) {
        return drillCounts[chapter - 1][level - 1].length;
    }

    /**
     * Takes the middle two digits of the packed number: 20305 % 10000 = 305, and 305 / 100 = 3.
     */
    public static int getLevel(int drillNumber) {
        return (drillNumber % 10000) / 100;
    }

    /**
     * Returns 0 for a drill with nothing stored, boxed into an Integer.
     */
    public static Integer getStoredScore(int drillNumber) {
        return App.getCachedInt(drillNumber + "_score", 0);
    }

    public static Integer getStoredStars(int drillNumber) {
        return App.getCachedInt(drillNumber + "_stars", 0);
    }

    /** The best score stored for the drill, 0 when it was never completed. */
    public static int getHighScore(int drillNumber) {
        return getStoredScore(drillNumber);
    }

    public static int getStars(int drillNumber) {
        return getStoredStars(drillNumber);
    }

    /**
     * Inverse of the decoding in the constructor; the packing stays unambiguous while level and
     * drill stay below 100.
     */
    public static int toDrillNumber(int chapter, int level, int drill) {
        return chapter * 10000 + level * 100 + drill;
    }

    /**
     * E.g. chapter 2 level 3 gives 203, the prefix of keys such as 203_completion; chapter totals
     * use the bare chapter number instead.
     */
    public static int toLevelKey(int chapter, int level) {
        return chapter * 100 + level;
    }

    /**
     * Counts every drill in chapters 1 to 4, which is 252 with the current table, and divides with
     * integer arithmetic, so 126 stored five-star drills give 50 and 125 give 49.
     */
    public static int getAllFiveStarPercent() {
        int possibleDrills = 0;
        for (int i = 1; i <= 4; ++i) {
            for (int j = 1; j <= getLevelCount(i); ++j) {
                possibleDrills += getDrillCount(i, j);
            }
        }
        if (possibleDrills == 0) {
            return 0;
        }
        int completedDrills = App.getCachedInt("5stars_completion", 0);
        return (completedDrills * 100) / possibleDrills;
    }

    public static int getAllCompletionPercent() {
        int possibleDrills = 0;
        for (int i = 1; i <= 4; ++i) {
            for (int j = 1; j <= getLevelCount(i); ++j) {
                possibleDrills += getDrillCount(i, j);
            }
        }
        if (possibleDrills == 0) {
            return 0;
        }
        int completedDrills = App.getCachedInt("completion", 0);
        return (completedDrills * 100) / possibleDrills;
    }

    public static int getLastDrill() {
        return App.getCachedInt("lastDrill", 0);
    }

    /**
     * Integer division rounds down, e.g. 5 of a level's 9 drills gives 55.
     */
    public static int getFiveStarPercent(int chapter, int level) {
        int possibleDrills = getDrillCount(chapter, level);
        if (possibleDrills == 0) {
            return 0;
        }
        int completedDrills = App.getCachedInt(toLevelKey(chapter, level) + "_5stars_completion", 0);

        return (completedDrills * 100) / possibleDrills;
    }

    public static int getCompletionPercent(int chapter, int level) {
        int possibleDrills = getDrillCount(chapter, level);
        if (possibleDrills == 0) {
            return 0;
        }
        int completedDrills = App.getCachedInt(toLevelKey(chapter, level) + "_completion", 0);

        return (completedDrills * 100) / possibleDrills;
    }

    /**
     * Chapter 4 holds 41 drills, so 20 five-star drills there give 2000 / 41 = 48.
     */
    public static int getChapterFiveStarPercent(int chapter) {
        int possibleDrills = 0;
        for (int i = 1; i <= getLevelCount(chapter); ++i) {
            possibleDrills += getDrillCount(chapter, i);
        }
        if (possibleDrills == 0) {
            return 0;
        }
        int completedDrills = App.getCachedInt(chapter + "_5stars_completion", 0);
        return (completedDrills * 100) / possibleDrills;
    }

    public static int getChapterCompletionPercent(int chapter) {
        int possibleDrills = 0;
        for (int i = 1; i <= getLevelCount(chapter); ++i) {
            possibleDrills += getDrillCount(chapter, i);
        }
        if (possibleDrills == 0) {
            return 0;
        }
        int completedDrills = App.getCachedInt(chapter + "_completion", 0);

        return (completedDrills * 100) / possibleDrills;
    }

    /**
     * Returns at once when drillState is null. The base score is correct answers times
     * pointsPerAnswer. Stars come from comparing wrong answers with the config limits, checked
     * from 4 stars down, and 0 wrong answers always gives 5.
     */
    public static void computeScore(int drillId, DrillConfig drillConfig, DrillProgress drillState, boolean updateStars, int mustGetStars) {
        if (drillState == null) {
            return;
        }
        int questions = drillState.numberOfQuestions;
        int correctAnswers = drillState.numberOfCorrectQuestions;
        int wrongAnswers = questions - correctAnswers;
        // This is negative when the average response time exceeds the limit; that case drives the
        // star cap below and rules out the time bonus.
        int timeLeft = drillConfig.timeLimit - drillState.averageResponseTime;

        int stars;

        int pointsPerAnswer = drillConfig.pointsPerAnswer;
        int questionScore = correctAnswers * pointsPerAnswer;

        drillState.score = questionScore;
        int pointsLimit = 0;
        if (updateStars) {
            if (wrongAnswers == 0) {
                stars = 5;
            } else if (wrongAnswers <= drillConfig.maxWrongAnswers_4stars) {
                stars = 4;
            } else if (wrongAnswers <= drillConfig.maxWrongAnswers_3stars) {
                stars = 3;
            } else if (wrongAnswers <= drillConfig.maxWrongAnswers_2stars) {
                stars = 2;
            } else {
                stars = 1;
            }
            drillState.stars = stars;

            if (mustGetStars > 1) {
                if (drillConfig.forcedTimeLimit && timeLeft < 0 && drillState.stars >= mustGetStars) {
                    // over the time limit: the rating is capped below the required stars
                    drillState.stars = mustGetStars - 1;
                    int wrongAnswersLimit = 0;
                    // Only 2, 3 and 4 select a limit; any other mustGetStars keeps the limit at 0.
                    switch (mustGetStars) {
                        case 2:
                            wrongAnswersLimit = drillConfig.maxWrongAnswers_2stars;
                            break;
                        case 3:
                            wrongAnswersLimit = drillConfig.maxWrongAnswers_3stars;
                            break;
                        case 4:
                            wrongAnswersLimit = drillConfig.maxWrongAnswers_4stars;
                            break;
                    }
                    // Worked case: 10 questions at 100 points each, all correct, mustGetStars 3
                    // and a 3-star limit of 2 wrong. Then pointsLimit = (10 - 2 - 1) * 100 = 700,
                    // timeBonus becomes -300 and the final score is 700.
                    pointsLimit = (questions - wrongAnswersLimit - 1) * pointsPerAnswer;
                    if (questionScore > pointsLimit) {
                        drillState.timeBonus = pointsLimit - questionScore;
                    }
                    // Keeps the penalty from pulling the score below 0.
                    if (drillState.timeBonus + questionScore < 0) {
                        drillState.timeBonus = -questionScore;
                    }
                }
            }
        }

        // bonus points for the time left, only when every question was answered correctly
        if (timeLeft > 0 && questions == correctAnswers) {
            int bonusPoints;
            // Response-time drills divide by 1000 and round, so timeLeft 1500 with bonusPoints 2
            // gives 3, where another drill would get 3000.
            if (DrillUtils.isResponseTimeDrill(drillId)) {
                bonusPoints = Math.round(timeLeft * drillConfig.bonusPoints / 1000.0f);
            } else {
                bonusPoints = timeLeft * drillConfig.bonusPoints;
            }
            drillState.timeBonus = bonusPoints;
        }
        // timeBonus is not reset in this method, so when neither the cap nor the bonus set it, the
        // value drillState already held is added.
        drillState.score += drillState.timeBonus;

        // the tag is only read, nothing is logged
        if (updateStars) {
            String tag = Constants.tag;
            return;
        }
        String tag = Constants.tag;
    }

    public int getChapter() {
        return chapter;
    }

    /**
     * Tries the next drill in the level, then drill 1 of the next level, then chapter + 1 level 1
     * drill 1. E.g. 10109, the last drill of a 9-drill level, gives 10201, and chapter 4 level 6
     * drill 5 gives null.
     */
    public DrillId getNextDrill() {
        if (DrillId.isValidDrill(chapter, level, drill + 1)) {
            return new DrillId(chapter, level, drill + 1);
        }
        if (DrillId.isValidDrill(chapter, level + 1, 1)) {
            return new DrillId(chapter, level + 1, 1);
        }
        if (DrillId.isValidDrill(chapter + 1, 1, 1)) {
            return new DrillId(chapter + 1, 1, 1);
        }
        return null;
    }
}
