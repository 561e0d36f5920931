package unnamed;

import android.app.Activity;

import com.google.android.gms.tasks.OnSuccessListener;

/**
 * Success listener of the in-app review flow (TaskDispatcher kind 0). Kind 1 logs that the flow
 * ended; the review API does not tell whether a review was left.
 */
public final class ReviewCallback implements OnSuccessListener {
    public final Activity activity;
    public final int kind;

    public ReviewCallback(Activity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override // com.google.android.gms.tasks.OnSuccessListener
    public final void onSuccess(Object result) {
        switch (this.kind) {
            default:
                DebugLogger.log("In-app review flow finished");
                return;
        }
    }
}
