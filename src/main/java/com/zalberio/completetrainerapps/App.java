/*
 * Android Application subclass that sets up process-wide state once in onCreate and then follows
 * activities through ActivityLifecycleCallbacks, acting only on CRTActivity instances. onCreate
 * configures crash and analytics reporting and starts the worker queues. It runs one-shot data
 * migrations keyed on the stored version code, then applies locale and night mode from the AppInfo
 * it built. Values live in two stores: plain SharedPreferences through the put/get helpers, and a
 * SettingsStore fronted by in-memory Hashtables through the cache/getCached helpers. The audio
 * stream and calibration target are built, reused, stopped and rebuilt as activities are created,
 * started, resumed, stopped and destroyed. The static preference, cache and queue helpers
 * dereference instance, so they work only after onCreate has assigned it.
 */
package com.zalberio.completetrainerapps;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.os.ConfigurationCompat;

import com.zalberio.completerhythmtrainer.CRTActivity;
import com.zalberio.completerhythmtrainer.R;
import com.zalberio.completetrainerapps.fragments.FreePracticeFragment;
import com.zalberio.completetrainerapps.fragments.PolyrhythmsFragment;
import com.zalberio.utils.Base64DecoderException;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Random;

import unnamed.AndroidCalibrationTarget;
import unnamed.AnalyticsTracker;
import unnamed.AppHelper;
import unnamed.AppInfo;
import unnamed.AudioEngine;
import unnamed.AudioEngineUtils;
import unnamed.AudioLatency;
import unnamed.Base64Codec;
import unnamed.CacheFileFilter;
import unnamed.CalibrationTarget;
import unnamed.ClassicNotationStyle;
import unnamed.CompactNotationStyle;
import unnamed.Constants;
import unnamed.CrashHandler;
import unnamed.CrashReporter;
import unnamed.CustomProgramManager;
import unnamed.DebugLogger;
import unnamed.EngineHandler;
import unnamed.ErrorReporter;
import unnamed.ExceptionLogger;
import unnamed.ImageLoader;
import unnamed.Instrument;
import unnamed.LicenseManager;
import unnamed.MetronomeSound;
import unnamed.ModernNotationStyle;
import unnamed.NativeCalibrationTarget;
import unnamed.NotationStyle;
import unnamed.OutlineNotationStyle;
import unnamed.OverlayHelper;
import unnamed.RequestBuilder;
import unnamed.ResourceUtils;
import unnamed.SettingsStore;
import unnamed.SyncCallback;
import unnamed.SyncTask;
import unnamed.UserSession;

public class App extends Application implements Application.ActivityLifecycleCallbacks {

    /**
     * Assigned at the start of onCreate and null before that; every static helper below depends on
     * it.
     */
    public static App instance;
    /**
     * Whether CrashReporter was enabled, decided from Constants.crashReportingAvailable and the
     * crash_report preference; onCreate sets it once before the migrations and checks it again
     * after them.
     */
    public boolean crashReportingEnabled;

    /**
     * In-memory mirrors of settingsStore values, filled by getCachedInt/Long/String on first read
     * and by cacheInt/Long/String on write; clearMatchingPreferences empties all four together
     * whenever it removes anything.
     */
    public final Hashtable<String, Integer> intCache = new Hashtable<>();
    public final Hashtable<String, Long> longCache = new Hashtable<>();
    public final Hashtable<String, String> stringCache = new Hashtable<>();
    /**
     * Keys removed through removeCachedPreference. While a key is here, the getCached readers
     * return the default without touching settingsStore; writing the key again through a cache
     * method takes it out.
     */
    public final Hashtable<String, Boolean> removedKeys = new Hashtable<>();

    /**
     * Backs the putX/getX helpers and is separate from settingsStore, so a value written with
     * putInt is never seen by getCachedInt, and the reverse.
     */
    public SharedPreferences preferences;
    public SettingsStore settingsStore;
    public UserSession sessionState;
    public CustomProgramManager auxState;

    /**
     * Created lazily by the get*Handler methods and recreated when the thread is missing or no
     * longer alive; quit and nulled when the current CRTActivity is destroyed without a
     * configuration change.
     */
    public HandlerThread globalThread, backgroundThread, criticalDataThread;
    public Handler globalHandler, backgroundHandler, criticalDataHandler;
    public Handler mainHandler;

    public AppInfo appInfo;

    /**
     * Shared audio engine: built or reused by createAudioStream, halted and stripped of callbacks
     * in onActivityStopped, stopped and dropped in onActivityDestroyed.
     */
    public AudioEngine audioStream = null;
    /**
     * Describe the output the current audioStream was built for; createAudioStream compares them
     * with the live output to decide whether the stream can be reused.
     */
    public boolean bluetoothActive = false;
    public String bluetoothDeviceName = null;

    public LicenseManager activityTracker = null;
    public boolean drillsReset = false;

    /**
     * Last CRTActivity seen by onActivityCreated; cleared when that activity is destroyed.
     */
    public CRTActivity currentActivity;

    public int nightModeSetting = -1;
    public Locale locale = null;
    /**
     * Calibration target kept in line with appInfo by updateAudioEngine; its concrete class
     * follows the calibration settings.
     */
    public CalibrationTarget audioEngine;

