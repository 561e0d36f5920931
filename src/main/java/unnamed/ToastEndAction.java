package unnamed;

import android.view.View;
import android.view.ViewGroup;

import com.zalberio.completetrainerapps.App;

import java.util.ArrayList;

/**
 * Steps of an achievement toast after it has faded in (ActionRunnable kind 5). Kind 0 keeps it on
 * screen for 2.5 s, kind 1 fades it out while it slides back up 32 dp over 500 ms, and kind 2
 * removes it and posts the next queued achievement, if any. A toast is gone 3.5 s after it was
 * shown, within the 4 s that ActionRunnable kind 5 keeps between two toasts.
 */
public final class ToastEndAction implements Runnable {
    public final ToastQueue queue;
    public final View toast;
    public final int kind;

    public ToastEndAction(ToastQueue queue, View toast, int kind) {
        this.queue = queue;
        this.toast = toast;
        this.kind = kind;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0:
                this.toast.postDelayed(new ToastEndAction(this.queue, this.toast, 1), 2500L);
                return;
            case 1:
                float slide = -32.0F * this.toast.getResources().getDisplayMetrics().density;
                this.toast.animate().alpha(0).translationY(slide).setDuration(500).withEndAction(new ToastEndAction(this.queue, this.toast, 2)).start();
                return;
            default:
                ViewGroup container = (ViewGroup) this.toast.getParent();
                if (container != null) {
                    container.removeView(this.toast);
                }
                if (!((ArrayList) this.queue.pending).isEmpty()) {
                    App.postToMain(new ActionRunnable(5, this.queue));
                }
                return;
        }
    }
}
