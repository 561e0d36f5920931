package unnamed;

/**
 * Clamping helpers used by the flexible-space header animations.
 */
public final class MathHelper {

    private MathHelper() { }

    /** Limits value to min..max; for example 5 in 0..3 gives 3. */
    public static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    /** Limits value to min..max; for example -0.5 in 0..1 gives 0. */
    public static float clamp(float value, float min, float max) {
        return Math.max(min, Math.min(max, value));
    }
}
