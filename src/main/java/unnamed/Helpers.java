package unnamed;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import java.io.File;


/**
 * Helpers of the cloud sync: the cache directory and the device name.
 */
public final class Helpers {

    private Helpers() { }

    public static void createDirectory(String path) {
        File directory = new File(path);
        if (!directory.exists()) {
            //noinspection ResultOfMethodCallIgnored
            directory.mkdirs();
        }
    }

    /**
     * The name the user gave the device when there is one, else manufacturer and model.
     */
    public static String getDeviceName(Context context) {
        String name = Settings.Global.getString(context.getContentResolver(), "device_name");
        if (name != null && !name.isEmpty()) {
            return name;
        }
        String model = Build.MODEL != null ? Build.MODEL : "";
        String manufacturer = Build.MANUFACTURER != null ? Build.MANUFACTURER : "";
        if (model.toLowerCase().startsWith(manufacturer.toLowerCase())) {
            return model;
        }
        return manufacturer + " " + model;
    }
}
