/*
 * Plain mutable holder of an AudioSource with its timing fields, pivot and angle.
 */
package unnamed;

public final class PlaybackEvent {
    public AudioSource source;
    public long startTime;
    public long endTime;
    public float pivotX;
    public float pivotY;
    public float angle;
    public long seekTime;
    public long elapsedTime;
}
