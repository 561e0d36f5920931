/*
 * Turns note-ons from USB MIDI devices into pad taps. start opens each permitted device's MIDI
 * streaming interfaces and gives each one its own ReadThread. That thread owns the connection and
 * closes it when it ends. stop asks every thread to end and empties the list. isActive reports
 * whether the list holds any threads. The threads list is only touched inside the synchronized
 * methods, so all three share one lock.
 */
package unnamed;

import android.content.Context;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import com.zalberio.completetrainerapps.App;

import java.util.ArrayList;

/**
 * MIDI input through the legacy USB driver, for devices that android.media.midi does not serve:
 * every attached USB MIDI streaming interface the app may use is read on its own thread, and
 * each note-on (a 4-byte USB-MIDI event packet of code index 9 with a velocity above 0) becomes a
 * tap: notes below middle C hit pad 1, the others pad 0.
 */
public final class NativeCalibrationTarget extends CalibrationTarget {
    public final App app;
    public final ArrayList<ReadThread> threads = new ArrayList<>();

    public NativeCalibrationTarget(App app) {
        this.app = app;
    }

    @Override
    public synchronized void start(Context context) {
        // A second start while threads are running does nothing, so stop has to clear the list
        // before devices are scanned again.
        if (!threads.isEmpty()) {
            return;
        }
        UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        if (usbManager == null) {
            return;
        }
        for (UsbDevice device : usbManager.getDeviceList().values()) {
            if (!usbManager.hasPermission(device)) {
                continue;
            }
            for (int i = 0; i < device.getInterfaceCount(); i++) {
                UsbInterface usbInterface = device.getInterface(i);
                // Audio class, MIDI streaming subclass
                if (usbInterface.getInterfaceClass() != UsbConstants.USB_CLASS_AUDIO || usbInterface.getInterfaceSubclass() != 3) {
                    continue;
                }
                for (int e = 0; e < usbInterface.getEndpointCount(); e++) {
                    UsbEndpoint endpoint = usbInterface.getEndpoint(e);
                    if (endpoint.getDirection() == UsbConstants.USB_DIR_IN
                            && endpoint.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK) {
                        // Each matching interface opens its own connection. If the claim fails,
                        // that connection is closed here, because no thread will ever own it.
                        UsbDeviceConnection connection = usbManager.openDevice(device);
                        if (connection != null && connection.claimInterface(usbInterface, true)) {
                            ReadThread thread = new ReadThread(connection, usbInterface, endpoint);
                            threads.add(thread);
                            thread.start();
                        } else if (connection != null) {
                            connection.close();
                        }
                        // Only the first bulk IN endpoint of an interface is read.
                        break;
                    }
                }
            }
        }
    }

    @Override
    public synchronized void stop() {
        for (ReadThread thread : threads) {
            // Threads are not joined here. Each loop sees the flag within one 100 ms transfer
            // timeout, then releases its interface itself.
            thread.running = false;
            thread.interrupt();
        }
        threads.clear();
    }

    @Override
    public synchronized boolean isActive() {
        return !threads.isEmpty();
    }

    /**
     * Reads the event packets of one MIDI streaming endpoint until stopped, then releases it.
     */
    public final class ReadThread extends Thread {
        public final UsbDeviceConnection connection;
        public final UsbInterface usbInterface;
        public final UsbEndpoint endpoint;
        public volatile boolean running = true;

        public ReadThread(UsbDeviceConnection connection, UsbInterface usbInterface, UsbEndpoint endpoint) {
            super("UsbMidiReadThread");
            this.connection = connection;
            this.usbInterface = usbInterface;
            this.endpoint = endpoint;
        }

        @Override
        public void run() {
            // The buffer is at least 4 bytes long, so one whole event packet fits even when the
            // reported max packet size is smaller.
            byte[] buffer = new byte[Math.max(endpoint.getMaxPacketSize(), 4)];
            try {
                while (running) {
                    // A timeout or error gives a negative length, so the loop body is skipped and
                    // the endpoint is polled again.
                    int length = connection.bulkTransfer(endpoint, buffer, buffer.length, 100);
                    // One timestamp is taken per transfer, so every note in the same transfer gets
                    // the same tap time.
                    long tapTime = System.nanoTime();
                    // Example: a length of 10 reads the packets at 0 and 4 and ignores the 2 bytes
                    // left over.
                    for (int i = 0; i + 3 < length; i += 4) {
                        int codeIndex = buffer[i] & 0x0F;
                        int note = buffer[i + 2] & 0x7F;
                        int velocity = buffer[i + 3] & 0x7F;
                        // A note-on with velocity 0 acts as a note-off, so it makes no tap.
                        if (codeIndex == 0x9 && velocity > 0) {
                            // Example: note 59 taps pad 1, and note 60 taps pad 0.
                            dispatchTap(note < 60 ? 1 : 0, tapTime);
                        }
                    }
                }
            } finally {
                connection.releaseInterface(usbInterface);
                connection.close();
            }
        }
    }
}
