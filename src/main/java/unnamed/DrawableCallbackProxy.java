/*
 * Implements Drawable.Callback in two modes chosen by the constructor. Kind 0 relays invalidate,
 * schedule and unschedule requests to a HostDrawable's own invalidateSelf, scheduleSelf and
 * unscheduleSelf. Kind 1 passes schedule and unschedule on to whatever Drawable.Callback is later
 * put in target, and skips them while target is null.
 */
package unnamed;

import android.graphics.drawable.Drawable;

public final class DrawableCallbackProxy implements Drawable.Callback
{
    public final int kind; // 0: forwards to the HostDrawable, 1: forwards to the target callback

    /**
     * Holds a HostDrawable for kind 0 and a Drawable.Callback for kind 1. The casts below rely on
     * that pairing, so storing another type makes the next callback throw ClassCastException.
     */
    public Object target;

    public DrawableCallbackProxy( HostDrawable target )
    {
        this.kind = 0;
        this.target = target;
    }

    public DrawableCallbackProxy()
    {
        this.kind = 1;
    }

    @Override
    public final void invalidateDrawable( Drawable who )
    {
        // Only kind 0 reacts here; for kind 1 an invalidation request is dropped rather than
        // forwarded.
        switch ( kind )
        {
            case 0:
                ( ( HostDrawable ) target ).invalidateSelf();
        }
    }

    @Override
    public final void scheduleDrawable( Drawable who, Runnable what, long when )
    {
        switch ( kind )
        {
            case 0:
                ( ( HostDrawable ) target ).scheduleSelf( what, when );
                break;

            default:
            {
                Drawable.Callback callback = ( Drawable.Callback ) target;
                if (callback != null)
                {
                    callback.scheduleDrawable( who, what, when );
                }
            }
            break;
        }
    }

    @Override
    public final void unscheduleDrawable( Drawable who, Runnable what )
    {
        switch ( kind )
        {
            case 0:
                ( ( HostDrawable ) target ).unscheduleSelf( what );
                break;

            default:
            {
                Drawable.Callback callback = ( Drawable.Callback ) target;
                if (callback != null)
                {
                    callback.unscheduleDrawable( who, what );
                }
            }
            break;
        }
    }

    private void discardDrawable( Drawable who )
    {
    }
}
