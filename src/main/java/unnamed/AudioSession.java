package unnamed;

import java.util.ArrayList;

/**
 * A set of scheduled sounds that AudioEngine renders together. Sessions are made by
 * AudioEngine.createSession, filled through the engine's schedule methods (times in nanoseconds
 * from the session start) and started with AudioEngine.startSession.
 */
public final class AudioSession {

    public String id;
    public int sampleRate;

    // SessionTrack objects, created on demand by index
    public ArrayList tracks;

    // The sources used by the scheduled events
    public ArrayList sources;

    /*
     * The state of this session:
     *
     *   0 - Inactive (being scheduled)
     *   1 - Started, waiting for its sources to load
     *   2 - Playing
     *   3 - Fading out after a stop
     *   4 - Finished
     */
    public int state;

    // System.nanoTime() of the first rendered frame, -1 until then
    public long startTime;

    // The session frame renderAudio renders next, -1 until the first render
    public long frame;
    public long fadeFrames;
    public long fadePosition;

    // Where the next scheduled bar starts, in nanoseconds from the session start
    public long nextTime;

    /**
     * Source ids chosen in advance for the events of tracks 1 and 2, so that a replay sounds the
     * same. Null picks the sources at random.
     */
    public ArrayList sourceIds;
    public ArrayList secondarySourceIds;

    public final SessionTrack getTrack(int trackNumber) {
        while (tracks.size() <= trackNumber) {
            tracks.add(new SessionTrack());
        }
        return (SessionTrack) tracks.get(trackNumber);
    }

    /**
     * Schedules a source on a track. time and seekTime are nanoseconds from the session start;
     * a seekTime of -1 plays the source to its end, otherwise it fades out over fadeMs from
     * seekTime. Velocity 50 plays the source at the given gain.
     */
    public final void addEvent(int trackNumber, AudioSource source, long time, float gain, int velocity, long seekTime, int fadeMs) {
        PlaybackEvent event = new PlaybackEvent();
        event.source = source;
        event.startTime = toFrames(time);
        event.endTime = seekTime < 0L ? -1L : toFrames(seekTime);
        event.seekTime = event.endTime;
        event.elapsedTime = (long) fadeMs * sampleRate / 1000L;
        // Centred: the same level on both channels
        event.pivotX = 1.f;
        event.angle = 1.f;
        event.pivotY = gain * velocity / 50.f;

        // Events are kept in start order, which renderAudio relies on.
        ArrayList events = getTrack(trackNumber).events;
        int index = events.size();
        while (index > 0 && ((PlaybackEvent) events.get(index - 1)).startTime > event.startTime) {
            index--;
        }
        events.add(index, event);

        if (!sources.contains(source)) {
            sources.add(source);
        }
    }

    // Same as addEvent.
    public final void scheduleSound(int trackNumber, AudioSource source, long time, float gain, int velocity, long seekTime, int fadeMs) {
        addEvent(trackNumber, source, time, gain, velocity, seekTime, fadeMs);
    }

    public final void setGain(int trackNumber, float gain) {
        getTrack(trackNumber).gain = gain;
    }

    // Same as setGain.
    public final void setTrackVolume(int trackNumber, float gain) {
        setGain(trackNumber, gain);
    }

    // Same as setGain.
    public final void setVolume(int trackNumber, float gain) {
        setGain(trackNumber, gain);
    }

    // Same as setGain.
    public final void setChannelVolume(int trackNumber, float gain) {
        setGain(trackNumber, gain);
    }

    /**
     * Replaces the list's content with the ids of the sources scheduled on the track, in order.
     * Handing the list back through sourceIds replays the same sources.
     */
    public final void collectSourceIds(ArrayList ids, int trackNumber) {
        ids.clear();
        if (trackNumber < tracks.size()) {
            for (Object event : ((SessionTrack) tracks.get(trackNumber)).events) {
                ids.add(((PlaybackEvent) event).source.id);
            }
        }
    }

    // Same as collectSourceIds.
    public final void copySourceIds(ArrayList ids, int trackNumber) {
        collectSourceIds(ids, trackNumber);
    }

    // Nanoseconds to frames at the session's sample rate
    public final long toFrames(long nanos) {
        return nanos / 1000L * sampleRate / 1000000L;
    }
}
