package unnamed;

import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Runs a task once, at the first layout pass of a view, and then stops listening.
 */
public final class SingleLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final View view;
    public final Runnable task;

    public SingleLayoutListener(View view, Runnable task) {
        this.view = view;
        this.task = task;
    }

    @Override
    public final void onGlobalLayout() {
        view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        task.run();
    }
}
