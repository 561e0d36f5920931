package unnamed;

import com.zalberio.completetrainerapps.App;
import com.zalberio.completetrainerapps.fragments.drills.RhythmImitationFragment;

/**
 * After a tempo change in an imitation drill (kind 5): the question numbered value is made again
 * at the new tempo in the background, then played from the start.
 */
public final class ValueRunnable implements Runnable {
    public final int value;
    public final int kind;
    public final RhythmImitationFragment fragment;

    public ValueRunnable(int value, int kind, RhythmImitationFragment fragment) {
        this.value = value;
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        fragment.generateStaff(value);
        App.postToMain(() -> {
            if (fragment.isAdded()) {
                fragment.restartAfterError();
            }
        });
    }
}
