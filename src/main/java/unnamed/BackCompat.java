/*
 * Thin wrappers over platform calls: registering a back callback, and reading a Messenger extra
 * from an Intent by its class.
 */
package unnamed;

import android.content.Intent;
import android.os.Messenger;
import android.window.OnBackInvokedDispatcher;

public abstract class BackCompat {

  public static void registerBackCallback(OnBackInvokedDispatcher onBackInvokedDispatcher, BackInvokedDispatcher backInvokedCallback) {
    // Overlay priority puts this callback ahead of callbacks registered at default priority.
    onBackInvokedDispatcher.registerOnBackInvokedCallback(OnBackInvokedDispatcher.PRIORITY_OVERLAY, backInvokedCallback);
  }

  public static Object getClientMessenger(Intent intent) {
    return intent.getParcelableExtra("ClientCallbackMessenger", Messenger.class);
  }
}
