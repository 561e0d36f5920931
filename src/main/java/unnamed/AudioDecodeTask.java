/*
 * Decodes one WAV or FLAC file into an AudioSource, resampling when the file's sample rate differs
 * from the in-memory rate. run dispatches on source.fileType. The decoders push samples through
 * writeInts, writeFloats or appendPcmBytes, and those split writes to fit the source's free space
 * and call throttle between chunks. The state field sets the pacing, and cancelled is polled at
 * every step so decoding stops between chunks once it is set. Afterwards run either rewinds a
 * cancelled source or marks it loaded and notifies the engine's callbacks.
 */
package unnamed;

import android.os.SystemClock;
import android.text.TextUtils;

import com.zalberio.completetrainerapps.App;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Objects;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public final class AudioDecodeTask implements Runnable {
    public final AudioSource source;
    /**
     * Checked before each append and in every loop; once true, decoding stops at the next check
     * and run takes the cancel path.
     */
    public boolean cancelled;
    /**
     * Set only when audio is read from a zip; run closes it after a decode that returns normally.
     */
    public ZipFile zipFile;
    /**
     * Set when copyToTempFile copies an asset; run deletes it after a decode that returns
     * normally.
     */
    public File tempFile;
    /**
     * Pacing mode. 1 skips throttling, 2 sleeps 4 ms per chunk, and 3 and 4 wait on playback
     * position. Only 4 splits writes to the source's free space.
     */
    public int state;

    /**
     * Lead, in frames, that loading may keep over playback; in states 3 and 4 throttle blocks
     * while the loaded end is further ahead than this.
     */
    public final int bufferMargin;

    public AudioDecodeTask(AudioSource source, int bufferMargin) {
        this.source = source;
        // Starts in state 1, so throttle does nothing until a caller changes state.
        this.state = 1;
        this.bufferMargin = bufferMargin;
    }

    /**
     * Appends samplesPerChannel frames from a channel-major float buffer. Outside state 4, or when
     * everything fits, it appends in one call. Otherwise it loops, each pass taking at most the
     * source's free sample count and throttling before the next pass.
     */
    public final void writeFloats(float[][] buffer, int samplesPerChannel) {
        if (cancelled) return;

        int channels = buffer.length;
        // Counts samples over all channels, because getFreeSampleCount is compared against it; for
        // example 2 channels × 1024 frames = 2048.
        int totalSamples = samplesPerChannel * channels;

        if (state != 4 ||
                totalSamples <= source.getFreeSampleCount()) {
            if (!cancelled) {
                source.appendFloatSamples(buffer, 0, samplesPerChannel);
            }
            throttle();
            return;
        }

        int sampleOffset = 0;
        while (!cancelled && sampleOffset < totalSamples) {
            // Example: 2048 samples with 500 free appends 500 samples (250 frames from frame 0),
            // moves the offset to 500, and the next pass starts at frame 250.
            int samplesToAppend = Math.min(totalSamples - sampleOffset,
                    source.getFreeSampleCount());
            if (!cancelled) {
                source.appendFloatSamples(buffer,
                        sampleOffset / channels,
                        samplesToAppend / channels);
            }
            sampleOffset += samplesToAppend;
            throttle();
        }
    }

    /**
     * Same splitting as writeFloats, for int samples. offset is the frame where this block starts
     * in a buffer that holds the whole file, so each chunk starts at offset plus the samples
     * already written divided by channels.
     */
    public final void writeInts(int[][] buffer, int offset, int samplesPerChannel) {
        if (cancelled) return;
        int channels = buffer.length;
        int totalSamples = samplesPerChannel * channels;

        if (state != 4 ||
                totalSamples <= source.getFreeSampleCount()) {
            if (!cancelled) {
                source.appendIntSamples(buffer, offset, samplesPerChannel);
            }
            throttle();
            return;
        }

        int sampleOffset = 0;
        while (!cancelled && sampleOffset < totalSamples) {
            int samplesToAppend = Math.min(totalSamples - sampleOffset,
                    source.getFreeSampleCount());
            if (!cancelled) {
                source.appendIntSamples(buffer,
                        offset + sampleOffset / channels,
                        samplesToAppend / channels);
            }
            sampleOffset += samplesToAppend;
            throttle();
        }
    }

    /**
     * Gives the FLAC reader a real file to open. Locations 2 (files dir) and 3 (cache dir) return
     * the file under that directory. Assets are copied in 8 KB chunks into a new file under
     * cacheDir/temp, which is kept in tempFile so run can delete it.
     */
    public final File copyToTempFile() throws IOException {
        File localFile;
        InputStream inputStream;

        if (source.fileLocation == 2 ||
                source.fileLocation == 3) {
            String localPath;
            if (source.fileLocation == 2) {
                localPath = AudioEngineUtils.getContext().getFilesDir().getPath();
            } else {
                localPath = AudioEngineUtils.getContext().getCacheDir().getPath();
            }
            if (TextUtils.isEmpty(null)) {
                localFile = new File(localPath + "/" + source.filename);
                return localFile;
            } else {
                zipFile = new ZipFile(localPath + "/" + source.filename);
                ZipEntry entry = zipFile.getEntry(null);
                inputStream = zipFile.getInputStream(entry);
            }
        } else {
            inputStream = AudioEngineUtils.getContext().getResources().getAssets().open(source.filename);
        }

        File tempDir = new File(AudioEngineUtils.getContext().getCacheDir() + "/temp");
        if (!tempDir.exists()) {
            // The mkdirs result is not checked; if the directory is still missing, the
            // FileOutputStream below throws.
            tempDir.mkdirs();
        }

        String tempBaseName = AudioEngineUtils.newTempFileName();
        tempFile = new File(tempDir, tempBaseName);

        OutputStream outputStream = new FileOutputStream(tempFile);
        byte[] buffer = new byte[8192];
        int bytesRead;
        while ((bytesRead = inputStream.read(buffer)) != -1) {
            outputStream.write(buffer, 0, bytesRead);
        }

        // Close errors are ignored because every byte has already been written.
        try {
            inputStream.close();
        } catch (Exception ignored) {
        }
        try {
            outputStream.close();
        } catch (Exception ignored) {
        }

        return tempFile;
    }

    /**
     * Opens the audio for WAV decoding: location 1 from assets, 2 from the files dir, any other
     * value from the cache dir.
     */
    public final InputStream openStream() throws IOException {
        if (source.fileLocation == 1) {
            return AudioEngineUtils.getContext().getResources().getAssets().open(source.filename);
        }

        String localPath;
        if (source.fileLocation == 2) {
            localPath = AudioEngineUtils.getContext().getFilesDir().getPath();
        } else {
            localPath = AudioEngineUtils.getContext().getCacheDir().getPath();
        }

        if (TextUtils.isEmpty(null)) {
            return new FileInputStream(localPath + "/" + source.filename);
        } else {
            zipFile = new ZipFile(localPath + "/" + source.filename);
            ZipEntry entry = zipFile.getEntry(null);
            return zipFile.getInputStream(entry);
        }
    }

    /**
     * Checks the stream marker, reads all metadata to get StreamInfo, then decodes audio blocks
     * into one int buffer sized for the whole file. Without resampling, each block goes straight
     * to writeInts. With resampling, frames go to the resampler in blockSize chunks, and the
     * remainder and flushed tail are written after the loop.
     */
    public final void decodeFlac() throws IOException {
        FlacDecoder decoder = null;

        int originalSampleRate = source.fileSampleRate;
        int newSampleRate = source.memorySampleRate;
        // Resampling is needed whenever the rates differ, for example 48000 in the file and 44100
        // in memory.
        boolean resync = (originalSampleRate != newSampleRate);

        Resampler resampler = null;
        if (resync) {
            resampler = new Resampler(this);
        }

        try {
            File tempFile = copyToTempFile();
            decoder = new FlacDecoder();
            Objects.requireNonNull(tempFile);
            FlacFileInput input = new FlacFileInput();
            input.file = new RandomAccessFile(tempFile, "r");
            decoder.input = input;
            // "fLaC" stream marker
            if (input.readUint(32) != 1716281667) {
                throw new IOException("Invalid magic string");
            }
            decoder.dataOffset = -1L;

            // Reads metadata blocks until readNextMetadata returns null; streamInfo is read right
            // after this loop.
            while (decoder.readNextMetadata() != null) {
            }

            StreamInfo info = (StreamInfo) decoder.streamInfo;

            int sampleBits = info.sampleDepth;
            // 16- and 24-bit depths pass; a 12-bit stream is rejected.
            if (sampleBits % 8 != 0) {
                throw new UnsupportedOperationException("Only whole-byte sample depth supported");
            }

            int channels = info.channelCount;
            // Holds every sample of the file; a 3-minute stereo 44.1 kHz file needs 2 × 7,938,000
            // ints. sampleCount is cast to int.
            int samplesPerChannel = (int) info.sampleCount;
            int[][] tempSampleBuffer = new int[channels][samplesPerChannel];

            int blockSize = resync ? resampler.blockSize : 0;
            int totalFramesDecoded = 0;
            int resampledFrames = 0;
            int unwrittenFrames = 0;

            while (!cancelled) {
                // Each call fills the buffer starting at frame totalFramesDecoded; returning 0
                // frames means the audio has ended.
                int framesDecoded = decoder.readAudioBlock(tempSampleBuffer, totalFramesDecoded);
                if (framesDecoded == 0) {
                    break;
                }

                if (!resync) {
                    writeInts(tempSampleBuffer, totalFramesDecoded, framesDecoded);
                } else {
                    unwrittenFrames += framesDecoded;
                    // Example: blockSize 4096 and 10000 unwritten frames resample two blocks and
                    // carry 1808 frames to the next block or the final pass.
                    while (!cancelled && unwrittenFrames >= blockSize) {
                        Resampler.resampleInts(resampler, tempSampleBuffer, resampledFrames, blockSize);
                        writeFloats(resampler.output, resampler.outputLength);
                        unwrittenFrames -= blockSize;
                        resampledFrames += blockSize;
                    }
                }
                totalFramesDecoded += framesDecoded;
            }

            // After input ends, the leftover frames (fewer than blockSize) are resampled and
            // written, then flush drains what the resampler still holds.
            if (!cancelled && resync) {
                Resampler.resampleInts(resampler, tempSampleBuffer, resampledFrames, unwrittenFrames);
                float[][] output = resampler.output;
                writeFloats(output, resampler.outputLength);
                resampler.flush();
                writeFloats(output, resampler.outputLength);
            }
        } finally {
            // Closes the file and clears decoder and reader state. Close errors are caught so they
            // cannot replace an exception thrown from the try block.
            if (decoder != null) {
                try {
                    FlacFileInput input = (FlacFileInput) decoder.input;
                    if (input != null) {
                        decoder.streamInfo = null;
                        decoder.metadataBlock = null;
                        decoder.currentFrame = null;
                        RandomAccessFile file = input.file;
                        if (file != null) {
                            file.close();
                            input.file = null;
                            input.buffer = null;
                            input.bufferIndex = -1;
                            input.bufferLength = -1;
                            input.bufferStart = 0L;
                            input.bitBuffer = -1;
                            input.bitCount = -1;
                            input.crc8 = -1;
                            input.crc16 = -1;
                        }
                        decoder.input = null;
                    }
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * Reads 16-bit little-endian PCM after a 44-byte header. Without resampling, raw bytes go to
     * appendPcmBytes and are split to free space in state 4, like writeInts. With resampling, each
     * sample becomes a float in [-1, 1), is de-interleaved into resampler.input, then resampled
     * and written.
     */
    public final void decodeWav() throws IOException {
        InputStream is = null;

        int originalSampleRate = source.fileSampleRate;
        int newSampleRate = source.memorySampleRate;
        boolean needsResync = (originalSampleRate != newSampleRate);

        Resampler resampler = null;
        if (needsResync) {
            resampler = new Resampler(this);
        }

        byte[] buffer;

        try {
            is = openStream();
            if (needsResync) {
                // Two bytes per sample, so one read fills exactly resampler.inputSize samples;
                // otherwise 8192 bytes give 4096 samples.
                buffer = new byte[resampler.inputSize * 2];
            } else {
                buffer = new byte[8192];
            }
            // Skip the 44-byte WAV header
            is.read(buffer, 0, 44);
            int bytesRead;
            // cancelled is checked before and after the blocking read, so a cancel during the read
            // skips that block.
            while (!cancelled && ((bytesRead = is.read(buffer)) > 0) && !cancelled) {
                if (!needsResync) {
                    // Counts 16-bit samples over all channels, matching the units of
                    // getFreeSampleCount.
                    int framesRead = bytesRead / 2;

                    if (cancelled) {
                        break;
                    }

                    if (state != 4 ||
                            framesRead <= source.getFreeSampleCount()) {
                        if (!cancelled) {
                            source.appendPcmBytes(buffer, 0, framesRead);
                        }
                        throttle();
                    } else {
                        int totalFramesRead = 0;
                        while (!cancelled && totalFramesRead < framesRead) {
                            int framesToAppend = Math.min(framesRead - totalFramesRead,
                                    source.getFreeSampleCount());
                            if (!cancelled) {
                                // The byte offset is twice the number of samples already appended.
                                source.appendPcmBytes(buffer, totalFramesRead * 2, framesToAppend);
                                totalFramesRead += framesToAppend;
                            }
                            throttle();
                        }
                    }
                } else {
                    int framesRead = bytesRead / 2;
                    float converted;
                    float[][] resamplingSourceBuffer = resampler.input;
                    for (int i = 0; i < framesRead; i++) {
                        // Joins the low and high bytes into a signed short and scales it; for
                        // example, bytes 0x00, 0x40 give 16384, which becomes 0.5.
                        converted = (short) (((buffer[i * 2 + 1] & 0xff) << 8) |
                                (buffer[i * 2] & 0xff)) / 32768f;
                        // Stereo: even samples go to channel 0 and odd samples to channel 1 at
                        // index i/2; for example, i=5 lands in channel 1, slot 2.
                        if (resampler.stereo) {
                            if (i % 2 == 0) {
                                resamplingSourceBuffer[0][i / 2] = converted;
                            } else {
                                resamplingSourceBuffer[1][(i - 1) / 2] = converted;
                            }
                        } else {
                            resamplingSourceBuffer[0][i] = converted;
                        }
                    }
                    resampler.resample(framesRead);
                    writeFloats(resampler.output, resampler.outputLength);
                }
            }

            // Once input ends, flush emits the samples still held in the resampler.
            if (!cancelled && needsResync) {
                resampler.flush();
                writeFloats(resampler.output, resampler.outputLength);
            }
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * Paces decoding against playback after each chunk. Cancel and state 1 return at once, and
     * state 2 sleeps 4 ms. States 3 and 4 sleep in 4 ms steps while playback is more than
     * bufferMargin frames behind the loaded end; any other state returns without waiting.
     */
    public final void throttle() {
        if (cancelled || state == 1) {
            return;
        }
        SystemClock.uptimeMillis();
        if (state == 2) {
            try {
                Thread.sleep(4);
            } catch (InterruptedException ignored) {
            }
        } else {
            while (!cancelled && (state == 4 ||
                    state == 3)) {
                int highestFrame = source.highestFrameRetrieved;
                int limitFrame;
                // numberOfSamplesLoaded counts samples, so it is halved into frames unless
                // channelConfiguration is 1; for example, 88200 stereo samples are 44100 frames.
                if (source.channelConfiguration == 1) {
                    limitFrame = source.numberOfSamplesLoaded;
                } else {
                    limitFrame = source.numberOfSamplesLoaded / 2;
                }
                // Example: 44100 frames loaded and a margin of 8820 give a limit of 35280;
                // playback at 30000 sleeps, playback at 36000 continues.
                if (highestFrame < limitFrame - bufferMargin) {
                    try {
                        Thread.sleep(4);
                    } catch (InterruptedException ignored) {
                    }
                } else {
                    break;
                }
            }
        }
        SystemClock.uptimeMillis();
    }

    @Override
    public final void run() {
        SystemClock.uptimeMillis();

        if (source.pendingDiscard) {
            source.pendingDiscard = false;
            source.loader.cancelled = true;
        }

        if (!cancelled) {
            try {
                if (source.fileType == 0) {
                    decodeWav();
                } else if (source.fileType == 1) {
                    decodeFlac();
                } else if (source.fileType == 2) {
                    // fileType 2 always fails and reaches onLoadError like any other decode
                    // exception.
                    throw new RuntimeException("MP3 support is disabled!");
                } else {
                    throw new IllegalArgumentException("Unknown file type: " + source.fileType);
                }
            } catch (final Exception e) {
                source.onLoadError(e);
                return;
            } catch (final OutOfMemoryError e) {
                final Exception par = new RuntimeException("OutOfMemory");
                source.onLoadError(par);
                return;
            }

            if (zipFile != null) {
                try {
                    zipFile.close();
                } catch (IOException ignored) {
                }
            }
            if (tempFile != null) {
                try {
                    tempFile.delete();
                } catch (Exception ignored) {
                }
            }
        }

        // Detaches this task from the source. The source is reset fully if discardWhenDone is set;
        // otherwise its status and count are cleared and highestFrameRetrieved is set to -1.
        if (cancelled) {
            source.loader = null;
            source.pendingDiscard = false;
            if (source.discardWhenDone) {
                source.reset();
            } else {
                source.status = 0;
                source.numberOfSamplesLoaded = 0;
                source.highestFrameRetrieved = -1;
            }
            return;
        }

        SystemClock.uptimeMillis();
        int status = source.status;
        // Status 8 resets the source and 9 leaves it untouched; any other status becomes 2 and the
        // engine is notified.
        if (status == 8) {
            source.reset();
        } else if (status != 9) {
            source.status = 2;
            source.loader = null;
            final AudioEngine engine = source.engine;
            notifyEngine:
            {
                if (engine != null) {
                    // Cleared before callbacks run, so each load notifies its engine once.
                    source.engine = null;
                    ArrayList callbacks = engine.callbacks;
                    // One callback is called directly. With several, a copy is iterated, so
                    // changes to engine.callbacks made during the callbacks don't affect the loop.
                    if (callbacks.size() == 1) {
                        AudioEngineCallback callback = null;
                        try {
                            callback = (AudioEngineCallback) callbacks.get(0);
                        } catch (IndexOutOfBoundsException ignored) {
                        }
                        if (callback != null) {
                            callback.onEngineStopped();
                        }
                    } else {
                        ArrayList callbacksCopy = new ArrayList<>(callbacks);
                        int size = callbacksCopy.size();
                        for (int i = 0; i < size; i++) {
                            AudioEngineCallback callback = (AudioEngineCallback) callbacksCopy.get(i);
                            if (callback != null) {
                                callback.onEngineStopped();
                            }
                        }
                    }
                    // For non-WAV sources, markForWavWrite runs under engine.sourcesLock, then
                    // DispatchTask 4 is posted. If marking throws, the error is logged with the
                    // source's description and posting is skipped by leaving the labeled block.
                    if (source.fileType != 0) {
                        try {
                            synchronized (engine.sourcesLock) {
                                source.markForWavWrite();
                            }
                        } catch (final RuntimeException e1) {
                            ErrorReporter.setCustomKey("crashingAudioSource", source.toString());
                            ErrorReporter.logException(e1);
                            break notifyEngine;
                        }
                        try {
                            App.postToBackground(new DispatchTask(4, engine, source));
                        } catch (final Exception e1) {
                            ErrorReporter.logException(e1);
                        }
                    }
                }
            }
            // If status is still 2 after notifying, the source is reset when discardWhenDone is
            // set, otherwise moved to 3.
            if (source.status == 2) {
                if (source.discardWhenDone) {
                    source.reset();
                } else {
                    source.status = 3;
                }
            }
        }
    }
}
