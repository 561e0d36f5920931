/*
 * Persists a finished round's statistics into App's cached values inside one batch edit, then
 * flushes, marks one pending change and asks SyncTask to sync. The arcade path writes keys
 * prefixed with "arcade_" and the drill number, then refreshes ArcadeScores. The drill path first
 * validates the decoded drill number, then also updates score, completion and five-star progress,
 * may change App's nightModeSetting, and unlocks achievements. Both paths bracket their work with
 * a TaskRunner task id.
 */
package unnamed;

import com.zalberio.completerhythmtrainer.R;
import com.zalberio.completetrainerapps.App;

/**
 * Chosen by kind: 0 saves an arcade result, any other value saves a drill result. Set stats and
 * drillNumber before run().
 */
public final class ResultSaver implements Runnable {
    public final int kind;

    public DrillProgress stats;
    public int drillNumber;

    public ResultSaver(int kind) {
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0 -> { // Saves an arcade result
                DrillProgress result = this.stats;

                // Paired with the endTask below, which runs after the flush but before sync is
                // requested.
                long asyncTaskId = TaskRunner.getInstance().startTask();

                App.beginBatchEdit();
                int drillNumber = this.drillNumber;
                // For drillNumber 7 the keys become "arcade_7_score", "arcade_7_numberOfQuestions"
                // and so on.
                String prefix = "arcade_" + drillNumber + "_";
                App.cacheInt(prefix + "score", result.score);
                App.cacheInt(prefix + "numberOfQuestions", result.numberOfQuestions);
                App.cacheInt(prefix + "numberOfCorrectQuestions", result.numberOfCorrectQuestions);
                App.cacheInt(prefix + "averageResponseTime", result.averageResponseTime);
                App.cacheInt(prefix + "minimumResponseTime", result.minimumResponseTime);
                App.cacheInt(prefix + "maximumResponseTime", result.maximumResponseTime);
                App.cacheLong(prefix + "lastUpdated", System.currentTimeMillis());

                // Runs after the new values are cached but before flushEdits commits the batch.
                ArcadeScores.update();
                SyncTask.getInstance().setPendingChanges(1);

                App.flushEdits();

                TaskRunner.getInstance().endTask(asyncTaskId);

                SyncTask.getInstance().sync(false, false);

            }
            default -> { // Saves a drill result
                int drillNumber = this.drillNumber;
                DrillProgress result = this.stats;

                // The id returned here goes to endTask on both the valid and the invalid-drill
                // paths.
                long asyncTaskId = TaskRunner.getInstance().startTask();

                // Decodes the number by digits: for 10305, chapter is 1 and drill is 305 % 100 =
                // 5, while the level comes from DrillId.getLevel.
                int chapter = drillNumber / 10000;
                int level = DrillId.getLevel(drillNumber);
                int drill = (drillNumber % 10000) % 100;

                // Only a valid chapter, level and drill gets saved; otherwise the result is logged
                // and dropped.
                if(DrillId.isValidDrill(chapter, level, drill)) {
                    // First drill of the next level, or of the next chapter
                    DrillId nextDrillId = null;
                    // Stays null when neither a next level in this chapter nor a first level of
                    // the next chapter exists.
                    if(DrillId.isValidDrill(chapter, level + 1, 1)) {
                        nextDrillId = new DrillId(chapter, level + 1, 1);
                    } else if(DrillId.isValidDrill(chapter + 1, 1, 1)) {
                        nextDrillId = new DrillId(chapter + 1, 1, 1);
                    }

                    // Evaluated before anything is written, so it describes the state prior to
                    // this result: everything was already fully complete, or the next level was
                    // already unlocked.
                    boolean grantCompletionAchievement =
                            (nextDrillId == null && DrillId.getAllCompletionPercent() == 100) ||
                            (nextDrillId != null && DrillId.isUnlocked(nextDrillId.chapter, nextDrillId.level));

                    App.beginBatchEdit();
                    // Read before the new stars overwrite it; completion is recomputed only while
                    // the previously stored stars were below 3, and an unsaved drill reads 0.
                    int oldStars = App.getCachedInt(drillNumber + "_stars", 0);
                    boolean computeScores = oldStars < 3;

                    App.cacheInt(drillNumber + "_stars", result.stars);
                    App.cacheInt(drillNumber + "_score", result.score);
                    App.cacheInt(drillNumber + "_timeBonus", result.timeBonus);
                    App.cacheInt(drillNumber + "_numberOfQuestions", result.numberOfQuestions);
                    App.cacheInt(drillNumber + "_numberOfCorrectQuestions", result.numberOfCorrectQuestions);
                    App.cacheInt(drillNumber + "_averageResponseTime", result.averageResponseTime);
                    App.cacheInt(drillNumber + "_minimumResponseTime", result.minimumResponseTime);
                    App.cacheInt(drillNumber + "_maximumResponseTime", result.maximumResponseTime);
                    App.cacheLong(drillNumber + "_lastUpdated", System.currentTimeMillis());

                    // Score is refreshed on every valid save, unlike completion, which depends on
                    // computeScores.
                    DrillId.updateScore(chapter, true, DrillId.getLevel(drillNumber));
                    if(computeScores) {
                        DrillId.updateCompletion(chapter, DrillId.getLevel(drillNumber), true, false);
                    }

                    if(result.stars == 5) {
                        DrillId.updateFiveStarCompletion(chapter, DrillId.getLevel(drillNumber), true, false);
                    }

                    // With no next drill and the flag false, completion was below 100 before this
                    // save, so reaching 100 now means this save completed everything and
                    // nightModeSetting becomes 0.
                    if(
                        nextDrillId == null &&
                        !grantCompletionAchievement &&
                        DrillId.getAllCompletionPercent() == 100
                    ) {
                        App.instance.nightModeSetting = 0;
                    } else {
                        if(nextDrillId != null) {
                            int nextLevel = nextDrillId.level;
                            // The flag false with the level unlocked now means this save unlocked
                            // it, so its level number is stored in nightModeSetting.
                            if(
                                !grantCompletionAchievement &&
                                DrillId.isUnlocked(nextDrillId.chapter, nextLevel)
                            ) {
                                App.instance.nightModeSetting = nextLevel;
                            }

                        }
                    }

                    // Requested on every valid save, whatever the result.
                    RequestBuilder.unlockAchievement(R.string.achievement_every_journey_has_a_beginning, true);

                    int drillType = DrillId.getDrillTypeById(drillNumber);

                    // The achievements in this block need every question answered correctly; which
                    // one is unlocked depends on the drill type.
                    if(result.numberOfCorrectQuestions == result.numberOfQuestions) {
                        if(drillType == 21) {
                            RequestBuilder.unlockAchievement(R.string.achievement_acrobat_reader, true);
                        }

                        if(DrillUtils.isDictationType(drillType)) {
                            RequestBuilder.unlockAchievement(R.string.achievement_town_scribe, true);
                        }

                        if(drillType == 23) {
                            RequestBuilder.unlockAchievement(R.string.achievement_i_hear_voices, true);
                        }
                    }

                    // Response-time achievements use separate thresholds: 60 for non-dictation
                    // drills, and 2000 with at least 3 stars for dictation drills.
                    if(!DrillUtils.isDictationType(drillType) && result.averageResponseTime <= 60) {
                        RequestBuilder.unlockAchievement(R.string.achievement_swiss_clock, true);
                    }

                    if(DrillUtils.isDictationType(drillType) && result.stars >=3 && result.averageResponseTime <= 2000) {
                        RequestBuilder.unlockAchievement(R.string.achievement_lucky_luke, true);
                    }

                    SyncTask.getInstance().setPendingChanges(1);

                    App.flushEdits();

                    TaskRunner.getInstance().endTask(asyncTaskId);

                    SyncTask.getInstance().sync(false, false);
                } else {
                    // Nothing is cached, flushed or synced on this path; only the task is ended.
                    Logger2.error(drillNumber + " is not a valid drill number");
                    TaskRunner.getInstance().endTask(asyncTaskId);
                }
            }
        }
    }
}
