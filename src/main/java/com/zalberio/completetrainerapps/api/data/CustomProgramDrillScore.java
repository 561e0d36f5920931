package com.zalberio.completetrainerapps.api.data;

/**
 * Best result of one drill of a custom program, with the scoring version of the drill it was made
 * on.
 */
public class CustomProgramDrillScore implements java.io.Serializable {
    public int score;
    public int stars;
    public float averageResponseTime;
    public long scoringVersion;

    public int getScore() {
        return score;
    }

    public int getStars() {
        return stars;
    }

    public float getAverageResponseTime() {
        return averageResponseTime;
    }

    public long getScoringVersion() {
        return scoringVersion;
    }
}
