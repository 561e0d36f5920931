package unnamed;

/**
 * The app's version and the user's settings as the app uses them, read from the preferences by
 * Base64Codec.saveAppInfo at start and whenever the settings screen is left.
 */
public final class AppInfo {
    public int versionCode;
    /**
     * The version code stored by the previous run, or the current one on a first install.
     */
    public int savedAppVersion;

    /**
     * Theme: 0 light, 1 dark, any other value follows the system.
     */
    public int nightMode;
    /**
     * Index of the chosen language (App.applyLocale); 0 is the default.
     */
    public int language;
    /**
     * Notation style: 0 random, 1 classic, 2 modern, 3 compact, 4 outline.
     */
    public int soundEngine;
    public int calibrationSetting;
    public boolean latencyTuning;
    public boolean bluetoothEnabled;
    /**
     * Stereo sound: the metronome and the instruments are panned apart.
     */
    public boolean compactLayout;
    /**
     * Students may have a home screen customized by their school.
     */
    public boolean homeCustomizationEnabled;

    /**
     * MIDI input is on.
     */
    public boolean calibrationEnabled;
    /**
     * MIDI input goes through the legacy USB driver.
     */
    public boolean useAlternateCalibration;

    public MetronomeSound metronomeSound;
    public Instrument instrument1;
    public Instrument instrument2;
    public Instrument instrument3;
    public float metronomeVolume = 1f;
    /**
     * Volume of the one-voice instrument.
     */
    public float instrument1Volume = 1f;
    /**
     * Volumes of the first and second voice in two-voice drills.
     */
    public float instrument2Volume = 1f;
    public float instrument3Volume = 1f;

    /**
     * Dictations play lead-in ticks before the question.
     */
    public boolean tickEnabled = true;
    /**
     * Dictation answers with a melodic instrument are also checked for their volumes.
     */
    public boolean volumeCheckEnabled;

    /**
     * In two-voice reading drills, 1 puts the first voice's tap input on the left.
     */
    public int tapInputSide;
    /**
     * Count-ins of more than two beats are shortened.
     */
    public boolean shortCountIn;
}
