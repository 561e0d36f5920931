package unnamed;

import com.zalberio.completerhythmtrainer.R;
import com.zalberio.completetrainerapps.App;

/**
 * Posted after each answered question. Counts correct answers, all-time and in a row, and moves
 * the practice achievements on when a count reaches their targets.
 */
public final class AnswerEvent implements Runnable {
    public final boolean answeredCorrectly;

    public AnswerEvent(boolean answeredCorrectly) {
        this.answeredCorrectly = answeredCorrectly;
    }

    @Override
    public final void run() {
        if (!answeredCorrectly) {
            // A wrong answer restarts the in-a-row count.
            App.cacheInt("questions_answered_correctly_in_a_row", 0);
            return;
        }

        // At 20, 50, 100, 500 and 1000 correct answers, the practice achievements get their
        // target. Equality is tested, so each one is set once, when the counter reaches it.
        int totalQuestions = App.getCachedInt("questions_answered_correctly", 0) + 1;
        App.cacheInt("questions_answered_correctly", totalQuestions);
        if (totalQuestions == 20) {
            RequestBuilder.setAchievementProgress(R.string.achievement_practice, false, 20);
        }
        if (totalQuestions == 50) {
            RequestBuilder.setAchievementProgress(R.string.achievement_additional_practice, false, 50);
        }
        if (totalQuestions == 100) {
            RequestBuilder.setAchievementProgress(R.string.achievement_further_practice, false, 100);
        }
        if (totalQuestions == 500) {
            RequestBuilder.setAchievementProgress(R.string.achievement_and_even_further_practice, false, 500);
        }
        if (totalQuestions == 1000) {
            RequestBuilder.setAchievementProgress(R.string.achievement_makes_perfect, false, 1000);
        }

        // 25 or 30 correct answers in a row unlock the first streak achievement, 50 or 55 the
        // second.
        int inARow = App.getCachedInt("questions_answered_correctly_in_a_row", 0) + 1;
        App.cacheInt("questions_answered_correctly_in_a_row", inARow);
        if (inARow == 25 || inARow == 30) {
            RequestBuilder.unlockAchievement(R.string.achievement_this_is_not_luck, true);
        } else if (inARow == 50 || inARow == 55) {
            RequestBuilder.unlockAchievement(R.string.achievement_two_headed_coin, true);
        }
    }
}
