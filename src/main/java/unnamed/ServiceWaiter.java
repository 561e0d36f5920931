/*
 * ServiceConnection whose latch opens once the service either connects, storing its binder, or
 * reports a null binding.
 */
package unnamed;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import java.util.concurrent.CountDownLatch;

public final class ServiceWaiter implements ServiceConnection {
    public final CountDownLatch connectedLatch = new CountDownLatch(1);
    public IBinder binder;

    @Override
    public final void onNullBinding(ComponentName name) {
        // The binder stays null on this path, so code released by the latch must check it.
        connectedLatch.countDown();
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        binder = service;
        connectedLatch.countDown();
    }

    /**
     * Disconnection leaves both binder and latch unchanged.
     */
    @Override
    public final void onServiceDisconnected(ComponentName name) {
    }
}
