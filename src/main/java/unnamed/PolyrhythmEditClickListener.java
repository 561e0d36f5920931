package unnamed;

import android.os.Bundle;
import android.view.View;

import com.zalberio.completetrainerapps.fragments.PolyrhythmEditFragment;

/**
 * PolyrhythmEditFragment buttons. Kind 0 is "correct", which deletes the element before the input
 * cursor; any other kind is "validate", which returns the edited bar to the polyrhythms screen.
 */
public final class PolyrhythmEditClickListener implements View.OnClickListener {
    public final PolyrhythmEditFragment fragment;
    public final int kind;

    public PolyrhythmEditClickListener(PolyrhythmEditFragment fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        PolyrhythmEditFragment f = fragment;
        if (kind == 0) {
            f.inputController.deleteBeforeCursor();
            return;
        }
        if (!f.isInputEnabled()) {
            return;
        }
        // PolyrhythmsFragment reads these keys back: the bar becomes the custom bar of the staff
        // with this number.
        Bundle result = new Bundle();
        result.putBoolean("comingFromPolyrhythmEditFragment", true);
        result.putInt("staffNumber", f.staffNumber);
        result.putSerializable("bar", f.staff.getBar(0, 0));
        NavigationManager.getInstance().goBack2(1, f.fragmentId, result, true);
    }
}
