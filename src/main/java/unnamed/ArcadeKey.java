package unnamed;

import com.zalberio.completetrainerapps.App;

/**
 * One arcade drill, numbered from 1, and the arcade scores. Each drill keeps its best result
 * under "arcade_<number>_..." keys; the total of the best scores is kept under "arcade_score".
 */
public class ArcadeKey {

    /**
     * Drill type of each arcade drill, drill n at index n - 1: imitation, dictation and reading
     * in 4/4, in 6/8 and in 4/8, then two mixed-meter reading drills (see
     * DrillUtils.getArcadeConfig, whose cases follow these numbers).
     */
    public static final int[] drillTypes = { 20, 22, 21, 20, 22, 21, 20, 22, 21, 21, 21 };

    public final int number;

    public ArcadeKey(int number) {
        this.number = number;
    }

    public int getType() {
        return drillTypes[number - 1];
    }

    public int getDrillType() {
        return getType();
    }

    /** The arcade drill's config is chosen by its number. */
    public int getLevel() {
        return number;
    }

    /** Best score of arcade drill number, 0 when it was never played. */
    public static int getScore(int number) {
        return App.getCachedInt("arcade_" + number + "_score", 0);
    }

    public static int getDrillScore(int number) {
        return getScore(number);
    }

    public static int getHighScore(int number) {
        return getScore(number);
    }

    public static int getTotalScore() {
        return App.getCachedInt("arcade_score", 0);
    }

    /**
     * Sums the best scores into "arcade_score", with the newest drill timestamp as
     * "arcade_lastUpdated". Nothing is written when the total did not change.
     */
    public static void update() {
        int score = 0;
        long lastUpdated = 0;
        for (int i = 1; i <= drillTypes.length; ++i) {
            int drillScore = getScore(i);
            if (drillScore > 0) {
                score += drillScore;
                long drillLastUpdated = App.getCachedLong("arcade_" + i + "_lastUpdated", 0L);
                if (drillLastUpdated > lastUpdated) {
                    lastUpdated = drillLastUpdated;
                }
            }
        }
        if (score != getTotalScore()) {
            App.cacheInt("arcade_score", score);
            App.cacheLong("arcade_lastUpdated", lastUpdated);
        }
    }
}
