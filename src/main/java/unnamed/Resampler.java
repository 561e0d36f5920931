package unnamed;

/**
 * Converts a source's decoded samples from its file sample rate to its memory sample rate by
 * linear interpolation, block by block. Input goes into input (or comes from resampleInts), and
 * each call leaves outputLength frames per channel in output.
 */
public final class Resampler {
    // Input frames per block handed to resampleInts
    public final int blockSize = 4096;
    // Input samples per block handed to resample, all channels interleaved
    public final int inputSize;
    public final boolean stereo;
    public final int channels;
    // Input frames per output frame
    public final double ratio;

    public final float[][] input;
    public final float[][] output;
    public int outputLength;

    // The position of the next output frame, in input frames from the start of the next block. -1
    // is the last frame of the previous block, kept in previous.
    public double position;
    public final float[] previous;

    public Resampler(AudioDecodeTask task) {
        AudioSource source = task.source;
        stereo = source.channelConfiguration == 2;
        channels = stereo ? 2 : 1;
        inputSize = blockSize * channels;
        ratio = (double) source.fileSampleRate / source.memorySampleRate;
        input = new float[channels][blockSize];
        output = new float[channels][(int) Math.ceil(blockSize / ratio) + 2];
        previous = new float[channels];
        position = 0.0;
    }

    /**
     * Resamples count samples of input (count / 2 frames when stereo).
     */
    public final void resample(int count) {
        process(input, 0, stereo ? count / 2 : count);
    }

    /**
     * Resamples frames 16-bit samples of source, starting at offset. Callers pass at most
     * blockSize frames.
     */
    public static void resampleInts(Resampler resampler, int[][] source, int offset, int frames) {
        int n = Math.min(resampler.blockSize, frames);
        for (int ch = 0; ch < resampler.channels; ch++) {
            // A mono source read from a stereo file takes the first channel.
            int[] from = source[Math.min(ch, source.length - 1)];
            float[] to = resampler.input[ch];
            for (int i = 0; i < n; i++) {
                to[i] = from[offset + i] / 32768f;
            }
        }
        resampler.process(resampler.input, 0, n);
    }

    /**
     * Emits what is left of the input: the last input frame, when the next output falls on it.
     */
    public final void flush() {
        outputLength = 0;
        if (position <= -1.0 + 1e-9) {
            for (int ch = 0; ch < channels; ch++) {
                output[ch][0] = previous[ch];
            }
            outputLength = 1;
            position += ratio;
        }
    }

    public final void process(float[][] block, int offset, int frames) {
        int count = 0;
        if (frames > 0) {
            // Each output frame lies between input frames i and i + 1, where -1 is the last frame
            // of the previous block.
            while (position < frames - 1) {
                int i = (int) Math.floor(position);
                float fraction = (float) (position - i);
                for (int ch = 0; ch < channels; ch++) {
                    float a = i < 0 ? previous[ch] : block[ch][offset + i];
                    float b = block[ch][offset + i + 1];
                    output[ch][count] = a + (b - a) * fraction;
                }
                count++;
                position += ratio;
            }
            for (int ch = 0; ch < channels; ch++) {
                previous[ch] = block[ch][offset + frames - 1];
            }
            position -= frames;
        }
        outputLength = count;
    }
}
