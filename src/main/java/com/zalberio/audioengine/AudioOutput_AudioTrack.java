/*
 * Drives 16-bit stereo PCM output through an AudioTrack and estimates how far playback lags behind
 * what has been written. configureBuffer resets the write counter and the pause and stop flags,
 * and picks the buffer size. updateTimestamp turns the write counter and the track's reported play
 * position into outputLatency in nanoseconds. playAndDispatch starts the track and tells the
 * engine's callbacks that it has started. framesWritten and sampleRate are the state these steps
 * share.
 */
package com.zalberio.audioengine;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTimestamp;
import android.media.AudioTrack;

import java.lang.reflect.Method;
import java.util.ArrayList;

import unnamed.AudioEngine;
import unnamed.AudioEngineCallback;
import unnamed.AudioEngineUtils;
import unnamed.AudioSession;
import unnamed.DispatchRunnable;

public class AudioOutput_AudioTrack {
    public AudioEngine engine;
    public AudioSession callback = null;
    public int sampleRate;
    public AudioTrack audioTrack;
    public int bufferSizeInFrames;
    public boolean stopRequested;
    public boolean isPaused;
    public boolean isStopped;
    /**
     * Set to -1 until configureBuffer resets it to 0. updateTimestamp compares it against the
     * track's played frame position.
     */
    public long framesWritten = -1L;
    /**
     * This is Long.MIN_VALUE + 1. updateTimestamp only ever stores positive values, so this one is
     * never produced by an update.
     */
    public long outputLatency = -9223372036854775807L;
    public long lastTimestampUpdate;
    public AudioTimestamp timestamp;
    public int bufferSizeInBytes;
    // Ask for the platform's low latency output where it has one
    public boolean lowLatency = true;
    // Let a LatencyTuner shrink the track buffer until underruns appear
    public boolean autoTuneBuffer = true;

    /**
     * Runs the output: creates the AudioTrack, then renders and writes buffers until stopRequested
     * is set. AudioEngine.start2 calls it on a new thread.
     */
    public final void play() {
        new DispatchRunnable(1, this).run();
    }

    /**
     * Tries three sources in turn and keeps the first positive one: the track timestamp, then the
     * track's latency, then the audio manager's output latency. If none gives a positive value,
     * outputLatency keeps whatever it held before.
     */
    public final void updateTimestamp() {
        if (this.audioTrack != null) {
            if (this.timestamp == null) {
                this.timestamp = new AudioTimestamp();
            }

            if (this.audioTrack.getTimestamp(this.timestamp)) {
                // Frames written but not yet played are converted to nanoseconds, then reduced by
                // the time since the timestamp was taken. Example at 48000 Hz: 4800 frames ahead
                // give 100000000 ns, and a timestamp 20 ms old leaves 80000000 ns. Multiplying
                // before dividing keeps the precision of single frames.
                long bufferNanos = this.framesWritten - this.timestamp.framePosition;
                bufferNanos = 1000000000L * bufferNanos / (long)this.sampleRate;
                bufferNanos = bufferNanos + this.timestamp.nanoTime - System.nanoTime();
                // A zero or negative estimate is not stored, and control falls through to the
                // reflective fallbacks.
                if (bufferNanos > 0L) {
                    this.outputLatency = bufferNanos;
                    return;
                }
            }
        }

        try {
            // getLatency is looked up by reflection and its result is treated as milliseconds. Any
            // failure, including invoking it on a null audioTrack, lands in the catch and moves
            // on.
            Method getLatencyMethod = AudioTrack.class.getMethod("getLatency");
            Integer latencyMillis = (Integer)getLatencyMethod.invoke(this.audioTrack);
            long latencyNanos = (long)latencyMillis * 1000000L;
            if (latencyNanos > 0L) {
                this.outputLatency = latencyNanos;
                return;
            }
        } catch (Exception e2) {
            // fall back to the output latency of the audio manager
        }

        // This is the last fallback: the manager's output latency for the music stream, also
        // treated as milliseconds.
        AudioManager mAudioManager = (AudioManager) AudioEngineUtils.getContext().getSystemService(Context.AUDIO_SERVICE);

        try {
            Method getOutputLatencyMethod = mAudioManager.getClass().getMethod("getOutputLatency", int.class);
            Integer latencyMillis = (Integer)getOutputLatencyMethod.invoke(mAudioManager, AudioManager.STREAM_MUSIC);
            long latencyNanos = (long)latencyMillis * 1000000L;
            if (latencyNanos > 0L) {
                this.outputLatency = latencyNanos;
            }
        } catch (Exception e3) {
            // latency stays unchanged
        }
    }

