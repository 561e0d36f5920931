package unnamed;

/**
 * Receives taps from an external tap input (a MIDI pad or key). whichPad is the pad that was hit
 * and realTapTime its System.nanoTime() time, already corrected for the input's latency.
 */
public interface TapListener {

    void onTap(int whichPad, long realTapTime);
}
