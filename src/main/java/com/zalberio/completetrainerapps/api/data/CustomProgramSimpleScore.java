package com.zalberio.completetrainerapps.api.data;

import java.io.Serializable;

/**
 * One row of a custom program's leaderboard: a user's total score and stars on the program.
 */
public class CustomProgramSimpleScore implements Serializable {
    public int userUID;
    public String userName;
    public int score;
    public int stars;
}
