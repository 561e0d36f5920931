package unnamed;

import java.io.EOFException;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * STAND-IN (with FlacDecoder) for the inlined FLAC library's file input: the file being decoded
 * and a read of the stream marker. The decoding itself is handed on to jflac by FlacDecoder.
 */
public final class FlacFileInput {
    public RandomAccessFile file;
    public byte[] buffer = new byte[4];
    public int bufferIndex;
    public int bufferLength;
    public long bufferStart;
    // Bit-reader and checksum state of the inlined library; AudioDecodeTask clears them when done.
    public long bitBuffer;
    public int bitCount;
    public int crc8;
    public int crc16;

    // Reads n bits (a whole number of bytes, up to 32) big-endian as an unsigned value; 32 bits
    // come back as the int with those bits.
    public final int readUint(int n) throws IOException {
        bufferStart = file.getFilePointer();
        bufferLength = n / 8;
        int result = 0;
        for (bufferIndex = 0; bufferIndex < bufferLength; bufferIndex++) {
            int b = file.read();
            if (b == -1) {
                throw new EOFException();
            }
            buffer[bufferIndex] = (byte) b;
            result = (result << 8) | b;
        }
        return result;
    }
}
