package unnamed;

import android.media.midi.MidiDevice;
import android.media.midi.MidiDeviceInfo;
import android.media.midi.MidiManager;
import android.media.midi.MidiOutputPort;
import android.media.midi.MidiReceiver;
import android.os.Handler;
import android.os.Looper;

import com.zalberio.completetrainerapps.App;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Opens MIDI devices and listens to all their output ports. Each note-on (a 0x9n status with a
 * velocity above 0) becomes a tap for the tracker's listener (the screen that takes taps sets
 * itself there): notes below middle C (60) are pad 1, the others pad 0. The tap time is the
 * message's System.nanoTime() timestamp. Messages are handled on the main thread.
 */
public final class MidiController {
    public final MidiDeviceTracker tracker;
    public final MidiManager midiManager;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final HashMap<MidiDeviceInfo, MidiDevice> openDevices = new HashMap<>();
    public final ArrayList<MidiOutputPort> openPorts = new ArrayList<>();
    private boolean closed;

    public MidiController(MidiDeviceTracker tracker, MidiManager midiManager) {
        this.tracker = tracker;
        this.midiManager = midiManager;
    }

    public final void openDevice(final MidiDeviceInfo info) {
        if (this.midiManager == null) {
            return;
        }
        this.midiManager.openDevice(info, new MidiManager.OnDeviceOpenedListener() {
            @Override
            public void onDeviceOpened(MidiDevice device) {
                if (device == null) {
                    DebugLogger.log("MIDI: could not open device " + info);
                    return;
                }
                synchronized (openDevices) {
                    if (closed) {
                        close(device);
                        return;
                    }
                    openDevices.put(info, device);
                }
                for (int i = 0; i < info.getOutputPortCount(); i++) {
                    MidiOutputPort port = device.openOutputPort(i);
                    if (port != null) {
                        port.connect(new TapReceiver(tracker));
                        synchronized (openPorts) {
                            openPorts.add(port);
                        }
                    }
                }
            }
        }, this.handler);
    }

    public final void closeDevice(MidiDeviceInfo info) {
        MidiDevice device;
        synchronized (this.openDevices) {
            device = this.openDevices.remove(info);
        }
        close(device);
    }

    public final void closeAll() {
        ArrayList<MidiDevice> devices;
        synchronized (this.openDevices) {
            devices = new ArrayList<>(this.openDevices.values());
            this.openDevices.clear();
            this.closed = true;
        }
        synchronized (this.openPorts) {
            for (MidiOutputPort port : this.openPorts) {
                try {
                    port.close();
                } catch (IOException ignored) {
                }
            }
            this.openPorts.clear();
        }
        for (MidiDevice device : devices) {
            close(device);
        }
    }

    private static void close(MidiDevice device) {
        if (device == null) {
            return;
        }
        try {
            device.close();
        } catch (IOException ignored) {
        }
    }

    /**
     * Reads the MIDI bytes of one port. Running status is not used by the devices in question,
     * so each message starts with its status byte.
     */
    public static final class TapReceiver extends MidiReceiver {
        public final MidiDeviceTracker tracker;

        public TapReceiver(MidiDeviceTracker tracker) {
            this.tracker = tracker;
        }

        @Override
        public void onSend(byte[] msg, int offset, int count, long timestamp) {
            int end = offset + count;
            int i = offset;
            while (i < end) {
                int status = msg[i] & 0xFF;
                if ((status & 0xF0) == 0x90 && i + 2 < end) {
                    int note = msg[i + 1] & 0x7F;
                    int velocity = msg[i + 2] & 0x7F;
                    final TapListener listener = this.tracker.listener;
                    if (velocity > 0 && listener != null) {
                        final int pad = note < 60 ? 1 : 0;
                        // This runs on the port's MIDI thread; the screens take taps on the main
                        // thread, where their frame loops read them.
                        App.postToMain(() -> listener.onTap(pad, timestamp));
                    }
                    i += 3;
                } else {
                    i++;
                }
            }
        }
    }
}
