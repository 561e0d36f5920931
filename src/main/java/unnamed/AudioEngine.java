/*
 * Loads sample sources for a metronome and up to three instruments, turns bars into timed click
 * and note events on audio sessions, and mixes due events into an interleaved stereo float buffer.
 * Sources are found by id, reused or created in addAudioSource, which can start a decoding thread.
 * The schedule methods move session.nextTime forward and add events to numbered tracks.
 * renderAudio advances each session's frame, mixes overlapping events, fades, clamps and posts
 * state changes to the queue thread. Sessions go from state 0 to 1 in activateSession, to 2 once
 * sources are loaded enough, to 3 while fading and to 4 when finished.
 */
package unnamed;

import android.media.AudioTrack;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import com.zalberio.audioengine.AudioOutput_AudioTrack;
import com.zalberio.completetrainerapps.App;
import com.zalberio.musictheory.Bar;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.ConcurrentModificationException;
import java.util.List;
import java.util.ListIterator;
import java.util.Random;

public final class AudioEngine {

  /**
   * Caps how many pooled sessions one renderAudio call copies into activeSessionSlots; with 20
   * sessions in the pool, only the first 16 are mixed in that call.
   */
  private static final int MAX_SESSIONS = 16;

  /**
   * Scratch slots that renderAudio fills with a snapshot of the pool, or with the single session.
   * They are set back to null at the end of each call, so no session stays referenced between
   * renders.
   */
  public final AudioSession[] activeSessionSlots = new AudioSession[MAX_SESSIONS];

  /**
   * Holds the raw 16-bit samples of one event at a time during renderAudio. It is replaced by a
   * bigger array when numFrames * 2 exceeds its length, which covers a stereo source's two samples
   * per frame.
   */
  public short[] mixBuffer;

  public boolean started;

  public Object ioLock;

  /**
   * callbacksLock guards callbacks, sessionsLock guards sessions and sourcesLock guards
   * audioSources. addAudioSource calls isSourceInUse, which takes sessionsLock while sourcesLock
   * is held, so the order used here is sourcesLock, then sessionsLock.
   */
  public final Object callbacksLock = new Object();
  public final Object sessionsLock = new Object();
  public final Object sourcesLock = new Object();

  // Thread on which engine tasks are posted.
  public HandlerThread queueThread;
  /**
   * Handler for queueThread. Read it through getQueueHandler, which recreates both when the thread
   * has died; shutdown sets both to null.
   */
  public Handler queueHandler;

  /**
   * Instantiated reflectively in the constructor and cast to AudioOutput_AudioTrack, so it needs a
   * public no-argument constructor.
   */
  public final Class trackClass; // Audio output class
  /**
   * Engine rate: it names the cache directory, is the target rate of every source, and converts
   * fade milliseconds to frames in stopSessionAfter.
   */
  public final int sampleRate;
  /**
   * Compared with getTotalCacheSize in addAudioSource. Once reached, idle sources are reused or
   * their buffers trimmed before a new source is created; a value of zero or less turns the check
   * off.
   */
  public final long maxCacheBytes;
  public final int channelCount;
  /**
   * Frames per output buffer, passed to configureBuffer in the constructor and again in start2
   * after state 5.
   */
  public final int bufferSize;

  /**
   * Output state as start2 and stop read it: 0 and 5 allow a start (5 reconfigures the buffer
   * first), 1 and 2 are starting and running, and 3 and 4 are stopping. stop moves 2 or 3 to 4 and
   * shuts down from 0 or 5.
   */
  public int engineState;

  public final AudioOutput_AudioTrack output;

  /**
   * Value returned by configureBuffer. getSessionId falls back to it only when output is null,
   * which cannot happen after the constructor because output is final and set there.
   */
  public int defaultAudioSessionId;

  /**
   * AudioEngineCallback listeners, kept free of duplicates by addCallback. flushSession calls
   * onEngineStopped on each, and onSessionStateChanged calls onSourceStateChanged on each.
   */
  public final ArrayList callbacks;

  // A pool of audio sources.
  public final ArrayList audioSources;

  // A pool of audio sessions.
  public final ArrayList sessions;

  // Elements for metronome, instruments, various audio parameters.
  public MetronomeSound metronome;
  public Instrument instrument1;
  public Instrument instrument2;
  public Instrument instrument3;
  /**
   * Set from the instrument's isMelodic() when it is assigned. It decides whether release sources
   * are loaded and whether bars are scheduled with note durations.
   */
  public boolean instrument1HasRelease;
  public boolean instrument2HasRelease;
  public boolean instrument3HasRelease;
  /**
   * Velocities handed to addEvent for each click or note; the accent value is read only by
   * scheduleBarPair.
   */
  public int metronomeVelocity;
  public int metronomeAccentVelocity;
  public int instrument1Velocity;
  public int instrument2Velocity;
  public int instrument3Velocity;
  /**
   * Master and per-part volumes, stored by setVolumes and copied into track gains only when
   * activateSession runs, so sessions that are already active keep their earlier gains.
   */
  public float volume;
  public float volumeA;
  public float volumeB;
  public float volumeC;

  /**
   * Random taken from AppHelper's owner by a cast, which throws ClassCastException if that object
   * is not a Random. scheduleNote uses it to pick a voice when no pre-selected id applies.
   */
  public final Random random;

  // The directory (within the app's cache directory) holding decoded sources
  // for the current sample rate.
  public final String cachePathTemplate;

  // All sources we're using in each sub-system.
  public final ArrayList metronomeSources;
  public final ArrayList instrument1Sources;
  public final ArrayList instrument2Sources;
  public final ArrayList instrument3Sources;
  /**
   * Release lists line up with the note lists by index, because loadInstrument adds a voice and
   * its release in the same loop pass. scheduleNote relies on this when it takes the release at
   * the chosen note's index.
   */
  public final ArrayList instrument1ReleaseSources;
  public final ArrayList instrument2ReleaseSources;
  public final ArrayList instrument3ReleaseSources;
  /**
   * Ten zero samples that scheduleBar and scheduleBarPair add with zero gain at each bar end.
   */
  public final AudioSource silenceSource;

  /**
   * Single-instrument form: instruments 2 and 3 stay null, with velocity 50.
   */
  public AudioEngine(MetronomeSound initMetronome, int initMetronomeVelocity,
                     Instrument initInstrument1, int initInstrument1Velocity,
                     int initSampleRate, int initBufferSize) {
    this(initMetronome, initMetronomeVelocity,
      initInstrument1, initInstrument1Velocity,
      null, 50,
      null, 50,
      initSampleRate, initBufferSize);
  }

