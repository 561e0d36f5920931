package unnamed;

import com.zalberio.completetrainerapps.fragments.drills.RhythmImitationFragment;

/**
 * Starts an imitation question's playback once a fresh audio engine is ready (kind 1); the flag
 * says whether the same question is played again with the sounds it had.
 */
public final class FragmentFlagRunnable implements Runnable {
    public final RhythmImitationFragment fragment;
    public final boolean flag;
    public final int kind;

    public FragmentFlagRunnable(RhythmImitationFragment fragment, boolean flag, int kind) {
        this.fragment = fragment;
        this.flag = flag;
        this.kind = kind;
    }

    @Override
    public final void run() {
        if (fragment.isAdded()) {
            fragment.startRhythmPlayback(flag);
        }
    }
}
