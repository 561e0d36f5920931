package unnamed;

import android.view.View;

import com.zalberio.completerhythmtrainer.R;
import com.zalberio.completetrainerapps.fragments.customdrills.OptionsFragment;

/**
 * Clicks on the rows of the custom drill options form: a row toggles its switch.
 * <p>
 * kind:
 *   0 — forced time limit
 *   1 — fallout note
 *   2 — swing eighths
 *   3 — advanced rules
 *   4 — rests at the end of beats
 *   other — the default values button: asks whether to reset the form (as the restart menu item)
 */
public final class OptionsClickListener implements View.OnClickListener {
    public final OptionsFragment fragment;
    public final int kind;

    public OptionsClickListener(OptionsFragment fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        switch (kind) {
            case 0:
                fragment.forcedTimeLimitSwitch.toggle();
                break;
            case 1:
                fragment.falloutNoteSwitch.toggle();
                break;
            case 2:
                fragment.swingEighthsSwitch.toggle();
                break;
            case 3:
                fragment.advancedRulesSwitch.toggle();
                break;
            case 4:
                fragment.restsAtEndOfBeatsSwitch.toggle();
                break;
            default:
                UiDialogs.showOkCancelDialog(fragment.activity, R.string.dialog_reset,
                        R.string.dialog_reset_to_default_values,
                        R.string.dialog_reset, R.string.dialog_cancel, new DialogClickListener(16, fragment),
                        null);
                break;
        }
    }
}
