package unnamed;

import android.view.View;

import com.zalberio.completetrainerapps.fragments.PolyrhythmsFragment;

/**
 * Long press on one of the PolyrhythmsFragment staffs (kind 0 first staff, 1 second staff, 2
 * two-voice staff): every staff switches the display mode, in the order onDisplayModeToggled
 * gives.
 */
public final class PolyrhythmsLongClickListener implements View.OnLongClickListener {
    public final PolyrhythmsFragment fragment;
    public final int kind;

    public PolyrhythmsLongClickListener(PolyrhythmsFragment fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public final boolean onLongClick(View view) {
        fragment.onDisplayModeToggled();
        // Consumed, so the click listener does not also open the editor.
        return true;
    }
}
