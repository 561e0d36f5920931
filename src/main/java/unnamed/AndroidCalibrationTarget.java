package unnamed;

import android.content.Context;

import com.zalberio.completetrainerapps.App;

/**
 * MIDI input through android.media.midi (API 23 and up): MidiDeviceTracker opens the connected
 * devices and their notes reach the screen as taps.
 */
public final class AndroidCalibrationTarget extends CalibrationTarget {
    public final App app;
    public MidiDeviceTracker tracker;

    public AndroidCalibrationTarget(App app) {
        this.app = app;
    }

    @Override
    public void start(Context context) {
        if (tracker == null) {
            tracker = new MidiDeviceTracker(context);
            // The tracker's taps go to whichever screen is this input's listener at the time.
            tracker.listener = new TapListener() {
                @Override
                public void onTap(int whichPad, long realTapTime) {
                    TapListener tapListener = listener;
                    if (tapListener != null) {
                        tapListener.onTap(whichPad, realTapTime);
                    }
                }
            };
        }
    }

    @Override
    public void stop() {
        if (tracker != null) {
            tracker.stop();
            tracker = null;
        }
    }

    @Override
    public boolean isActive() {
        return tracker != null;
    }
}
