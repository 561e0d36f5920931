package unnamed;

import android.view.View;

import com.zalberio.completetrainerapps.fragments.PolyrhythmsFragment;

/**
 * PolyrhythmsFragment click listener, chosen by kind.
 *
 * kind:
 *   0 — decomposition row: toggles its switch
 *   1 — half decomposition row: toggles its switch
 *   2 — decomposition overlay: closes it
 *   3 — first staff: opens the editor on the first rhythm's bar
 *   4 — second staff: opens the editor on the second rhythm's bar
 *   5 — two-voice staff: a bar of two voices cannot be edited, so this switches the display
 *   6 — play button: starts or stops playback
 *   7 — show decomposition button: opens the decomposition overlay
 */
public final class PolyrhythmsClickListener implements View.OnClickListener {
    public final PolyrhythmsFragment fragment;
    public final int kind;

    public PolyrhythmsClickListener(PolyrhythmsFragment fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        PolyrhythmsFragment f = fragment;
        switch (kind) {
            case 0:
                // The switch's own change listener applies the new state.
                f.decompositionSwitch.setChecked(!f.decompositionSwitch.isChecked());
                return;
            case 1:
                f.halfDecompositionSwitch.setChecked(!f.halfDecompositionSwitch.isChecked());
                return;
            case 2:
                f.setDecompositionVisible(false);
                return;
            case 3:
                f.openStaffEditor(1);
                return;
            case 4:
                f.openStaffEditor(2);
                return;
            case 5:
                f.onDisplayModeToggled();
                return;
            case 6:
                if (f.playing) {
                    f.stopPlayback();
                } else {
                    f.startPlayback();
                }
                return;
            default:
                f.setDecompositionVisible(true);
                return;
        }
    }
}
