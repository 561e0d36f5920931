package unnamed;

import android.util.Base64;

/**
 * Text form of binary data sent to the server (device ids and names, cloud-sync slots): Base64
 * without line breaks.
 */
public final class ByteEncoding {

    private ByteEncoding() { }

    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    public static byte[] decode(String text) {
        return Base64.decode(text, Base64.NO_WRAP);
    }
}
