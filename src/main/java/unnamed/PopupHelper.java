package unnamed;

import android.app.Activity;

import com.zalberio.completerhythmtrainer.R;
import com.zalberio.completetrainerapps.App;

/**
 * One-time popups: a dialog titled and worded by the string resources "<key>_title" and "<key>",
 * shown once per key. "OK" runs the popup's action (opening My Account, or going on with a drill
 * launch that waited for the warning); "Cancel" only closes it.
 */
public final class PopupHelper {

    private PopupHelper() { }

    public static void showPopup(Activity activity, String key, Runnable action) {
        // Marked as shown first, so the popup is never offered twice whatever the answer. The
        // value kept is the session in which it was shown (MainFragment's cloud sync card reads it).
        OverlayHelper.setDismissed(key, true, App.instance.activityTracker.getSessionCount(), true);
        AlertDialogBuilder builder = new AlertDialogBuilder(activity);
        int titleId = AppHelper.getResourceId(key + "_title", "string");
        if (titleId != 0) {
            builder.setTitle(titleId);
        }
        int textId = AppHelper.getResourceId(key, "string");
        if (textId != 0) {
            builder.setMessage(textId);
        }
        builder.setPositiveText(R.string.dialog_ok);
        builder.setNegativeText(R.string.dialog_cancel);
        if (action != null) {
            builder.positiveCallback = dialog -> action.run();
        }
        builder.show();
    }
}
