package unnamed;

import android.os.Bundle;
import android.view.View;

import com.zalberio.completetrainerapps.fragments.StaffEditFragment;
import com.zalberio.musictheory.Bar;

import java.util.ArrayList;

/**
 * StaffEditFragment buttons. Kind 0 is "correct", which deletes the element before the input
 * cursor; any other kind is "validate", which returns the edited bars to the free practice screen.
 */
public final class ClickListener implements View.OnClickListener {
    public final StaffEditFragment fragment;
    public final int kind;

    public ClickListener(StaffEditFragment fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        StaffEditFragment f = fragment;
        if (kind == 0) {
            f.inputController.deleteBeforeCursor();
            return;
        }
        if (!f.isInputEnabled()) {
            return;
        }
        // FreePracticeFragment reads these keys back when it is shown again: the staff index and
        // its bars replace that staff's bars.
        Bundle result = new Bundle();
        result.putBoolean("comingFromStaffEditFragment", true);
        result.putInt("staffIndex", f.staffIndex);
        result.putSerializable("bars", new ArrayList<Bar>(f.staff.bars));
        // The editor is left without asking it for back handling again.
        NavigationManager.getInstance().goBack2(1, f.fragmentId, result, true);
    }
}
