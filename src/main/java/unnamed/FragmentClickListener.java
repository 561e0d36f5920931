package unnamed;

import android.view.View;

import com.zalberio.completetrainerapps.fragments.drills.RhythmImitationFragment;

/**
 * Buttons of an imitation drill: kind 0 is "next" (the next question, or the results after the
 * last one); kind 1 is "replay", which plays the question again from the start.
 */
public final class FragmentClickListener implements View.OnClickListener {
    public final RhythmImitationFragment fragment;
    public final int kind;

    public FragmentClickListener(RhythmImitationFragment fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        if (kind == 0) {
            fragment.nextOrFinish();
        } else {
            fragment.restartAfterError();
        }
    }
}