  /**
   * Requires the engine handler of AudioEngineUtils to be set. The order of setup matters: the
   * output, lists and queue thread must exist before the set* calls at the end, which clear and
   * fill the source lists and count active sessions.
   */
  public AudioEngine(MetronomeSound initMetronome, int initMetronomeVelocity,
                     Instrument initInstrument1, int initInstrument1Velocity,
                     Instrument initInstrument2, int initInstrument2Velocity,
                     Instrument initInstrument3, int initInstrument3Velocity,
                     int initSampleRate, int initBufferSize) {
    started = false;

    if (AudioEngineUtils.getInstance().engineHandler == null) {
      AudioEngineUtils.log("AudioEngineUtils.setHandler() must be called before " +
        "creating an AudioEngine instance.");
      throw new NullPointerException();
    }

    // Defining the audio output engine.
    trackClass = AudioOutput_AudioTrack.class;
    sampleRate = initSampleRate;

    // 20 MB.
    maxCacheBytes = 20971520L;

    // The output is mono. start2 passes this value when it reconfigures, while the constructor
    // passes a literal 1.
    channelCount = 1;

    // What buffer size to use. Smaller = less latency, bigger = smooth playback.
    bufferSize = initBufferSize;

    // Prepare engine for start.
    engineState = 0;

    // Create output.
    AudioOutput_AudioTrack tempOutput;
    try {
      // Any failure to create or cast the output becomes a RuntimeException naming the class.
      tempOutput = (AudioOutput_AudioTrack) trackClass.newInstance();
    } catch (Exception e) {
      throw new RuntimeException("Can't instantiate class " + trackClass + ", exception: " + e);
    }
    tempOutput.engine = this; // Attach the output to our stream.
    tempOutput.sampleRate = sampleRate; // Specify the sample rate.
    output = tempOutput;
    // Opens the output buffer for one channel at bufferSize; the returned id is kept as
    // defaultAudioSessionId.
    defaultAudioSessionId = output.configureBuffer(1, bufferSize);

    callbacks = new ArrayList();

    audioSources = new ArrayList();
    sessions = new ArrayList();
    // Starts the queue thread now, so the posts from renderAudio find a live handler.
    getQueueHandler(); // Start the queue thread.

    metronome = null;
    instrument1 = null;
    instrument2 = null;
    instrument3 = null;
    instrument1HasRelease = false;
    instrument2HasRelease = false;
    instrument3HasRelease = false;
    volume = 1.f;
    volumeA = 1.f;
    volumeB = 1.f;
    volumeC = 1.f;

    random = (Random) AppHelper.getInstance().owner;

    // Assemble the cache path. Cache path changes when sample rate changes.
    cachePathTemplate = "audio{sampleRate}".replace("{sampleRate}", "" + sampleRate);

    metronomeSources = new ArrayList();
    instrument1Sources = new ArrayList();
    instrument2Sources = new ArrayList();
    instrument3Sources = new ArrayList();
    instrument1ReleaseSources = new ArrayList();
    instrument2ReleaseSources = new ArrayList();
    instrument3ReleaseSources = new ArrayList();

    // Load silence for padding.
    AudioSource silence = new AudioSource("_blank", 0, 1, null, sampleRate, sampleRate);
    // The silent source is filled by hand rather than decoded: status is 1 while writing and 3
    // when done, and loadMode 1 makes the chunk branch below run.
    short[] silenceSamples = new short[10];
    Arrays.fill(silenceSamples, (short) 0);
    silence.loadMode = 1;
    silence.samples = new ArrayList();
    silence.status = 1;
    if (silence.loadMode == 4) {
      silence.ensureCapacity(10);
      int length = silence.streamSamples.length;
      for (int i = 0; i < 10; i++) {
        silence.streamSamples[silence.numberOfSamplesLoaded % length] = silenceSamples[i];
        silence.numberOfSamplesLoaded++;
      }
    } else {
      // Samples are stored in chunks of 4096.
      int currentChunkIndex = -1;
      short[] chunk = null;
      // Samples go into 4096-short chunks, with chunk index = numberOfSamplesLoaded / 4096. With
      // ten samples, only chunk 0 is created, slots 0 to 9 are written, and numberOfSamplesLoaded
      // ends at 10.
      for (int i = 0; i < 10; i++) {
        int chunkIndex = silence.numberOfSamplesLoaded / 4096;
        if (chunkIndex != currentChunkIndex) {
          if (silence.samples.size() > chunkIndex) {
            chunk = (short[]) silence.samples.get(chunkIndex);
          } else {
            chunk = new short[4096];
            silence.samples.add(chunk);
          }
          currentChunkIndex = chunkIndex;
        }
        chunk[silence.numberOfSamplesLoaded % 4096] = silenceSamples[i];
        silence.numberOfSamplesLoaded++;
      }
    }
    // Status 3 marks the fill as finished. The source is kept only in silenceSource and is not
    // added to audioSources, so findSource, trimming and recycling do not see it.
    silence.status = 3;
    silenceSource = silence;

    // The metronome accent velocity starts at 50. Each setter loads only when the instance differs
    // from the current field, which is still null here, so null arguments load nothing.
    setMetronome(initMetronome, initMetronomeVelocity, 50);
    setInstrument1(initInstrument1, initInstrument1Velocity);
    setInstrument2(initInstrument2, initInstrument2Velocity);
    setInstrument3(initInstrument3, initInstrument3Velocity);
  }

  /**
   * True when every source of each assigned metronome or instrument reports isLoaded, release
   * sources included. Unassigned parts are skipped, so with nothing assigned it returns true.
   */
  public boolean allSourcesReady() {
    if (metronome != null) {
      for (Object source : metronomeSources) {
        if (!((AudioSource) source).isLoaded()) {
          return false;
        }
      }
    }
    if (instrument1 != null) {
      for (Object source : instrument1Sources) {
        if (!((AudioSource) source).isLoaded()) {
          return false;
        }
      }
      for (Object source : instrument1ReleaseSources) {
        if (!((AudioSource) source).isLoaded()) {
          return false;
        }
      }
    }
    if (instrument2 != null) {
      for (Object source : instrument2Sources) {
        if (!((AudioSource) source).isLoaded()) {
          return false;
        }
      }
      for (Object source : instrument2ReleaseSources) {
        if (!((AudioSource) source).isLoaded()) {
          return false;
        }
      }
    }
    if (instrument3 != null) {
      for (Object source : instrument3Sources) {
        if (!((AudioSource) source).isLoaded()) {
          return false;
        }
      }
      for (Object source : instrument3ReleaseSources) {
        if (!((AudioSource) source).isLoaded()) {
          return false;
        }
      }
    }
    return true;
  }

  /**
   * For each voice i below polyphony, loads the source with id instrument/<soundName>/<i>. When
   * hasRelease and instrument.sustains are both true, it also loads
   * instrument/<soundName>/release/<i>. A source already in the pool is reused by id. With
   * polyphony 3, voices 0, 1 and 2 are appended to sources.
   */
  public void loadInstrument(Instrument instrument, boolean hasRelease, ArrayList sources, ArrayList releaseSources) {
    if (instrument == null) {
      return;
    }
    String sourcePath;
    int channels = instrument.channels;
    String instrumentName = instrument.soundName;
    boolean useRelease = hasRelease && instrument.sustains;
    for (int i = 0, j = instrument.polyphony; i < j; i++) {
      sourcePath = "instrument/" + instrumentName + "/" + i;
      AudioSource source;
      AudioSource releaseSource;

      // Check for an already added source first.
      source = findSource(sourcePath);
      if (source == null) { // Not added yet. Load it.
        // The extension only picks the uncached file: one channel gives .flac, two give .mp3, and
        // anything else gives .wav. loadAudioFile first looks for a cached .wav.
        source = loadAudioFile(sourcePath, channels == 1 ? ".flac" : channels == 2 ? ".mp3" : ".wav");
      }
      sources.add(source);
      if (useRelease) {
        sourcePath = "instrument/" + instrumentName + "/release/" + i;

        // Check for an already added source first.
        releaseSource = findSource(sourcePath);
        if (releaseSource == null) { // Not added yet. Load it.
          releaseSource = loadAudioFile(sourcePath, channels == 1 ? ".flac" : channels == 2 ? ".mp3" : ".wav");
        }
        releaseSources.add(releaseSource);
      }
    }
  }

  /**
   * Runs for a session that stopSessionAfter finds inactive or finished. Streamed sources are
   * reset, sources that no other live session holds go back to memory mode, and then the callbacks
   * get onEngineStopped.
   */
  public void flushSession(final AudioSession session) {

    // Release the streamed sources of this session that aren't discarded yet.
    for (Object sourceObject : session.sources) {
      AudioSource source = (AudioSource) sourceObject;
      try {
        // Streamed sources (loadMode 4) whose status is neither 8 nor 9 are marked discardWhenDone
        // and reset; 9 is the status addAudioSource treats as free for reuse.
        if (source.loadMode == 4 &&
          source.status != 9 &&
          source.status != 8) {
          source.discardWhenDone = true;
          source.reset();
        }
      } catch (NullPointerException ignore) {
      }
    }

    // Switch sources that no other session uses to memory mode, retrying
    // if the list changes meanwhile.
    boolean retry = true;
    // If session.sources changes during the pass, the ConcurrentModificationException restarts it
    // from the first source.
    while (retry) {
      try {
        for (Object sourceObject : session.sources) {
          AudioSource source = (AudioSource) sourceObject;
          // Only sources in loadMode 3 are switched, and only when no other session outside state
          // 4 lists them.
          if (source.loadMode == 3) {
            if (!isSourceInOtherSession(source, session)) {
              source.setLoadModeMemory();
            }
          }
        }
        retry = false;
      } catch (ConcurrentModificationException ignore) {
      }
    }

    // Notify the callbacks.
    if (callbacks.size() != 0) {
      // With a single callback, the list is read directly instead of copied.
      if (callbacks.size() == 1) {
        // The list may shrink between the size check and the read.
        AudioEngineCallback callback = null;
        try {
          callback = (AudioEngineCallback) callbacks.get(0);
        } catch (IndexOutOfBoundsException ignore) {
        }
        if (callback != null) {
          callback.onEngineStopped();
        }
      } else {

        // Duplicate callback array so that if the array gets cleared while
        // we're still processing the audio update in the app components
        // we don't get a ConcurrentModificationException.
        ArrayList duplicate = new ArrayList(callbacks);
        AudioEngineCallback callback;
        for (Object aDuplicate : duplicate) {
          callback = (AudioEngineCallback) aDuplicate;
          if (callback != null) {
            callback.onEngineStopped();
          }
        }
      }
    }
  }

