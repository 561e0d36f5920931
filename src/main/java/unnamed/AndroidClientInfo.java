/*
 * Value object that wraps device info as a client-info variant whose client kind is always
 * ANDROID_FIREBASE. equals, hashCode and toString all combine that constant kind with the wrapped
 * device info.
 */
package unnamed;

public final class AndroidClientInfo extends ClientInfoBase {
    public final AndroidDeviceInfo androidClientInfo;

    public AndroidClientInfo(AndroidDeviceInfo androidClientInfo) {
        this.androidClientInfo = androidClientInfo;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj != this) {
            if (!(obj instanceof ClientInfoBase)) {
                return false;
            }
            ClientInfoBase other = (ClientInfoBase) obj;
            if (ClientKind.ANDROID_FIREBASE.equals(ClientKind.ANDROID_FIREBASE)) {
                if (!this.androidClientInfo.equals(((AndroidClientInfo) other).androidClientInfo)) {
                    return false;
                }
                return true;
            }
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // The kind's hash is the same for every instance, so two objects with equal device info
        // always get equal hashes, which keeps this consistent with equals.
        return ((ClientKind.ANDROID_FIREBASE.hashCode() ^ 1000003) * 1000003) ^ this.androidClientInfo.hashCode();
    }

    @Override
    public final String toString() {
        return "ClientInfo{clientType=" + ClientKind.ANDROID_FIREBASE + ", androidClientInfo=" + this.androidClientInfo + "}";
    }
}
