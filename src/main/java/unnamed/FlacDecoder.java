package unnamed;

import java.io.IOException;

/**
 * Decodes a FLAC stream read through a FlacFileInput, after its "fLaC" marker has been read:
 * readNextMetadata until it returns null, then readAudioBlock until it returns 0.
 */
public final class FlacDecoder {
    public FlacFileInput input;
    public StreamInfo streamInfo;
    // The last metadata block read: {type, content}; the content is a StreamInfo for type 0
    public Object[] metadataBlock;
    // The header of the last frame read: {block size, channel assignment, sample depth}
    public int[] currentFrame;
    // The file position of the first audio frame, -1 until the last metadata block has been read
    public long dataOffset = -1L;

    /**
     * Reads the next metadata block and returns {type, content}, or null once the last one has been
     * read. Blocks other than STREAMINFO are skipped.
     */
    public final Object[] readNextMetadata() throws IOException {
        if (dataOffset != -1L) {
            return null;
        }
        boolean last = input.readUint(1) != 0;
        int type = input.readUint(7);
        int length = input.readUint(24);
        Object content = null;
        if (type == 0) {
            StreamInfo info = new StreamInfo();
            info.minBlockSize = input.readUint(16);
            info.maxBlockSize = input.readUint(16);
            info.minFrameSize = input.readUint(24);
            info.maxFrameSize = input.readUint(24);
            info.sampleRate = input.readUint(20);
            info.channelCount = input.readUint(3) + 1;
            info.sampleDepth = input.readUint(5) + 1;
            info.sampleCount = ((long) input.readUint(4) << 32) | (input.readUint(32) & 0xffffffffL);
            for (int i = 0; i < 16; i++) {
                info.md5[i] = (byte) input.readUint(8);
            }
            streamInfo = info;
            content = info;
        } else {
            for (int i = 0; i < length; i++) {
                input.readUint(8);
            }
        }
        if (last) {
            if (streamInfo == null) {
                throw new IOException("Missing STREAMINFO block");
            }
            dataOffset = input.getPosition();
        }
        metadataBlock = new Object[]{type, content};
        return metadataBlock;
    }

    /**
     * Decodes the next frame into samples[channel][offset...] and returns its number of samples
     * per channel, or 0 at the end of the stream.
     */
    public final int readAudioBlock(int[][] samples, int offset) throws IOException {
        if (!input.isByteAligned()) {
            throw new IOException("Frame not byte aligned");
        }
        input.resetCrcs();
        int first = input.bitCount == 0 ? input.readByteRaw() : input.readUint(8);
        if (first == -1) {
            return 0;
        }
        int second = input.readUint(8);
        // 14 sync bits, a reserved bit and the blocking strategy bit
        if (first != 0xff || (second & 0xfe) != 0xf8) {
            throw new IOException("Invalid frame sync");
        }
        int blockSizeCode = input.readUint(4);
        int sampleRateCode = input.readUint(4);
        int channelAssignment = input.readUint(4);
        int sampleSizeCode = input.readUint(3);
        input.readUint(1);

        // The frame or sample number, UTF-8 coded
        int lead = input.readUint(8);
        int extraBytes = lead < 0x80 ? 0 : lead < 0xe0 ? 1 : lead < 0xf0 ? 2 : lead < 0xf8 ? 3 : lead < 0xfc ? 4 : lead < 0xfe ? 5 : 6;
        for (int i = 0; i < extraBytes; i++) {
            input.readUint(8);
        }

        int blockSize;
        if (blockSizeCode == 1) {
            blockSize = 192;
        } else if (blockSizeCode >= 2 && blockSizeCode <= 5) {
            blockSize = 576 << (blockSizeCode - 2);
        } else if (blockSizeCode == 6) {
            blockSize = input.readUint(8) + 1;
        } else if (blockSizeCode == 7) {
            blockSize = input.readUint(16) + 1;
        } else if (blockSizeCode >= 8) {
            blockSize = 256 << (blockSizeCode - 8);
        } else {
            throw new IOException("Reserved block size");
        }
        if (sampleRateCode == 12) {
            input.readUint(8);
        } else if (sampleRateCode == 13 || sampleRateCode == 14) {
            input.readUint(16);
        }

        int sampleDepth;
        switch (sampleSizeCode) {
            case 0: sampleDepth = streamInfo.sampleDepth; break;
            case 1: sampleDepth = 8; break;
            case 2: sampleDepth = 12; break;
            case 4: sampleDepth = 16; break;
            case 5: sampleDepth = 20; break;
            case 6: sampleDepth = 24; break;
            case 7: sampleDepth = 32; break;
            default: throw new IOException("Reserved sample size");
        }

        int headerCrc = input.crc8;
        if (input.readUint(8) != headerCrc) {
            throw new IOException("Frame header CRC mismatch");
        }
        currentFrame = new int[]{blockSize, channelAssignment, sampleDepth};

        int channels = channelAssignment < 8 ? channelAssignment + 1 : 2;
        if (channels != samples.length) {
            throw new IOException("Channel count mismatch");
        }
        if (offset + blockSize > samples[0].length) {
            throw new IOException("More samples than the stream declares");
        }
        long[][] decoded = new long[channels][blockSize];
        for (int ch = 0; ch < channels; ch++) {
            // The side channel has one more bit
            boolean side = channelAssignment == 8 && ch == 1 || channelAssignment == 9 && ch == 0 || channelAssignment == 10 && ch == 1;
            readSubframe(decoded[ch], blockSize, sampleDepth + (side ? 1 : 0));
        }
        for (int i = 0; i < blockSize; i++) {
            long a = decoded[0][i];
            long b = channels > 1 ? decoded[1][i] : 0L;
            if (channelAssignment == 8) {
                // left, side
                b = a - b;
            } else if (channelAssignment == 9) {
                // side, right
                a = a + b;
            } else if (channelAssignment == 10) {
                // mid, side
                long mid = (a << 1) | (b & 1);
                long sideValue = b;
                a = (mid + sideValue) >> 1;
                b = (mid - sideValue) >> 1;
            }
            samples[0][offset + i] = (int) a;
            if (channels > 1) {
                samples[1][offset + i] = (int) b;
            }
            for (int ch = 2; ch < channels; ch++) {
                samples[ch][offset + i] = (int) decoded[ch][i];
            }
        }

        input.alignToByte();
        int frameCrc = input.crc16;
        if (input.readUint(16) != frameCrc) {
            throw new IOException("Frame CRC mismatch");
        }
        return blockSize;
    }

