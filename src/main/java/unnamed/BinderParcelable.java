/*
 * Parcelable that writes itself as a binder: writeToParcel creates one ResultCallbackStub wrapping
 * this object on first use and writes that binder. onEvent is an empty hook.
 */
package unnamed;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public class BinderParcelable implements Parcelable {

    public static final Parcelable.Creator<BinderParcelable> CREATOR = new ParcelCreator(16);
    public ResultCallback binder;

    @Override
    public final int describeContents() {
        return 0;
    }

    public void onEvent(final int action, final Bundle param) {
    }

    @Override
    public final void writeToParcel(final Parcel dest, final int flags) {
        // Synchronized so concurrent writes share a single stub.
        synchronized (this) {
            if (this.binder == null) {
                this.binder = new ResultCallbackStub(this);
            }
            dest.writeStrongBinder(this.binder.asBinder());
        }
    }
}