    @Override
    public final void onCreate() {
        super.onCreate();

        // Assigned first so the static helpers called later in this method can reach this object.
        instance = this;

        // The package name plus _preferences is the file name of the platform's default
        // SharedPreferences; mode 0 is MODE_PRIVATE.
        preferences = getSharedPreferences(getPackageName()+"_preferences", 0);

        // Installed before the rest of the setup, so later uncaught exceptions in this process
        // reach CrashHandler; a failure to install it is ignored.
        try {

            // Catch any uncaught exceptions and use CrashHandler to handle them
            Thread.setDefaultUncaughtExceptionHandler(new CrashHandler());
        } catch (Exception e) {
        }

        // getBoolean reads preferences, so preferences must already be open here; crash_report
        // defaults to true.
        if (Constants.crashReportingAvailable && getBoolean("crash_report", true)) {
            crashReportingEnabled = true;
            try {
                CrashReporter.getInstance().setEnabled(true);
            } catch (Exception e) {
            }

            // Log device / installer info
            String installer = getPackageManager().getInstallerPackageName(getPackageName());
            // getInstallerPackageName can return null, for example when the app was not installed
            // through a store, so null and empty both become none.
            if (TextUtils.isEmpty(installer))
                installer = "none";
            ErrorReporter.setCustomKey("installerPackage", installer);
            String manufacturer = android.os.Build.MANUFACTURER;
            ErrorReporter.setCustomKey("manufacturer", manufacturer);
            String model = android.os.Build.MODEL;
            ErrorReporter.setCustomKey("model", model);
            // True when the device is on a fixed list. The manufacturer is compared ignoring case,
            // then the model by prefix or by exact match ignoring case. One model prefix matches
            // whatever the manufacturer. The result is sent below as a 1/0 custom flag.
            boolean isALargeFrameLayoutProblematicDevice =
                    (
                        manufacturer.equalsIgnoreCase("Samsung") &&
                        (
                            model.startsWith("SM-J415") ||
                            model.startsWith("SM-J610") ||
                            model.startsWith("SM-T380") ||
                            model.startsWith("SM-T385") ||
                            model.startsWith("SM-T387")
                        )
                    ) || model.startsWith("Nokia 2") ||
                    (
                        manufacturer.equalsIgnoreCase("LGE") &&
                        (
                            model.equalsIgnoreCase("LGL322DL") ||
                            model.startsWith("LM-X220") ||
                            model.equalsIgnoreCase("LM-X320") ||
                            model.startsWith("LM-X410")
                        )
                    ) || (
                        manufacturer.equalsIgnoreCase("ZTE") &&
                        model.equalsIgnoreCase("K83CA")
                    ) || (
                        manufacturer.equalsIgnoreCase("asus") &&
                        (
                            model.equalsIgnoreCase("ASUS_X00RD") ||
                            model.equalsIgnoreCase("ASUS_X00HD")
                        )
                    ) || (
                        manufacturer.equalsIgnoreCase("KYOCERA") &&
                        model.equalsIgnoreCase("S2")
                    );
            ErrorReporter.setCustomFlag(isALargeFrameLayoutProblematicDevice ? 1 : 0, "isALargeFrameLayoutProblematicDevice");

        } else {
            crashReportingEnabled = false;
            try {

                // Make sure crash reporting is disabled
                CrashReporter.getInstance().setEnabled(false);
            } catch (Exception e) {
            }
        }

        // Creates the main handler and the three worker queues up front; each getter builds its
        // thread only when it is missing or dead.
        DebugLogger.log("Initializing app queues");
        getMainHandler();
        getGlobalHandler();
        getBackgroundHandler();
        getCriticalDataHandler();

        // settingsStore must exist before getCachedInt below and before any migration that uses
        // clearMatching or the cache helpers.
        settingsStore = new SettingsStore(this.getApplicationContext(), Constants.SETTINGS_NAME);

        ImageLoader.init();

        // Init tracker
        AnalyticsTracker.getInstance().setEnabled(getBoolean("analytics", true) && Constants.analyticsAvailable);

        // Init audio engine
        AudioEngineUtils.getConfig().engineHandler = new EngineHandler(4);

        // Get app info
        AppInfo info = new AppInfo();

        // Defaults
        info.nightMode = -1;
        // -1 is the unset value. selectSoundEngine treats it like any unknown setting and returns
        // ClassicNotationStyle, and applyNightMode maps an unset night mode to light.
        info.soundEngine = -1;
        info.calibrationSetting = -1;

        info.latencyTuning = true;
        info.bluetoothEnabled = true;

        // On NameNotFoundException, onCreate returns here, so appInfo stays null and the activity
        // callbacks are never registered.
        try {
            info.versionCode = getPackageManager().getPackageInfo(
                    getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            ErrorReporter.ensureInitialized();
            ExceptionLogger.log("Exception report", e);
            return;
        }
        // appVersion is kept in settingsStore through the cache helpers, not in preferences.
        info.savedAppVersion = getCachedInt("appVersion", -1);
        // -1 means nothing was stored, a first install: the current code is stored and no
        // migration runs. Equal codes also skip the migrations. Otherwise storedMajor drops the
        // first three digits: 1000085 becomes the text 0085, so storedMajor is 85. Every block
        // whose bound is above storedMajor then runs in file order. An upgrade from 30 runs the
        // blocks for 36, 37, 50 and so on up to 126, but not those for 9, 16, 18 or 29.
        if (info.savedAppVersion == -1) {
            cacheInt("appVersion", info.versionCode);
            info.savedAppVersion = info.versionCode;
        } else if (info.savedAppVersion != info.versionCode) {

            // Migrations are keyed on the stored version code without its first three digits
            int storedMajor = Integer.parseInt((""+info.savedAppVersion).substring(3));

            // Reset helper overlays
            if (storedMajor < 9) {
                // One editor removes every helper_ key, since getAll returns a snapshot that is
                // safe to iterate while removing. The helper reset entries in settingsStore are
                // then cleared, and a Base64DecoderException from that call is ignored.
                SharedPreferences.Editor editor = preferences.edit();
                for (String key : preferences.getAll().keySet()) {
                    if (key.startsWith("helper_")) {
                        editor.remove(key);
                    }
                }
                editor.apply();

                try {
                    settingsStore.clearMatching("lastReset_Helpers|mustReset_Helpers", null);
                } catch (Base64DecoderException e) {}
            }

            // Removing the key makes later reads fall back to the caller's default value; the
            // block for 18 does the same for audio_latency.
            if (storedMajor < 16) {
                SharedPreferences.Editor editor = preferences.edit();
                editor.remove("input_latency");
                editor.apply();
            }

            if (storedMajor < 18) {

                SharedPreferences.Editor editor = preferences.edit();
                editor.remove("audio_latency");
                editor.apply();
            }

            // Sets the three sound-bank preferences to fixed values and calls
            // OverlayHelper.showOnce for wizard_drill_1_2_5. It then deletes the plain files in
            // the piano sample cache that CacheFileFilter(0) accepts. Subdirectories are kept,
            // listFiles gives null when the folder is missing, and any exception during deletion
            // is ignored so the upgrade continues.
            if (storedMajor < 29) {
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("instrument_sound_bank", "piano");
                editor.putString("two_voice_instrument1_sound_bank", "piano");
                editor.putString("two_voice_instrument2_sound_bank", "guitar");
                editor.apply();

                OverlayHelper.showOnce("wizard_drill_1_2_5", false, 1, true);

                try {
                    // Clear cached piano samples
                    File dir = new File(getCacheDir().getPath() + "/audio/instrument/piano/");
                    File[] files = dir.listFiles(new CacheFileFilter(0));
                    if(files != null) {
                        for(File file : files) {
                            if(!file.isDirectory()) {
                                file.delete();
                            }
                        }
                    }
                } catch(Exception e) {}
            }

            // Unlike the piano block, this removes the whole audio folder under the cache
            // directory recursively, after marking has_already_calibrated_once and resetting
            // AudioLatency.
            if (storedMajor < 36) {
                putBoolean("has_already_calibrated_once", true);

                AudioLatency.reset();

                // Clear the audio cache
                File dir = new File(getApplicationContext().getCacheDir() + "/audio");
                if (dir.exists()) {
                    try {
                        ResourceUtils.deleteRecursively(dir);
                    } catch (Exception e) {}
                }
            }

            // An upgrade from below 36 resets AudioLatency twice, once in the block above and once
            // here, before the three latency-tuning preferences are dropped.
            if (storedMajor < 37) {
                AudioLatency.reset();

                removePreference("use_low_latency_mode_if_possible");
                removePreference("audio_buffer_size_multiplier");
                removePreference("use_automatic_latency_tuning_if_possible");
            }

            // This block and the similar ones below remove the language preference only on devices
            // whose default language matches the listed codes; every other device keeps its chosen
            // language.
            if (storedMajor < 50) {
                String currentLocale = Locale.getDefault().getLanguage();
                if(currentLocale.equals("pl")) {
                    removePreference("language");
                }
            }

            // Portuguese is matched on both language and country, so pt with a country other than
            // BR keeps its setting.
            if (storedMajor < 53) {
                Locale currentLocaleL1 = Locale.getDefault();
                String currentLocale = currentLocaleL1.getLanguage();
                String currentLocale2 = currentLocaleL1.getCountry();
                if(currentLocale.equals("uk") ||
                        (currentLocale.equals("pt") && currentLocale2.equals("BR"))) {
                    removePreference("language");
                }
            }

            if (storedMajor < 63) {
                String currentLocale = Locale.getDefault().getLanguage();
                if(currentLocale.equals("ru") || currentLocale.equals("es")) {
                    removePreference("language");
                }
            }

            if (storedMajor < 65) {
                String currentLocale = Locale.getDefault().getLanguage();
                if(currentLocale.equals("de")) {
                    removePreference("language");
                }
            }

            if (storedMajor < 74) {
                String currentLocale = Locale.getDefault().getLanguage();
                // Both id and in are checked because Locale.getLanguage can report Indonesian
                // under either code.
                if(currentLocale.equals("id") || currentLocale.equals("in")) {
                    removePreference("language");
                }
            }

            // Large reset. It sets the what's-new and user-info flags and drops apiUser and
            // lastCustomProgramDrill from settingsStore. It clears every settingsStore key
            // matching customProgram.+ and reloads the manager only if one exists, since
            // getAuxState(false) never creates it. It also resets the session and RequestBuilder,
            // moves the achievements flag, removes the other game-service preferences and sets the
            // sync state.
            if (storedMajor < 85) {
                putBoolean("shouldDisplayNextVersionWhatsNew", true);

                removeCachedPreference("apiUser");

                getInstance().removeCachedPreference("lastCustomProgramDrill");

                // Delete all custom program slots
                getInstance().clearMatchingPreferences("customProgram.+", null);
                CustomProgramManager customProgramManager = getInstance().getAuxState(false);
                if (customProgramManager != null) {
                    customProgramManager.load();
                }

                getInstance().getSessionState().reset();

                putBoolean("shouldAskForUserInfoAtNextSignIn", true);

                // Reset achievements
                putBoolean("game_services_achievements", getBoolean("achievements", false));
                // The old value was copied into game_services_achievements just above, before this
                // removal. The block for 126 removes that copy again, so an upgrade from below 85
                // ends with neither key.
                removePreference("achievements");
                removePreference("leaderboards");
                removePreference("cloud_save");
                RequestBuilder.reset();

                // onActivityCreated calls sync(true) when this state is 1 and autoSyncEnabled is
                // set, so after such an upgrade the first created CRTActivity can start a sync.
                SyncTask.getInstance().setState(1);
            }

            // For these languages note_names is removed along with language.
            if (storedMajor < 110) {
                String currentLocale = Locale.getDefault().getLanguage();
                if(currentLocale.equals("it") || currentLocale.equals("es")) {
                    removePreference("language");
                    removePreference("note_names");
                }
            }
            if (storedMajor < 111) {
                String currentLocale = Locale.getDefault().getLanguage();
                if(currentLocale.equals("nl")) {
                    removePreference("language");
                    removePreference("note_names");
                }
            }

            if (storedMajor < 126) {
                removePreference("game_services_achievements");
            }

            // Written only after every migration has run, so if a migration throws, the old code
            // stays stored and the blocks run again at the next launch.
            cacheInt("appVersion", info.versionCode);
        }

        // appInfo must be assigned before applyLocale and applyNightMode below, which both read
        // it.
        Base64Codec.saveAppInfo(info);
        appInfo = info;

        // override locale & night mode
        applyLocale();
        // Second pass over crash reporting. If reporting is off but available and crash_report now
        // reads true, it is turned on. If it is on and crash_report now reads false, it is turned
        // off.
        if (!crashReportingEnabled) {
            if (Constants.crashReportingAvailable) {
                crashReportingEnabled = getBoolean("crash_report", true);
                if (crashReportingEnabled) {
                    try {
                        CrashReporter.getInstance().setEnabled(true);
                    } catch (Exception e) {
                    }
                }
            }
        }
        if (crashReportingEnabled) {
            if (!getBoolean("crash_report", true)) {
                crashReportingEnabled = false;
                try {
                    CrashReporter.getInstance().setEnabled(false);
                } catch (Exception e) {
                }
            }
        }
        // Analytics is applied again the same way: it needs both the analytics preference, which
        // defaults to true, and Constants.analyticsAvailable.
        AnalyticsTracker.getInstance().setEnabled(getBoolean("analytics", true) && Constants.analyticsAvailable);
        applyNightMode();

        // Builds the UserSession now, so the lifecycle callbacks always find one.
        getSessionState();

        activityTracker = new LicenseManager();
        // Registered last, after appInfo and activityTracker exist, since the callbacks read both.
        registerActivityLifecycleCallbacks(this);
    }

    /**
     * Passes pattern and exclude to settingsStore.clearMatching. All four in-memory caches are
     * emptied only when it returns a non-empty result, which also drops every removed mark. If the
     * call throws, the exception is reported and the caches stay as they were.
     */
    public final void clearMatchingPreferences(String pattern, String exclude) {
        String cleared = null;
        try {
            cleared = settingsStore.clearMatching(pattern, exclude);
        } catch (Exception e) {
            ErrorReporter.reportException(e);
        }
        if (!TextUtils.isEmpty(cleared)) {
            // Make sure cache does not hold onto the old values
            intCache.clear();
            longCache.clear();
            stringCache.clear();
            removedKeys.clear();
        }
    }

    /**
     * Passes an alternation of progress keys as the pattern and .+_unlocked as exclude. The
     * pattern covers lastDrill, score, completion, 5stars_completion and the two dataUID slots,
     * plus keys like 12_x, arcade_x or easy_x. It then sets drillsReset and, only while SyncTask
     * is active, calls schedule(0, 1) and schedule(1, 1).
     */
    public final void resetUserData() {
        clearMatchingPreferences(
                "lastDrill|score|completion|5stars_completion" +
                "|dataUID_Slot0|dataUID_Slot1" +
                "|([0-9]+_.+)" +
                "|(arcade_.+)" +
                "|(easy_.+)",
                ".+_unlocked");
        drillsReset = true;
        if (SyncTask.isActive()) {
            SyncTask.getInstance()
                    .schedule(0, 1);
            SyncTask.getInstance()
                    .schedule(1, 1);
        }
    }

    /**
     * Maps appInfo.nightMode onto AppCompatDelegate modes. 1 gives 2 (MODE_NIGHT_YES), 9 gives -1
     * (MODE_NIGHT_FOLLOW_SYSTEM), and any other value, the unset -1 included, gives 1
     * (MODE_NIGHT_NO). appInfo must already be set.
     */
    public final void applyNightMode() {
        int configNightMode = appInfo.nightMode;
        int newMode;
        if (configNightMode == 1) {
            newMode = 2;
        } else if (configNightMode == 9) {
            newMode = -1;
        } else {
            newMode = 1;
        }
        int currentMode = AppCompatDelegate.getDefaultNightMode();
        // The comparison skips the setter when the requested mode is already the default.
        if (newMode != currentMode) {
            // AppCompatDelegate applies the new mode to every live delegate. Its body, which the
            // first commit held here inlined, is in App.lib.java.
            AppCompatDelegate.setDefaultNightMode(newMode);
        }
    }

    /**
     * Turns appInfo.language into a Locale and makes it the JVM default; any value not listed
     * falls back to en-US. For example, 6 gives pt-BR, 11 gives es-ES and 2 plain es. The result
     * also stays in locale for overrideConfigurationLocale.
     */
    public final void applyLocale() {

        final int li = appInfo.language;
        if (li == 1) {
            locale = new Locale("fr");
        } else if (li == 3) {
            locale = new Locale("de");
        } else if (li == 12) {
            locale = new Locale("id");
        } else if (li == 8) {
            locale = new Locale("en", "GB");
        } else if (li == 13) {
            locale = new Locale("it");
        } else if (li == 2) {
            locale = new Locale("es");
        } else if (li == 11) {
            locale = new Locale("es", "ES");
        } else if (li == 14) {
            locale = new Locale("nl");
        } else if (li == 7) {
            locale = new Locale("pl");
        } else if (li == 6) {
            locale = new Locale("pt", "BR");
        } else if (li == 9) {
            locale = new Locale("uk");
        } else if (li == 10) {
            locale = new Locale("ru");
        } else {
            locale = new Locale("en", "US");
        }
        Locale.setDefault(locale);
    }

    /**
     * Keeps audioEngine in line with appInfo. With calibration off, it stops and drops the target.
     * With useAlternateCalibration, it ensures a NativeCalibrationTarget. Otherwise, on API 23 and
     * up with isBluetoothPermissionGranted true, it ensures an AndroidCalibrationTarget. A target
     * of the wrong class is stopped before the new one is made. When no case applies, the current
     * target is left as it is.
     */
    public final void updateAudioEngine() {
        if(appInfo.calibrationEnabled == false) {
            if (audioEngine != null) {
                audioEngine.stop();
                audioEngine = null;
            }
        } else if(appInfo.useAlternateCalibration) {
            if (audioEngine != null && !(audioEngine instanceof NativeCalibrationTarget)) {
                audioEngine.stop();
                audioEngine = null;
            }
            if (audioEngine == null) {
                audioEngine = new NativeCalibrationTarget(this);
            }
        } else if(Build.VERSION.SDK_INT >= 23 && ResourceUtils.isBluetoothPermissionGranted(this)) {
            if (audioEngine != null && !(audioEngine instanceof AndroidCalibrationTarget)) {
                audioEngine.stop();
                audioEngine = null;
            }
            if (audioEngine == null) {
                audioEngine = new AndroidCalibrationTarget(this);
            }
        }
    }

    /**
     * Blocks the calling thread, polling every millisecond, until audioStream reports no active
     * sessions. createAudioStream calls it before changing a voice's sound or velocity. Interrupts
     * are ignored and the wait goes on.
     */
    public final void drainAudioBuffer() {
        // Request a stop and wait until no session is active
        if(audioStream != null && audioStream.countActiveSessions() > 0) {
            audioStream.stopAllSessionsAfter(0);
            while(audioStream.countActiveSessions() > 0) {
                try {
                    Thread.sleep(1);
                } catch (InterruptedException e) {
                    // ignore
                }
            }
        }
    }

    /**
     * Fills in the app locale only when config has none: on API 24 and up that means an empty
     * LocaleList, below that a null config.locale. A config that already has a locale, or a null
     * app locale, leaves config unchanged. The same object is returned in every case.
     */
    public final Configuration overrideConfigurationLocale(Configuration config) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (!ConfigurationCompat.getLocales(config).isEmpty()) {
                return config;
            }
        } else {
            if (config.locale != null) {
                return config;
            }
        }
        if (locale != null) {
            config.locale = locale;
        }
        return config;
    }

    /**
     * Created on first use and kept for the life of the process, so every caller shares one
     * UserSession.
     */
    public final UserSession getSessionState() {

        if (sessionState == null) {
            sessionState = new UserSession();
        }

        return sessionState;
    }

    /**
     * force is passed on as useThreeInstruments, so true builds or keeps a three-instrument
     * stream. The instruments and volumes come from appInfo. The stream is started with start2 on
     * every call, whether it was reused or newly built.
     */
    public final AudioEngine rebuildAudioStream(boolean force) {
        createAudioStream(force, appInfo.metronomeSound, appInfo.instrument1,
                appInfo.instrument2, appInfo.instrument3, appInfo.metronomeVolume,
                appInfo.instrument1Volume, appInfo.instrument2Volume, appInfo.instrument3Volume);
        audioStream.start2();
        return audioStream;
    }

    /**
     * Returns the shared stream for the current output. A stream in engineState 3 or 4 is stopped
     * and dropped first, so it is always rebuilt. A remaining stream is reused when the Bluetooth
     * flag and device name match those it was built for. Otherwise it is stopped, and a new
     * AudioEngine is made with the output sample rate and a calibrated buffer size.
     */
    public final AudioEngine createAudioStream(boolean useThreeInstruments,
                                           MetronomeSound metronomeSound, Instrument instrument1, Instrument instrument2, Instrument instrument3,
                                           float metronomeVolume, float instrument1Volume, float instrument2Volume, float instrument3Volume) {

        if(audioStream != null) {
            if(audioStream.engineState == 3 || audioStream.engineState == 4) {
                audioStream.stop();
                audioStream = null;
            }
        }

        // Default velocities
        boolean compactLayout = appInfo.compactLayout;
        // With compactLayout, each voice gets its own velocity (metronome 40, instruments 60, 70
        // and 30); without it every voice gets 50. The metronome accent velocity is 50 in both
        // cases.
        int metronomeVelocity = compactLayout ? 40 : 50;
        int instrument1Velocity = compactLayout ? 60 : 50;
        int instrument2Velocity = compactLayout ? 70 : 50;
        int instrument3Velocity = compactLayout ? 30 : 50;

        // The name is read only while Bluetooth is active, so with Bluetooth off a null name
        // compares equal to the null stored when the stream was built without Bluetooth.
        boolean isBluetoothActive = AudioEngineUtils.isBluetoothActive();
        String bluetoothDeviceName = null;
        if(isBluetoothActive) {
             bluetoothDeviceName = AudioEngineUtils.getBluetoothDeviceName();
        }

        // Reuse the current stream while the audio output is unchanged
        if(audioStream != null && bluetoothActive == isBluetoothActive
                && (bluetoothDeviceName == null ? this.bluetoothDeviceName == null : bluetoothDeviceName.equals(this.bluetoothDeviceName))) {
            // Each voice is changed only when its sound or velocity differs, and the buffer is
            // drained first. Instruments 2 and 3 are checked only in three-instrument mode.
            // Volumes are set on every reuse.
            if(metronomeSound != audioStream.metronome || metronomeVelocity != audioStream.metronomeVelocity
                    || 50 != audioStream.metronomeAccentVelocity) {
                drainAudioBuffer();
                audioStream.setMetronome(metronomeSound, metronomeVelocity, 50);
            }
            if(instrument1 != audioStream.instrument1 || instrument1Velocity != audioStream.instrument1Velocity) {
                drainAudioBuffer();
                audioStream.setInstrument1(instrument1, instrument1Velocity);
            }
            if(useThreeInstruments) {
                if(instrument2 != audioStream.instrument2 || instrument2Velocity != audioStream.instrument2Velocity) {
                    drainAudioBuffer();
                    audioStream.setInstrument2(instrument2, instrument2Velocity);
                }
                if(instrument3 != audioStream.instrument3 || instrument3Velocity != audioStream.instrument3Velocity) {
                    drainAudioBuffer();
                    audioStream.setInstrument3(instrument3, instrument3Velocity);
                }
            }
            audioStream.setVolumes(metronomeVolume, instrument1Volume, instrument2Volume, instrument3Volume);
            return audioStream;
        }

        // The old stream is stopped before the Bluetooth fields are updated to describe the new
        // one.
        if(audioStream != null) {
            audioStream.stop();
        }
        bluetoothActive = isBluetoothActive;
        this.bluetoothDeviceName = bluetoothDeviceName;

        // Get the calibrated buffer size for the current audio output
        int bufferSizeInFrames = getIntPreference("calibrated_buffer_size_in_frames" + (isBluetoothActive ? (bluetoothDeviceName != null ? "_bluetooth_" + Base64Codec.encodeToString(bluetoothDeviceName.getBytes()) : "_bluetooth") : ""), -1);

        // The buffer size above is read from a preference keyed by output. Without Bluetooth the
        // key is calibrated_buffer_size_in_frames. Bluetooth without a name appends _bluetooth. A
        // named device appends _bluetooth_ plus the Base64 of the name's bytes. An absent key
        // gives -1. The two constructors differ only in whether instruments 2 and 3 are given.
        if(useThreeInstruments) {
            audioStream = new AudioEngine(metronomeSound, metronomeVelocity,
                    instrument1, instrument1Velocity, instrument2, instrument2Velocity, instrument3, instrument3Velocity,
                    getOutputSampleRate(), bufferSizeInFrames);
        } else {
            audioStream = new AudioEngine(metronomeSound, metronomeVelocity,
                    instrument1, instrument1Velocity,
                    getOutputSampleRate(), bufferSizeInFrames);
        }

        // All four volumes are set even when the constructor was given only instrument1.
        audioStream.setVolumes(metronomeVolume, instrument1Volume, instrument2Volume, instrument3Volume);

        return audioStream;
    }

    /**
     * A live audioStream's sampleRate wins. Otherwise the platform's reported output rate is read
     * and only an exact 44100 is kept. Every other outcome, whether missing, unparsable or a value
     * such as 96000, gives 48000.
     */
    public final int getOutputSampleRate() {

        if(this.audioStream != null) {

            // Provide an authoritative opinion if audio engine is active
            return this.audioStream.sampleRate;
        } else {

            int out = -1;
            AudioManager audioManager = (AudioManager)AudioEngineUtils.getContext().getSystemService(Context.AUDIO_SERVICE);
            String sampleRateString = audioManager.getProperty(AudioManager.PROPERTY_OUTPUT_SAMPLE_RATE);
            if (sampleRateString != null) {
                try
                {
                    out = Integer.parseInt(sampleRateString);
                }
                catch (Exception e)
                {
                    out = -1;
                }
            }
            return out == 44100 ? 44100 : 48000;
        }
    }

    /**
     * Setting 1 always means dark and 9 follows the system uiMode night flag. Any other value,
     * the unset default -1 too, means light, as in applyNightMode().
     */
    public final boolean isDarkMode() {
        int configNightMode = appInfo.nightMode;
        return configNightMode == 1 ? true : (configNightMode != 9 ? false : (getResources().getConfiguration().uiMode &
                Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES);
    }

    public static App getInstance() {
        return instance;
    }

    /**
     * Same as getSessionState().
     */
    public final UserSession getUserSession() {
        return getSessionState();
    }

    /**
     * Same as rebuildAudioStream(boolean): the audio stream, rebuilt when needed and started.
     */
    public final AudioEngine getAudioEngine(boolean useThreeInstruments) {
        return rebuildAudioStream(useThreeInstruments);
    }

    /**
     * Same as getAuxState(boolean).
     */
    public final CustomProgramManager getCustomProgramManager(boolean create) {
        return getAuxState(create);
    }

    /**
     * The handler of the main thread.
     */
    public final Handler getHandler() {
        return getMainHandler();
    }

    /**
     * Runs the runnable on the background queue.
     */
    public static void runAsync(Runnable runnable) {
        postToBackground(runnable);
    }

    /**
     * Same as runAsync: both post to the background queue.
     */
    public static void runInBackground(Runnable runnable) {
        postToBackground(runnable);
    }

    // Other names under which the callers use the preference and store accessors below.

    public static void putBoolean2(String key, boolean val) {
        putBoolean(key, val);
    }

    public static void putFloat2(String key, float val) {
        putFloat(key, val);
    }

    public static void putInt2(String key, int val) {
        putInt(key, val);
    }

    public static void putString2(String key, String val) {
        putString(key, val);
    }

    public static void putStringPreference(String key, String val) {
        putString(key, val);
    }

    public static void savePreference(String key, int val) {
        putInt(key, val);
    }

    /**
     * getInt reads SharedPreferences, while getInteger reads the settingsStore cache; the two
     * names reach different stores.
     */
    public static Integer getInt(String key, int defValue) {
        return getIntPreference(key, defValue);
    }

    public static Integer getInteger(String key, int defValue) {
        return getCachedInt(key, defValue);
    }

    /**
     * Reads settingsStore through getCachedLong; getLongPreference instead reads SharedPreferences
     * with a fixed default of 0.
     */
    public static Long getLong(String key, long defValue) {
        return getCachedLong(key, defValue);
    }

    /**
     * beginEdit and commitEdit bracket a batch: removals made through removeCachedPreference in
     * between are gathered in one editor and applied by commitEdit.
     */
    public static void beginEdit() {
        beginBatchEdit();
    }

    public static void commitEdit() {
        flushEdits();
    }

    /**
     * The put/remove helpers write straight to preferences with apply(), which updates memory at
     * once and writes to disk in the background; settingsStore batching does not affect them.
     */
    public static void removePreference(String key) {
        final SharedPreferences.Editor editor = instance.preferences.edit();
        editor.remove(key).apply();
    }

    /**
     * val is unboxed for the editor, so a null Boolean throws NullPointerException.
     */
    public static void putBoolean(String key, Boolean val) {
        final SharedPreferences.Editor editor = instance.preferences.edit();
        editor.putBoolean(key, val).apply();
    }

    /**
     * Writes the decimal text of val to settingsStore, then caches it and clears any removed mark,
     * so getCachedInt returns it without reading the store.
     */
    public static void cacheInt(String key, Integer val) {

        // Cache value
        instance.settingsStore.writeValue(key, val+"");

        // Update caching attributes
        instance.intCache.put(key, val);
        instance.removedKeys.remove(key);
    }

    public static void cacheLong(String key, Long val) {

        // Cache value
        instance.settingsStore.writeValue(key, val+"");

        // Update caching attributes
        instance.longCache.put(key, val);
        instance.removedKeys.remove(key);
    }

    /**
     * With skipMemory true only the store is written, and stringCache and removedKeys are left
     * alone. A getCachedString call that does not skip memory then still returns the older cached
     * value, or the default for a removed key.
     */
    public static void cacheString(String key, String val, boolean skipMemory) {

        // Cache value
        instance.settingsStore.writeValue(key, val);

        // Update caching attributes
        if (!skipMemory) {
            instance.stringCache.put(key, val);
            // Clear the removedKeys flag
            instance.removedKeys.remove(key);
        }
    }

    public static void putFloat(String key, Float val) {
        final SharedPreferences.Editor editor = instance.preferences.edit();
        editor.putFloat(key, val).apply();
    }

    public static void putInt(String key, Integer val) {
        final SharedPreferences.Editor editor = instance.preferences.edit();
        editor.putInt(key, val).apply();
    }

    public static void putLong(String key, Long val) {
        final SharedPreferences.Editor editor = instance.preferences.edit();
        editor.putLong(key, val).apply();
    }

    public static void putString(String key, String val) {
        final SharedPreferences.Editor editor = instance.preferences
                .edit();
        editor.putString(key, val).apply();
    }

    /**
     * Under store.lock, applies the pending editor if a removal was queued during the batch, then
     * ends batch mode; without a batch it only resets the flag.
     */
    public static void flushEdits() {
        SettingsStore store = instance.settingsStore;
        synchronized (store.lock) {
            SharedPreferences.Editor editor = store.pendingEditor;
            if (editor != null) {
                editor.apply();
                store.pendingEditor = null;
            }
            store.batchEditing = false;
        }
    }

    /**
     * Only sets the flag; the editor is created on the first queued removal.
     */
    public static void beginBatchEdit() {
        SettingsStore store = instance.settingsStore;
        synchronized (store.lock) {
            store.batchEditing = true;
        }
    }

    /**
     * Reads preferences directly with no in-memory cache; defValue is unboxed, so it must not be
     * null.
     */
    public static Boolean getBoolean(String key, Boolean defValue) {
        final Boolean out = instance.preferences
                .getBoolean(key, defValue);

        return out;
    }

    /**
     * Lookup order: a removed mark returns defValue, then intCache, then settingsStore. Only
     * values found in the store are cached, so a missing key returns defValue and is read again
     * next time. A Base64DecoderException is reported and treated as missing. The stored text must
     * parse as an int.
     */
    public static Integer getCachedInt(String key, Integer defValue) {

        // Check to see if the value was marked as removed
        if (instance.removedKeys.containsKey(key)) {
            return defValue;
        }

        // Check if the value was cached
        Integer out = instance.intCache.get(key);
        if (out == null) {

            String intString = null;

            // Try to load the value from the file
            try {
                intString = instance.settingsStore.readValue(key);
            } catch (Base64DecoderException e) {
                ErrorReporter.reportException(e);
            }

            if (intString == null) { // Missing from the file as well
                out = defValue;
            } else { // Value from file
                out = Integer.parseInt(intString);
                // Cache the value
                instance.intCache.put(key, out);
            }
        }

        return out;
    }

    /**
     * Same lookup order and caching as getCachedInt, using longCache and Long.parseLong.
     */
    public static Long getCachedLong(String key, Long defValue) {

        // Check to see if the value was marked as removed
        if (instance.removedKeys.containsKey(key)) {
            return defValue;
        }

        // Check if the value was cached
        Long out = instance.longCache.get(key);
        if (out == null) {

            String longString = null;

            // Try to load the value from the file
            try {
                longString = instance.settingsStore.readValue(key);
            } catch (Base64DecoderException e) {
                ErrorReporter.reportException(e);
            }

            // Convert from string
            if (longString == null) { // Missing from the file
                out = defValue;
            } else { // Value from file
                out = Long.parseLong(longString);

                // Cache the value
                instance.longCache.put(key, out);
            }
        }

        return out;
    }

    /**
     * skipMemory bypasses removedKeys and stringCache for both the lookup and the caching, so
     * settingsStore is read on every such call.
     */
    public static String getCachedString(String key, String defVal, boolean skipMemory) {

        // Check to see if the value was marked as removed
        if (!skipMemory && instance.removedKeys.containsKey(key)) {
            return defVal;
        }

        // Check if the value was cached
        String out = skipMemory ? null : instance.stringCache.get(key);
        if (out == null) {

            // Try to load the value from the file
            try {
                out = instance.settingsStore.readValue(key);
            } catch (Base64DecoderException e) {
                ErrorReporter.reportException(e);
            }

            if (out == null) { // Missing from the file as well
                out = defVal;
            } else // Value from file
            {
                // Cache the value
                if (!skipMemory) {
                    instance.stringCache.put(key, out);
                }
            }
        }

        return out;
    }

    public static Float getFloat(String key, Float defValue) {
        final Float out = instance.preferences.getFloat(key, defValue);

        return out;
    }

    public static Integer getIntPreference(String key, Integer defValue) {
        final Integer out = instance.preferences.getInt(key, defValue);

        return out;
    }

    public static Long getLongPreference(String key) {
        final Long out = instance.preferences.getLong(key, 0L);

        return out;
    }

    public static String getStringPreference(String key, String defValue) {
        final String out = instance.preferences.getString(key, defValue);

        return out;
    }

    /**
     * Goes through getBackgroundHandler, so a queue whose thread is missing or no longer alive is
     * recreated before posting.
     */
    public static void postToBackground(Runnable runnable) {
        instance.getBackgroundHandler().post(runnable);
    }

    public static void postToGlobal(Runnable runnable) {
        instance.getGlobalHandler().post(runnable);
    }

    public static void postToMain(Runnable runnable) {
        instance.getMainHandler().post(runnable);
    }

    /**
     * Under store.lock, the encoded key is removed from the store's preferences: queued on
     * pendingEditor during a batch, otherwise applied at once. The key is then marked removed and
     * dropped from all three caches, so the getCached readers return defaults even before a
     * batched removal is applied.
     */
    public static void removeCachedPreference(String key) {
        SettingsStore store = instance.settingsStore;
        synchronized (store.lock) {
            if (store.batchEditing) {
                // Queue the removal in the pending batch
                if (store.pendingEditor == null) {
                    store.pendingEditor = store.preferences.edit();
                }
                store.pendingEditor.remove(store.encodeKey(key));
            } else {
                store.preferences.edit().remove(store.encodeKey(key)).apply();
            }
        }
        instance.removedKeys.put(key, true);
        instance.intCache.remove(key);
        instance.longCache.remove(key);
        instance.stringCache.remove(key);
    }

    /**
     * Returns null when no manager exists and create is false; the migration for 85 uses this to
     * reload an existing manager without creating one.
     */
    public final CustomProgramManager getAuxState(boolean create) {

        if (auxState == null && create) {

            auxState = new CustomProgramManager();
        }

        return auxState;
    }

    /**
     * Chooses the notation style from appInfo.soundEngine. 0 keeps styleInUse, or picks one of
     * four styles at random through AppHelper's random when none is in use. 1 to 4 each name one
     * style and keep styleInUse only if it already has that class. Any other value, the default -1
     * included, gives a new ClassicNotationStyle. Example: setting 3 with a ModernNotationStyle in
     * use returns a new CompactNotationStyle.
     */
    public final NotationStyle selectSoundEngine(NotationStyle styleInUse) {
        int notationEngine = appInfo.soundEngine;
        if(notationEngine == 0) {
            if(styleInUse == null) {
                int rand = ((Random) AppHelper.getInstance().random).nextInt(4);
                if(rand == 0) {
                    return new ClassicNotationStyle();
                } else if(rand == 1) {
                    return new ModernNotationStyle();
                } else if(rand == 2) {
                    return new CompactNotationStyle();
                } else if(rand == 3) {
                    return new OutlineNotationStyle();
                }
            } else {
                // use old notation
                return styleInUse;
            }
        } else if(notationEngine == 1) {
            if(styleInUse instanceof ClassicNotationStyle) {
                // use old notation
                return styleInUse;
            }
            return new ClassicNotationStyle();
        } else if(notationEngine == 2) {
            if(styleInUse instanceof ModernNotationStyle) {
                // use old notation
                return styleInUse;
            }
            return new ModernNotationStyle();
        } else if(notationEngine == 3) {
            if(styleInUse instanceof CompactNotationStyle) {
                // use old notation
                return styleInUse;
            }
            return new CompactNotationStyle();
        } else if(notationEngine == 4) {
            if(styleInUse instanceof OutlineNotationStyle) {
                // use old notation
                return styleInUse;
            }
            return new OutlineNotationStyle();
        }
        return new ClassicNotationStyle();
    }

    /**
     * Builds a new thread and handler when the thread is missing, as after onActivityDestroyed
     * clears it, or no longer alive. getLooper waits until the new thread has prepared its looper,
     * so the handler is ready on return. Priority 0 is the default thread priority.
     */
    public final Handler getGlobalHandler() {
        if (globalThread != null) {
            if (!globalThread.isAlive()) {
                globalThread = null;
                globalHandler = null;
            }
        }
        if (globalThread == null) {
            globalThread = new HandlerThread("GlobalQueue", 0);
            globalThread.start();
            Looper looper = globalThread.getLooper();
            globalHandler = new Handler(looper);
        }
        return globalHandler;
    }

    /**
     * Same lazy pattern as getGlobalHandler, on the BackgroundQueue thread.
     */
    public final Handler getBackgroundHandler() {
        if (backgroundThread != null) {
            if (!backgroundThread.isAlive()) {
                backgroundThread = null;
                backgroundHandler = null;
            }
        }
        if (backgroundThread == null) {
            backgroundThread = new HandlerThread("BackgroundQueue", 0);
            backgroundThread.start();
            Looper looper = backgroundThread.getLooper();
            backgroundHandler = new Handler(looper);
        }
        return backgroundHandler;
    }

    /**
     * Same lazy pattern as getGlobalHandler, on the criticalDataQueue thread.
     */
    public final Handler getCriticalDataHandler() {
        if (criticalDataThread != null) {
            if (!criticalDataThread.isAlive()) {
                criticalDataThread = null;
                criticalDataHandler = null;
            }
        }
        if (criticalDataThread == null) {
            criticalDataThread = new HandlerThread("criticalDataQueue", 0);
            criticalDataThread.start();
            Looper looper = criticalDataThread.getLooper();
            criticalDataHandler = new Handler(looper);
        }
        return criticalDataHandler;
    }

    /**
     * Cached handler on the main looper; onActivityDestroyed nulls it and the next call builds it
     * again.
     */
    public final Handler getMainHandler() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }

    /**
     * Acts only for a CRTActivity and ignores a repeat call for the activity already current. The
     * queues are ensured again because destroying the previous activity may have quit them. It
     * then initializes and attaches the license manager and, if the signed-in session has a sync
     * pending, shows a progress dialog. That dialog gets a SyncCallback only when cancelable. A
     * sync starts when SyncTask state is 1 with auto sync on, and the calibration target is
     * updated last.
     */
    @Override
    public final void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        if(!(activity instanceof CRTActivity)) {
            return;
        }
        if(currentActivity == activity) {
            return;
        }
        currentActivity = (CRTActivity)activity;
        DebugLogger.log("Initializing app queues");
        getMainHandler();
        getGlobalHandler();
        getBackgroundHandler();
        getCriticalDataHandler();

        // Initialize license manager
        activityTracker.initPaddle();
        if (activityTracker.paddle != null) {
            activityTracker.paddle.attach(currentActivity);
        }

        // Check whether a sync is in progress
        UserSession sessionState = getSessionState();
        if (sessionState.signedIn && sessionState.syncPending) {
            boolean cancelable = sessionState.cancelable;
            currentActivity.showProgressDialog(true, R.string.syncing_data_please_wait, cancelable, cancelable ? new SyncCallback(0, sessionState) : null);
        }

        SyncTask syncTask = SyncTask.getInstance();
        if (syncTask.state == 1 && syncTask.autoSyncEnabled) {
            syncTask.sync(true);
        }

        updateAudioEngine();
    }

    /**
     * paddle is attached only when initPaddle creates it in this call; an existing one just gets
     * initPaddle again. The calibration target is then updated and started with the application
     * context if it is not active.
     */
    @Override
    public final void onActivityStarted(Activity activity) {
        if(!(activity instanceof CRTActivity)) {
            return;
        }

        if (activityTracker.paddle == null) {
            activityTracker.initPaddle();
            if (activityTracker.paddle != null) {
                activityTracker.paddle.attach((CRTActivity)activity);
            }
        } else {
            activityTracker.initPaddle();
        }

        updateAudioEngine();
        if(audioEngine != null) {
            if(audioEngine.isActive() == false) {
                audioEngine.start(activity.getApplicationContext());
            }
        }
    }

    /**
     * A pending purchase flag is consumed once and triggers refresh(1, null) on the session. The
     * paddle is attached when new and refreshed either way. Unless the current fragment is
     * PolyrhythmsFragment or FreePracticeFragment, the stream is rebuilt through
     * rebuildAudioStream(false). That replaces a stream that onActivityStopped left in engineState
     * 3.
     */
    @Override
    public final void onActivityResumed(Activity activity) {
        if(!(activity instanceof CRTActivity)) {
            return;
        }

        if(activityTracker.purchasePending) {
            activityTracker.purchasePending = false;

            UserSession sessionState = getSessionState();
            sessionState.refresh(1, null);
        }

        if (activityTracker.paddle == null) {
            activityTracker.initPaddle();
            if (activityTracker.paddle != null) {
                activityTracker.paddle.attach((CRTActivity)activity);
                activityTracker.paddle.refresh();
            }
        } else {
            activityTracker.initPaddle();
            if (activityTracker.paddle != null) {
                activityTracker.paddle.refresh();
            }
        }

        // Attempt to resume audio engine
        CRTActivity crtActivity = (CRTActivity) activity;
        boolean skipFastTrackRebuild = crtActivity.currentFragment instanceof PolyrhythmsFragment ||
                crtActivity.currentFragment instanceof FreePracticeFragment;
        if (!skipFastTrackRebuild) {

            rebuildAudioStream(false);
        }

        updateAudioEngine();
    }

    @Override
    public final void onActivitySaveInstanceState(Activity activity, Bundle bundle) {}

    @Override
    public final void onActivityPaused(Activity activity) {
        if(!(activity instanceof CRTActivity)) {
            return;
        }

        if (activityTracker.paddle != null) {
        }
    }

    @Override
    public final void onActivityStopped(Activity activity) {
        if(!(activity instanceof CRTActivity)) {
            return;
        }

        if (activityTracker.paddle != null) {
        }

        // Skipped on configuration changes, so the stream survives rotation. Otherwise a stream in
        // engineState 2 moves to 3 and its output stops, which makes the next createAudioStream
        // drop and rebuild it. Its callbacks are cleared under callbacksLock whatever its state.
        if(!activity.isChangingConfigurations()) {
            if (audioStream != null) {
                if (audioStream.engineState == 2) {
                    audioStream.engineState = 3;
                    audioStream.stopOutput();
                }
                synchronized (audioStream.callbacksLock) {
                    audioStream.callbacks.clear();
                }
            }
        }

        // Stopped on the same condition; onActivityStarted starts it again when it is not active.
        if(audioEngine != null && !activity.isChangingConfigurations()) {
            audioEngine.stop();
        }
    }

    /**
     * Detaches the paddle, removes the activity from its attached list and clears the session's
     * fragment listeners, on configuration changes too. The stream is stopped and dropped only
     * when the activity is not changing configuration.
     */
    @Override
    public final void onActivityDestroyed(Activity activity) {
        if(!(activity instanceof CRTActivity)) {
            return;
        }
        if (activityTracker.paddle != null) {
            activityTracker.paddle.detach((CRTActivity)activity);
            activityTracker.paddle.attachedActivities.remove((CRTActivity)activity);
        }
        ArrayList listeners = getSessionState().fragmentListeners;
        if (listeners != null) {
            listeners.clear();
        }

        if(!activity.isChangingConfigurations()) {
            if (audioStream != null) {
                audioStream.stop();
            }
            audioStream = null;
        }

        // If this is the currently registered app activity, unregister it
        if (currentActivity == activity) {
            // Queues are quit only for the current activity and not on a configuration change.
            // quitSafely lets messages that are already due run, and nulling the fields makes the
            // next get*Handler build fresh threads. currentActivity is cleared either way, so a
            // recreated activity passes the guard in onActivityCreated.
            if(!activity.isChangingConfigurations()) {

                // Close queues
                DebugLogger.log("Safely quitting app queues");
                if (criticalDataThread != null) {
                    criticalDataThread.quitSafely();
                }
                if (backgroundThread != null) {
                    backgroundThread.quitSafely();
                }
                if (globalThread != null) {
                    globalThread.quitSafely();
                }
                criticalDataThread = null;
                backgroundThread = null;
                globalThread = null;
                criticalDataHandler = null;
                backgroundHandler = null;
                globalHandler = null;
                mainHandler = null;
            }
            currentActivity = null;
        }
    }
}