    /**
     * Resets framesWritten to 0 and clears isPaused and isStopped, then returns the buffer size in
     * frames. A forcedBufferSize of -1 means the platform minimum is used, scaled by
     * extraBuffersFactor. Example: a minimum of 3840 bytes with factor 2 gives 7680 bytes, which
     * is 1920 frames.
     */
    public final int configureBuffer(int extraBuffersFactor, int forcedBufferSize) {
        this.framesWritten = 0L;
        this.isPaused = this.isStopped = false;

        if (forcedBufferSize != -1) {
            AudioEngineUtils.log("Using a forced buffer size of " + forcedBufferSize + " frames");
            this.bufferSizeInFrames = forcedBufferSize;
            this.bufferSizeInBytes = forcedBufferSize * 4; // 16-bit stereo: 4 bytes per frame
        } else {
            this.bufferSizeInBytes = AudioTrack.getMinBufferSize(this.sampleRate, AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT);
            // When the platform cannot report a minimum, the failure is logged, 8000 bytes is used
            // instead, and that value is scaled by the factor like a normal result.
            if (this.bufferSizeInBytes == AudioTrack.ERROR || this.bufferSizeInBytes == AudioTrack.ERROR_BAD_VALUE) {
                AudioEngineUtils.logException(3, new RuntimeException("AudioTrack.getMinBufferSize returned " + this.bufferSizeInBytes));
                this.bufferSizeInBytes = 8000;
            }

            this.bufferSizeInBytes *= extraBuffersFactor;
            this.bufferSizeInFrames = this.bufferSizeInBytes / 4;
        }

        return this.bufferSizeInFrames;
    }

    /**
     * Calls play repeatedly, sleeping 20 ms after each failure, with no limit on retries. Once
     * play succeeds, and only when engineState is 0 or 1, it sets engineState to 2 and calls
     * onEngineStarted on each registered callback. A call in any other state notifies no one.
     */
    public static void playAndDispatch(AudioOutput_AudioTrack output) {
        while(true) {
            try {
                output.audioTrack.play();
            } catch (Exception e) {
                try {
                    Thread.sleep(20L);
                } catch (Exception e1) {
                    // retry right away
                }
                continue;
            }

            AudioEngine engine = output.engine;
            ArrayList callbacks = engine.callbacks;
            int engineState = engine.engineState;
            if (engineState == 0 || engineState == 1) {
                engine.engineState = 2;
                int size = callbacks.size();
                // A single callback is called straight from the list. With several callbacks, or
                // none, a copy is iterated, so a callback that changes the list does not disturb
                // the loop.
                if (size == 1) {
                    try {
                        AudioEngineCallback engineCallback = (AudioEngineCallback)callbacks.get(0);
                        engineCallback.onEngineStarted();
                    } catch (IndexOutOfBoundsException e) {
                        // list changed meanwhile
                    }
                } else {
                    ArrayList callbacksCopy = new ArrayList(callbacks);
                    int copySize = callbacksCopy.size();
                    for (int i = 0; i < copySize; i++) {
                        AudioEngineCallback engineCallback = (AudioEngineCallback)callbacksCopy.get(i);
                        engineCallback.onEngineStarted();
                    }
                }
            }

            return;
        }
    }
}
