package unnamed;

import com.zalberio.completerhythmtrainer.R;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

// An audio source whose samples are decoded either into memory (in chunks) or into a stream buffer.
public final class AudioSource {

    private static final int STATUS_ERROR = -1;
    private static final int STATUS_DEFAULT = 0;
    private static final int STATUS_LOADING = 1;
    private static final int STATUS_LOADED = 2;
    private static final int STATUS_SAVED_TO_WAV = 3;
    private static final int STATUS_AVAILABLE_FOR_WAV = 5;
    private static final int STATUS_TO_BE_DISCARDED = 8;
    private static final int STATUS_UNLOADED = 9;

    private static final int LOAD_MODE_MEMORY = 2;
    private static final int LOAD_MODE_STREAM = 4;

    private static final int CHANNEL_CONFIGURATION_MONO = 1;
    private static final int CHANNEL_CONFIGURATION_STEREO = 2;

    private static final int AUDIO_SAMPLES_CHUNK_SIZE = 4096;

    // An ID to identify this AudioSource.
    public String id;

    // What kind of file this is.
    public int fileType;

    // Where to find the source file.
    public int fileLocation;

    // The filename of the source file.
    public String filename;

    // The file name of this AudioSource's WAV copy in the engine's cache directory.
    public String cacheName;

    // 1 for mono, 2 for stereo.
    public int channelConfiguration;

    // The file sample rate.
    public int fileSampleRate;

    // The memory sample rate.
    public int memorySampleRate;

    /*
    * The status of this AudioSource. Valid values:
    *
    *  -1 - An error occurred during loading
    *   0 - Just created
    *   1 - Loading (that is, decoding)
    *   2 - Loaded
    *   3 - Written as WAV
    *   5 - Ready for a WAV write
    *   8 - Will be discarded as soon as the loading finishes
    *   9 - Discarded
    */
    public int status = 0;

    // Marks this AudioSource as to be discarded as soon as it is done.
    public boolean discardWhenDone;

    // Marks this AudioSource as to be discarded as soon as its loading task
    // finishes.
    public boolean pendingDiscard;

    // An array containing arrays of samples. Each of those arrays contains
    // 4096 samples.
    public ArrayList samples = null;

    /*
     * The load mode of this AudioSource:
     *
     * 2 - LOAD_MODE_MEMORY
     * 4 - LOAD_MODE_STREAM
     */
    public int loadMode;

    // The decoding task that is loading this AudioSource
    public AudioDecodeTask loader;

    // The engine loading this AudioSource, told when the loading ends
    public AudioEngine engine;

    // An array containing the stream buffer.
    public short[] streamSamples = null;

    // The number of values added by the decoder.
    public int numberOfSamplesLoaded;

    // The highest frame index retrieved so far, -1 if none.
    public int highestFrameRetrieved;

    // Sets the loading mode to "memory", meaning that the samples are kept in chunks of
    // AUDIO_SAMPLES_CHUNK_SIZE samples in `samples`.
    public final void setLoadModeMemory() {
        if (loadMode != LOAD_MODE_STREAM) {
            loadMode = LOAD_MODE_MEMORY;
            if (loader != null) {
                loader.state = LOAD_MODE_MEMORY;
            }
        } else {
            AudioEngineUtils.log("Can't change load mode of an audio source that has its load mode set to LOAD_MODE_STREAM");
        }
    }

    public AudioSource(String id, int fileType, int fileLocation, String filename, int fileSampleRate, int memorySampleRate) {
        samples = null;
        streamSamples = null;
        status = STATUS_DEFAULT;
        set(id, fileType, fileLocation, filename, fileSampleRate, memorySampleRate);
    }

