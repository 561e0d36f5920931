package unnamed;

import com.zalberio.completetrainerapps.App;

import java.util.ArrayList;

/**
 * The achievement unlock toasts waiting to be shown (ActionRunnable kind 5 shows them, at least
 * 4 s apart).
 */
public final class ToastQueue {
    private static ToastQueue instance;

    /**
     * Ids of the achievements to show, oldest first.
     */
    public final ArrayList<String> pending = new ArrayList<>();
    public long lastShownTime = 0;

    public static synchronized ToastQueue getInstance() {
        if (instance == null) {
            instance = new ToastQueue();
        }
        return instance;
    }

    /**
     * Queues the toast of an unlocked achievement; the queue is run when it was empty.
     */
    public void add(final String achievementId) {
        App.postToMain(new Runnable() {
            @Override
            public void run() {
                boolean wasEmpty = pending.isEmpty();
                pending.add(achievementId);
                if (wasEmpty) {
                    new ActionRunnable(5, ToastQueue.this).run();
                }
            }
        });
    }
}
