package unnamed;

import com.zalberio.completetrainerapps.App;
import com.zalberio.completetrainerapps.fragments.drills.RhythmReadingFragment;

/**
 * Steps of a reading drill, chosen by kind.
 *
 * kind:
 *   0 — (background) the first three bars are made
 *   2 — the audio engine's sources are ready: its events come to the drill, and the view follows
 *   3 — (background) more bars are made, so that four lie ahead of the one being read; then
 *       (main thread) the bars they follow are timed and queued
 *   4 — (an arcade drill is over) the sound stops
 *   5 — (then) the results screen opens
 */
public final class DrillCallback implements Runnable {
    public final RhythmReadingFragment fragment;
    public final int kind;

    public DrillCallback(RhythmReadingFragment fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public final void run() {
        final RhythmReadingFragment f = fragment;
        switch (kind) {
            case 0:
                f.generateBars(3);
                return;
            case 2:
                f.audioSession.addCallback(f);
                f.activity.runOnUiThread(() -> {
                    if (f.isAdded()) {
                        f.updateCompletionView();
                    }
                });
                return;
            case 3: {
                int quantity = f.currentBar + 4 - f.generatedBarCount;
                if (f.drillConfig.numberOfQuestions > 0) {
                    quantity = Math.min(quantity, f.drillConfig.numberOfQuestions - f.generatedBarCount);
                }
                final int firstBar = f.generatedBarCount;
                if (!f.generateBars(Math.max(1, quantity))) {
                    return;
                }
                final int lastBar = f.generatedBarCount;
                // Each new bar lets the one before it (which may tie into it) be timed and queued;
                // the drill's last bar is queued as soon as it is made.
                f.activity.runOnUiThread(() -> {
                    if (!f.isAdded()) {
                        return;
                    }
                    for (int bar = firstBar; bar < lastBar; bar++) {
                        f.prepareBar(bar);
                        f.addStaffBarsToAudioSession2(bar);
                    }
                    if (f.drillConfig.numberOfQuestions > 0 && lastBar == f.drillConfig.numberOfQuestions) {
                        f.prepareBar(lastBar);
                        f.addStaffBarsToAudioSession2(lastBar);
                    }
                });
                return;
            }
            case 4:
                if (f.audioSession != null && f.audioSource != null && f.audioSource.state == 2) {
                    f.audioSession.stopSession(f.audioSource);
                }
                return;
            default:
                if (f.isAdded()) {
                    f.showResults();
                }
                return;
        }
    }
}