  /**
   * Tells the callbacks that a session started or ended. SessionStatusTask calls it on the queue
   * thread.
   */
  public void onSessionStateChanged(AudioSession session) {
    // The copy is taken under callbacksLock and the callbacks run outside it, so a callback may
    // add or remove callbacks without blocking or breaking the loop.
    ArrayList duplicate;
    synchronized (callbacksLock) {
      duplicate = new ArrayList(callbacks);
    }
    for (Object callback : duplicate) {
      if (callback != null) {
        ((AudioEngineCallback) callback).onSourceStateChanged(session);
      }
    }
  }

  /**
   * Resets every pooled source and empties the pool under sourcesLock; the sources lists of
   * sessions are not touched.
   */
  public void releaseAllSources() {
    synchronized (sourcesLock) {
      for (Object audioSource : audioSources) {
        ((AudioSource) audioSource).reset();
      }
      audioSources.clear();
    }
  }

  /**
   * Resets the source even if it is not in the pool; removal drops the first equal entry.
   */
  public void releaseSource(AudioSource source) {
    synchronized (sourcesLock) {
      source.reset();
      audioSources.remove(source);
    }
  }

  /**
   * Drops trailing chunks past the last one holding samples. With 5000 samples loaded, (5000 +
   * 4095) / 4096 = 2 chunks are kept, so a source with 4 chunks loses 2.
   */
  public void trimSourceBuffers() {
    synchronized (sourcesLock) {
      int status;
      int trueSize;
      int extra;
      for (Object audioSource : audioSources) {
        AudioSource source = (AudioSource) audioSource;
        status = source.status;
        // Skips sources in the busy states 1, 2, 5 and 8, and streamed sources, which keep samples
        // in streamSamples rather than in chunks.
        if (status != 1 &&
          status != 2 &&
          status != 5 &&
          status != 8 &&
          source.loadMode != 4) {
          // Number of 4096-sample chunks actually holding samples.
          trueSize = (source.numberOfSamplesLoaded + 4095) / 4096;
          extra = source.samples.size() - trueSize;
          if (extra > 0) {
            for (int i = 0; i < extra; i++) {
              source.samples.remove(source.samples.size() - 1);
            }
          }
        }
      }
    }
  }

  /**
   * Refuses, with a log line, when the list is non-empty and countActiveSessions reports an active
   * session. An empty list returns without change.
   */
  public void clearSources(ArrayList array) {
    if (!array.isEmpty() && countActiveSessions() > 0) {
      AudioEngineUtils.log("Can't clear audio sources while a session is active.");
      return;
    }
    while (!array.isEmpty()) {
      // Removes from the end, releasing each source from the pool as well as from this list.
      releaseSource((AudioSource) array.remove(array.size() - 1));
    }
  }

  public void removeCallback(AudioEngineCallback callback) {
    synchronized (callbacksLock) {
      callbacks.remove(callback);
    }
  }

