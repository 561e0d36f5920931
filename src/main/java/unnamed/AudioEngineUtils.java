package unnamed;

import android.content.Context;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.util.Log;

import java.util.UUID;

/**
 * The audio engine's link to the app: the engine handler the app installs at start
 * (getConfig().engineHandler), the context, logging, error reports and the output device checks.
 */
public final class AudioEngineUtils {

    private static final String TAG = "AudioEngine";

    private static AudioEngineUtils instance;

    /**
     * Must be set before an AudioEngine is created; App.onCreate sets it.
     */
    public EngineHandler engineHandler;

    public static synchronized AudioEngineUtils getInstance() {
        if (instance == null) {
            instance = new AudioEngineUtils();
        }
        return instance;
    }

    // Same as getInstance; the app reaches the engine settings through it.
    public static AudioEngineUtils getConfig() {
        return getInstance();
    }

    public static Context getContext() {
        return getInstance().engineHandler.getContext();
    }

    // A new unique id, used for audio sessions
    public static String generateId() {
        return UUID.randomUUID().toString();
    }

    // A new unique name for a temporary file in the cache directory
    public static String newTempFileName() {
        return UUID.randomUUID().toString() + ".tmp";
    }

    public static void log(String message) {
        Log.d(TAG, message);
    }

    /**
     * Logs an error of the engine with its code and hands the exception to the error reports.
     */
    public static void logException(int code, Exception exception) {
        Log.e(TAG, "Audio engine error " + code, exception);
        ErrorReporter.logException(exception);
    }

    // Same as logException.
    public static void reportError(int code, Exception exception) {
        logException(code, exception);
    }

    public static boolean isBluetoothActive() {
        AudioManager audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        return audioManager != null && (audioManager.isBluetoothA2dpOn() || audioManager.isBluetoothScoOn());
    }

    /**
     * The product name of the Bluetooth output device, or null when there is none.
     */
    public static String getBluetoothDeviceName() {
        AudioManager audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        if (audioManager == null) {
            return null;
        }
        for (AudioDeviceInfo device : audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS)) {
            int type = device.getType();
            if (type == AudioDeviceInfo.TYPE_BLUETOOTH_A2DP || type == AudioDeviceInfo.TYPE_BLUETOOTH_SCO) {
                CharSequence name = device.getProductName();
                return name != null ? name.toString() : null;
            }
        }
        return null;
    }
}