    // Sets all the values for this AudioSource and prepares it for loading
    // Only to be used when current AudioSource status is STATUS_DEFAULT, STATUS_SAVED_TO_WAV, STATUS_UNLOADED or STATUS_ERROR
    public final void set(String id, int fileType, int fileLocation, String filename, int fileSampleRate, int memorySampleRate) {
        if (status != STATUS_DEFAULT && status != STATUS_SAVED_TO_WAV && status != STATUS_UNLOADED && status != STATUS_ERROR) {
            AudioEngineUtils.log("Can't call set() on an audio source that has status " + status + ". Current ID: " + this.id + ", new ID: " + id);
            return;
        }

        this.id = id;
        this.fileType = fileType;
        this.fileLocation = fileLocation;
        this.filename = filename;
        this.cacheName = id + ".wav";
        this.channelConfiguration = CHANNEL_CONFIGURATION_MONO;
        this.fileSampleRate = fileSampleRate;
        this.memorySampleRate = memorySampleRate;
        status = STATUS_DEFAULT;
        discardWhenDone = false;
        pendingDiscard = false;
        numberOfSamplesLoaded = 0;
        highestFrameRetrieved = -1;
    }

    public final void onLoadError(Exception e) {
        if(status == STATUS_TO_BE_DISCARDED) {
            // Done discarding
            reset();
        } else if(status != STATUS_UNLOADED) {
            status = STATUS_ERROR;
            loader = null;
            if (engine != null) {
                ArrayList callbacks = engine.callbacks;
                // The callbacks are looked up but none of them is notified here
                if (callbacks.size() == 1) {
                    try {
                        AudioEngineCallback callback = (AudioEngineCallback) callbacks.get(0);
                    } catch (IndexOutOfBoundsException ignored) {
                    }
                } else {
                    ArrayList clonedCallbacks = new ArrayList<>(callbacks);
                    int size = clonedCallbacks.size();
                    for (int i = 0; i < size; i++) {
                        AudioEngineCallback callback = (AudioEngineCallback) clonedCallbacks.get(i);
                    }
                }
                final Exception originalException = e;
                final String message = "audioSourceLoadedWithError";
                final String audioSourceString = toString();
                ErrorReporter.setCustomKey(message, audioSourceString);
                ErrorReporter.logException(originalException);

                Toaster.showMessage(R.string.error_audio_data_text);
            }
            engine = null;
        }
    }

    /*
    * The WAV header (44 bytes):
    *
    * 4 - RIFF chunk ID
    * 4 - RIFF chunk data size
    * 4 - RIFF format ("WAVE")
    * 4 - fmt subchunk ID
    * 4 - fmt subchunk data size
    * 2 - Audio format
    * 2 - Nr of channels
    * 4 - Sample rate
    * 4 - Byte rate (BitsPerSample * SampleRate * NrOfChannels / 8)
    * 2 - Block align (NrOfChannels * BitsPerSample / 8)
    * 2 - Bits per sample
    * 4 - "data" subchunk ID
    * 4 - Data size
    *
    * Audio data goes after these values
    */

