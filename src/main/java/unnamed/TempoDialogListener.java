package unnamed;

import com.zalberio.completetrainerapps.fragments.drills.DrillFragment;

/**
 * Buttons of a drill's "change tempo" dialog besides OK. Kind 0 ("reset") goes back to the
 * drill's own tempo; kind 1 ("cancel") keeps the tempo as it was. The dialog closes either way,
 * and its dismiss listener lets the drill go on.
 */
public final class TempoDialogListener implements ClickableCallback {
    public final DrillFragment fragment;
    public final int kind;

    public TempoDialogListener(DrillFragment fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public final void onClick(AppDialog dialog) {
        if (kind == 0) {
            fragment.onTempoChanged(fragment.originalTempo);
        }
    }
}
