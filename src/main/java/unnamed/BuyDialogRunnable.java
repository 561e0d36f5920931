package unnamed;

import android.app.Activity;

/**
 * Shows the buy dialog on the main thread (posted by UiDialogs.showBuyDialog from another thread).
 */
public final class BuyDialogRunnable implements Runnable {

    public final Activity activity;
    public final int title;
    public final int text;
    public final int kind;

    public BuyDialogRunnable(Activity activity, int title, int text, int kind) {
        this.activity = activity;
        this.title = title;
        this.text = text;
        this.kind = kind;
    }

    @Override
    public final void run() {
        UiDialogs.showBuyDialog(activity, title, text);
    }
}
