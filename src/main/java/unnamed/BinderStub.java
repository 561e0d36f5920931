/*
 * Receives incoming Binder calls and routes each one by the mode fixed at construction. Mode 0
 * unpacks sign-in callback parcels, mode 1 hands the call to the subclass's handleTransaction,
 * mode 2 delivers an int result, and mode 3 completes a review-flow task. Any other mode goes to
 * handleUnknownTransaction. Before dispatching, every mode lets Binder try codes above the user
 * range; for codes in that range, it checks the interface token against this object's descriptor.
 */
package unnamed;

import android.app.PendingIntent;
import android.os.BadParcelableException;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;

public abstract class BinderStub extends Binder implements IInterface {
    /**
     * onTransact casts this to a concrete type chosen by mode, so the subclass must match its
     * mode; for example, mode 2 must be an IntResultStub and mode 3 a ReviewFlowCallback.
     */
    public final int mode;

    public BinderStub(int mode) {
        this.mode = mode;
    }

    /**
     * Attaches this object as the local interface for the descriptor in every mode, which gives
     * getInterfaceDescriptor in onTransact a value to check incoming tokens against.
     */
    public BinderStub(int mode, String interfaceDescriptor) {
        super();
        this.mode = mode;
        switch (mode) {
            case 4 -> {
                this.attachInterface(this, interfaceDescriptor);
            }
            default -> {
                this.attachInterface(this, interfaceDescriptor);
            }
        }
    }

    /**
     * onTransact calls this only in mode 1, after the interface check, and returns its result
     * unchanged.
     */
    public abstract boolean handleTransaction(int p1, Parcel p2, Parcel p3);

    /**
     * Fallback for modes other than 0 to 3; returning false tells Binder the code was not
     * recognised.
     */
    public boolean handleUnknownTransaction(int p1, Parcel p2, Parcel p3) {
        return false;
    }

    @Override // android.os.IInterface
    public final IBinder asBinder() {
        switch(this.mode) {
        }
        return this;
    }

    @Override // android.os.Binder
    public final boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        // Codes above 16777215 are system transactions and go to Binder first
        switch (this.mode) {
            case 0: {
                // If Binder does not claim a high code, no interface check runs, and the code
                // still goes through the switch below, where unknown codes return false.
                if (code > 16777215) {
                    if (super.onTransact(code, data, reply, flags)) {
                        return true;
                    }
                } else {
                    data.enforceInterface(this.getInterfaceDescriptor());
                }
                SignInCallbacksStub callbacks = (SignInCallbacksStub) this;
                // Codes 3, 4, 6, 7 and 9 read their arguments, drop them and only check that
                // nothing is left unread; code 8 is the only one acted on.
                switch (code) {
                    case 3:
                        ParcelHelper.readTypedObject(data, ConnectionStatus.CREATOR);
                        ParcelHelper.readTypedObject(data, SignInResultParcel.CREATOR);
                        ParcelHelper.enforceNoDataAvail(data);
                        break;
                    case 4:
                        ParcelHelper.readTypedObject(data, Status.CREATOR);
                        ParcelHelper.enforceNoDataAvail(data);
                        break;
                    case 6:
                        ParcelHelper.readTypedObject(data, Status.CREATOR);
                        ParcelHelper.enforceNoDataAvail(data);
                        break;
                    case 7:
                        ParcelHelper.readTypedObject(data, Status.CREATOR);
                        ParcelHelper.readTypedObject(data, GoogleSignInAccount.CREATOR);
                        ParcelHelper.enforceNoDataAvail(data);
                        break;
                    case 8: {
                        SignInResponseParcel response = (SignInResponseParcel) ParcelHelper.readTypedObject(data, SignInResponseParcel.CREATOR);
                        ParcelHelper.enforceNoDataAvail(data);
                        // The response is not handled on the Binder thread; it is wrapped with the
                        // callbacks in a runnable and posted to their handler.
                        TaskRunnable runnable = new TaskRunnable(callbacks, response, 11, false);
                        callbacks.handler.post(runnable);
                        break;
                    }
                    case 9:
                        ParcelHelper.readTypedObject(data, ConsentResponseParcel.CREATOR);
                        ParcelHelper.enforceNoDataAvail(data);
                        break;
                    default:
                        return false;
                }
                // Known codes reply with a no-exception header, so the caller's exception check on
                // the reply passes.
                reply.writeNoException();
                return true;
            }
            case 1:
                if (code > 16777215) {
                    if (super.onTransact(code, data, reply, flags)) {
                        return true;
                    }
                } else {
                    data.enforceInterface(this.getInterfaceDescriptor());
                }
                return this.handleTransaction(code, data, reply);
            case 2: {
                if (code > 16777215) {
                    if (super.onTransact(code, data, reply, flags)) {
                        return true;
                    }
                } else {
                    data.enforceInterface(this.getInterfaceDescriptor());
                }
                IntResultStub stub = (IntResultStub) this;
                if (code != 1) {
                    return false;
                }
                // Code 1 carries a single int. If any bytes remain after it, the call fails with
                // BadParcelableException, which reports the unread size, and the callback never
                // runs.
                int result = data.readInt();
                int initFlag = TaskParcels.initFlag;
                int dataAvail = data.dataAvail();
                if (dataAvail > 0) {
                    throw new BadParcelableException(NumberFormatter.appendNumber(dataAvail, "Parcel data not fully consumed, unread size: "));
                }
                stub.callback.onResult(result);
                return true;
            }
            case 3: {
                if (code > 16777215) {
                    if (super.onTransact(code, data, reply, flags)) {
                        return true;
                    }
                } else {
                    data.enforceInterface(this.getInterfaceDescriptor());
                }
                ReviewFlowCallback callback = (ReviewFlowCallback) this;
                if (code != 2) {
                    return false;
                }
                Parcelable.Creator<Bundle> creator = Bundle.CREATOR;
                int initFlag = ReviewParcels.initFlag;
                // A leading int of 0 encodes a null Bundle; any other value means a Bundle follows
                // in the parcel.
                Bundle bundle = data.readInt() == 0 ? null : creator.createFromParcel(data);
                int dataAvail = data.dataAvail();
                if (dataAvail > 0) {
                    throw new BadParcelableException(NumberFormatter.appendNumber(dataAvail, "Parcel data not fully consumed, unread size: "));
                }
                ServiceConnectionManager connection = callback.service.connection;
                // Removes this task from the connection's pending set while holding its lock, then
                // posts a ServiceRunnable to the connection's handler; both steps are skipped when
                // there is no connection.
                if (connection != null) {
                    synchronized (connection.lock) {
                        connection.pendingTasks.remove(callback.taskSource);
                    }
                    ServiceRunnable runnable = new ServiceRunnable(0, connection);
                    connection.getHandler().post(runnable);
                }
                callback.logger.log("onGetLaunchReviewFlowInfo");
                // The result pairs the bundle's confirmation_intent with its is_review_no_op flag,
                // which reads false if the key is absent, and is set as the result on taskSource.
                PendingIntent intent = (PendingIntent) bundle.get("confirmation_intent");
                boolean noOp = bundle.getBoolean("is_review_no_op");
                ReviewFlowInfo info = new ReviewFlowInfo(intent, noOp);
                callback.taskSource.setResult(info);
                return true;
            }
            default:
                if (code > 16777215) {
                    if (super.onTransact(code, data, reply, flags)) {
                        return true;
                    }
                } else {
                    data.enforceInterface(this.getInterfaceDescriptor());
                }
                return this.handleUnknownTransaction(code, data, reply);
        }
    }
}
