/*
 * Puts a view inside a FrameLayout made on the view's own context and keeps it as actionView. The
 * constructor casts the view before adding it, so a view that is not a CollapsibleActionView
 * throws ClassCastException and is never added.
 */
package unnamed;

import android.view.CollapsibleActionView;
import android.view.View;
import android.widget.FrameLayout;

public final class ActionViewWrapper extends FrameLayout implements CollapsibleViewCompat {
    public final CollapsibleActionView actionView;

    public ActionViewWrapper(View view) {
        super(view.getContext());
        this.actionView = (CollapsibleActionView) view;
        addView(view);
    }
}
