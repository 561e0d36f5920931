/*
 * STAND-IN for the start-up of a third-party SDK that CRTActivity launches at creation (the
 * sources do not say which one, and its service cannot be had here). It starts nothing and
 * reports at once, on the main thread, that the initialization is complete.
 */
package unnamed;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public final class InitTask {
    public final Activity activity;
    public final InitCompleteListener listener;

    public InitTask(Activity activity, InitCompleteListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public void execute() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onInitializationComplete();
            }
        });
    }
}
