package unnamed;

import android.content.Context;

import com.google.android.gms.tasks.OnFailureListener;

/**
 * Failure listener of the in-app review request. Kind 0 logs the failure; the complete listener
 * (TaskDispatcher kind 0) opens the store page for a failed request.
 */
public final class ReviewFailureListener implements OnFailureListener {
    public final Context context;
    public final int kind;

    public ReviewFailureListener(Context context, int kind) {
        this.context = context;
        this.kind = kind;
    }

    @Override // com.google.android.gms.tasks.OnFailureListener
    public final void onFailure(Exception exception) {
        switch (this.kind) {
            default:
                DebugLogger.log("In-app review request failed: " + exception);
                return;
        }
    }
}
