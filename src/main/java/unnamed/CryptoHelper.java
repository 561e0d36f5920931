package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * Device checks for the MIDI input settings.
 */
public final class CryptoHelper {
    private CryptoHelper() {
    }

    /**
     * Whether the legacy USB MIDI driver (NativeCalibrationTarget) is a choice: the platform's own
     * MIDI (android.media.midi, API 23 and up) is there. Without it, the settings force the legacy
     * driver, the only MIDI input left.
     */
    public static boolean isLegacyMidiDriverSupported(Context context) {
        return Build.VERSION.SDK_INT >= 23
                && context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_MIDI);
    }
}
