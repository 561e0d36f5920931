/*
 * Forwards a platform back gesture to one of four kinds of target: onBackInvoked casts the stored
 * target by type and calls its back method, so each type must be paired with a matching target.
 */
package unnamed;

import android.window.OnBackInvokedCallback;

public final class BackInvokedDispatcher implements OnBackInvokedCallback {
    public final int type;
    public final Object target;

    public BackInvokedDispatcher(int type, Object target) {
        this.type = type;
        this.target = target;
    }

    @Override
    public final void onBackInvoked() {
        switch (type) {
            case 0:
                ((CompatDelegate) target).onBackPressed();
                return;
            case 1:
                ((BackHandler) target).handleBack();
                return;
            case 2:
                ((Action) target).invoke();
                return;
            // Any type other than 0, 1 or 2 runs the target as a Runnable.
            default:
                ((Runnable) target).run();
                return;
        }
    }
}
