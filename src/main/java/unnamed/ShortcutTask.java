package unnamed;

import android.content.Context;

import androidx.core.content.pm.ShortcutManagerCompat;

/**
 * Background task for launcher shortcuts. Kind 0 reports that the shortcut with the given id was
 * used, so the launcher can rank it (AppHelper.addAppShortcut runs it when the app is opened
 * from a shortcut).
 */
public final class ShortcutTask implements Runnable {
    public final int kind;
    public final Context context;
    public final String shortcutId;

    public ShortcutTask(int kind, Context context, String shortcutId) {
        this.kind = kind;
        this.context = context;
        this.shortcutId = shortcutId;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            default:
                ShortcutManagerCompat.reportShortcutUsed(this.context, this.shortcutId);
                return;
        }
    }
}
