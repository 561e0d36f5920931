package unnamed;

import android.widget.CompoundButton;

import com.zalberio.completetrainerapps.drill.DrillRhythmElement;
import com.zalberio.completetrainerapps.fragments.customdrills.RhythmElementsFragment;

/**
 * The mandatory switch of a rhythm element block: writes the switch state into the element.
 */
public final class MandatorySwitchListener implements CompoundButton.OnCheckedChangeListener {
    public final RhythmElementsFragment fragment;
    public final DrillRhythmElement element;

    public MandatorySwitchListener(RhythmElementsFragment fragment, DrillRhythmElement element) {
        this.fragment = fragment;
        this.element = element;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        element.mandatory = isChecked;
    }
}
