package unnamed;

import android.view.View;

import com.zalberio.completetrainerapps.fragments.FreePracticeFragment;

/**
 * FreePracticeFragment click listener, chosen by kind.
 *
 * kind:
 *   0 — swing eighths row, 1 — multiple time signatures row, 2 — count-off row, 3 — abbreviated
 *       count-off row, 7 — two voices row, 8 — loop row: the row toggles its switch
 *   4 — play button: starts or stops playback
 *   5 — add staff button: appends a staff continuing from the last one
 *   6 — remove staff button: removes the last staff, keeping at least one
 */
public final class FreePracticeClickListener implements View.OnClickListener {
    public final FreePracticeFragment fragment;
    public final int kind;

    public FreePracticeClickListener(FreePracticeFragment fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        FreePracticeFragment f = fragment;
        switch (kind) {
            // The switches' own change listeners apply the new states.
            case 0:
                f.swingEighthsSwitch.setChecked(!f.swingEighthsSwitch.isChecked());
                return;
            case 1:
                f.multipleTimeSignaturesSwitch.setChecked(!f.multipleTimeSignaturesSwitch.isChecked());
                return;
            case 2:
                f.countOffSwitch.setChecked(!f.countOffSwitch.isChecked());
                return;
            case 3:
                f.abbreviatedCountOffSwitch.setChecked(!f.abbreviatedCountOffSwitch.isChecked());
                return;
            case 4:
                if (f.playing) {
                    f.stopPlayback();
                } else {
                    f.startPlayback();
                }
                f.updatePlayButtonText();
                return;
            case 5:
                f.addDefaultStaff();
                f.reloadAndRefresh();
                return;
            case 6:
                if (f.configuration.staffs.size() > 1) {
                    f.configuration.staffs.remove(f.configuration.staffs.size() - 1);
                    f.reloadAndRefresh();
                }
                return;
            case 7:
                f.twoVoicesSwitch.setChecked(!f.twoVoicesSwitch.isChecked());
                return;
            default:
                f.loopSwitch.setChecked(!f.loopSwitch.isChecked());
                return;
        }
    }
}