  /**
   * Renders numFrames interleaved stereo frames into the buffer. If
   * singleSession is null, all sessions of the pool are rendered.
   */
  public void renderAudio(float[] buffer, int numFrames, AudioSession singleSession) {

    // The local bufferSize counts interleaved floats, two per frame: 256 frames zero the first 512
    // entries, and entries past that are left as they are.
    int bufferSize = numFrames * 2;
    Arrays.fill(buffer, 0, bufferSize, 0.f);

    // Prepare the mix buffer for a single event.
    if (mixBuffer == null || mixBuffer.length < bufferSize) {
      mixBuffer = new short[bufferSize];
    }
    short[] mixInputs = mixBuffer;

    AudioSession[] sessions = activeSessionSlots;
    int sessionCount;
    if (singleSession == null) {
      // Take a snapshot of the session pool, retrying if it changes meanwhile.
      while (true) {
        ArrayList sessionList = this.sessions;
        int size = sessionList.size();
        // Copies up to 16 sessions without sessionsLock. If the list shrinks mid-copy, get throws
        // and size becomes -1, which cannot equal any list size; if the size differs after the
        // copy, the whole copy is redone.
        for (int j = 0; j < size; j++) {
          if (j < MAX_SESSIONS) {
            try {
              sessions[j] = (AudioSession) sessionList.get(j);
            } catch (IndexOutOfBoundsException e) {
              size = -1;
              break;
            }
          }
        }
        if (size == sessionList.size()) {
          sessionCount = size > MAX_SESSIONS ? MAX_SESSIONS : size;
          break;
        }
      }
    } else {
      // A single session is rendered alone, even if it is not in the pool.
      sessions[0] = singleSession;
      sessionCount = 1;
    }

    boolean sessionEnded = false;
    boolean sessionStarted = false;

    for (int i = 0; i < sessionCount; i++) {
      AudioSession session = sessions[i];
      if (session == null) {
        continue;
      }

      int sessionStatus = session.state;
      // Sessions in state 0 or 4 add nothing, and their frame does not advance.
      if (sessionStatus == 0 || sessionStatus == 4) {
        continue;
      }

      // The fade out is over.
      if (sessionStatus == 3 && session.fadePosition >= session.fadeFrames) {
        // Marked finished on the render thread. The queue thread then gets a SessionStatusTask
        // with 0, and the buffer is left as the earlier sessions wrote it.
        session.state = 4;
        getQueueHandler().post(new SessionStatusTask(this, session, 0));
        sessionEnded = true;
        continue;
      }

      if (sessionStatus == 1) {
        // Only start once every source has at least four times the requested
        // frames loaded.
        int minSamples = numFrames * 4;
        // Stays false unless the loop passes the end of the list. A null or unreadable entry, or
        // an unfinished source below minSamples frames, leaves it false, and the session waits for
        // the next call. At 256 frames the threshold is 1024, so a stereo source with 1800 samples
        // (900 frames) holds the start back.
        boolean sourcesReady = false;
        try {
          ArrayList sources = session.sources;
          for (int k = 0; ; k++) {
            if (k >= sources.size()) {
              sourcesReady = true;
              break;
            }
            AudioSource source = null;
            try {
              source = (AudioSource) sources.get(k);
            } catch (Exception ignore) {
            }
            if (source == null) {
              break;
            }
            if (!source.isLoaded()) {
              int samplesLoaded = source.numberOfSamplesLoaded;
              // Any channel configuration other than 1 is counted as two interleaved samples per
              // frame.
              if (source.channelConfiguration != 1) {
                samplesLoaded /= 2;
              }
              if (samplesLoaded < minSamples) {
                break;
              }
            }
          }
        } catch (ConcurrentModificationException ignore) {
        }
        if (!sourcesReady) {
          continue; // Skip this session.
        }
        // Playback starts at frame 0, so event start times are compared against frames counted
        // from this render.
        session.state = 2;
        session.frame = 0L;
        sessionStarted = true;
      }

      long currentFrame = session.frame;
      boolean noPendingEvents = true;
      boolean samplesAdded = false;
      boolean eventRendered = false;
      // Each track keeps a cursor at the last event known to be over. Scanning starts after it, so
      // finished events are not revisited.
      for (Object trackObject : session.tracks) {
        SessionTrack sessionTrack = (SessionTrack) trackObject;
        ArrayList events = sessionTrack.events;
        float trackGain = sessionTrack.gain;
        if (events == null || events.size() == 0) {
          continue;
        }
        int eventCount = events.size();

        // Iterate through the events of this track, starting after the cursor.
        for (int k = sessionTrack.cursor + 1; k < eventCount; k++) {
          PlaybackEvent event = (PlaybackEvent) events.get(k);
          AudioSource eventSource = event.source;
          long eventStartTime = event.startTime;
          long eventSeekTime = event.seekTime;
          long eventElapsedTime = event.elapsedTime;
          // Exclusive end of the window: with currentFrame 1000 and 256 frames, it is 1256.
          long renderEnd = currentFrame + numFrames;

          // This event and the following ones start after the rendered frames.
          if (eventStartTime >= renderEnd) {
            // The scan stops at the first event that starts at or after the window end, so a
            // track's events must be in ascending start order for later ones to be heard.
            noPendingEvents = false;
            break;
          }

          int sourceFrames = eventSource.numberOfSamplesLoaded;
          if (eventSource.channelConfiguration != 1) {
            sourceFrames /= 2;
          }
          // Last frame the event can sound: its start plus the loaded frames minus one, capped by
          // the end of its seek fade when seekTime is set. A start of 1000 with 500 frames loaded
          // gives 1499; seek 1200 with elapsed 100 gives 1299, which wins.
          long eventEndFrame = eventStartTime + sourceFrames - 1L;
          long seekEndFrame = eventSeekTime + eventElapsedTime - 1L;
          if (eventSeekTime >= 0L) {
            eventEndFrame = Math.min(eventEndFrame, seekEndFrame);
          }

          // An event that ended before the window is removed only once its source is fully loaded
          // or its fade has passed. A source that is still loading may grow, so that event is
          // kept.
          if (eventEndFrame < currentFrame) {
            // The event is over if its source is fully loaded or its fade out ended.
            if (eventSource.isLoaded() || eventSeekTime >= 0L && seekEndFrame < currentFrame) {
              // The cursor moves to a finished event only while no event of this session has
              // reached the mix step earlier in this call.
              if (!eventRendered) {
                sessionTrack.cursor = k;
              }
              getQueueHandler().post(new SourceRemovalTask(this, eventSource, session, 1));
            }
            continue;
          }

          // Offsets into the source and the buffer, with currentFrame 1000 and 256 frames. An
          // event at 1100 reads from source frame 0 into buffer frame 100 for at most 156 frames.
          // An event at 900 reads from source frame 100 into buffer frame 0 for at most 256
          // frames. Both are capped by the loaded frames.
          int sourceOffset = (int) (currentFrame - eventStartTime);
          int eventFrame = Math.max(sourceOffset, 0);
          int bufferPos = Math.max((int) (eventStartTime - currentFrame), 0);
          int numFrameSamplesToRender = Math.max(
            Math.min(numFrames - bufferPos, sourceFrames - eventFrame), 0);

          if (numFrameSamplesToRender > 0) {
            int samplePos = Math.max(sourceOffset, 0);
            int channelConfiguration = eventSource.channelConfiguration;
            boolean stereo = channelConfiguration == 2;
            // True when the event's fade starts before the window ends; only then are frames at or
            // after seekTime faded below.
            boolean seekRendering = eventSeekTime >= 0L && eventSeekTime < renderEnd;
            // Index of the last source frame read; endMixPos turns it into the last sample index.
            // For a stereo source read from frame 100 for 256 frames, this is 355, samplePos
            // starts at 200 and endMixPos is 711, so 512 samples are copied to mixInputs from
            // index 0.
            int numSamplesRendered = samplePos + numFrameSamplesToRender - 1;
            if (channelConfiguration != 1) {
              samplePos *= 2;
            }
            int endMixPos = channelConfiguration == 1 ? numSamplesRendered : numSamplesRendered * 2 + 1;

            if (eventSource.loadMode == 4) {
              // Samples are in a ring buffer.
              int maxSize = eventSource.streamSamples.length;
              int destinationPos = 0;
              while (samplePos <= endMixPos) {
                mixInputs[destinationPos++] = eventSource.streamSamples[samplePos % maxSize];
                samplePos++;
              }
            } else {
              // Samples are in chunks of 4096.
              int currentChunkIndex = -1;
              int destinationPos = 0;
              short[] samples = null;
              while (samplePos <= endMixPos) {
                // The chunk is looked up only when the sample crosses into a new 4096-short chunk.
                int chunkIndex = samplePos / 4096;
                if (chunkIndex != currentChunkIndex) {
                  samples = (short[]) eventSource.samples.get(chunkIndex);
                  currentChunkIndex = chunkIndex;
                }
                mixInputs[destinationPos++] = samples[samplePos % 4096];
                samplePos++;
              }
            }

            // Update the source status.
            if (numSamplesRendered > eventSource.highestFrameRetrieved) {
              eventSource.highestFrameRetrieved = numSamplesRendered;
            }

            // Mix the event into the buffer, scaling the 16 bit samples to floats.
            float leftSample = event.pivotX * event.pivotY * trackGain / 32768.0F;
            float rightSample = event.angle * event.pivotY * trackGain / 32768.0F;
            // For stereo sources, left reads the even sample and right the odd sample of each
            // pair; for mono, both channels read the same sample. leftSample and rightSample
            // already carry the event and track gains.
            for (int offset = 0; offset < numFrameSamplesToRender; offset++) {
              int position = (bufferPos + offset) * 2;
              int sourceOrigin = stereo ? offset * 2 : offset;
              int sourceFrontCenter = stereo ? offset * 2 + 1 : offset;
              long frame = currentFrame + bufferPos + offset;
              if (seekRendering && frame >= eventSeekTime) {
                // Fade the event out from its seek time on.
                long fadeOffset = frame - eventSeekTime;
                if (fadeOffset < eventElapsedTime) {
                  // Linear fade over elapsedTime frames from seekTime. With elapsedTime 100, the
                  // frame 25 after seekTime gets gain 0.75, and frames 100 or more after it add
                  // nothing.
                  float gain = 1.f - (float) fadeOffset / eventElapsedTime;
                  buffer[position] += leftSample * gain * mixInputs[sourceOrigin];
                  position++;
                  buffer[position] += gain * rightSample * mixInputs[sourceFrontCenter];
                }
              } else {
                buffer[position] += mixInputs[sourceOrigin] * leftSample;
                position++;
                buffer[position] += mixInputs[sourceFrontCenter] * rightSample;
              }
            }
            noPendingEvents = false;
            samplesAdded = true;
          } else {
            noPendingEvents = false;
          }
          eventRendered = true;
        }
      }

      float sampleValue;
      float fadeVolume;
      // A stopping session scales the whole buffer per frame and clamps it to -1..1, giving
      // silence once the fade is done. For example, fadeFrames 2205 and fadePosition 1000 scale by
      // about 0.547.
      if (session.state == 3) {
        // Fade out and clamp.
        long currentFadePosition = session.fadePosition;
        long fadeFrames = session.fadeFrames;
        for (int j = 0; j < bufferSize; j++) {
          sampleValue = buffer[j];
          if (currentFadePosition < fadeFrames) {
            fadeVolume = (1.f - (float) currentFadePosition / fadeFrames) * sampleValue;
            // The position moves after the odd (right) entry, so both channels of a frame share
            // one fade factor.
            if (j % 2 == 1) {
              currentFadePosition = currentFadePosition + 1;
            }
          } else {
            fadeVolume = 0.f;
          }
          if (fadeVolume > 1.f) {
            fadeVolume = 1.f;
          } else if (fadeVolume < -1.f) {
            fadeVolume = -1.f;
          }
          buffer[j] = fadeVolume;
        }
        session.fadePosition = currentFadePosition;
      } else if (samplesAdded) {
        // Clamp.
        for (int j = 0; j < bufferSize; j++) {
          sampleValue = buffer[j];
          if (sampleValue > 1.f) {
            buffer[j] = 1.f;
          } else if (sampleValue < -1.f) {
            buffer[j] = -1.f;
          }
        }
      } else if (noPendingEvents) {
        // Nothing was mixed and no event lies ahead or in the window, so the session is finished
        // and the queue thread gets a SessionStatusTask with 1.
        session.state = 4;
        getQueueHandler().post(new SessionStatusTask(this, session, 1));
        sessionEnded = true;
      }

      // Set the frame for the next render.
      session.frame += (long) numFrames;
    }

    // A QueueTask with 0 goes to the queue thread after every render call, and one with 1 follows
    // at the end when a session ended in this call.
    getQueueHandler().post(new QueueTask(this, 0));

    // Record the start time of the sessions that just started.
    if (sessionStarted) {
      for (int i = 0; i < sessionCount; i++) {
        AudioSession session = sessions[i];
        // startTime is -1 from createSession until the first render, so the start is recorded and
        // reported once.
        if (session != null && session.state >= 2 && session.startTime == -1L) {
          session.startTime = System.nanoTime();
          SystemClock.uptimeMillis();
          getQueueHandler().post(new SessionStatusTask(this, session, 2));
        }
      }
    }

    // Clears the slots so that they hold no sessions until the next call.
    Arrays.fill(sessions, null);
    if (sessionEnded) {
      getQueueHandler().post(new QueueTask(this, 1));
    }
  }

