package unnamed;

/**
 * STAND-IN (with FlacDecoder) for the inlined FLAC library: its STREAMINFO block, filled from
 * jflac's.
 *
 * The STREAMINFO metadata block of a FLAC file.
 */
public final class StreamInfo {
    public int minBlockSize;
    public int maxBlockSize;
    public int minFrameSize;
    public int maxFrameSize;
    public int sampleRate;
    public int channelCount;
    public int sampleDepth;
    // Samples per channel, 0 when unknown
    public long sampleCount;
    public byte[] md5 = new byte[16];
}
