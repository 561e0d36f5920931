package unnamed;

import android.os.Handler;
import android.os.Looper;

import com.zalberio.completetrainerapps.activities.WizardActivity;

import java.lang.ref.WeakReference;

/**
 * The wizard activity's handler on the main thread. It holds the activity weakly, so a message
 * still queued after the activity is gone does not keep it alive.
 */
public final class WizardBackHandler extends Handler {
    public final WeakReference<WizardActivity> activity;

    public WizardBackHandler(WizardActivity activity) {
        super(Looper.getMainLooper());
        this.activity = new WeakReference<>(activity);
    }
}