  /**
   * Sources are cleared and reloaded only for a different instance; the velocity is stored every
   * time.
   */
  public void setInstrument1(Instrument instrument1, int initInstrument1Velocity) {
    if (instrument1 != this.instrument1) {
      clearSources(instrument1Sources);
      clearSources(instrument1ReleaseSources);
      instrument1HasRelease = false;
      this.instrument1 = instrument1;
      if (instrument1 != null) {
        instrument1HasRelease = instrument1.isMelodic();
        loadInstrument(instrument1, instrument1HasRelease, instrument1Sources, instrument1ReleaseSources);
      }
    }
    instrument1Velocity = initInstrument1Velocity;
  }

  /**
   * Loads two sources, metronome/<name>/0 and /1, reusing pooled ones by id.
   * scheduleMetronomeClick plays index 0 on accented beats and index 1 otherwise.
   */
  public void setMetronome(MetronomeSound metronome, int initMetronomeVelocity, int accentVelocity) {
    if (metronome != this.metronome) {
      clearSources(metronomeSources);
      this.metronome = metronome;
      if (metronome != null) {
        String sourcePath;
        for (int i = 0; i < 2; i++) {
          sourcePath = "metronome/" + this.metronome.name + "/" + i;
          AudioSource source;

          // Check for an already added source first.
          source = findSource(sourcePath);
          if (source == null) { // Not added yet. Load it.
            source = loadAudioFile(sourcePath, ".flac");
          }
          metronomeSources.add(source);
        }
      }
    }

    metronomeVelocity = initMetronomeVelocity;
    metronomeAccentVelocity = accentVelocity;
  }

  public void setInstrument2(Instrument instrument2, int initInstrument2Velocity) {
    if (instrument2 != this.instrument2) {
      clearSources(instrument2Sources);
      clearSources(instrument2ReleaseSources);
      instrument2HasRelease = false;
      this.instrument2 = instrument2;
      if (instrument2 != null) {
        instrument2HasRelease = instrument2.isMelodic();
        loadInstrument(instrument2, instrument2HasRelease, instrument2Sources, instrument2ReleaseSources);
      }
    }
    instrument2Velocity = initInstrument2Velocity;
  }

  public void setInstrument3(Instrument instrument3, int initInstrument3Velocity) {
    if (instrument3 != this.instrument3) {
      clearSources(instrument3Sources);
      clearSources(instrument3ReleaseSources);
      instrument3HasRelease = false;
      this.instrument3 = instrument3;
      if (instrument3 != null) {
        instrument3HasRelease = instrument3.isMelodic();
        loadInstrument(instrument3, instrument3HasRelease, instrument3Sources, instrument3ReleaseSources);
      }
    }
    instrument3Velocity = initInstrument3Velocity;
  }

  /**
   * Stores the volumes only; they reach a session's tracks the next time activateSession runs for
   * it.
   */
  public void setVolumes(float volume, float volumeA, float volumeB, float volumeC) {
    this.volume = volume;
    this.volumeA = volumeA;
    this.volumeB = volumeB;
    this.volumeC = volumeC;
  }

  /**
   * Does nothing in states 1 and 2, logs a refusal in states 3 and 4, and otherwise starts
   * playback; state 5 reconfigures the output buffer first.
   */
  public void start2() {
    // Nothing to do while starting or running.
    if (engineState != 2 &&
        engineState != 1) {
      if (engineState == 3 ||
          engineState == 4) {
        AudioEngineUtils.log("Can't start audio while audio is stopping!");
      } else {
        if (engineState == 5) {
          defaultAudioSessionId = output.configureBuffer(channelCount, bufferSize);
        }
        // State 1 is set before the thread starts, so a repeated call while starting does nothing.
        // output.play then runs on a new thread at maximum priority.
        engineState = 1;

        Thread thread = new Thread(output::play);
        thread.setPriority(Thread.MAX_PRIORITY);
        thread.start();
      }
    }
  }

  /**
   * Sessions with 3 or 5 tracks take volumeB and volumeC; others take volumeA.
   */
  public void startSession(AudioSession session) {
    ArrayList tracks = session.tracks;
    boolean useStereoLattice = tracks.size() == 3 ||
      tracks.size() == 5;
    activateSession(session, useStereoLattice);
  }

  /**
   * Sets the track gains by track count, then moves a pooled session from state 0 to 1. With 5
   * tracks and the stereo lattice, tracks 0 and 6 get volume, tracks 1 and 3 get volumeB, and
   * tracks 2 and 4 get volumeC. A session outside the pool keeps its state after a log line, and
   * one in any state but 0 throws IllegalStateException.
   */
  public void activateSession(AudioSession session, boolean useStereoLattice) {
    // Apply the engine volumes to the session's tracks.
    ArrayList tracks = session.tracks;
    if (!tracks.isEmpty()) {
      session.setGain(0, volume);

      float globalGain = volume;
      // setGain gets volume when volume is above zero and 1 otherwise, so a volume of 0 sets this
      // track to 1.
      session.setGain(6, !(globalGain > 0) ? 1.f : globalGain);
      if (!useStereoLattice) {
        session.setGain(1, volumeA);
        if (tracks.size() == 4) {
          session.setGain(3, volumeA);
        }
      } else {
        session.setGain(1, volumeB);
        session.setGain(2, volumeC);
        if (tracks.size() == 5) {
          session.setGain(3, volumeB);
          session.setGain(4, volumeC);
        }
      }
    }

    // Make sure session is not yet active.
    if (sessions.contains(session)) {
      if (session.state != 0) {
        throw new IllegalStateException("Can't start an audio session with " +
            "a status that is not STATUS_INACTIVE. Status is: " +
            session.state);
      }
      session.state = 1;
    } else {
      AudioEngineUtils.log("Can't start an audio session that is not in our pool of audio sessions");
    }
  }

  /**
   * Stops every session with a 50 ms fade.
   */
  public void stopAllSessions() {
    stopAllSessionsAfter(50);
  }

  /**
   * Holds sessionsLock for the whole pass, so callbacks reached through flushSession run under it.
   */
  public void stopAllSessionsAfter(int fadeMs) {
    synchronized (sessionsLock) {
      for (Object session : sessions) {
        stopSessionAfter((AudioSession) session, fadeMs);
      }
    }
  }

  /**
   * From states 2 or 3, moves to 4 and asks the output to stop; from states 0 or 5, releases
   * everything through shutdown. Other states are ignored.
   */
  public void stop() {
    if (engineState == 2 ||
        engineState == 3) {
      engineState = 4;
      stopOutput();
    } else if (engineState == 0 ||
        engineState == 5) {
      shutdown();
    }
  }

  /**
   * Mutes the AudioTrack if one exists, ignoring IllegalStateException from setVolume, and then
   * sets stopRequested for the output to act on.
   */
  public void stopOutput() {
    final AudioOutput_AudioTrack output = this.output;
    AudioTrack audioTrack = output.audioTrack;
    if (audioTrack != null) {
      try {
        audioTrack.setVolume(0.f);
      } catch (IllegalStateException ignore) {
      }
    }
    output.stopRequested = true;
  }

  public void stopSession(AudioSession session) {
    stopSessionAfter(session, 50);
  }

  /**
   * Inactive or finished sessions are flushed at once. Others enter state 3 with a fade length in
   * frames: 50 ms at 44100 Hz is 50 * 44100 / 1000 = 2205 frames, computed in long.
   */
  public void stopSessionAfter(AudioSession session, int fadeMs) {
    final int status = session.state;
    if (status == 0 ||
      status == 4) {

      // Flush the session because we don't have to do any more fades.
      flushSession(session);

      return;
    }

    session.fadeFrames = (long) fadeMs * this.sampleRate / 1000L;
    session.state = 3;
  }

