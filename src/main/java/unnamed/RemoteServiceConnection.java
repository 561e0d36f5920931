/*
 * Tracks one Custom Tabs service connection in static state shared by all instances. On connect,
 * it asks the service proxy to prepare, ignoring a RemoteException, and keeps the binder. It then
 * creates the shared client under the lock, only if none exists yet. Disconnection does nothing,
 * so the binder and client stay set.
 */
package unnamed;

import android.content.ComponentName;
import android.os.RemoteException;

import java.util.concurrent.locks.ReentrantLock;

public final class RemoteServiceConnection extends TabsServiceConnection {
    public static CustomTabsBinder binder;
    public static TabsClient client;
    public static final ReentrantLock lock = new ReentrantLock();

    @Override
    public final void onCustomTabsServiceConnected(ComponentName componentName, CustomTabsBinder customTabsBinder) {
        try {
            ((TabsServiceProxy) customTabsBinder.service).prepare();
        } catch(RemoteException ignored) {
        }

        RemoteServiceConnection.binder = customTabsBinder;
        // The lock makes the null check and the creation one step for any code that holds the same
        // lock, so a second connection keeps the existing client rather than creating another.
        lock.lock();
        if(client == null && binder != null) {
            client = binder.createClient();
        }
        lock.unlock();
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
    }
}
