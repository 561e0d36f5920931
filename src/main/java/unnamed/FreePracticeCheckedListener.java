package unnamed;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.transition.TransitionManager;

import com.zalberio.completetrainerapps.fragments.FreePracticeFragment;
import com.zalberio.musictheory.Bar;

import java.util.ArrayList;
import java.util.List;

/**
 * FreePracticeFragment switches, chosen by kind.
 *
 * kind:
 *   0 — swing eighths, 1 — multiple time signatures, 2 — count-off, 3 — abbreviated count-off,
 *   4 — two voices, 5 — loop
 */
public final class FreePracticeCheckedListener implements CompoundButton.OnCheckedChangeListener {
    public final FreePracticeFragment fragment;
    public final int kind;

    public FreePracticeCheckedListener(FreePracticeFragment fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        FreePracticeFragment f = fragment;
        switch (kind) {
            case 0:
                f.configuration.swingEighths = isChecked;
                // Notes are scheduled ahead, so a running playback restarts with the new timing.
                restartPlayback(f);
                return;
            case 1:
                // Only read when a staff is edited.
                f.configuration.multipleTimeSignatures = isChecked;
                return;
            case 2:
                f.configuration.countOff = isChecked;
                if (f.isAdded()) {
                    TransitionManager.beginDelayedTransition(f.mainContentLayout);
                }
                ((ViewGroup) f.abbreviatedCountOffSwitch.getParent()).setVisibility(isChecked ? View.VISIBLE : View.GONE);
                return;
            case 3:
                f.configuration.abbreviatedCountOff = isChecked;
                return;
            case 4:
                setTwoVoices(f, isChecked);
                return;
            default:
                f.configuration.loop = isChecked;
                if (f.playing) {
                    f.updateStaffViews();
                }
                return;
        }
    }

    public static void restartPlayback(FreePracticeFragment f) {
        if (f.playing) {
            f.stopPlayback();
            f.startPlayback();
        }
    }

    /**
     * Bars of a two-voice staff are stored in pairs, first voice then second. Switching two
     * voices on gives each bar a blank second-voice clone ([A, B] becomes [A, a, B, b]);
     * switching off keeps the first voice ([A, a, B, b] becomes [A, B]).
     */
    public static void setTwoVoices(FreePracticeFragment f, boolean twoVoices) {
        if (f.configuration.twoVoices == twoVoices) {
            return;
        }
        f.configuration.twoVoices = twoVoices;
        // The renderer is built for one or two voices, so a new one is needed.
        f.staffRenderer = null;
        ArrayList staffs = f.configuration.staffs;
        for (int i = 0; i < staffs.size(); i++) {
            BarTimeline oldStaff = (BarTimeline) staffs.get(i);
            BarTimeline newStaff = new BarTimeline(twoVoices);
            newStaff.visible = true;
            newStaff.plain = true;
            List bars = oldStaff.bars;
            if (twoVoices) {
                for (Object o : bars) {
                    Bar bar = (Bar) o;
                    Bar secondVoiceBar = bar.clone();
                    secondVoiceBar.clearAndFillWithBlanks();
                    newStaff.addBar(bar);
                    newStaff.addBar(secondVoiceBar);
                }
            } else {
                for (int j = 0; j < bars.size(); j += 2) {
                    newStaff.addBar((Bar) bars.get(j));
                }
            }
            newStaff.rebuildCaches();
            staffs.set(i, newStaff);
        }
        if (staffs.isEmpty()) {
            f.addDefaultStaff();
        }
        f.updateStaffTies();
        // Shows the instrument controls of the new mode and rebuilds the staff views, whose
        // height depends on the number of voices, and the renderer.
        f.rootView.post(new FreePracticeTask(f, 4));
        restartPlayback(f);
    }
}