    // Writes the 44 bytes long WAV header for 16-bit PCM data into `dest`, starting from index 0.
    public static void writeWavHeader(int channels, int sampleRate, int numSamples, byte[] dest) {
        byte cSubChunkID[] = { 'f', 'm', 't', ' ' };	// The mark for the fmt subchunk
        int byteSeconds = sampleRate * channels * 16 / 8;
        int byteBlock = channels * 16 / 8;
        int dataByteLength = numSamples * 16 / 8;
        long totalBytesLength = dataByteLength + 36;
        dest[0] = 'R'; dest[1] = 'I'; dest[2] = 'F'; dest[3] = 'F';	// Mark the file as a .wav file
        dest[4] = (byte) (totalBytesLength & 0xff);
        dest[5] = (byte) ((totalBytesLength >> 8) & 0xff);
        dest[6] = (byte) ((totalBytesLength >> 16) & 0xff);
        dest[7] = (byte) ((totalBytesLength >> 24) & 0xff);
        dest[8] = 'W'; dest[9] = 'A'; dest[10] = 'V'; dest[11] = 'E';
        dest[12] = cSubChunkID[0]; dest[13] = cSubChunkID[1]; dest[14] = cSubChunkID[2]; dest[15] = cSubChunkID[3];
        dest[16] = 16; dest[17] = 0; dest[18] = 0; dest[19] = 0;		// Length of the fmt subchunk, always 16 in our case
        dest[20] = 1; dest[21] = 0;  				// Type of format (PCM)
        dest[22] = (byte) channels; dest[23] = 0;	// Nr of Channels
        dest[24] = (byte) (sampleRate & 0xff); dest[25] = (byte) ((sampleRate >> 8) & 0xff); dest[26] = (byte) ((sampleRate >> 16) & 0xff); dest[27] = (byte) ((sampleRate >> 24) & 0xff);
        dest[28] = (byte) (byteSeconds & 0xff); dest[29] = (byte) ((byteSeconds >> 8) & 0xff); dest[30] = (byte) ((byteSeconds >> 16) & 0xff); dest[31] = (byte) ((byteSeconds >> 24) & 0xff);
        dest[32] = (byte) byteBlock; dest[33] = 0;
        dest[34] = (byte) (16 & 0xff); dest[35] = 0;		// Bits per Sample, 16 in our case
        dest[36] = 'd'; dest[37] = 'a'; dest[38] = 't'; dest[39] = 'a';
        dest[40] = (byte) (dataByteLength & 0xff); dest[41] = (byte) ((dataByteLength >> 8) & 0xff);
        dest[42] = (byte) ((dataByteLength >> 16) & 0xff); dest[43] = (byte) ((dataByteLength >> 24) & 0xff);
    }

    // Requests the discard of this AudioSource: a running loading task is told to stop,
    // an idle AudioSource marked for discard is reset right away.
    public final void onRetrieveComplete() {
        if(status == STATUS_LOADING) {
            if(discardWhenDone) {
                status = STATUS_TO_BE_DISCARDED;
            }
            if (loader != null) {
                loader.cancelled = true;
            } else {
                pendingDiscard = true;
            }
        } else if(discardWhenDone && (status == STATUS_DEFAULT || status == STATUS_SAVED_TO_WAV || status == STATUS_ERROR)) {
            // We're done, we were marked for discard
            reset();
        }
    }

    // Adds new 16-bit little-endian PCM data
    public final void appendPcmBytes(byte[] pcmData, int offset, int size) {
        if(status != STATUS_LOADING) {
            return;
        }
        if (loadMode == AudioSource.LOAD_MODE_STREAM) {
            ensureCapacity(size);
            int streamSamplesLength = streamSamples.length;
            for (int i = 0; i < size; i++) {
                streamSamples[numberOfSamplesLoaded % streamSamplesLength] = (short) (
                    ((pcmData[offset + (i * 2)]) & 0xff) | ((pcmData[offset + (i * 2) + 1] & 0xff) << 8)
                );
                numberOfSamplesLoaded++;
            }
        } else {
            int chunkNumber = -1;
            short[] chunk = null;
            for(int i = 0; i < size; i++) {
                int cN = numberOfSamplesLoaded / AUDIO_SAMPLES_CHUNK_SIZE;
                if(cN != chunkNumber) {
                    chunkNumber = cN;
                    if(samples.size() > chunkNumber) {
                        chunk = (short[]) samples.get(chunkNumber);
                    } else {
                        chunk = new short[AUDIO_SAMPLES_CHUNK_SIZE];
                        samples.add(chunk);
                    }
                }
                chunk[numberOfSamplesLoaded % AUDIO_SAMPLES_CHUNK_SIZE] = (short) (
                    ((pcmData[offset + (i * 2)]) & 0xff) | ((pcmData[offset + (i * 2) + 1] & 0xff) << 8)
                );
                numberOfSamplesLoaded++;
            }
        }
    }