  public void scheduleMetronomeBar(AudioSession session, Bar bar) {
    // The click offset is the gap from the first beat to the second-to-last one. Two clicks are
    // placed that far before the last two beats, so they sound on the first two beats of a lead-in
    // as long as the bar's last two beats. The bar needs at least two beat timecodes.
    long barTime = session.nextTime;
    ArrayList<Long> singleElementTimes = bar.getBeatTimecodes(barTime);

    long elementTime = (Long) ArrayUtils.getFromEnd(2, singleElementTimes) - singleElementTimes.get(0).longValue();
    // Both clicks use the unaccented source and pass 6 where other calls pass a track number, so
    // they land on track 6, whose gain activateSession sets from volume.
    scheduleMetronomeClick(session, (Long) ArrayUtils.getFromEnd(2, singleElementTimes) - elementTime, false, metronomeVelocity, 6);
    scheduleMetronomeClick(session, (Long) ArrayUtils.getFromEnd(1, singleElementTimes) - elementTime, false, metronomeVelocity, 6);
    int numberOfBeats = bar.getTimeSignature().getNumberOfBeats();
    long beatDuration = bar.getBeatDuration(numberOfBeats - 1);
    session.nextTime = bar.getBeatDuration(numberOfBeats) + beatDuration + barTime;
  }

  /**
   * Returns the source for srcId, starting a decode when needed. A pooled source with the same id
   * is replaced only if its status is -1; otherwise null is returned. A new id takes, in order, a
   * status-9 source no session uses, then, if the cache is full, any idle unused source, and only
   * then a new AudioSource.
   */
  public AudioSource addAudioSource(String srcId, int loadMode, int fileType,
                                    String inFilePath, int inFileSampleRate) {
    boolean flushedForRecycle = false;

    // Check for duplicates and release the old source if necessary.
    AudioSource audioSource = findSource(srcId);
    if (audioSource != null) {
      if (audioSource.status != -1) {
        AudioEngineUtils.log("Can't add an audio source that is already added. Audio source ID: ".concat(srcId));
        return null;
      }
      releaseSource(audioSource);
    }

    // Reuse a discarded audio source that no session uses.
    synchronized (sourcesLock) {
      AudioSource recycled = null;
      for (Object audioSource1 : audioSources) {
        AudioSource source = (AudioSource) audioSource1;
        // Reuse requires status 9 and no session outside state 4 listing the source.
        if (source.status == 9 && !isSourceInUse(source)) {
          recycled = source;
          break;
        }
      }
      if (recycled != null) {
        recycled.set(srcId, loadMode, fileType, inFilePath, inFileSampleRate,
          sampleRate);
        audioSource = recycled;
        flushedForRecycle = true;
      }
    }

    // When the cache is full, reuse any idle audio source that no session uses.
    if (!flushedForRecycle && maxCacheBytes > 0 && getTotalCacheSize() >= maxCacheBytes) {
      synchronized (sourcesLock) {
        AudioSource recycled = null;
        for (Object audioSource1 : audioSources) {
          AudioSource source = (AudioSource) audioSource1;
          int status = source.status;
          if (status != 1 &&
              status != 2 &&
              status != 5 &&
              status != 8 &&
              !isSourceInUse(source)) {
            recycled = source;
            break;
          }
        }
        if (recycled != null) {
          recycled.set(srcId, loadMode, fileType, inFilePath, inFileSampleRate,
            sampleRate);
          audioSource = recycled;
          flushedForRecycle = true;
        }
      }

      // When nothing was free, buffers are trimmed and a new source is still created, so a full
      // cache does not block loading.
      if (!flushedForRecycle) {
        trimSourceBuffers();
      }
    }

    // If no audio source was recycled, create a new one.
    if (!flushedForRecycle) {
      audioSource = new AudioSource(srcId, loadMode, fileType, inFilePath,
        inFileSampleRate, sampleRate);
      synchronized (sourcesLock) {
        audioSources.add(audioSource);
      }
    }

    // Eight times this value goes to the decode task. With output set in the constructor, it is
    // output.bufferSizeInFrames.
    int sessionId = getSessionId();

    // Only start loading sources that aren't loading or loaded yet.
    int sourceStatus = audioSource.status;
    // A recycled source in any status but 0 or -1 is returned without a new decode. Setting status
    // 1 here marks the source busy before its thread starts.
    if (sourceStatus != 0 && sourceStatus != -1) {
      return audioSource;
    }
    audioSource.status = 1;

    // Release the memory of a previous streamed source.
    if (audioSource.streamSamples != null) {
      audioSource.streamSamples = null;
    }

    if (audioSource.samples == null) {
      audioSource.samples = new ArrayList();
    }

    // loadMode is set to 1 whatever mode the caller passed; streamSamples was dropped and samples
    // were created just before.
    audioSource.loadMode = 1;
    audioSource.engine = this;

    // The decoder runs in its own thread.
    audioSource.loader = new AudioDecodeTask(audioSource, sessionId * 8);
    new Thread(audioSource.loader).start();

    return audioSource;
  }

  /**
   * Prefers a decoded copy in the cache. With sampleRate 44100 and id metronome/<name>/0, it
   * checks <cacheDir>/audio44100/metronome/<name>/0.wav and loads that file at the engine rate;
   * otherwise it loads audio/metronome/<name>/0 plus fileExtension, declared at 48000.
   */
  public AudioSource loadAudioFile(String sourceName, String fileExtension) {
    String fileName = cachePathTemplate + "/" + sourceName + ".wav";

    // Cached?
    File check = new File(App.instance.getApplicationContext().getCacheDir() + "/" + fileName);
    if (check.exists()) {
      return addAudioSource(sourceName, 0, 3, fileName, sampleRate);
    }
    return addAudioSource(sourceName, 1, 1, StringUtils.concat("audio/", sourceName, fileExtension), 48000);
  }

  /**
   * Schedules one bar from session.nextTime: a click on each beat with only the first accented,
   * then instrument 1 notes unless firstBar, then nextTime moves to the bar's end. metronome must
   * be set, and so must instrument1 unless firstBar.
   */
  public void scheduleBar(AudioSession session, boolean nextBarExists, boolean firstBar,
                          int clickFade, boolean repeat, long falloutTie, Bar bar) {
    long barTime = session.nextTime;
    ArrayList<Long> singleElementTimes = bar.getBeatTimecodes(barTime);
    int velocity = metronomeVelocity;
    boolean accEnabled = true;
    for (Long elementTime : singleElementTimes) {
      // clickFade is passed as the click's track number.
      scheduleMetronomeClick(session, elementTime.longValue(), accEnabled, velocity, clickFade);
      accEnabled = false;
    }

    if (!firstBar) {
      ArrayList<Long> elementTimes = new ArrayList<>();
      // Durations are collected only when instrument 1 has release samples. With null,
      // scheduleNotes passes -1 and every note plays without a fade.
      ArrayList<Long> elementDurations = instrument1HasRelease ? new ArrayList<>() : null;
      bar.getElementTimecodes(elementTimes, elementDurations, bar.isEndingWithATie() ? falloutTie : 0L, barTime, true, repeat);
      // Notes go to track 1 and their releases to track 3.
      scheduleNotes(session, 1, 3, elementTimes, elementDurations, instrument1.gain, instrument1Velocity, instrument1Sources, instrument1ReleaseSources);
    }

    long barEnd = session.nextTime = bar.getDuration() + barTime;

    // Fall out.
    if (nextBarExists) {
      scheduleFallout(session, firstBar, clickFade, bar);
    }
    // The silent event at barEnd stays ahead of the render window until the bar is over, and
    // renderAudio does not finish a session while an event lies ahead. A bar whose notes end early
    // is therefore still played to its full length.
    session.addEvent(0, silenceSource, barEnd, 0.0F, 50, -1L, 0);
  }

  /**
   * For each bar, a closing tie is lengthened by the linked notes of the next bar in the list.
   * When the bar is last and a bar follows, its own fallout is used instead, and otherwise
   * falloutTie. In firstBar mode, ties are ignored.
   */
  public void scheduleBars(AudioSession session, boolean nextBarExists, boolean firstBar,
                           int clickFade, boolean repeat, long falloutTie, List barsList) {

    // Schedule all the bars.
    int barCount = barsList.size();
    for (int i = 0; i < barCount; i++) {
      Bar bar = (Bar) barsList.get(i);
      long tiedNoteLengths = 0;
      // Only the final bar, and only when another bar follows, gets a fallout.
      boolean lastBar = nextBarExists && i == barCount - 1;
      if (!firstBar && bar.isEndingWithATie()) {
        if (i + 1 < barCount) {
          tiedNoteLengths = Bar.getLinkedNoteValuesDuration(nextBarExists, repeat, i + 1, 1, barsList);
        } else if (nextBarExists) {
          tiedNoteLengths = bar.getFalloutNoteDuration();
        } else {
          tiedNoteLengths = falloutTie;
        }
      }
      scheduleBar(session, lastBar, firstBar, clickFade, repeat, tiedNoteLengths, bar);
    }
  }

