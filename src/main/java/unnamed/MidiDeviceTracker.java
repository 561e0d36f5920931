package unnamed;

import android.content.Context;
import android.media.midi.MidiDeviceInfo;
import android.media.midi.MidiManager;

import com.zalberio.completetrainerapps.App;

import java.util.ArrayList;

/**
 * MIDI input through android.media.midi (API 23 and up). It tracks the connected devices (those
 * present at start, then the ones the MidiDeviceCallback reports) and has the MidiController open
 * each one, so that the device's notes reach the app as taps. The start-up (ActionRunnable kind 6)
 * runs in the background; stop() ends the tracking and closes the devices. The screen that takes
 * taps sets itself as listener.
 */
public class MidiDeviceTracker {
    public TapListener listener;
    // Null once stopped: a start-up that runs after stop() then does nothing
    public Object lock;
    public ArrayList<MidiDeviceInfo> devices;
    public MidiManager midiManager;
    public MidiDeviceCallback deviceCallback;
    public final MidiController controller;

    public MidiDeviceTracker(Context context) {
        this.lock = new Object();
        this.midiManager = (MidiManager) context.getSystemService(Context.MIDI_SERVICE);
        this.controller = new MidiController(this, this.midiManager);
        App.postToBackground(new ActionRunnable(6, this));
    }

    /**
     * A device not tracked yet is added and opened in the background (DispatchTask action 3).
     */
    public final void addDevice(MidiDeviceInfo device) {
        Object lock = this.lock;
        if (lock == null) {
            return;
        }
        synchronized (lock) {
            if (this.devices == null || this.devices.contains(device)) {
                return;
            }
            this.devices.add(device);
        }
        App.postToBackground(new DispatchTask(3, this.controller, device));
    }

    public final void removeDevice(MidiDeviceInfo device) {
        Object lock = this.lock;
        if (lock == null) {
            return;
        }
        synchronized (lock) {
            if (this.devices != null) {
                this.devices.remove(device);
            }
        }
        this.controller.closeDevice(device);
    }

    public final void stop() {
        Object lock = this.lock;
        if (lock == null) {
            return;
        }
        synchronized (lock) {
            this.lock = null;
            this.devices = null;
        }
        if (this.midiManager != null && this.deviceCallback != null) {
            this.midiManager.unregisterDeviceCallback(this.deviceCallback);
        }
        this.deviceCallback = null;
        this.controller.closeAll();
    }
}