    // Adds new float values
    public final void appendFloatSamples(float[][] pcmData, int offset, int size) {
        if(status != STATUS_LOADING) {
            return;
        }
        boolean duplicatedData = channelConfiguration == CHANNEL_CONFIGURATION_STEREO;
        size *= duplicatedData ? 2 : 1;
        if (loadMode == AudioSource.LOAD_MODE_STREAM) {
            ensureCapacity(size);
            int streamSamplesLength = streamSamples.length;
            for(int i = 0; i < size; i++) {
                streamSamples[numberOfSamplesLoaded % streamSamplesLength] = (duplicatedData
                        ? (short)(32767f * (i % 2 == 0 ? pcmData[0][i / 2 + offset] : pcmData[1][(i - 1) / 2 + offset]))
                        : (short)(32767f * pcmData[0][offset + i])
                );
                numberOfSamplesLoaded++;
            }
        } else {
            int chunkNumber = -1;
            short[] chunk = null;
            for(int i = 0; i < size; i++) {
                int cN = numberOfSamplesLoaded / AUDIO_SAMPLES_CHUNK_SIZE;
                if(cN != chunkNumber) {
                    chunkNumber = cN;
                    if(samples.size() > chunkNumber) {
                        chunk = (short[]) samples.get(chunkNumber);
                    } else {
                        chunk = new short[AUDIO_SAMPLES_CHUNK_SIZE];
                        samples.add(chunk);
                    }
                }
                chunk[numberOfSamplesLoaded % AUDIO_SAMPLES_CHUNK_SIZE] = (duplicatedData
                        ? (short)(32767f * (i % 2 == 0 ? pcmData[0][i / 2 + offset] : pcmData[1][(i - 1) / 2 + offset]))
                        : (short)(32767f * pcmData[0][offset + i])
                );
                numberOfSamplesLoaded++;
            }
        }
    }

    // Adds new int values
    public final void appendIntSamples(int[][] pcmData, int offset, int size) {
        if(status != STATUS_LOADING) {
            return;
        }
        boolean duplicatedData = channelConfiguration == CHANNEL_CONFIGURATION_STEREO;
        size *= duplicatedData ? 2 : 1;
        if (loadMode == AudioSource.LOAD_MODE_STREAM) {
            ensureCapacity(size);
            int streamSamplesLength = streamSamples.length;
            for (int i = 0; i < size; i++) {
                streamSamples[numberOfSamplesLoaded % streamSamplesLength] = (short) (duplicatedData
                        ? (i % 2 == 0 ? pcmData[0][i / 2 + offset] : pcmData[1][(i - 1) / 2 + offset])
                        : pcmData[0][offset + i]
                );
                numberOfSamplesLoaded++;
            }
        } else {
            int chunkNumber = -1;
            short[] chunk = null;
            for(int i = 0; i < size; i++) {
                int cN = numberOfSamplesLoaded / AUDIO_SAMPLES_CHUNK_SIZE;
                if(cN != chunkNumber) {
                    chunkNumber = cN;
                    if(samples.size() > chunkNumber) {
                        chunk = (short[]) samples.get(chunkNumber);
                    } else {
                        chunk = new short[AUDIO_SAMPLES_CHUNK_SIZE];
                        samples.add(chunk);
                    }
                }
                chunk[numberOfSamplesLoaded % AUDIO_SAMPLES_CHUNK_SIZE] = (duplicatedData
                        ? (short)(i % 2 == 0 ? pcmData[0][i / 2 + offset] : pcmData[1][(i - 1) / 2 + offset])
                        : (short)(pcmData[0][offset + i])
                );
                numberOfSamplesLoaded++;
            }
        }
    }

    public final void ensureCapacity(int numberOfSamplesToBeLoaded) {
        int available = getFreeSampleCount();
        if(numberOfSamplesToBeLoaded > available) {
            final String message = "Attempt to add ";
            final String messageSuffix = " samples to the audio source. That would overwrite samples that has not been retrieved yet.";
            AudioEngineUtils.log(message + numberOfSamplesToBeLoaded + messageSuffix);
        }
    }

    // How many more samples fit in the stream buffer without overwriting samples
    // that have not been retrieved yet; -1 when not in stream mode.
    public final int getFreeSampleCount() {
        int cS = channelConfiguration == CHANNEL_CONFIGURATION_STEREO ? 2 : 1;
        return loadMode != AudioSource.LOAD_MODE_STREAM ? -1 : streamSamples.length + (highestFrameRetrieved + 1) * cS - numberOfSamplesLoaded;
    }

