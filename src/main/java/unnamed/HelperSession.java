package unnamed;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zalberio.completerhythmtrainer.CRTActivity;

/**
 * A sequence of helper overlays shown one after the other over the whole screen. Each helper is
 * named by its display-once id and shows the string resource of that name; it is marked as shown
 * (OverlayHelper). Any tap, swipe or key shows the next one, and the session ends after the last.
 */
public final class HelperSession {
    public final CRTActivity activity;
    public final String[] helperIds;
    public int helperIndex;
    public FrameLayout overlay;

    public HelperSession(CRTActivity activity, int helperIndex, String[] helperIds) {
        this.activity = activity;
        this.helperIndex = helperIndex;
        this.helperIds = helperIds;
        show();
    }

    /**
     * Shows the helper at helperIndex, or ends the session when there is none.
     */
    public void show() {
        removeOverlay();
        if (helperIndex < 0 || helperIndex >= helperIds.length) {
            dismiss();
            return;
        }
        String helperId = helperIds[helperIndex];
        OverlayHelper.setDismissed(helperId, true, 1, true);

        ViewGroup content = activity.findViewById(android.R.id.content);
        if (content == null) {
            return;
        }
        overlay = new FrameLayout(activity);
        overlay.setBackgroundColor(Color.argb(192, 0, 0, 0));
        overlay.setClickable(true);
        overlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showNext();
            }
        });
        TextView text = new TextView(activity);
        int textId = activity.getResources().getIdentifier(helperId, "string", activity.getPackageName());
        if (textId != 0) {
            text.setText(textId);
        }
        text.setTextColor(Color.WHITE);
        text.setGravity(Gravity.CENTER);
        int padding = activity.contextHelper != null ? activity.contextHelper.dpToPx(32) : 64;
        text.setPadding(padding, padding, padding, padding);
        overlay.addView(text, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        content.addView(overlay, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void showNext() {
        helperIndex++;
        show();
    }

    /**
     * Ends the session: the overlay is removed and the activity has no session any more.
     */
    public void dismiss() {
        removeOverlay();
        if (activity.helperSession == this) {
            activity.helperSession = null;
        }
    }

    private void removeOverlay() {
        if (overlay != null && overlay.getParent() != null) {
            ((ViewGroup) overlay.getParent()).removeView(overlay);
        }
        overlay = null;
    }
}
