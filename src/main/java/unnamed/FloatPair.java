/*
 * Mutable pair of float fields x and y, both starting at 0.
 */
package unnamed;

public final class FloatPair
{
    public float x;
    public float y;

    public FloatPair() {}

    public FloatPair( int i ) {}
}
