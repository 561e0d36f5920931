/*
 * Carries an activity, a title, a text and two button callbacks to the main thread, where run
 * passes them on unchanged to UiDialogs.showTextOkCancelDialog.
 */
package unnamed;

import android.app.Activity;

/**
 * Shows an OK/cancel text dialog on the main thread (posted by UiDialogs.showTextOkCancelDialog
 * from another thread).
 */
public final class TextDialogRunnable implements Runnable {

    public final Activity activity;
    public final String title;
    public final CharSequence text;
    public final ClickableCallback positiveCallback;
    public final ClickableCallback negativeCallback;

    /**
     * All five fields are final and set only here, so the references the dialog receives are fixed
     * when the runnable is built, not when it runs.
     */
    public TextDialogRunnable(Activity activity, String title, CharSequence text, ClickableCallback positiveCallback, ClickableCallback negativeCallback) {
        this.activity = activity;
        this.title = title;
        this.text = text;
        this.positiveCallback = positiveCallback;
        this.negativeCallback = negativeCallback;
    }

    /**
     * run does no thread check of its own and relies on being posted to the main thread.
     */
    @Override
    public final void run() {
        UiDialogs.showTextOkCancelDialog(activity, title, text, positiveCallback, negativeCallback);
    }
}
