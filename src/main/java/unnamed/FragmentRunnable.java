package unnamed;

import com.zalberio.completetrainerapps.App;
import com.zalberio.completetrainerapps.fragments.drills.RhythmImitationFragment;

/**
 * Steps of an imitation drill, chosen by kind.
 *
 * kind:
 *   1 — (main thread, posted by 3) the new question is shown and played
 *   2 — the audio engine's sources are ready: its events come to the drill, and the view follows
 *   3 — (background) the next question is generated; the stats are kept as they were before it,
 *       so retries of the question recompute them from there
 *   4 — the last question is done: the results screen opens
 */
public final class FragmentRunnable implements Runnable {
    public final RhythmImitationFragment fragment;
    public final int kind;

    public FragmentRunnable(RhythmImitationFragment fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public final void run() {
        final RhythmImitationFragment f = fragment;
        switch (kind) {
            case 1:
                // A null staff means the drill could not make a question, which was reported.
                if (!f.isAdded() || f.staff == null) {
                    return;
                }
                f.staffView.updateCursor(null, AudioLatency.getOutputLatencyNanos(f.audioPlayer));
                f.status = 10;
                f.updateUi();
                f.startRhythmPlayback(false);
                return;
            case 2:
                f.audioPlayer.addCallback(f);
                f.activity.runOnUiThread(() -> {
                    if (f.isAdded()) {
                        f.updateUi();
                    }
                });
                return;
            case 3:
                f.bestPrecision = -1;
                f.previousAverageResponseTime = f.drillStats.averageResponseTime;
                f.previousMaximumResponseTime = f.drillStats.maximumResponseTime;
                f.previousMinimumResponseTime = f.drillStats.minimumResponseTime;
                f.resetState();
                // The generator gets the older staff back, and previousStaff keeps the one just
                // played, so the same question is not asked twice in a row.
                if (f.previousStaff == null) {
                    f.previousStaff = new BarTimeline(false);
                } else {
                    BarTimeline staff = f.staff;
                    f.staff = f.previousStaff;
                    f.previousStaff = staff;
                }
                f.generateStaff(f.drillStats.numberOfQuestions + 1);
                App.postToMain(new FragmentRunnable(f, 1));
                return;
            default:
                if (f.isAdded()) {
                    f.showResults();
                }
                return;
        }
    }
}
