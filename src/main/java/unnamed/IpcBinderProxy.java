/*
 * Final proxy that hands a binder, interface name and transaction code to its base class.
 */
package unnamed;

import android.os.IBinder;

public final class IpcBinderProxy extends BaseBinderProxy {
    public IpcBinderProxy(IBinder binder, String interfaceName, int transactionCode) {
        super(binder, interfaceName, transactionCode);
    }

}