  /**
   * Adds an accented click at nextTime and an instrument 1 note of the fallout length, unless this
   * is the first bar or the bar ends tied, then moves nextTime past the fallout.
   */
  public void scheduleFallout(final AudioSession session, boolean firstBar, int clickFade, Bar currentBar) {
    long barStartTime = session.nextTime;
    long noteDuration = currentBar.getFalloutNoteDuration();

    scheduleMetronomeClick(session, barStartTime, true, metronomeVelocity, clickFade);
    if (!firstBar && !currentBar.isEndingWithATie()) {
      scheduleNote(session, 1, 3, barStartTime, noteDuration, instrument1.gain, instrument1Velocity, instrument1Sources, instrument1ReleaseSources);
    }
    session.nextTime = barStartTime + noteDuration;
  }

  /**
   * Picks a voice and adds one note. With duration 0 or less, the note plays as is. With a release
   * voice, the note fades at start + duration and the release starts there; otherwise, the note
   * fades at its end.
   */
  public void scheduleNote(AudioSession session, int trackNumber, int trackNumber2,
                           long startTimeElapsedRealtime, long duration, float gain, int velocity, List sources, List releaseSources) {

    // The pre-selected source IDs we should be using for this track's events.
    List fixedNames;
    AudioSource finalSource = null;
    AudioSource releaseSource = null;

    if (trackNumber == 1) {
      fixedNames = session.sourceIds;
    } else if (trackNumber == 2) {
      fixedNames = session.secondarySourceIds;
    } else {
      fixedNames = null;
    }

    // Use the pre-selected source for the next event of the track, if any.
    if (null != fixedNames && !fixedNames.isEmpty()) {
      ArrayList tracks = session.tracks;
      SessionTrack track;
      if (trackNumber >= tracks.size()) {
        track = null;
      } else {
        track = (SessionTrack) tracks.get(trackNumber);
      }
      // The track's current event count picks the id, so a track holding 3 events uses
      // fixedNames[3]. An id whose source is not in sources falls back to a random voice.
      int toneSetSize = track != null ? track.events.size() : 0;
      if (fixedNames.size() > toneSetSize) {
        AudioSource namedSource = findSource((String) fixedNames.get(toneSetSize));
        int targetSourceIndex = sources.indexOf(namedSource);
        if (targetSourceIndex != -1) {
          if (releaseSources.size() > targetSourceIndex) {
            releaseSource = (AudioSource) releaseSources.get(targetSourceIndex);
          }
          finalSource = namedSource;
        }
      }
    }

    // Otherwise choose one randomly.
    if (null == finalSource) {
      // sources must not be empty, since Random.nextInt(0) throws IllegalArgumentException.
      int index = random.nextInt(sources.size());
      finalSource = (AudioSource) sources.get(index);
      if (releaseSources.size() > index) {
        releaseSource = (AudioSource) releaseSources.get(index);
      }
    }

    if (duration <= 0L) {

      // No duration, play it normally.
      session.addEvent(trackNumber, finalSource, startTimeElapsedRealtime, gain, velocity, -1L, 0);
      return;
    }
    if (null != releaseSource) {

      // The release gain drops 8 dB per second of duration, with duration first divided by
      // 1,000,000 in integer steps. 500,000,000 gives 500, then 0.5, then -4 dB, a factor of about
      // 0.631.
      long noteRelease = startTimeElapsedRealtime + duration;

      // Schedule the original note, fading out at the release time.
      session.addEvent(trackNumber, finalSource, startTimeElapsedRealtime, gain, velocity, noteRelease, 16);

      // Schedule the release note, attenuated by 8 dB per second of note duration.
      session.addEvent(trackNumber2, releaseSource, noteRelease, gain * (float) Math.pow(10.0, duration / 1000000L / 1000.0F * -8.0 / 20.0), velocity, -1L, 0);
      return;
    }

    // No release, fade the note out at its end.
    session.addEvent(trackNumber, finalSource, startTimeElapsedRealtime, gain, velocity, startTimeElapsedRealtime + duration, 60);
  }

  /**
   * durations, when present, must have at least as many entries as startTimes; a null list plays
   * every note without a fade.
   */
  public void scheduleNotes(AudioSession session, int trackNumber, int trackNumber2,
                            ArrayList startTimes, ArrayList durations, float gain,
                            int velocity, ArrayList sources, ArrayList releaseSources) {
    for (int i = 0, size = startTimes.size(); i < size; i++) {
      scheduleNote(session, trackNumber, trackNumber2, (Long) startTimes.get(i),
        durations != null ? ((Long) durations.get(i)).longValue() : -1L, gain, velocity, sources, releaseSources);
    }
  }

  /**
   * Adding the same callback twice has no effect.
   */
  public void addCallback(AudioEngineCallback callback) {
    synchronized (callbacksLock) {
      if (!callbacks.contains(callback)) {
        callbacks.add(callback);
      }
    }
  }

  /**
   * Needs metronome set and two metronome sources. The click is added with -1 as its fade end,
   * like other events that play without a fade.
   */
  public void scheduleMetronomeClick(AudioSession session, long time, boolean firstBeat, int velocity, int fade) {
    session.addEvent(fade, (AudioSource) metronomeSources.get(!firstBeat ? 1 : 0), time, metronome.gain, velocity, -1L, 0);
  }

  /**
   * Schedules one primary and one secondary bar, both starting at nextTime. Accent-velocity clicks
   * go on track 0 unless firstBar. The primary bar plays on instrument 2 (tracks 1 and 3) and the
   * secondary on instrument 3 (tracks 2 and 4), both at 0.8 of the instrument gain.
   */
  public void scheduleBarPair(AudioSession session, boolean nextBarExists, boolean firstBar,
                              boolean repeat, long falloutTiePrimary, long falloutTieSecondary,
                              Bar primaryBar, Bar secondaryBar) {
    long startTimeElapsedRealtime = session.nextTime;
    if (!firstBar) {
      ArrayList<Long> beatTimecodes = primaryBar.getBeatTimecodes(startTimeElapsedRealtime);
      int velocity = metronomeAccentVelocity;
      boolean accEnabled = true;
      for (Long beatTimecode : beatTimecodes) {
        scheduleMetronomeClick(session, beatTimecode.longValue(), accEnabled, velocity, 0);
        accEnabled = false;
      }
    }

    // Primary bar on instrument 2.
    ArrayList<Long> primaryTimes = new ArrayList<>();
    ArrayList<Long> primaryDurations = instrument2HasRelease ? new ArrayList<>() : null;
    primaryBar.getElementTimecodes(primaryTimes, primaryDurations, primaryBar.isEndingWithATie() ? falloutTiePrimary : 0L, startTimeElapsedRealtime, true, repeat);
    scheduleNotes(session, 1, 3, primaryTimes, primaryDurations, instrument2.gain * 0.8F, instrument2Velocity, instrument2Sources, instrument2ReleaseSources);

    // Secondary bar on instrument 3.
    ArrayList<Long> secondaryTimes = new ArrayList<>();
    ArrayList<Long> secondaryDurations = instrument3HasRelease ? new ArrayList<>() : null;
    secondaryBar.getElementTimecodes(secondaryTimes, secondaryDurations, secondaryBar.isEndingWithATie() ? falloutTieSecondary : 0L, startTimeElapsedRealtime, true, repeat);
    scheduleNotes(session, 2, 4, secondaryTimes, secondaryDurations, instrument3.gain * 0.8F, instrument3Velocity, instrument3Sources, instrument3ReleaseSources);

    // The pair's length comes from the primary bar alone.
    long barEnd = primaryBar.getDuration() + startTimeElapsedRealtime;
    session.nextTime = barEnd;

    // Fall out.
    if (nextBarExists) {
      long noteDuration = primaryBar.getFalloutNoteDuration();
      scheduleMetronomeClick(session, barEnd, true, metronomeAccentVelocity, 0);
      if (!primaryBar.isEndingWithATie()) {
        scheduleNote(session, 1, 3, barEnd, noteDuration, instrument2.gain * 0.8F, instrument2Velocity, instrument2Sources, instrument2ReleaseSources);
      }
      if (!secondaryBar.isEndingWithATie()) {
        scheduleNote(session, 2, 4, barEnd, noteDuration, instrument3.gain * 0.8F, instrument3Velocity, instrument3Sources, instrument3ReleaseSources);
      }
      session.nextTime = barEnd + noteDuration;
    }

    session.addEvent(0, silenceSource, barEnd, 0.0F, 50, -1L, 0);
  }

