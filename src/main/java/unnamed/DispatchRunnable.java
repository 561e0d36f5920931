/*
 * Action 0 marks the custom-program data as loaded and posts a main-thread follow-up. Action 1 is
 * the body of an audio output thread: it builds an AudioTrack, has the engine render float samples
 * in a loop, converts them to 16-bit PCM and writes them. When stopRequested is set, it stops and
 * releases the track and moves the engine and its sessions to their stopped states. On each pass
 * the loop reads the output's fields (stopRequested, bufferSizeInFrames, framesWritten,
 * timestamps) back through target, so a stop set elsewhere ends it. Optional latency tuning
 * shrinks or grows the buffer between writes.
 */
package unnamed;

import android.animation.ValueAnimator;
import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Build;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.LiveData;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.zalberio.audioengine.AudioOutput_AudioTrack;
import com.zalberio.completetrainerapps.App;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.WeakHashMap;
import java.util.concurrent.Delayed;
import java.util.concurrent.TimeUnit;

// Runs one of several posted actions on its target, chosen by the action number.
public final class DispatchRunnable implements Runnable {
    public final int action;
    public Object target;

    public DispatchRunnable(int action, Object target) {
        this.action = action;
        this.target = target;
    }


    @Override
    public final void run() {
        switch (action) {
            // Creating the custom-program manager loads the local data. It is marked initialized
            // before follow-up ActionRunnable action 8 is posted for the same owner, a
            // TaskDispatcher holding the activity and the program id.
            case 0: {
                CustomProgramManager manager = App.instance.getAuxState(true);
                manager.initialized = true;
                TaskDispatcher owner = (TaskDispatcher) this.target;
                App.postToMain(new ActionRunnable(8, owner));
                return;
            }
            case 1: {
                // -19 is THREAD_PRIORITY_URGENT_AUDIO, which raises this rendering thread to audio
                // priority.
                android.os.Process.setThreadPriority(-19);
                AudioOutput_AudioTrack output = (AudioOutput_AudioTrack) this.target;
                // Number of frames in five seconds of audio
                long fiveSecondsOfFrames = output.sampleRate * 5000000000L / 1000000000L;
                AudioTrack audioTrack;
                try {
                    int sdk = Build.VERSION.SDK_INT;
                    if (sdk >= 23) {
                        // Encoding 2 is ENCODING_PCM_16BIT and channel mask 12 is
                        // CHANNEL_OUT_STEREO, matching the interleaved two-samples-per-frame short
                        // PCM written below; usage 14 is USAGE_GAME and content type 2 is
                        // CONTENT_TYPE_MUSIC.
                        AudioFormat format = new AudioFormat.Builder().setEncoding(2).setSampleRate(output.sampleRate).setChannelMask(12).build();
                        AudioAttributes.Builder attributesBuilder = new AudioAttributes.Builder().setUsage(14).setContentType(2);
                        boolean lowLatency = output.lowLatency;
                        // On API 24 and 25, low latency is asked for through attribute flag 256
                        // (FLAG_LOW_LATENCY); from API 26 the builder's performance mode is used
                        // instead.
                        if (lowLatency && sdk >= 24 && sdk < 26) {
                            attributesBuilder.setFlags(256);
                        }
                        AudioTrack.Builder trackBuilder = new AudioTrack.Builder().setAudioAttributes(attributesBuilder.build()).setAudioFormat(format).setBufferSizeInBytes(output.bufferSizeInBytes);
                        if (output.lowLatency && sdk >= 26) {
                            trackBuilder.setPerformanceMode(AudioTrack.PERFORMANCE_MODE_LOW_LATENCY);
                        }
                        audioTrack = trackBuilder.build();
                    } else {
                        // Below API 23 the legacy constructor is used: stream 3 is STREAM_MUSIC,
                        // and the last argument 1 is MODE_STREAM, so data is fed with repeated
                        // write calls.
                        audioTrack = new AudioTrack(3, output.sampleRate, 12, 2, output.bufferSizeInBytes, 1);
                    }
                } catch (UnsupportedOperationException e) {
                    AudioEngineUtils.reportError(2, e);
                    audioTrack = null;
                } catch (IllegalArgumentException e) {
                    // The exception message picks the reported code: a rejected sample rate
                    // reports 1, and any other bad argument reports 11.
                    if (e.getMessage().contains("sample rate")) {
                        AudioEngineUtils.reportError(1, e);
                    } else {
                        AudioEngineUtils.reportError(11, e);
                    }
                    audioTrack = null;
                }
                output.audioTrack = audioTrack;
                AudioOutput_AudioTrack current = (AudioOutput_AudioTrack) this.target;
                AudioTrack track = current.audioTrack;
                if (track != null) {
                    // The requested size is kept so it can be compared with what the platform
                    // granted; on API 23 and later the granted size replaces it, and a mismatch is
                    // only logged.
                    int wantedFrames = current.bufferSizeInFrames;
                    if (Build.VERSION.SDK_INT >= 23) {
                        current.bufferSizeInFrames = track.getBufferSizeInFrames();
                        if (((AudioOutput_AudioTrack) this.target).bufferSizeInFrames != wantedFrames) {
                            String message = StringUtils.builder(wantedFrames, "The wanted buffer size in frames was ", " but the actual buffer size is ").append(((AudioOutput_AudioTrack) this.target).bufferSizeInFrames).toString();
                            AudioEngineUtils.log(message);
                        }
                    }
                    AudioOutput_AudioTrack prepared = (AudioOutput_AudioTrack) this.target;
                    int frames = prepared.bufferSizeInFrames;
                    // Each frame holds two interleaved stereo samples, so for example 256 frames
                    // need 512 floats and 512 shorts.
                    int sampleCount = frames * 2;
                    float[] samples = new float[sampleCount];
                    short[] pcm = new short[sampleCount];
                    LatencyTuner tuner;
                    // Tuning is set up only when it is enabled and the platform granted exactly
                    // the requested size.
                    if (prepared.autoTuneBuffer && wantedFrames == frames) {
                        AudioTrack tunedTrack = prepared.audioTrack;
                        // The device's preferred frames per buffer goes to LatencyTuner, or -1
                        // when the property is missing or is not a number.
                        String property = ((AudioManager) AudioEngineUtils.getContext().getSystemService("audio")).getProperty("android.media.property.OUTPUT_FRAMES_PER_BUFFER");
                        int framesPerBuffer;
                        if (property != null) {
                            try {
                                framesPerBuffer = Integer.parseInt(property);
                            } catch (Exception e) {
                                framesPerBuffer = -1;
                            }
                        } else {
                            framesPerBuffer = -1;
                        }
                        tuner = new LatencyTuner(tunedTrack, framesPerBuffer);
                    } else {
                        tuner = null;
                    }
                    AudioOutput_AudioTrack starting = (AudioOutput_AudioTrack) this.target;
                    boolean started;
                    // With a callback set, playback starts before anything is rendered; otherwise
                    // it starts at the end of the first loop pass, after one buffer has been
                    // written.
                    if (starting.callback != null) {
                        AudioOutput_AudioTrack.playAndDispatch(starting);
                        started = true;
                    } else {
                        started = false;
                    }
                    AudioOutput_AudioTrack running;
                    while (true) {
                        running = (AudioOutput_AudioTrack) this.target;
                        if (running.stopRequested) {
                            break;
                        }
                        try {
                            running.engine.renderAudio(samples, running.bufferSizeInFrames, running.callback);
                        } catch (NullPointerException e) {
                            AudioEngineUtils.reportError(11, e);
                            ((AudioOutput_AudioTrack) this.target).stopRequested = true;
                        }
                        if (!((AudioOutput_AudioTrack) this.target).stopRequested) {
                            long nanoTime = System.nanoTime();
                            AudioOutput_AudioTrack timed = (AudioOutput_AudioTrack) this.target;
                            // While outputLatency holds this sentinel, the timestamp is refreshed
                            // on every pass. Otherwise it is refreshed every 0.5 s until five
                            // seconds of frames are written, then every 5 s; at 48000 Hz that
                            // switch comes after 240000 frames.
                            if (timed.outputLatency != -9223372036854775807L) {
                                long written = timed.framesWritten;
                                if (written > fiveSecondsOfFrames && nanoTime > timed.lastTimestampUpdate + 5000000000L
                                        || written <= fiveSecondsOfFrames && nanoTime > timed.lastTimestampUpdate + 500000000L) {
                                    timed.lastTimestampUpdate = nanoTime;
                                    timed.updateTimestamp();
                                }
                            } else {
                                timed.lastTimestampUpdate = nanoTime;
                                timed.updateTimestamp();
                            }
                            for (int index = 0; index < sampleCount; index++) {
                                // Samples are scaled to the signed 16-bit range and truncated
                                // toward zero, so 0.5 becomes 16383 (0.5 × 32767 = 16383.5).
                                pcm[index] = (short) (int) (samples[index] * 32767.0F);
                            }
                            ((AudioOutput_AudioTrack) this.target).audioTrack.write(pcm, 0, sampleCount);
                            AudioOutput_AudioTrack writer = (AudioOutput_AudioTrack) this.target;
                            long writtenFrames = writer.bufferSizeInFrames;
                            // framesWritten grows by one buffer per write and decides which
                            // timestamp interval applies above.
                            writer.framesWritten += writtenFrames;
                            if (tuner != null) {
                                // Steps the buffer down until underruns appear, then back up on new underruns
                                AudioTrack tunedTrack = (AudioTrack) tuner.target;
                                // State 0 waits until the playhead has passed eight times the
                                // tuner's multiple, then records the underrun count and moves to
                                // state 1. State 1 moves to state 2 on a new underrun or when no
                                // smaller size is accepted. State 2 grows by one step only on new
                                // underruns. Any other state leaves the buffer as it is.
                                int state = tuner.state;
                                boolean resized;
                                if (state != 0) {
                                    if (state == 1) {
                                        int underruns = tunedTrack.getUnderrunCount();
                                        if (underruns > tuner.underruns) {
                                            state = 2;
                                            resized = false;
                                        } else if (!(resized = tuner.adjustBufferSize(-1))) {
                                            state = 2;
                                        }
                                        tuner.underruns = underruns;
                                    } else if (state == 2) {
                                        int underruns = tunedTrack.getUnderrunCount();
                                        resized = underruns > tuner.underruns ? tuner.adjustBufferSize(1) : false;
                                        tuner.underruns = underruns;
                                    } else {
                                        resized = false;
                                    }
                                } else {
                                    if (tunedTrack.getPlaybackHeadPosition() > tuner.multiple * 8) {
                                        tuner.underruns = tunedTrack.getUnderrunCount();
                                        state = 1;
                                    }
                                    resized = false;
                                }
                                tuner.state = state;
                                // After a resize the sample count follows the new buffer size. The
                                // arrays only ever grow, so after a shrink the larger arrays are
                                // reused and only their first sampleCount entries are rendered and
                                // written.
                                if (resized) {
                                    AudioOutput_AudioTrack resizedOutput = (AudioOutput_AudioTrack) this.target;
                                    resizedOutput.bufferSizeInFrames = resizedOutput.audioTrack.getBufferSizeInFrames();
                                    sampleCount = ((AudioOutput_AudioTrack) this.target).bufferSizeInFrames * 2;
                                    if (samples.length < sampleCount) {
                                        samples = new float[sampleCount];
                                        pcm = new short[sampleCount];
                                    }
                                }
                            }
                        }
                        if (!started) {
                            AudioOutput_AudioTrack.playAndDispatch((AudioOutput_AudioTrack) this.target);
                            started = true;
                        }
                    }
                    // The loop exits only through stopRequested. The track is then stopped and
                    // released, and the flag is cleared so the next run starts fresh.
                    running.audioTrack.stop();
                    ((AudioOutput_AudioTrack) this.target).audioTrack.release();
                    AudioOutput_AudioTrack stopped = (AudioOutput_AudioTrack) this.target;
                    stopped.stopRequested = false;
                    AudioEngine engine = stopped.engine;
                    // The engine's earlier state must be read here, before it is overwritten with
                    // 5, to decide whether shutdown runs at the end.
                    boolean restart = engine.engineState == 4;
                    engine.engineState = 5;
                    engine.started = false;
                    ArrayList players = engine.sessions;
                    // Players are walked over a copy, so onSessionStateChanged may change
                    // engine.sessions without disturbing the loop.
                    ArrayList playersCopy = new ArrayList<>(players);
                    int playerCount = playersCopy.size();
                    int playerIndex = 0;
                    while (playerIndex < playerCount) {
                        Object item = playersCopy.get(playerIndex);
                        playerIndex++;
                        AudioSession player = (AudioSession) item;
                        // Every session is set to state 4 and reported to the engine; only after
                        // that are finished sessions removed.
                        player.state = 4;
                        engine.onSessionStateChanged(player);
                    }
                    engine.removeFinishedSessions();
                    if (engine.callbacks.size() == 1) {
                        try {
                            AudioEngineCallback listener = (AudioEngineCallback) engine.callbacks.get(0);
                        } catch (IndexOutOfBoundsException e) {
                        }
                    } else {
                        ArrayList listeners = engine.callbacks;
                        ArrayList listenersCopy = new ArrayList<>(listeners);
                        int listenerCount = listenersCopy.size();
                        int listenerIndex = 0;
                        while (listenerIndex < listenerCount) {
                            Object item = listenersCopy.get(listenerIndex);
                            listenerIndex++;
                            AudioEngineCallback listener = (AudioEngineCallback) item;
                        }
                    }
                    // An engine that was in state 4 (a stop was asked while it ran) when the loop ended
                    // is shut down now, as stop() does at once for an engine that is not running.
                    if (restart) {
                        engine.shutdown();
                    }
                    return;
                }
                return;
            }
            // The library actions 2-28 and the default one are in DispatchRunnable.lib.java.
        }
    }
}
