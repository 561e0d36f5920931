/*
 * Broadcast receiver that acts only when the intent's data names the com.google.android.gms
 * package. On a match it clears the helper's failed result, sends message 3 to the manager's
 * handler, dismisses the owner's dialog if it is showing, and unregisters itself from the stored
 * context.
 */
package unnamed;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;

public final class GooglePlayServicesReceiver extends BroadcastReceiver {
    public final ReceiverOwner owner;
    /**
     * Context used to unregister; this class never sets it, and it is cleared once unregistering
     * has run.
     */
    public Context context;
public GooglePlayServicesReceiver(ReceiverOwner owner){
  this.owner= owner;
}
    @Override
    public final void onReceive(Context context, Intent intent) {
      Uri t = intent.getData();
      // A null data URI gives null here, which the equals check below rejects without a
      // NullPointerException.
      String s = t != null ? t.getSchemeSpecificPart() : null;

      if ("com.google.android.gms".equals(s)) {
        ReceiverOwner owner = this.owner;
        ApiConnectionHelper helper = (ApiConnectionHelper) ((ListenerWrapper) owner.updateListener).delegate;
        helper.failedResult.set(null);
        Handler handler = helper.manager.handler;
        handler.sendMessage(handler.obtainMessage(3));

Dialog dialog = (AlertDialog) owner.dialog;
          if (dialog.isShowing()) {
            dialog.dismiss();
          }
          // The lock and null check mean a later matching broadcast finds context null and does
          // not unregister a second time.
          synchronized (this) {
            Context ctx = this.context;
            if (ctx != null) {
              ctx.unregisterReceiver(this);
            }
            this.context = null;
          }
        }
      }
}
