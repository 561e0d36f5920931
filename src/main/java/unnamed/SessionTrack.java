package unnamed;

import java.util.ArrayList;

/**
 * One track of an AudioSession: its events in start order, its gain and how far renderAudio has
 * got through them.
 */
public final class SessionTrack {
    public final ArrayList events = new ArrayList();
    public float gain = 1.f;
    // Index of the last event known to be over; rendering starts after it
    public int cursor = -1;
}
