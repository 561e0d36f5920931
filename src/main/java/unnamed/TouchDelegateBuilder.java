package unnamed;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.TouchDelegate;
import android.view.View;

import java.util.ArrayList;

/**
 * A touch delegate for a whole group of buttons: each button added takes touches in its bounds
 * grown by a margin, so the small buttons of the input wheel are easy to hit.
 */
public final class TouchDelegateBuilder extends TouchDelegate {
    public final View parent;
    public final ArrayList<Rect> bounds = new ArrayList<>();
    public final ArrayList<View> views = new ArrayList<>();
    public final ArrayList<TouchDelegate> delegates = new ArrayList<>();
    // The delegate that took the current gesture
    public TouchDelegate current;

    public TouchDelegateBuilder(View parent) {
        super(new Rect(), parent);
        this.parent = parent;
    }

    public final void addView(View view, int margin) {
        Rect rect = new Rect();
        view.getHitRect(rect);
        rect.inset(-margin, -margin);
        bounds.add(rect);
        views.add(view);
        delegates.add(new TouchDelegate(rect, view));
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            current = null;
            int x = (int) event.getX();
            int y = (int) event.getY();
            for (int i = 0; i < delegates.size(); i++) {
                View view = views.get(i);
                if (view.getVisibility() == View.VISIBLE && view.isEnabled() && bounds.get(i).contains(x, y)
                        && delegates.get(i).onTouchEvent(event)) {
                    current = delegates.get(i);
                    return true;
                }
            }
            return false;
        }
        if (current == null) {
            return false;
        }
        boolean handled = current.onTouchEvent(event);
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            current = null;
        }
        return handled;
    }
}
