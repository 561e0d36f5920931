/*
 * Background thread that polls a USB MIDI device's input endpoint, splits the received bytes into
 * 4-byte USB MIDI event packets and dispatches them by code index number. Note on and note off
 * events go to the listener's NoteReceiver with a System.nanoTime timestamp. System exclusive
 * bytes are collected per cable, and control changes drive a per-cable RPN/NRPN state machine that
 * pairs data entry MSB and LSB values. All parsing state lives in local arrays of run, indexed by
 * the 4-bit cable number, and the loop repeats until the running flag becomes true.
 */
package unnamed;

import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.util.SparseIntArray;

public final class UsbMidiReadThread extends Thread {
    /**
     * Supplies the connection, input endpoint and initial listener; run reads the connection and
     * endpoint once at start.
     */
    public final UsbMidiDevice source;
    public final Object lock = new Object();
    /**
     * Copied from the device's handler at construction, so later changes to that handler are not
     * seen unless this field is set too; branches that use it check it for null first.
     */
    public MidiInputHandler listener;
    /**
     * Volatile, so a write from another thread is seen by the loop, which exits once it is true.
     */
    public volatile boolean running;

    public UsbMidiReadThread(UsbMidiDevice device) {
        this.source = device;
        this.listener = device.handler;
        this.running = false;
    }

