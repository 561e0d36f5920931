package unnamed;

import android.os.Bundle;
import android.view.View;

import com.zalberio.completetrainerapps.App;
import com.zalberio.completetrainerapps.fragments.CalibrateFragment;

/**
 * CalibrateFragment buttons.
 *
 * kind:
 *   0 — left button, 2 — centre button: "Start" on step 1 starts the clicks at once; "Restart"
 *       on later steps starts the calibration over
 *   1 — right button: "Skip intro" before step 7 jumps to the tapping step; "Finish" from step 7
 *       stores the measured offset and goes on to the drill, or back
 */
public final class CalibrateClickListener implements View.OnClickListener {
    public final CalibrateFragment fragment;
    public final int kind;

    public CalibrateClickListener(CalibrateFragment fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        CalibrateFragment f = fragment;
        if (kind != 1) {
            // During the intro the click track waits 3636 ms after startTime; moving startTime
            // back by that delay starts it on the next frame.
            if (f.step <= 1) {
                f.step = 1;
                f.startTime -= 3636000000L;
            } else {
                f.resetCalibration();
            }
            return;
        }
        if (f.step < 7) {
            // doFrame moves to step 6 on its next frame.
            f.skipToTap = true;
            return;
        }

        // Each tap is matched with the beat heard nearest to it. A beat n is heard at
        // startNanos + n * beatInterval + the output latency. The drills compare taps with the
        // scheduled beats, so the offset they take off is the latency plus what the taps add on
        // top of the heard beats: taps 40 ms after every heard beat with 100 ms latency give 140 ms.
        long latency = AudioLatency.getLatencyNanos(f.metronome);
        long sum = 0;
        int count = 0;
        if (f.pendingTick != null && f.pendingTick.startTime > 0 && f.tapTimes != null) {
            for (long tapTime : f.tapTimes) {
                long sinceHeardStart = tapTime - f.pendingTick.startTime - latency;
                long beat = Math.round((double) sinceHeardStart / f.beatInterval);
                sum += sinceHeardStart - beat * f.beatInterval + latency;
                count++;
            }
        }
        if (count > 0) {
            App.putLong("calibration_offset", sum / count);
            App.putBoolean("has_already_calibrated_once", true);
        }

        // Opened before a drill, the calibration screen makes way for that drill's screen;
        // otherwise it closes.
        Bundle arguments = f.getArguments();
        if (arguments != null && arguments.containsKey("drillType")) {
            AppHelper.startDrillSession(arguments.getInt("drillType"), f.fragmentId, arguments, 1);
        } else {
            NavigationManager.getInstance().goBackOne(f.fragmentId);
        }
    }
}