    public final void readSubframe(long[] result, int blockSize, int sampleDepth) throws IOException {
        input.readUint(1);
        int type = input.readUint(6);
        int wastedBits = 0;
        if (input.readUint(1) == 1) {
            wastedBits = input.readUnary() + 1;
        }
        int depth = sampleDepth - wastedBits;
        if (type == 0) {
            long value = input.readSignedInt(depth);
            for (int i = 0; i < blockSize; i++) {
                result[i] = value;
            }
        } else if (type == 1) {
            for (int i = 0; i < blockSize; i++) {
                result[i] = input.readSignedInt(depth);
            }
        } else if (type >= 8 && type <= 12) {
            int order = type - 8;
            for (int i = 0; i < order; i++) {
                result[i] = input.readSignedInt(depth);
            }
            readResidual(result, blockSize, order);
            for (int i = order; i < blockSize; i++) {
                long prediction;
                switch (order) {
                    case 0: prediction = 0; break;
                    case 1: prediction = result[i - 1]; break;
                    case 2: prediction = 2 * result[i - 1] - result[i - 2]; break;
                    case 3: prediction = 3 * result[i - 1] - 3 * result[i - 2] + result[i - 3]; break;
                    default: prediction = 4 * result[i - 1] - 6 * result[i - 2] + 4 * result[i - 3] - result[i - 4]; break;
                }
                result[i] += prediction;
            }
        } else if (type >= 32) {
            int order = type - 31;
            for (int i = 0; i < order; i++) {
                result[i] = input.readSignedInt(depth);
            }
            int precision = input.readUint(4) + 1;
            if (precision == 16) {
                throw new IOException("Invalid LPC precision");
            }
            int shift = input.readSignedInt(5);
            if (shift < 0) {
                throw new IOException("Invalid LPC shift");
            }
            long[] coefficients = new long[order];
            for (int i = 0; i < order; i++) {
                coefficients[i] = input.readSignedInt(precision);
            }
            readResidual(result, blockSize, order);
            for (int i = order; i < blockSize; i++) {
                long sum = 0;
                for (int j = 0; j < order; j++) {
                    sum += coefficients[j] * result[i - 1 - j];
                }
                result[i] += sum >> shift;
            }
        } else {
            throw new IOException("Reserved subframe type " + type);
        }
        if (wastedBits > 0) {
            for (int i = 0; i < blockSize; i++) {
                result[i] <<= wastedBits;
            }
        }
    }

    // Reads the Rice coded residual of result[order...] into place
    public final void readResidual(long[] result, int blockSize, int order) throws IOException {
        int method = input.readUint(2);
        if (method > 1) {
            throw new IOException("Reserved residual coding method");
        }
        int paramBits = method == 0 ? 4 : 5;
        int escape = method == 0 ? 15 : 31;
        int partitionOrder = input.readUint(4);
        int partitions = 1 << partitionOrder;
        int partitionSize = blockSize >> partitionOrder;
        int index = order;
        for (int p = 0; p < partitions; p++) {
            int count = p == 0 ? partitionSize - order : partitionSize;
            int param = input.readUint(paramBits);
            if (param == escape) {
                int bits = input.readUint(5);
                for (int i = 0; i < count; i++) {
                    result[index++] = bits == 0 ? 0 : input.readSignedInt(bits);
                }
            } else {
                for (int i = 0; i < count; i++) {
                    result[index++] = input.readRiceSignedInt(param);
                }
            }
        }
    }
}