    @Override // java.lang.Thread, java.lang.Runnable
    public final void run() {
        UsbMidiDevice device = this.source;
        UsbDeviceConnection usbDeviceConnection = device.connection;
        UsbEndpoint usbEndpoint = device.inputEndpoint;
        // The transfer buffer holds one USB packet; pending and messages are twice that size to
        // take a packet plus the few bytes left over from the previous one.
        int maxPacketSize = usbEndpoint.getMaxPacketSize();
        byte[] packet = new byte[maxPacketSize];
        byte[] pending = new byte[maxPacketSize * 2];
        byte[] messages = new byte[maxPacketSize * 2];
        // Per-cable arrays: parameterNumber, dataMsb and dataLsb hold the last data entry,
        // rpnState is 0 for none, 1 for RPN and 2 for NRPN, and the SparseIntArrays remember MSB
        // and LSB values per parameter number.
        int[] parameterNumber = new int[16];
        int[] dataMsb = new int[16];
        int[] dataLsb = new int[16];
        int[] rpnState = new int[16];
        int[] rpnMsb = new int[16];
        int[] rpnLsb = new int[16];
        int[] nrpnMsb = new int[16];
        int[] nrpnLsb = new int[16];
        SparseIntArray[] rpnMsbData = new SparseIntArray[16];
        SparseIntArray[] rpnLsbData = new SparseIntArray[16];
        SparseIntArray[] nrpnMsbData = new SparseIntArray[16];
        SparseIntArray[] nrpnLsbData = new SparseIntArray[16];
        MidiMessageBuffer[] sysExBuf = new MidiMessageBuffer[16];
        for (int cable = 0; cable < 16; cable++) {
            rpnState[cable] = 0;
            // 127 for both halves is the null parameter, so no RPN or NRPN is selected until the
            // device sends one.
            rpnMsb[cable] = 127;
            rpnLsb[cable] = 127;
            nrpnMsb[cable] = 127;
            nrpnLsb[cable] = 127;
            rpnMsbData[cable] = new SparseIntArray();
            rpnLsbData[cable] = new SparseIntArray();
            nrpnMsbData[cable] = new SparseIntArray();
            nrpnLsbData[cable] = new SparseIntArray();
            // Each cable gets its own buffer so interleaved system exclusive streams on different
            // cables stay apart.
            sysExBuf[cable] = new MidiMessageBuffer();
        }
        int pendingLength = 0;
        while (!this.running) {
            // Waits up to 1000 ms; a result of zero or less skips processing and the loop polls
            // again.
            int bulkTransfer = usbDeviceConnection.bulkTransfer(usbEndpoint, packet, maxPacketSize, 1000);
            synchronized (this.lock) {
            }
            if (bulkTransfer > 0) {
                // New bytes are appended after any remainder kept from the previous transfer.
                System.arraycopy(packet, 0, pending, pendingLength, bulkTransfer);
                pendingLength += bulkTransfer;
                if (pendingLength >= 4) {
                    // Only whole 4-byte USB MIDI event packets are processed; the rest waits for more data
                    int completeLength = pendingLength / 4 * 4;
                    System.arraycopy(pending, 0, messages, 0, completeLength);
                    // Example: 3 leftover bytes plus a 10-byte transfer make 13, so 12 bytes are
                    // parsed and 1 is moved to the front of pending for the next pass.
                    pendingLength -= completeLength;
                    if (pendingLength > 0) {
                        System.arraycopy(pending, completeLength, pending, 0, pendingLength);
                    } else {
                        pendingLength = 0;
                    }
                    for (int offset = 0; offset < completeLength; offset += 4) {
                        byte header = messages[offset];
                        // The high nibble of the header is the cable number, which indexes all
                        // per-cable state.
                        int cable = header >> 4 & 0xf;
                        // status, data1 and data2 are the event's three MIDI bytes, unsigned; the
                        // note and control change branches never look at status, so every channel
                        // shares the same handling and state.
                        int status = messages[offset + 1] & 0xff;
                        int data1 = messages[offset + 2] & 0xff;
                        byte data2Byte = messages[offset + 3];
                        int data2 = data2Byte & 0xff;
                        // Low nibble of the header is the USB MIDI code index number
                        switch (header & 0xf) {
                            case 2: {
                                MidiInputHandler listener = this.listener;
                                if (listener != null) {
                                    listener.getClass();
                                }
                                break;
                            }
                            case 3: {
                                MidiInputHandler listener = this.listener;
                                if (listener != null) {
                                    listener.getClass();
                                }
                                break;
                            }
                            case 4: {
                                // Code index 4 is a system exclusive start or continue: all three
                                // bytes are appended to this cable's buffer and nothing is
                                // delivered yet.
                                MidiMessageBuffer buffer = sysExBuf[cable];
                                // Each append-and-flush runs under the cable's buffer monitor.
                                synchronized (buffer) {
                                    sysExBuf[cable].write(status);
                                    sysExBuf[cable].write(data1);
                                    sysExBuf[cable].write(data2);
                                    break;
                                }
                            }
                            // Code index 5 carries one final byte, which is appended to the cable
                            // buffer before the buffer is checked and reset.
                            case 5: {
                                MidiMessageBuffer buffer = sysExBuf[cable];
                                synchronized (buffer) {
                                    sysExBuf[cable].write(status);
                                    if (this.listener != null) {
                                        byte[] byteArray = sysExBuf[cable].toByteArray();
                                        // A one-byte result is a single-byte system message, whose
                                        // value is tested against the listed status codes.
                                        if (byteArray.length == 1) {
                                            switch (byteArray[0] & 0xff) {
                                                case 246:
                                                    this.listener.getClass();
                                                    break;
                                                case 248:
                                                    this.listener.getClass();
                                                    break;
                                                case 250:
                                                    this.listener.getClass();
                                                    break;
                                                case 251:
                                                    this.listener.getClass();
                                                    break;
                                                case 252:
                                                    this.listener.getClass();
                                                    break;
                                                case 254:
                                                    this.listener.getClass();
                                                    break;
                                                case 255:
                                                    this.listener.getClass();
                                                    break;
                                                default:
                                                    break;
                                            }
                                        }
                                        this.listener.getClass();
                                    }
                                    // Resetting after every end event means the next start on this
                                    // cable begins with an empty buffer, whether or not a listener
                                    // is attached.
                                    sysExBuf[cable].reset();
                                    break;
                                }
                            }
                            // Code index 6 ends a message with two bytes and index 7 with three;
                            // both append, then reset the buffer.
                            case 6: {
                                MidiMessageBuffer buffer = sysExBuf[cable];
                                synchronized (buffer) {
                                    sysExBuf[cable].write(status);
                                    sysExBuf[cable].write(data1);
                                    if (this.listener != null) {
                                        sysExBuf[cable].toByteArray();
                                    }
                                    sysExBuf[cable].reset();
                                    break;
                                }
                            }
                            case 7: {
                                MidiMessageBuffer buffer = sysExBuf[cable];
                                synchronized (buffer) {
                                    sysExBuf[cable].write(status);
                                    sysExBuf[cable].write(data1);
                                    sysExBuf[cable].write(data2);
                                    if (this.listener != null) {
                                        sysExBuf[cable].toByteArray();
                                    }
                                    sysExBuf[cable].reset();
                                    break;
                                }
                            }
                            // Code index 8 is note off: data1 is the note number, sent with the
                            // current nanosecond time; the velocity byte is not passed on.
                            case 8: {
                                MidiInputHandler listener = this.listener;
                                if (listener != null) {
                                    ((NoteReceiver) listener.receiver).onNoteOff(data1, System.nanoTime());
                                }
                                break;
                            }
                            case 9: {
                                MidiInputHandler listener = this.listener;
                                if (listener != null) {
                                    // A note on with velocity 0 is reported as a note off,
                                    // following the MIDI convention; otherwise note and velocity
                                    // go to onNoteOn.
                                    if (data2 == 0) {
                                        ((NoteReceiver) listener.receiver).onNoteOff(data1, System.nanoTime());
                                        break;
                                    }
                                    ((NoteReceiver) listener.receiver).onNoteOn(data1, data2, System.nanoTime());
                                }
                                break;
                            }
                            case 11:
                                // Control change: RPN/NRPN selection (98-101) and data entry (6, 38)
                                if (data1 != 6) {
                                    if (data1 != 38) {
                                        // Controllers 98 and 99 select an NRPN and 100 and 101 an
                                        // RPN, each storing its 7-bit half for this cable.
                                        switch (data1) {
                                            case 98:
                                                // Selecting either NRPN half switches the cable to
                                                // NRPN mode at once, whatever the value.
                                                nrpnLsb[cable] = data2Byte & 0x7f;
                                                rpnState[cable] = 2;
                                                break;
                                            case 99:
                                                nrpnMsb[cable] = data2Byte & 0x7f;
                                                rpnState[cable] = 2;
                                                break;
                                            case 100: {
                                                int value = rpnLsb[cable] = data2Byte & 0x7f;
                                                // RPN LSB 127 with MSB 127 is the RPN null, which
                                                // switches data entry off (state 0); any other pair
                                                // selects RPN mode.
                                                if (rpnMsb[cable] == 127 && value == 127) {
                                                    rpnState[cable] = 0;
                                                    break;
                                                }
                                                rpnState[cable] = 1;
                                                break;
                                            }
                                            case 101:
                                                // Same test for the RPN MSB, which is assigned
                                                // first; example: CC 101 = 0 after CC 100 = 0
                                                // selects RPN 0 and state 1.
                                                if ((rpnMsb[cable] = data2Byte & 0x7f) == 127 && rpnLsb[cable] == 127) {
                                                    rpnState[cable] = 0;
                                                    break;
                                                }
                                                rpnState[cable] = 1;
                                                break;
                                            default:
                                                break;
                                        }
                                    } else {
                                        // Controller 38 is the data entry LSB.
                                        dataLsb[cable] = data2Byte & 0x7f;
                                        int state = rpnState[cable];
                                        if (state == 1) {
                                            // The parameter number is the MSB shifted left 7 bits,
                                            // or'd with the LSB; MSB 1 and LSB 5 give 133.
                                            int number = parameterNumber[cable] = (rpnMsb[cable] & 0x7f) << 7 | rpnLsb[cable] & 0x7f;
                                            // The LSB is stored under the parameter and paired
                                            // with the last MSB stored for it, or 0 if none has
                                            // been stored yet.
                                            dataMsb[cable] = rpnMsbData[cable].get(number, 0);
                                            rpnLsbData[cable].put(parameterNumber[cable], dataLsb[cable]);
                                            MidiInputHandler listener = this.listener;
                                            if (listener != null) {
                                                int parameter = parameterNumber[cable];
                                                int msb = dataMsb[cable];
                                                int lsb = dataLsb[cable];
                                                listener.getClass();
                                            }
                                        } else if (state == 2) {
                                            // NRPN mode does the same with the NRPN selection and
                                            // tables, so RPN and NRPN values for the same number
                                            // stay apart.
                                            int number = parameterNumber[cable] = (nrpnMsb[cable] & 0x7f) << 7 | nrpnLsb[cable] & 0x7f;
                                            dataMsb[cable] = nrpnMsbData[cable].get(number, 0);
                                            nrpnLsbData[cable].put(parameterNumber[cable], dataLsb[cable]);
                                            MidiInputHandler listener = this.listener;
                                            if (listener != null) {
                                                int parameter = parameterNumber[cable];
                                                int msb = dataMsb[cable];
                                                int lsb = dataLsb[cable];
                                                listener.getClass();
                                            }
                                        }
                                    }
                                } else {
                                    // Controller 6 is the data entry MSB, which is stored under
                                    // the current parameter before the LSB is read back.
                                    dataMsb[cable] = data2Byte & 0x7f;
                                    int state = rpnState[cable];
                                    // In state 0 (no parameter, or the null one) the MSB is kept
                                    // in dataMsb but not stored in any table.
                                    if (state != 1) {
                                        if (state == 2) {
                                            int number = parameterNumber[cable] = (nrpnMsb[cable] & 0x7f) << 7 | nrpnLsb[cable] & 0x7f;
                                            nrpnMsbData[cable].put(number, dataMsb[cable]);
                                            dataLsb[cable] = nrpnLsbData[cable].get(parameterNumber[cable], 0);
                                            MidiInputHandler listener = this.listener;
                                            if (listener != null) {
                                                int parameter = parameterNumber[cable];
                                                int msb = dataMsb[cable];
                                                listener.getClass();
                                            }
                                        }
                                        break;
                                    }
                                    // RPN branch: for RPN 0 and data entry value 2, rpnMsbData
                                    // maps 0 to 2 and dataLsb becomes the LSB last stored for RPN
                                    // 0, or 0.
                                    int number = parameterNumber[cable] = (rpnMsb[cable] & 0x7f) << 7 | rpnLsb[cable] & 0x7f;
                                    rpnMsbData[cable].put(number, dataMsb[cable]);
                                    dataLsb[cable] = rpnLsbData[cable].get(parameterNumber[cable], 0);
                                    MidiInputHandler listener = this.listener;
                                    if (listener != null) {
                                        int parameter = parameterNumber[cable];
                                        int msb = dataMsb[cable];
                                        listener.getClass();
                                    }
                                }
                                break;
                            case 15: {
                                MidiInputHandler listener = this.listener;
                                if (listener != null) {
                                    listener.getClass();
                                }
                                break;
                            }
                            default:
                                break;
                        }
                    }
                }
            }
        }
    }
}
