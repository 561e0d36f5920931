package unnamed;

/**
 * App-wide constants: the log tag, the name of the settings store file, the package name and
 * whether the crash-reporting and analytics services are part of this build.
 */
public final class Constants {
    public static final String TAG = "App";
    /**
     * Other names under which the callers read the same log tag.
     */
    public static final String LOG_TAG = TAG, logTag = TAG, tag = TAG;

    /**
     * File name of the SettingsStore preferences.
     */
    public static final String SETTINGS_NAME = "settings_store";

    public static final String PACKAGE_NAME = "com.zalberio.completerhythmtrainer";

    public static final boolean crashReportingAvailable = true;
    public static final boolean analyticsAvailable = true;

    private Constants() {
    }
}
