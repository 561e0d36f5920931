/*
 * Content observer that counts change notifications by incrementing the shared atomic counter in
 * ContentChangeTracker, with callbacks run on the given handler.
 */
package unnamed;

import android.database.ContentObserver;
import android.os.Handler;

public final class ChangeCounterObserver extends ContentObserver {
    public ChangeCounterObserver(Handler handler) {
        super(handler);
    }

    @Override
    public final void onChange(boolean z) {
        // The self-change flag is ignored, so each notification adds exactly one.
        ContentChangeTracker.changeCount.incrementAndGet();
    }
}
