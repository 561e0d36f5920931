package unnamed;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.transition.TransitionManager;

import com.zalberio.completetrainerapps.fragments.PolyrhythmsFragment;

/**
 * PolyrhythmsFragment switches. Kind 0 is half decomposition, any other kind decomposition.
 * Clicks are scheduled ahead of time, so a running playback restarts to apply the new pattern.
 */
public final class PolyrhythmsCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
    public final PolyrhythmsFragment fragment;
    public final int kind;

    public PolyrhythmsCheckedChangeListener(PolyrhythmsFragment fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        PolyrhythmsFragment f = fragment;
        if (kind == 0) {
            f.halfDecompositionEnabled = isChecked;
        } else {
            f.decompositionEnabled = isChecked;
            // The half decomposition switch and the decomposition volume only apply with
            // decomposition on; their rows appear and disappear with an animation.
            TransitionManager.beginDelayedTransition(f.mainContentLayout);
            ((ViewGroup) f.halfDecompositionSwitch.getParent()).setVisibility(isChecked ? View.VISIBLE : View.GONE);
            ((ViewGroup) f.decompositionVolumeSeekBar.getParent()).setVisibility(isChecked ? View.VISIBLE : View.GONE);
        }
        if (f.playing) {
            f.stopPlayback();
            f.startPlayback();
        }
    }
}
