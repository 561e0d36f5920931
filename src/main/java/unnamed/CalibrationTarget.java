package unnamed;

import android.content.Context;

/**
 * An external tap input (MIDI). Its taps go to listener, the screen that takes them.
 */
public abstract class CalibrationTarget {
    public TapListener listener;

    /**
     * Starts listening to the input's devices.
     */
    public abstract void start(Context context);

    public abstract void stop();

    public abstract boolean isActive();

    /**
     * Hands a tap to the listener, on the main thread.
     */
    public void dispatchTap(final int whichPad, final long tapTime) {
        final TapListener tapListener = listener;
        if (tapListener != null) {
            com.zalberio.completetrainerapps.App.postToMain(new Runnable() {
                @Override
                public void run() {
                    tapListener.onTap(whichPad, tapTime);
                }
            });
        }
    }
}