    public final boolean isLoaded() {
        return !discardWhenDone && (status == STATUS_LOADED || status == STATUS_SAVED_TO_WAV || status == STATUS_AVAILABLE_FOR_WAV);
    }

    public final void reset() {
        discardWhenDone = false;
        status = STATUS_UNLOADED;
        numberOfSamplesLoaded = 0;
        highestFrameRetrieved = -1;
    }

    // Mark this AudioSource for a WAV write operation
    public final void markForWavWrite() {
        if (loadMode != LOAD_MODE_STREAM) {
            if (status == STATUS_LOADED || status == STATUS_SAVED_TO_WAV) {
                status = STATUS_AVAILABLE_FOR_WAV;
            } else {
                throw new RuntimeException("Can't write as WAV an audio source that is not loaded. Status: " + this.status);
            }
        } else {
            AudioEngineUtils.log("Can't write as WAV an audio source set to LOAD_MODE_STREAM");
        }
    }

    // Writes the loaded samples to the stream as a 16-bit PCM WAV file and closes the stream.
    public final void writeWav(FileOutputStream fileOutput) throws IOException {
        if (status != STATUS_AVAILABLE_FOR_WAV) {
            markForWavWrite();
        }

        int samplesRetrieved = numberOfSamplesLoaded;

        byte[] byte_output = new byte[1024];
        byte[] header = new byte [44];
        int stereoFactor = channelConfiguration == CHANNEL_CONFIGURATION_MONO ? 1 : 2;
        int rate = memorySampleRate;
        int sampleNumber = samplesRetrieved;

        try {
            writeWavHeader(stereoFactor, rate, sampleNumber, header);
            fileOutput.write(header, 0, 44);

            int byte_count = 0;
            int chunkNumber = -1;
            short[] chunk = null;
            for (int i = 0; i < samplesRetrieved; i++) {
                int cN = i / AUDIO_SAMPLES_CHUNK_SIZE;
                if(cN != chunkNumber) {
                    chunkNumber = cN;
                    chunk = (short[]) samples.get(chunkNumber);
                }

                short pcm_sample = chunk[i % AUDIO_SAMPLES_CHUNK_SIZE];

                // Write two bytes
                byte_output[byte_count % 1024] = (byte)(pcm_sample & 0xff);
                byte_output[(byte_count + 1) % 1024] = (byte)((pcm_sample & 0xff00) >>> 8);

                byte_count += 2;

                if(byte_count % 1024 == 0) {
                    fileOutput.write(byte_output);
                }
            }

            fileOutput.write(byte_output, 0, byte_count % 1024);

            if(discardWhenDone) {
                reset();
            } else {
                status = STATUS_SAVED_TO_WAV;
            }
        } catch (IOException e) {
            if (discardWhenDone) {
                reset();
            } else {
                status = STATUS_SAVED_TO_WAV;
            }
            try {
                // Close the file
                fileOutput.close();
            } catch (Exception closeException) {
                // Swallow
            }
            throw e;
        }
        try {
            // Close the file
            fileOutput.close();
        } catch (Exception e) {
            // Swallow
        }
    }

    @Override
    public final String toString() {
        return "AudioSource{" +
            "ID='" + id + '\'' +
            ", fileType=" + fileType +
            ", fileLocation=" + fileLocation +
            ", filename='" + filename + '\'' +
            ", zipFilePath='" + null + '\'' +
            ", channelConfiguration=" + channelConfiguration +
            ", fileSampleRate=" + fileSampleRate +
            ", memorySampleRate=" + memorySampleRate +
            ", status=" + status +
            ", numberOfSamplesLoaded=" + numberOfSamplesLoaded +
            ", highestFrameRetrieved=" + highestFrameRetrieved +
            ", loadMode=" + loadMode +
            (samples != null ? (", samples.size()=" + samples.size()) : "") +
            (streamSamples != null ? (", streamSamples.length=" + streamSamples.length) : "") +
            '}';
    }
}
