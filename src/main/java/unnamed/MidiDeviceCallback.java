/*
 * Hands each connect and disconnect the system reports to the tracker, which opens new devices in
 * the background and closes removed ones.
 */
package unnamed;

import android.media.midi.MidiDeviceInfo;
import android.media.midi.MidiManager;

/**
 * Reports MIDI devices connected or disconnected while the tracker runs.
 */
public final class MidiDeviceCallback extends MidiManager.DeviceCallback {
    public final MidiDeviceTracker tracker;

    public MidiDeviceCallback(MidiDeviceTracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public final void onDeviceAdded(MidiDeviceInfo device) {
        // Ignored after stop() and for a device that is already tracked.
        this.tracker.addDevice(device);
    }

    @Override
    public final void onDeviceRemoved(MidiDeviceInfo device) {
        // Closes the device even if it was never opened, unless the tracker has stopped.
        this.tracker.removeDevice(device);
    }
}
