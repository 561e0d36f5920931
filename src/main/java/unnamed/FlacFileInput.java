package unnamed;

import java.io.EOFException;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Reads bits from a FLAC file for FlacDecoder: unsigned and signed fields of up to 32 bits, Rice
 * coded values and whole bytes. The file is read through a byte buffer.
 */
public final class FlacFileInput {
    public RandomAccessFile file;

    // The bytes read ahead from the file, starting at file position bufferStart
    public byte[] buffer = new byte[4096];
    public int bufferIndex;
    public int bufferLength;
    public long bufferStart;

    // Bits read from the buffer but not consumed yet: the low bitCount bits of bitBuffer
    public long bitBuffer;
    public int bitCount;

    // The CRC-8 of the frame header and the CRC-16 of the frame read so far
    public int crc8;
    public int crc16;

    // The next byte of the file, or -1 at its end
    public final int readByteRaw() throws IOException {
        if (bufferIndex >= bufferLength) {
            bufferStart += bufferLength;
            bufferLength = file.read(buffer, 0, buffer.length);
            bufferIndex = 0;
            if (bufferLength <= 0) {
                bufferLength = 0;
                return -1;
            }
        }
        int b = buffer[bufferIndex++] & 0xff;
        crc8 = updateCrc8(crc8, b);
        crc16 = updateCrc16(crc16, b);
        return b;
    }

    // Reads n bits (0 to 32) as an unsigned value; 32 bits come back as the int with those bits.
    public final int readUint(int n) throws IOException {
        if (n == 0) {
            return 0;
        }
        while (bitCount < n) {
            int b = readByteRaw();
            if (b == -1) {
                throw new EOFException();
            }
            bitBuffer = (bitBuffer << 8) | b;
            bitCount += 8;
        }
        int result = (int) ((bitBuffer >>> (bitCount - n)) & ((1L << n) - 1));
        bitCount -= n;
        bitBuffer &= (1L << bitCount) - 1;
        return result;
    }

    // Reads n bits (1 to 32) as a two's complement value
    public final int readSignedInt(int n) throws IOException {
        return (readUint(n) << (32 - n)) >> (32 - n);
    }

    // Reads a unary coded value: the number of 0 bits before the next 1 bit
    public final int readUnary() throws IOException {
        int count = 0;
        while (readUint(1) == 0) {
            count++;
        }
        return count;
    }

    // Reads a Rice coded signed value with the given parameter
    public final int readRiceSignedInt(int param) throws IOException {
        long value = ((long) readUnary() << param) | (readUint(param) & 0xffffffffL);
        return (int) ((value >>> 1) ^ -(value & 1));
    }

    public final boolean isByteAligned() {
        return bitCount % 8 == 0;
    }

    // Drops the bits left in the current byte
    public final void alignToByte() {
        bitCount -= bitCount % 8;
        bitBuffer &= (1L << bitCount) - 1;
    }

    public final void resetCrcs() {
        crc8 = 0;
        crc16 = 0;
    }

    public final long getPosition() {
        return bufferStart + bufferIndex - bitCount / 8;
    }

    // CRC-8 with polynomial x^8 + x^2 + x + 1
    public static int updateCrc8(int crc, int b) {
        crc ^= b;
        for (int i = 0; i < 8; i++) {
            crc = (crc & 0x80) != 0 ? ((crc << 1) ^ 0x07) & 0xff : (crc << 1) & 0xff;
        }
        return crc;
    }

    // CRC-16 with polynomial x^16 + x^15 + x^2 + 1
    public static int updateCrc16(int crc, int b) {
        crc ^= b << 8;
        for (int i = 0; i < 8; i++) {
            crc = (crc & 0x8000) != 0 ? ((crc << 1) ^ 0x8005) & 0xffff : (crc << 1) & 0xffff;
        }
        return crc;
    }
}
