package unnamed;

import android.view.View;

import com.zalberio.completetrainerapps.fragments.drills.RhythmDictationsFragment;

/**
 * Buttons of a dictation drill, chosen by kind.
 *
 * kind:
 *   0 — correct: shows the right answer in the user's staff
 *   1 — replay: plays the question again
 *   2 — next: goes on to the next question
 *   3 — validate: submits the answer
 *   4 — the right-answer feedback: plays the question, which was answered right
 *   5 — the wrong-answer feedback: plays the user's answer, to hear it against the question
 */
public final class DrillClickListener implements View.OnClickListener {
    public final RhythmDictationsFragment fragment;
    public final int kind;

    public DrillClickListener(RhythmDictationsFragment fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        RhythmDictationsFragment f = fragment;
        switch (kind) {
            case 0:
                if (f.status == 20) {
                    f.onCorrectAnswerPressed();
                }
                return;
            case 1:
                f.onReplayPressed();
                return;
            case 2:
                f.onNextPressed();
                return;
            case 3:
                f.onValidatePressed();
                return;
            case 4:
                f.replayAudio();
                return;
            default:
                f.prepareUserAudio();
                return;
        }
    }
}
