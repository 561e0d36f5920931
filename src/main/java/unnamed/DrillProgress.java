package unnamed;

import java.io.Serializable;

/**
 * Statistics of one drill run, kept by the drill screen (saved under "stats") and read when the
 * run ends to score and store it. Response times are in milliseconds: the time taken to answer in
 * dictation drills, the mean deviation of the taps in imitation and reading drills. They start at
 * -1, which means "nothing measured yet".
 */
public class DrillProgress implements Serializable {

    private static final long serialVersionUID = 1L;

    /** Questions answered so far. */
    public int numberOfQuestions;
    public int numberOfCorrectQuestions;
    public int averageResponseTime = -1;
    public int minimumResponseTime = -1;
    public int maximumResponseTime = -1;
    public int score;
    public int stars;
    /** Points added to the answers' score for the time or precision left; negative as a penalty. */
    public int timeBonus;
}
