/*
 * Keeps a key and the two values that collided on it, and builds an IllegalArgumentException
 * naming both entries when asked; it returns the exception rather than throwing it.
 */
package unnamed;

public final class DuplicateKeyFactory
{
    public final Object key;
    public final Object firstValue;
    public final Object secondValue;

    public DuplicateKeyFactory( Object key, Object firstValue, Object secondValue )
    {
        this.key = key;
        this.firstValue = firstValue;
        this.secondValue = secondValue;
    }

    public final IllegalArgumentException buildDuplicateKeyException()
    {
        String message = "Multiple entries with same key: " + key + "=" + firstValue + " and " + key + "=" + secondValue;
        return new IllegalArgumentException(message);
    }
}