  /**
   * Takes bars in pairs, so an odd last bar is skipped: 5 bars give 2 pairs, and bar 4 is not
   * scheduled. Each pair is scheduled with clicks, since false is passed as scheduleBarPair's
   * firstBar.
   */
  public void scheduleBarPairs(AudioSession session, boolean nextBarExists, boolean firstBar,
                               long falloutTiePrimary, long falloutTieSecondary, List barsList) {

    // Schedule all the bar pairs.
    Bar bar1;
    Bar bar2;
    int pairCount = barsList.size() / 2;
    for (int i = 0; i < pairCount; i++) {
      int position = i * 2;

      // Bar #1.
      long tiedNoteLengths1 = 0;
      bar1 = (Bar) barsList.get(position);
      if (bar1.isEndingWithATie()) {
        // A tie continues into the same part of the next pair, two positions on; the last pair
        // uses its fallout or the caller's tie length.
        if (i + 1 < pairCount) {
          tiedNoteLengths1 = Bar.getLinkedNoteValuesDuration(nextBarExists, firstBar, position + 2, 2, barsList);
        } else if (nextBarExists) {
          tiedNoteLengths1 = bar1.getFalloutNoteDuration();
        } else {
          tiedNoteLengths1 = falloutTiePrimary;
        }
      }

      // Bar #2.
      long tiedNoteLengths2 = 0;
      bar2 = (Bar) barsList.get(position + 1);
      if (bar2.isEndingWithATie()) {
        if (i + 1 < pairCount) {
          tiedNoteLengths2 = Bar.getLinkedNoteValuesDuration(nextBarExists, firstBar, position + 3, 2, barsList);
        } else if (nextBarExists) {
          tiedNoteLengths2 = bar2.getFalloutNoteDuration();
        } else {
          tiedNoteLengths2 = falloutTieSecondary;
        }
      }

      // Schedule the pair.
      scheduleBarPair(session, nextBarExists && i == pairCount - 1, false, firstBar, tiedNoteLengths1, tiedNoteLengths2, bar1, bar2);
    }
  }

  /**
   * Also true for an empty pool.
   */
  public boolean allSessionsFinished() {
    synchronized (sessionsLock) {
      for (Object session : sessions) {
        if (((AudioSession) session).state != 4) {
          return false;
        }
      }
    }
    return true;
  }

  /**
   * Removes sessions in state 4 through the iterator, under sessionsLock.
   */
  public void removeFinishedSessions() {
    synchronized (sessionsLock) {
      ListIterator it = sessions.listIterator();
      while (sessions.size() > 0 && it.hasNext()) {
        AudioSession session = (AudioSession) it.next();
        if (session.state == 4) {
          it.remove();
        }
      }
    }
  }

  /**
   * Clears the callbacks and sessions, resets and drops every source, and quits the queue thread;
   * a later getQueueHandler starts a new one.
   */
  public void shutdown() {
    synchronized (callbacksLock) {
      callbacks.clear();
    }
    synchronized (sessionsLock) {
      sessions.clear();
    }
    releaseAllSources();
    if (queueThread != null) {
      // quitSafely lets messages already due run before the looper ends.
      queueThread.quitSafely();
    }
    queueThread = null;
    queueHandler = null;
  }

  /**
   * Runs the runnable now when the sources are ready; otherwise an EngineTask wrapping it is
   * registered as a callback.
   */
  public void runWhenSourcesReady(Runnable runnable) {
    if (allSourcesReady()) {
      runnable.run();
    } else {
      EngineTask task = new EngineTask(this, runnable, 0);
      addCallback(task);
      // The last source may have loaded, and told the callbacks, before the task was one of them.
      task.onEngineStopped();
    }
  }

  public void trimSourceBuffersUnused() {
  }

  public int getSessionId() {
    if (null == output) {
      return this.defaultAudioSessionId;
    }
    return output.bufferSizeInFrames;
  }

  /**
   * Null or empty ids return null; otherwise the first pooled session with that exact id is
   * returned.
   */
  public AudioSession findSession(String sessionId) {
    if (TextUtils.isEmpty(sessionId)) {
      return null;
    }
    synchronized (sessionsLock) {
      for (Object session : sessions) {
        if (sessionId.equals(((AudioSession) session).id)) {
          return (AudioSession) session;
        }
      }
    }
    return null;
  }

  /**
   * Matches the whole id, whatever the parameter name says. It returns the first pooled source
   * with that id, or null, and a null argument throws NullPointerException.
   */
  public AudioSource findSource(String sourcePartialName) {
    synchronized (sourcesLock) {
      for (Object audioSource : audioSources) {
        if (sourcePartialName.equals(((AudioSource) audioSource).id)) {
          return (AudioSource) audioSource;
        }
      }
    }
    return null;
  }

  /**
   * Estimates the bytes held: 2 per short in a ring buffer and 8192 per chunk. Three chunks count
   * as 24576 bytes even if they are partly filled.
   */
  public long getTotalCacheSize() {
    long totalSize = 0;
    synchronized (sourcesLock) {
      int sourceSize;
      for (Object audioSource : audioSources) {
        AudioSource source = (AudioSource) audioSource;
        if (source.loadMode == 4) {
          sourceSize = source.streamSamples != null ? source.streamSamples.length * 2 : 0;
        } else {
          // Chunks of 4096 16 bit samples.
          sourceSize = source.samples != null ? source.samples.size() * 8192 : 0;
        }
        totalSize += sourceSize;
      }
    }
    return totalSize;
  }

  /**
   * Adds the new session to the pool in state 0; it is not mixed until activateSession moves it to
   * 1.
   */
  public AudioSession createSession() {
    AudioSession session = new AudioSession();
    session.id = AudioEngineUtils.generateId();
    session.sampleRate = sampleRate;
    session.tracks = new ArrayList();
    session.sources = new ArrayList();
    session.state = 0;
    session.startTime = -1L;
    // Frame -1 and startTime -1 mark a session that hasn't started rendering.
    session.frame = -1L;
    session.fadeFrames = 0L;
    session.fadePosition = 0L;
    session.nextTime = 0L;
    synchronized (sessionsLock) {
      sessions.add(session);
      return session;
    }
  }

  /**
   * Counts sessions in any state but 0 and 4.
   */
  public int countActiveSessions() {
    int count = 0;
    synchronized (sessionsLock) {
      for (Object session : sessions) {
        int status = ((AudioSession) session).state;
        if (status != 0 && status != 4) {
          count++;
        }
      }
    }
    return count;
  }

  /**
   * Recreates the thread and handler when the thread is missing or has died; getLooper waits for
   * the started thread's looper.
   */
  public Handler getQueueHandler() {
    if (queueThread != null && !queueThread.isAlive()) {
      queueThread = null;
      queueHandler = null;
    }

    if (queueThread == null) {
      queueThread = new HandlerThread("AudioEngineQueue", 0);
      queueThread.start();
      Looper looper = queueThread.getLooper();
      queueHandler = new Handler(looper);
    }

    return queueHandler;
  }

  /**
   * True when a session other than query, and not in state 4, lists the source.
   */
  public boolean isSourceInOtherSession(AudioSource source, AudioSession query) {
    synchronized (sessionsLock) {
      for (Object session : sessions) {
        if (session == query ||
            ((AudioSession) session).state == 4) {
          continue;
        }
        if (((AudioSession) session).sources.contains(source)) {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Like isSourceInOtherSession, but checks every session except finished ones.
   */
  public boolean isSourceInUse(AudioSource source) {
    synchronized (sessionsLock) {
      for (Object session : sessions) {
        if (((AudioSession) session).state == 4) {
          continue;
        }
        if (((AudioSession) session).sources.contains(source)) {
          return true;
        }
      }
    }
    return false;
  }
}
