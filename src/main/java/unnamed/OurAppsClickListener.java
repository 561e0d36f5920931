package unnamed;

import android.app.Activity;
import android.view.View;

/**
 * Entries of the "our other apps" dialog: each opens the store listing of one of the two apps the
 * main screen's "other apps" card checks for.
 */
public final class OurAppsClickListener implements View.OnClickListener {

    public final Activity activity;
    public final int kind;

    public OurAppsClickListener(Activity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        AppHelper.openStoreListing(activity, kind == 0 ? "com.zalberio.completeeartrainer" : "com.zalberio.completemusicreadingtrainer");
    }
}
