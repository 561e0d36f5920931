package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Device checks for the MIDI input settings.
 */
public final class CryptoHelper {
    private CryptoHelper() {
    }

    /**
     * The legacy USB MIDI driver (NativeCalibrationTarget) needs a USB host port.
     */
    public static boolean isLegacyMidiDriverSupported(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_USB_HOST);
    }
}
