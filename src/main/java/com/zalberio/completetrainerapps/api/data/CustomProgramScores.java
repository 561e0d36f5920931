package com.zalberio.completetrainerapps.api.data;

import java.util.HashMap;
import java.util.Map;

import unnamed.DrillProgress;

/**
 * The scores of one custom program, by drill uid.
 */
public class CustomProgramScores {
    public Map<String, CustomProgramDrillScore> scores = new HashMap<>();

    public Map<String, CustomProgramDrillScore> getScores() {
        if (scores == null) {
            scores = new HashMap<>();
        }
        return scores;
    }

    public CustomProgramDrillScore getScore(String drillUid) {
        return getScores().get(drillUid);
    }

    public void setScore(String drillUid, CustomProgramDrillScore score) {
        getScores().put(drillUid, score);
    }

    /**
     * Stores a drill result as the drill's score, made on the given scoring version.
     */
    public void setScore(String drillUid, DrillProgress result, long scoringVersion) {
        CustomProgramDrillScore score = new CustomProgramDrillScore();
        score.score = result.score;
        score.stars = result.stars;
        score.averageResponseTime = result.averageResponseTime;
        score.scoringVersion = scoringVersion;
        setScore(drillUid, score);
    }
}
