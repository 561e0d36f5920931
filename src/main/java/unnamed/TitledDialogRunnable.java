package unnamed;

import android.app.Activity;

/**
 * Shows a titled text dialog on the main thread (posted by UiDialogs.showTitledTextDialog from
 * another thread).
 */
public final class TitledDialogRunnable implements Runnable {

    public final Activity activity;
    public final String title;
    public final String text;
    public final int kind;

    public TitledDialogRunnable(Activity activity, String title, String text, int kind) {
        this.activity = activity;
        this.title = title;
        this.text = text;
        this.kind = kind;
    }

    @Override
    public final void run() {
        UiDialogs.showTitledTextDialog(activity, title, text);
    }
}
