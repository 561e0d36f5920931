package unnamed;

import com.zalberio.completetrainerapps.fragments.drills.RhythmDictationsFragment;

/**
 * Plays a dictation question once the audio engine it waited for is ready; replay says whether
 * the question is replayed rather than played for the first time. Kind 0 is the only kind.
 */
public final class QuestionLoadTask implements Runnable {
    public final RhythmDictationsFragment fragment;
    public final boolean replay;
    public final int kind;

    public QuestionLoadTask(RhythmDictationsFragment fragment, boolean replay, int kind) {
        this.fragment = fragment;
        this.replay = replay;
        this.kind = kind;
    }

    @Override
    public final void run() {
        if (fragment.isAdded()) {
            fragment.prepareQuestionAudio(replay);
        }
    }
}
