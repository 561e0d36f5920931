package unnamed;

import java.io.EOFException;
import java.io.IOException;
import java.nio.channels.Channels;

import org.jflac.ChannelData;
import org.jflac.FLACDecoder;
import org.jflac.frame.Frame;
import org.jflac.metadata.Metadata;

/**
 * STAND-IN for the FLAC decoding library the app had inlined, which is not served under its own
 * API. It keeps the members AudioDecodeTask uses and hands the decoding on to the served jflac
 * (org.jflac:jflac-codec). Use: after the "fLaC" marker has been read from input, call
 * readNextMetadata until it returns null, then readAudioBlock until it returns 0.
 */
public final class FlacDecoder {
    public FlacFileInput input;
    public StreamInfo streamInfo;
    // The last metadata block read: {type, content}; the content is the StreamInfo for type 0
    public Object[] metadataBlock;
    // The header of the last frame read: {block size, channel assignment, sample depth}
    public int[] currentFrame;
    // The file position of the first audio frame, -1 until the last metadata block has been read
    public long dataOffset = -1L;

    private FLACDecoder decoder;

    /**
     * Reads the next metadata block and returns {type, content}, or null once the last one has been
     * read.
     */
    public final Object[] readNextMetadata() throws IOException {
        if (dataOffset != -1L) {
            return null;
        }
        if (decoder == null) {
            // jflac reads from just after the marker the caller has read.
            decoder = new FLACDecoder(Channels.newInputStream(input.file.getChannel().position(4)));
        }
        Metadata metadata = decoder.readNextMetadata();
        Object content = metadata;
        int type = metadata instanceof org.jflac.metadata.StreamInfo ? 0 : -1;
        if (type == 0) {
            org.jflac.metadata.StreamInfo info = (org.jflac.metadata.StreamInfo) metadata;
            streamInfo = new StreamInfo();
            streamInfo.minBlockSize = info.getMinBlockSize();
            streamInfo.maxBlockSize = info.getMaxBlockSize();
            streamInfo.minFrameSize = info.getMinFrameSize();
            streamInfo.maxFrameSize = info.getMaxFrameSize();
            streamInfo.sampleRate = info.getSampleRate();
            streamInfo.channelCount = info.getChannels();
            streamInfo.sampleDepth = info.getBitsPerSample();
            streamInfo.sampleCount = info.getTotalSamples();
            content = streamInfo;
        }
        if (metadata.isLast()) {
            dataOffset = 4 + decoder.getTotalBytesRead();
        }
        metadataBlock = new Object[] {type, content};
        return metadataBlock;
    }

    /**
     * Decodes the next frame into samples[channel][offset...] and returns its number of samples
     * per channel, or 0 at the end of the stream.
     */
    public final int readAudioBlock(int[][] samples, int offset) throws IOException {
        Frame frame;
        try {
            frame = decoder.readNextFrame();
        } catch (EOFException e) {
            frame = null;
        }
        if (frame == null) {
            return 0;
        }
        int blockSize = frame.header.blockSize;
        ChannelData[] channels = decoder.getChannelData();
        for (int ch = 0; ch < samples.length; ch++) {
            System.arraycopy(channels[ch].getOutput(), 0, samples[ch], offset, blockSize);
        }
        currentFrame = new int[] {blockSize, frame.header.channelAssignment, frame.header.bitsPerSample};
        return blockSize;
    }
}
