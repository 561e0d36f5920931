/*
 * Holds a fixed boolean outcome together with an optional Throwable, and offers two shared
 * instances for a plain true and a plain false.
 */
package unnamed;

public final class BooleanResult
{
    public final boolean value;
    public final Throwable throwable;

    public static BooleanResult TRUE_RESULT;
    public static BooleanResult FALSE_RESULT;

    static
    {
        // When AsyncSettings.disableSharedResults is set at class load, both shared fields stay
        // null, so they can't stand in for new instances then.
        if ( AsyncSettings.disableSharedResults )
        {
            TRUE_RESULT = null;
            FALSE_RESULT = null;
        }
        else
        {
            TRUE_RESULT = new BooleanResult( null, true  );
            FALSE_RESULT = new BooleanResult( null, false  );
        }
    }

    public BooleanResult( final Throwable throwable, final boolean value )
    {
        this.value = value;
        this.throwable = throwable;
    }
}
