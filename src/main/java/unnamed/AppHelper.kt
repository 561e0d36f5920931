/*
 * Gathers app-wide helpers for a music drill app: resource lookup by name, theme colors per level,
 * layout sizing, toasts, store and review links, and the logic that checks locks and popups before
 * a drill starts and picks a screen to resume on. The companion's static methods read the App
 * singleton for the current activity, preferences and program state, and hand navigation to
 * NavigationManager. launchDrill ends in startDrillSession, which goes through calibration unless
 * an offset is already stored. An instance, usually the lazily created shared one, holds a Random
 * for ID generation, a cached typeface for markup and lazily built Moshi adapters. parseBar and
 * parseDrillConfig decode Base64 JSON with those adapters and then rebuild each music item through
 * its type's factory.
 */
package unnamed

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Typeface
import android.media.AudioManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.os.SystemClock
import android.text.Html
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.style.RelativeSizeSpan
import android.text.style.SuperscriptSpan
import android.util.Log
import android.util.SparseArray
import android.view.ActionMode
import android.view.Gravity
import android.view.InputEvent
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast

import androidx.viewpager2.widget.ViewPager2

import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.TaskExecutors
import com.google.android.play.core.review.ReviewInfo
import com.google.android.play.core.review.ReviewManagerFactory
import com.squareup.moshi.Moshi
import com.squareup.moshi.adapters.PolymorphicJsonAdapterFactory

import com.zalberio.completerhythmtrainer.CRTActivity
import com.zalberio.completerhythmtrainer.R
import com.zalberio.completetrainerapps.App
import com.zalberio.completetrainerapps.api.data.APIUser
import com.zalberio.completetrainerapps.api.data.CustomProgram
import com.zalberio.completetrainerapps.api.data.CustomProgramChapter
import com.zalberio.completetrainerapps.api.data.CustomProgramDrill
import com.zalberio.completetrainerapps.drill.DrillConfig
import com.zalberio.musictheory.Bar
import com.zalberio.musictheory.MusicItem
import com.zalberio.musictheory.NoteValue
import com.zalberio.musictheory.Tie
import com.zalberio.musictheory.TimeSignature
import com.zalberio.musictheory.Tuplet
import com.zalberio.utils.Base64DecoderException

import java.lang.ref.WeakReference
import java.nio.ByteBuffer
import java.util.Arrays
import java.util.Collections
import java.util.Objects
import java.util.Random
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executor
import java.util.concurrent.LinkedBlockingDeque
import java.util.concurrent.atomic.AtomicReference

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Instances keep their state in four untyped slots whose contents depend on the constructor used.
 * The public alias fields are filled only by the single-Int constructor and by the two ensure
 * methods.
 */
class AppHelper {

    /**
     * Fixed at construction. The single-Int constructor treats 2 as the case that leaves every
     * slot empty.
     */
    @JvmField
    val kind: Int

    /**
     * Holds the Random that both ID generators read. They cast it without a null check, so an
     * instance built with kind 2 cannot generate IDs.
     */
    @JvmField
    var owner: Any? = null

    /**
     * Caches the Typeface that formatMarkup loads on its first call. It must be null or a
     * Typeface, because formatMarkup casts it.
     */
    @JvmField
    var handler: Any? = null

    /**
     * Caches the DrillConfig JsonAdapter built by ensureDrillConfigAdapter. parseDrillConfig casts
     * it to JsonAdapter.
     */
    @JvmField
    var queue: Any? = null

    /**
     * Caches the Bar JsonAdapter built by ensureBarAdapter. The adapter is built only while this
     * slot is null.
     */
    @JvmField
    var pending: Any? = null

    // Other names callers use for the slots of the shared instance: random and payload hold the
    // Random in owner, barAdapter the bar adapter in pending, drillConfigAdapter the drill config
    // adapter in queue.
    @JvmField
    var random: Any? = null

    @JvmField
    var payload: Any? = null

    @JvmField
    var barAdapter: Any? = null

    @JvmField
    var drillConfigAdapter: Any? = null


    companion object {

        /**
         * Volatile, so a thread that sees it non-null in getInstance's unlocked check also sees a
         * fully built instance.
         */
        @Volatile
        @JvmField
        var sharedInstance: AppHelper? = null

        /**
         * Double-checked lazy creation. The outer check skips the lock once the instance exists,
         * and the inner check under the class lock stops two racing threads from each building
         * one. The shared instance uses kind 0, so it gets a Random.
         */
        @JvmStatic
        fun getInstance(): AppHelper {
            if (sharedInstance == null) {
                synchronized(AppHelper::class.java) {
                    if (sharedInstance == null) {
                        sharedInstance =
                            AppHelper(0)
                    }
                }
            }
            return sharedInstance!!
        }

        /**
         * Looks up a resource by name in the app's own package. Resources.getIdentifier returns 0
         * when no resource of that name and type exists.
         */
        @JvmStatic
        fun getResourceId(resId: String, resType: String): Int {
            val context: Context = App.instance
            return context.getResources().getIdentifier(
                resId,
                resType,
                context.getApplicationContext().getPackageName()
            )
        }

        /**
         * An unknown name yields an empty string instead of an exception. The text comes from the
         * current activity's Resources when one is set, else from the application's, and any
         * styling is dropped by toString.
         */
        @JvmStatic
        fun getStringResource(resId: String): String {
            val resId2 = getResourceId(resId, "string")
            if (resId2 == 0) {
                return ""
            }
            val app: App = App.instance
            val currentActivity: CRTActivity? = app.currentActivity
            return (if (currentActivity != null) currentActivity.getResources()
            else app.getResources()).getText(resId2).toString()
        }

        /**
         * App shortcuts need API 25 or later, so older devices do nothing. The work runs as a
         * ShortcutTask posted to the background.
         */
        @JvmStatic
        fun addAppShortcut(context: Context, shortcutName: String) {
            if (Build.VERSION.SDK_INT >= 25) {
                App.postToBackground(ShortcutTask(0, context, shortcutName))
            }
        }


        /**
         * SENDTO with a bare mailto: data URI limits the chooser to email apps, with the recipient
         * and subject passed as extras. If no app can take the intent, the failure is only logged.
         */
        @JvmStatic
        fun sendFeedbackEmail(context: Context, emailTitle: String) {
            val intent = Intent("android.intent.action.SENDTO")
            intent.setData(Uri.parse("mailto:"))
            intent.putExtra(
                "android.intent.extra.EMAIL", arrayOf<String>(
                    "hello@support.example"
                )
            )
            intent.putExtra("android.intent.extra.SUBJECT", emailTitle)
            try {
                context.startActivity(Intent.createChooser(intent, emailTitle))
            } catch (e: Exception) {
                StringUtils.warn("No app found to handle intent")
            }
        }

        /**
         * Returns 0 when the package info cannot be read, so callers must treat 0 as unknown.
         */
        @JvmStatic
        fun getFirstInstallTime(): Long {
            return try {
                App.instance.getPackageManager().getPackageInfo(Constants.PACKAGE_NAME, 0).firstInstallTime
            } catch (unused: Exception) {
                0L
            }
        }

        /**
         * Rebuilds a parsed item through its type's factory: NoteValue.get by fraction and type,
         * the Tie.TIE constant, or Tuplet.get by note value and its two numbers. Any other type,
         * or null, gives null.
         */
        @JvmStatic
        fun copyMusicItem(musicItem: MusicItem?): MusicItem? {
            return if (musicItem is NoteValue) {
                NoteValue.get(musicItem.fraction, musicItem.type)
            } else if (musicItem is Tie) {
                Tie.TIE
            } else if (musicItem is Tuplet) {
                Tuplet.get(musicItem.noteValue.value, musicItem.firstNumber, musicItem.secondNumber)
            } else {
                null
            }
        }

        /**
         * Replaces each entry in place, keeping the list's size and order. Entries of an unknown
         * type become null.
         */
        @JvmStatic
        fun convertMusicItems(musicItems: MutableList<MusicItem?>) {
            for (i in musicItems.indices) {
                musicItems[i] = copyMusicItem(musicItems[i])
            }
        }

        /**
         * Levels 1 to 4 map to theme attributes resolved against the given context. Any other
         * level returns 0, which as a color is transparent.
         */
        @JvmStatic
        fun getSecondaryLevelColor(level: Int, context: Context): Int {
            if (level == 1) {
                return ResourceUtils.getAttrColor(R.attr.App_SecondaryLevel1Color, context)
            }
            if (level == 2) {
                return ResourceUtils.getAttrColor(R.attr.App_SecondaryLevel2Color, context)
            }
            if (level == 3) {
                return ResourceUtils.getAttrColor(R.attr.App_SecondaryLevel3Color, context)
            }
            return if (level != 4) 0 else ResourceUtils.getAttrColor(R.attr.App_SecondaryLevel4Color, context)
        }


        /**
         * Same mapping as getSecondaryLevelColor, using the action bar attributes: levels 1 to 4
         * give a color, any other level gives 0.
         */
        @JvmStatic
        fun getActionBarLevelColor(level: Int, context: Context): Int {
            if (level == 1) {
                return ResourceUtils.getAttrColor(R.attr.App_ActionBarLevel1Color, context)
            }
            if (level == 2) {
                return ResourceUtils.getAttrColor(R.attr.App_ActionBarLevel2Color, context)
            }
            if (level == 3) {
                return ResourceUtils.getAttrColor(R.attr.App_ActionBarLevel3Color, context)
            }
            return if (level != 4) 0 else ResourceUtils.getAttrColor(R.attr.App_ActionBarLevel4Color, context)
        }

        /**
         * Both times are milliseconds on the uptime clock, so their difference times one million
         * gives nanoseconds at millisecond resolution. An event 5 ms old returns 5000000.
         */
        @JvmStatic
        fun getEventLatencyNanos(event: InputEvent): Long {
            return (SystemClock.uptimeMillis() - event.eventTime) * 1000000L
        }


        /**
         * Sizes a view to a square that fits its container. In portrait the width factor scales
         * the full screen width, and the square factor scales the height left after insets and the
         * action bar. In landscape the width factor scales that height, and the square factor
         * scales the width left after the side insets. The smaller side wins: with 1080 × 0.9 =
         * 972 and 1500 × 0.5 = 750, the view is set to 750 by 750 and 750 is returned. When the
         * width is smaller, the view is left unchanged and the width is returned.
         */
        @JvmStatic
        fun layoutSquareView(
            activity: CRTActivity,
            view: View,
            containerId: Int,
            squareDimensionId: Int
        ): Int {
            val safeAreaPaddings =
                ViewLayoutHelper.getInstance().getInsets()
            val screenWidth: Int = activity.contextHelper.getScreenWidth()
            val availableHeight: Int = activity.contextHelper.getScreenHeight() - safeAreaPaddings.top -
                    activity.contextHelper.getActionBarHeight() - safeAreaPaddings.bottom
            val availableWidth: Int = screenWidth - safeAreaPaddings.left -
                    safeAreaPaddings.right
            var containerWidth: Int
            var containerHeight: Int
            if (activity.contextHelper.isPortrait()) {
                containerWidth = Math.round(
                    ResourceUtils.getFloat(containerId, activity) *
                            screenWidth
                )
                containerHeight = Math.round(
                    ResourceUtils.getFloat(squareDimensionId, activity) *
                            availableHeight
                )
            } else {
                containerWidth = Math.round(
                    ResourceUtils.getFloat(containerId, activity) *
                            availableHeight
                )
                containerHeight = Math.round(
                    ResourceUtils.getFloat(squareDimensionId, activity) *
                            availableWidth
                )
            }
            return if (containerWidth <= containerHeight) {
                containerWidth
            } else {
                val containerHeight1: Int = containerHeight
                // Assigning layoutParams back is what makes the view request a new layout;
                // changing the fields alone does not.
                val layoutParams = view.layoutParams as ViewGroup.LayoutParams
                layoutParams.width = containerHeight1
                layoutParams.height = containerHeight1
                view.layoutParams = layoutParams
                containerHeight
            }
        }


        /**
         * Builds a long toast from the custom toast layout and places it at the top of the screen,
         * just below the action bar plus 16 dp.
         */
        @JvmStatic
        fun showToast(activity: CRTActivity, message: String?) {
            val toast = Toast(activity)
            val inflate = activity.layoutInflater.inflate(R.layout.toast, null as ViewGroup?)
            (inflate.findViewById<View>(R.id.message) as TextView).text = message
            toast.view = inflate
            toast.duration = Toast.LENGTH_LONG
            toast.setGravity(
                Gravity.TOP, 0, activity.contextHelper.getActionBarHeight() +
                        activity.contextHelper.dpToPx(16f)
            )
            toast.show()
        }


        /**
         * Returns -1 when the note count, plus one for a grace note, fits within the resource
         * threshold. Otherwise it returns the base staff ratio scaled by (num + 2) / (threshold +
         * 2). With a threshold of 8, a ratio of 1.0 and 10 notes plus a grace note, num is 11 and
         * the result is 13 / 10 = 1.3. Two-voice and dictation styles read their own threshold and
         * ratio.
         */
        @JvmStatic
        fun computeStaffSpacing(style: Int, numOfNotes: Int, graceNote: Boolean, cont: Context): Float {
            var num = numOfNotes
            if (graceNote) {
                num++
            }

            val z: Float = if (DrillUtils.isTwoVoiceOrDictation(style))
                ResourceUtils.getFloat(
                    R.dimen.drill_staff_ratio_number_of_notes_two_staves, cont
                )
            else
                ResourceUtils.getFloat(
                    R.dimen.drill_staff_ratio_number_of_notes, cont
                )

            return if (num <= z) {
                -1f
            } else (getStaffRatio(style, cont) * (num + 2)) / (2.0f + z)
        }

        /**
         * Picks the two-staff dimension for two-voice or dictation styles and the single-staff
         * dimension otherwise.
         */
        @JvmStatic
        fun getStaffRatio(style: Int, cont: Context): Float {
            return if (DrillUtils.isTwoVoiceOrDictation(style))
                ResourceUtils.getFloat(
                    R.dimen.drill_staff_ratio_two_staves, cont
                )
            else
                ResourceUtils.getFloat(
                    R.dimen.drill_staff_ratio, cont
                )
        }


        /**
         * Works out the drill's style, checks its lock state, shows any warning popup that is due,
         * then builds the launch bundle for startDrillSession. An n from 1 to 110 is an arcade
         * drill that indexes ArcadeKey.drillTypes at n - 1; an n above 110 is a classic drill. A
         * custom program drill, and after it a custom drill, override the style in that order. Any
         * early return leaves the drill unstarted.
         */
        @JvmStatic
        fun launchDrill(n: Int, arg: String?, drillLevel: Int, customProgram: CustomProgram?, customProgramChapter: CustomProgramChapter?, customProgramDrill: CustomProgramDrill?, str: String?, dKey: String?,
                        dOpen: Boolean) {
            val isCustomProgramDrill = customProgramDrill != null
            // A custom drill is any call with a non-empty str or dKey. The serialized drill in str
            // takes priority over the key.
            val isCustomDrill = !(android.text.TextUtils.isEmpty(str) && android.text.TextUtils.isEmpty(dKey))
            val isArcadeDrill = n > 0 && n < 111
            val isClassicDrill = n > 110
            var style = if (isArcadeDrill) ArcadeKey.drillTypes[n - 1] else 0
            if (isClassicDrill) {
                style = DrillId.getDrillTypeById(n)
            }

            if (isCustomProgramDrill) {
                style = customProgramDrill!!.getCustomDrill().type
            }

            var cDrill: CustomDrill? = null
            if (isCustomDrill) {
                cDrill = if (!android.text.TextUtils.isEmpty(str)) {
                    try {
                        ValueUtils.loadCustomDrill(str)
                    } catch (e: IllegalArgumentException) {
                        // A drill string that fails to load is reported and the launch is dropped
                        // before any dialog is shown.
                        ErrorReporter.report(e)
                        return
                    }
                } else {
                    CustomDrill(dKey)
                }
                style = cDrill!!.type
            }

            // With no current activity no dialog or popup can be shown, so nothing is launched.
            val activity = App.instance.currentActivity ?: return

            // Purchase locks: classic drills are locked unless they are tutorial drills, arcade
            // drills all except number 1, custom program drills unless the program is free to
            // play, and custom drills always.
            var locked = isClassicDrill && !DrillId.isTutorialDrill(n)
            if (isArcadeDrill && n != 1) {
                locked = true
            }
            if (isCustomProgramDrill) {
                if (!customProgram!!.isFreeToPlay()) {
                    locked = true
                }
            }
            if (isCustomDrill) {
                locked = true
            }

            // Progress locks are separate from purchase locks. Classic drills check
            // DrillId.isUnlocked with n / 10000 and the drill's level; the integer division makes
            // 20305 give 2. Custom program drills that have a chapter check that chapter, and
            // everything else counts as unlocked.
            var unlockedProgramDrill = if (isClassicDrill)
                DrillId.isUnlocked(n / 10000, DrillId.getLevel(n))
            else true
            if (isCustomProgramDrill && customProgramChapter != null) {
                unlockedProgramDrill = App.instance.getAuxState(true).isChapterUnlocked(customProgram, customProgramChapter)
            }
            // A valid license lifts every purchase lock. Without one, the buy dialog's message
            // names the kind of drill, and a custom program drill gets the progression message
            // when its chapter is still progress-locked.
            if (locked && !App.instance.activityTracker.licenseValid) {
                UiDialogs.showBuyDialog(
                    activity,
                    if (isArcadeDrill) R.string.dialog_locked_arcade_drill_title else R.string.dialog_locked_drill_title,
                    if (isArcadeDrill) R.string.dialog_locked_arcade_drill else if (isCustomProgramDrill) if (unlockedProgramDrill) R.string.dialog_locked_custom_programs else R.string.dialog_locked_custom_program_drill_locked_progression else if (isCustomDrill) R.string.dialog_locked_custom_drills else R.string.dialog_locked_drill
                )
                return
            } else if (isCustomProgramDrill && !unlockedProgramDrill && !dOpen) {
                UiDialogs.showTitledTextDialog(
                    activity,
                    activity.getResources().getString(R.string.dialog_locked_drill_title),
                    String.format(
                        activity.getResources()
                            .getString(R.string.dialog_locked_custom_program_drill_locked_progression_bought),
                        customProgram!!.getRequiredStars()
                    )
                )
                return
            }

            // Reads the top of the navigation stack, so the stack must not be empty. Launches from
            // the calibration screen skip the Bluetooth warning.
            val isLaunchingCalibrationDrill: Boolean = (NavigationManager.getInstance().navStack.peek().destination == Destination.CALIBRATE)

            // Each popup gets a LaunchDrillAction holding every argument, plus 0 for the Bluetooth
            // popup or 1 for the headset popup, and the method returns, so at most one popup is
            // shown per call. The headset popup applies to style 24 when no wired headset is
            // plugged in.
            if (!OverlayHelper.isDismissed("popup_helper_bluetooth_warning") && (!isLaunchingCalibrationDrill) && AudioEngineUtils.isBluetoothActive()) {
                PopupHelper.showPopup(activity, "popup_helper_bluetooth_warning", LaunchDrillAction(n, arg, drillLevel, customProgram, customProgramChapter, customProgramDrill, str, dKey, dOpen, 0))
                return
            } else {
                if (style == 24 && !OverlayHelper.isDismissed("popup_helper_headset")) {
                    val audioManager = activity.getSystemService("audio") as AudioManager
                    if (!audioManager.isWiredHeadsetOn()) {
                        PopupHelper.showPopup(activity, "popup_helper_headset", LaunchDrillAction(n, arg, drillLevel, customProgram, customProgramChapter, customProgramDrill, str, dKey, dOpen, 1))
                        return
                    }
                }
            }

            // The bundle carries only identifiers: the custom program UIDs, a custom-drill flag,
            // or the drill number.
            val bundle = Bundle()
            if (isCustomProgramDrill) {
                bundle.putString("customProgramUID", customProgram!!.getUID())
                if (customProgramChapter != null) {
                    bundle.putString("customProgramChapterUID", customProgramChapter.getUID())
                }
                bundle.putString("customProgramDrillUID", customProgramDrill!!.getUID())
            } else if (isCustomDrill) {
                bundle.putBoolean("customDrill", true)
                // The full custom drill is kept in the tempCustomDrill preference rather than in
                // the bundle. The drill's UID is added only when the drill came from a serialized
                // string.
                App.putString("tempCustomDrill", cDrill!!.serialize())
                if (!android.text.TextUtils.isEmpty(str)) {
                    bundle.putString("customDrillUID", str)
                }
            } else {
                bundle.putInt("drillNumber", n)
            }
            startDrillSession(style, arg, bundle, drillLevel)
        }


        /**
         * Dictation styles, and any drill once a nonzero calibration_offset preference exists, go
         * straight to the drill's destination. Otherwise the drill type is added to the bundle and
         * the calibration screen opens first with the same arguments. requireNonNull throws if the
         * style has no destination.
         */
        @JvmStatic
        fun startDrillSession(style: Int, arg: String?, bundle: Bundle, drillLevel: Int) {
            if (DrillUtils.isDictationType(style) || App.getLongPreference("calibration_offset") != 0L) {
                val navigator = NavigationManager.getInstance()
                val screen = DrillUtils.getDrillDestination(style)
                Objects.requireNonNull(screen)
                navigator.goToScreenWithEntries(screen, arg, bundle, drillLevel, null)
                return
            }
            bundle.putInt("drillType", style)
            NavigationManager.getInstance().goToScreenWithEntries(Destination.CALIBRATE, arg, bundle, drillLevel, null)
        }

        /**
         * Only installs from the Play Store use the in-app review flow; any other installer, or
         * none, opens the store listing instead. The completion listener gets the manager and the
         * activity, and failures are reported on the main thread. An exception while setting up
         * the flow also falls back to the store page.
         */
        @JvmStatic
        fun launchReviewOrStore(context: Activity) {
            val packageName = context.packageName
            val installerPackageName = context.getPackageManager().getInstallerPackageName(packageName)
            if (installerPackageName == null || !installerPackageName.contains("com.android.vending")) {
                openStorePage(context)
                return
            }
            try {
                val applicationContext = context.applicationContext
                val manager = ReviewManagerFactory.create(if (applicationContext != null) applicationContext else context)
                val task = manager.requestReviewFlow()
                task.addOnCompleteListener(TaskDispatcher(0, manager, context) as OnCompleteListener<ReviewInfo>)
                task.addOnFailureListener(TaskExecutors.MAIN_THREAD, ReviewFailureListener(context, 0))
            } catch (unused: Exception) {
                openStorePage(context)
            }
        }

        @JvmStatic
        fun openStorePage(context: Context) {
            openStoreListing(context, Constants.PACKAGE_NAME)
        }

        /**
         * Tries the market: scheme first, aimed at the Play Store activity if that activity
         * resolves, and ignores exceptions from this step. If no Play Store activity handles it or
         * starting fails, the web listing opens through a view intent, and only that failure is
         * logged.
         */
        @JvmStatic
        fun openStoreListing(context: Context, packageName: String) {
            try {
                val intent = Intent(
                    "android.intent.action.VIEW",
                    Uri.parse("market://details?id=$packageName")
                )
                for (i in context.getPackageManager().queryIntentActivities(intent, 0)) {
                    if (i.activityInfo.applicationInfo.packageName.equals("com.android.vending")) {
                        val activityInfo = i.activityInfo
                        val componentName = ComponentName(
                            activityInfo.applicationInfo.packageName,
                            activityInfo.name
                        )
                        // The component set next pins the intent to the store app even when other
                        // apps also resolve market: links.
                        intent.addFlags(337641472)
                        intent.setComponent(componentName)
                        context.startActivity(intent)
                        return
                    }
                }
            } catch (e: Exception) {
            }
            try {
                context.startActivity(
                    ResourceUtils.createViewIntent(
                        "https://play.google.com/store/apps/details?id=$packageName"
                    )
                )
            } catch (e: Exception) {
                StringUtils.warn("No app found to handle intent")
            }
        }

        // Chooses the screen and back stack to open, from the last played custom program drill or the given classic drill
        @JvmStatic
        fun buildNavigationParams(navButton: Int, customId: String?, list: ArrayList<String>): HashMap<String, Any>? {
            // The result holds args (a Bundle the target screen reads), screen (a Destination) and
            // entriesToAdd (NavigationEntry items placed beneath that screen). args goes in first,
            // so the same Bundle is filled in below. A null result means neither a custom program
            // nor a classic drill applies.
            val params = HashMap<String, Any>(2)
            val args = Bundle()
            params["args"] = args
            // Only whether customId is empty is checked; the program and drill come from the last
            // played drill UID.
            if (!TextUtils.isEmpty(customId)) {
                // The last drill UID must split into exactly a program and a drill around one
                // slash, as in p1/d2. An ID with no slash or with more parts falls through to the
                // classic branch, and so does a program that is not found.
                val parts = CustomProgramManager.getLastDrillUid().split("/".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                var shouldAddCustomTraining = true
                val customProgramMap: HashMap<String, String>?
                if (parts.size != 2) {
                    customProgramMap = null
                } else {
                    customProgramMap = HashMap<String, String>(2)
                    customProgramMap["customProgram"] = parts[0]
                    customProgramMap["drill"] = parts[1]
                }
                if (customProgramMap != null) {
                    val webUtils = App.instance.getAuxState(true)
                    val program = webUtils.getPrograms().get(customProgramMap["customProgram"]) as CustomProgram?
                    if (program != null) {
                        val entries = ArrayList<Any>()
                        val userData: APIUser? = App.instance.getSessionState().user
                        // For a student with home customization enabled, the custom training entry
                        // is left out when the program is already in their home customization.
                        if (userData != null && userData.isAStudent() && App.instance.appInfo.homeCustomizationEnabled) {
                            val homeCustomizationArray = userData.getHomeCustomizationArray()
                            shouldAddCustomTraining = !CustomProgramManager.isInHomeCustomization(program.getUID(), userData, homeCustomizationArray)
                        }
                        if (shouldAddCustomTraining) {
                            entries.add(NavigationEntry(Destination.CUSTOM_TRAINING, null, false))
                        }
                        // Programs without chapters open their drill list directly.
                        if (!program.isWithChapters()) {
                            args.putString("customProgramUID", customProgramMap["customProgram"])
                            params["screen"] = Destination.CUSTOM_PROGRAM_DRILLS
                            params["entriesToAdd"] = entries
                            return params
                        }
                        var targetChapter = program.getDrillChapter(customProgramMap["drill"])
                        val drill: CustomProgramDrill? = if (targetChapter != null) {
                            targetChapter.getDrill(customProgramMap["drill"])
                        } else {
                            null
                        }
                        // A drill UID no longer found in any chapter opens the program's chapter
                        // list instead.
                        if (drill == null) {
                            args.putString("customProgramUID", customProgramMap["customProgram"])
                            params["screen"] = Destination.CUSTOM_PROGRAM_CHAPTERS
                            params["entriesToAdd"] = entries
                            return params
                        }
                        // When the last played drill ends its chapter and that chapter is fully
                        // done, resume at the next drill's chapter, but only if that chapter is
                        // not yet complete. Otherwise stay on the current chapter.
                        if (program.isProgressionEnabled()
                            && targetChapter!!.getDrillNumber(drill.getUID()) == targetChapter.getDrills().size
                            && webUtils.getChapterProgressPercent(program, targetChapter) == 100
                        ) {
                            val nextDrill = CustomProgramManager.getNextDrill(program, targetChapter, drill.getUID())
                            if (nextDrill != null && webUtils.getChapterProgressPercent(program, program.getDrillChapter(nextDrill.getUID())) < 100) {
                                targetChapter = program.getDrillChapter(nextDrill.getUID())
                            }
                        }
                        args.putString("customProgramUID", customProgramMap["customProgram"])
                        if (targetChapter != null) {
                            // The chapters entry copies args before the chapter UID is added. That
                            // way the back entry opens the plain chapter list, while the screen
                            // itself receives the chapter.
                            entries.add(NavigationEntry(Destination.CUSTOM_PROGRAM_CHAPTERS, Bundle(args), false))
                            args.putString("customProgramChapterUID", targetChapter.getUID())
                            params["screen"] = Destination.CUSTOM_PROGRAM_DRILLS
                        } else {
                            params["screen"] = Destination.CUSTOM_PROGRAM_CHAPTERS
                        }
                        params["entriesToAdd"] = entries
                        return params
                    }
                }
            }
            // The classic branch needs a nonzero drill number and classic_mode among the enabled
            // modes.
            if (navButton != 0 && list.contains("classic_mode")) {
                // DrillId calls the screens' level its chapter and the screens' chapter its level.
                var lastDrillAvailable = DrillId(navButton)
                val drillChapter = lastDrillAvailable.level
                val drillLevel = lastDrillAvailable.chapter
                // Same resume rule as for custom programs: move past a finished last drill only
                // into a group that is still incomplete.
                if (lastDrillAvailable.drill == DrillId.getDrillCount(drillLevel, drillChapter)
                    && DrillId.getCompletionPercent(drillLevel, drillChapter) == 100
                ) {
                    val nextDrill = lastDrillAvailable.getNextDrill()
                    if (nextDrill != null && DrillId.getCompletionPercent(nextDrill.chapter, nextDrill.level) < 100) {
                        lastDrillAvailable = nextDrill
                    }
                }
                val targetLevel = lastDrillAvailable.chapter
                // Because of the naming swap, the screens get level from chapter and chapter from
                // level. The back stack is the levels screen, then the chapters screen for that
                // level.
                args.putInt("level", targetLevel)
                args.putInt("chapter", lastDrillAvailable.level)
                params["screen"] = Destination.DRILLS
                val entries = ArrayList<Any>()
                entries.add(NavigationEntry(Destination.LEVELS, null, false))
                val levelArgs = Bundle()
                levelArgs.putInt("level", targetLevel)
                entries.add(NavigationEntry(Destination.CHAPTERS, levelArgs, false))
                params["entriesToAdd"] = entries
                return params
            }
            return null
        }

        // Other names callers use for the members above; each one runs the member it names.

        @JvmStatic
        fun startDrill(n: Int, arg: String?, drillLevel: Int, customProgram: CustomProgram?, customProgramChapter: CustomProgramChapter?, customProgramDrill: CustomProgramDrill?, str: String?, dKey: String?,
                       dOpen: Boolean) {
            launchDrill(n, arg, drillLevel, customProgram, customProgramChapter, customProgramDrill, str, dKey, dOpen)
        }

        @JvmStatic
        fun sizeTapInput(activity: CRTActivity, view: View, containerId: Int, squareDimensionId: Int): Int {
            return layoutSquareView(activity, view, containerId, squareDimensionId)
        }

        @JvmStatic
        fun getStringByName(resId: String): String {
            return getStringResource(resId)
        }

        @JvmStatic
        fun getIdentifier(resId: String, resType: String): Int {
            return getResourceId(resId, resType)
        }

        @JvmStatic
        fun getLevelColor(level: Int, context: Context): Int {
            return getActionBarLevelColor(level, context)
        }

        @JvmStatic
        fun getChapterColor(level: Int, context: Context): Int {
            return getActionBarLevelColor(level, context)
        }

        @JvmStatic
        fun getLevelHeader(level: Int, context: Context): Int {
            return getActionBarLevelColor(level, context)
        }

        @JvmStatic
        fun getLevelSecondaryColor(level: Int, context: Context): Int {
            return getSecondaryLevelColor(level, context)
        }

        @JvmStatic
        fun getChapterSecondaryColor(level: Int, context: Context): Int {
            return getSecondaryLevelColor(level, context)
        }

        @JvmStatic
        fun getEventAge(event: InputEvent): Long {
            return getEventLatencyNanos(event)
        }

        @JvmStatic
        fun getBaseStaffRatio(style: Int, cont: Context): Float {
            return getStaffRatio(style, cont)
        }
    }


    /**
     * Needs owner to hold a Random. Shifts the current time by a fixed offset, multiplies by 100
     * and adds a random 0 to 99, so the random part forms the last two decimal digits before the
     * base 36 conversion. An elapsed value of 5 with random 7 gives 507, written as e3.
     */
    fun generateBase36Id(): String {
        val baseId = (System.currentTimeMillis() - 1261440000000L) * 100L
        val randomOffset = (this.owner as Random).nextInt(100)
        return java.lang.Long.toString(baseId + randomOffset, 36)
    }

    /**
     * Pads the random 0 to 99 to two digits, so 7 becomes 07. The ID is always the millisecond
     * time followed by exactly two digits.
     */
    fun generateTimestampId(): String {
        var randomSuffix = "" + (this.owner as Random).nextInt(100)

        if (randomSuffix.length == 1) {
            randomSuffix = "0$randomSuffix";
        }

        return System.currentTimeMillis().toString() + randomSuffix;
    }

    fun ensureBarAdapter() {
        if (pending == null) {
            // The adapter is built once and cached in pending. Elements are told apart by the
            // "noteValue" label: NoteValue is the base type, with "tuplet" and "tie" as subtypes.
            // The label is written under "itemType", which no music item has as a field.
            val factory = PolymorphicJsonAdapterFactory.of(MusicItem::class.java, "itemType")
                .withSubtype(NoteValue::class.java, "noteValue").withSubtype(Tuplet::class.java, "tuplet")
                .withSubtype(Tie::class.java, "tie")
            pending = Moshi.Builder().add(factory).build().adapter(Bar::class.java)
            barAdapter = pending
        }
    }

    /**
     * Built once and cached in queue, with the same item labels as the bar adapter but producing
     * DrillConfig.
     */
    fun ensureDrillConfigAdapter() {
        if (queue == null) {
            val factory = PolymorphicJsonAdapterFactory.of(MusicItem::class.java, "itemType")
                .withSubtype(NoteValue::class.java, "noteValue").withSubtype(Tuplet::class.java, "tuplet")
                .withSubtype(Tie::class.java, "tie")
            queue = Moshi.Builder().add(factory).build().adapter(DrillConfig::class.java)
            drillConfigAdapter = queue
        }
    }

    // Other names callers use for ensureBarAdapter and ensureDrillConfigAdapter.
    fun initialize() {
        ensureBarAdapter()
    }

    fun ensureDrillConfigParser() {
        ensureDrillConfigAdapter()
    }

    /**
     * Turns app markup into styled text. With preserveLineBreaks the string is first parsed as
     * HTML; otherwise it is used as is. Bracket tokens are drawn in the music font, which is
     * loaded from assets and cached in handler on the first call, and brace tokens become small
     * superscript text. Each pass takes the first opening mark and the first closing mark anywhere
     * in the text, so tokens must not be nested and must appear in order.
     */
    fun formatMarkup(markup: String, preserveLineBreaks: Boolean): SpannableStringBuilder {
        val sequence: CharSequence = markup
        if (handler == null) {
            handler =
                Typeface.createFromAsset(App.instance.getApplicationContext().getAssets(), "fonts/OpusTextStd.ttf")
        }
        val ssb = SpannableStringBuilder(if (preserveLineBreaks) Html.fromHtml(markup) else sequence)

        // [x] is a music font symbol shown as superscript, [[x]] one shown at full size
        while (true) {
            // A single [x] loses both brackets, leaving x at the opening index. A double [[x]]
            // loses two characters at each end.
            val initialString = ssb.toString()
            val openingBracketIndex = initialString.indexOf('[')
            if (openingBracketIndex == -1) break

            var closingBracketIndex = initialString.indexOf(']')
            if (closingBracketIndex == -1) break

            val index = openingBracketIndex + 1
            val doubleBracket: Boolean
            if (initialString[index] == '[') {
                ssb.delete(closingBracketIndex, closingBracketIndex + 2)
                ssb.delete(openingBracketIndex, openingBracketIndex + 2)
                // Moves the closing index back by one so the length test below counts content the
                // same way for both forms: [x] and [[x]] both give a difference of 2.
                closingBracketIndex--
                doubleBracket = true
            } else {
                ssb.delete(closingBracketIndex, closingBracketIndex + 1)
                ssb.delete(openingBracketIndex, index)
                doubleBracket = false
            }

            // Two-character content collapses to one glyph. A leading # maps to one fixed
            // character, anything else maps to another, and the second character is deleted, so
            // [#a] ends as a single character. One-character content n is swapped for a third
            // fixed character; other single characters stay as written.
            if (closingBracketIndex - openingBracketIndex > 2) {
                ssb.replace(
                    openingBracketIndex,
                    index,
                    java.lang.StringBuilder("").append(if (ssb[openingBracketIndex] == '#') '\u00d7' else '\u00ba')
                        .toString()
                )
                ssb.delete(index, openingBracketIndex + 2)
            } else if (ssb[openingBracketIndex] == 'n') {
                ssb.replace(openingBracketIndex, index, "\u00a7")
            }

            // The spans cover only the single character at the opening index.
            ssb.setSpan(FontSpan(handler as Typeface), openingBracketIndex, index, 18)
            if (!doubleBracket) {
                ssb.setSpan(RelativeSizeSpan(0.7f), openingBracketIndex, index, 18)
                ssb.setSpan(SuperscriptSpan(), openingBracketIndex, index, 18)
            }
        }
        // {text} is shown as small superscript text
        while (true) {
            // Each brace pass strips one pair: {ab} at index 0 loses both braces, leaving ab, and
            // the closing index 3 drops to 2, so the superscript and half-size spans cover exactly
            // ab. Text that has a { but no } ends the loop and is returned as it stands.
            val initialString2 = ssb.toString()
            val next = initialString2.indexOf('{')
            if (next == -1) return ssb

            var next2 = initialString2.indexOf('}')
            if (next2 == -1) break

            ssb.delete(next2, next2 + 1)
            ssb.delete(next, next + 1)
            val span = SuperscriptSpan()
            next2--
            ssb.setSpan(span, next, next2, 18)
            ssb.setSpan(RelativeSizeSpan(0.5f), next, next2, 18)
        }
        return ssb
    }

    /**
     * Decodes the Base64 text to UTF-8 JSON, parses it with the cached bar adapter, then rebuilds
     * every element through copyMusicItem. Invalid Base64 throws Base64DecoderException, and a
     * null parse result is returned as null.
     */
    @Throws(Base64DecoderException::class)
    fun parseBar(encoded: String): Bar? {
        val json = String(Base64Codec.decode(encoded))
        ensureBarAdapter()
        val bar = (pending as com.squareup.moshi.JsonAdapter<*>).fromJson(json) as Bar?
        if (bar != null) {
            convertMusicItems(bar.elements)
        }
        return bar
    }

    /**
     * Decodes the same way as parseBar but with the DrillConfig adapter. Each time signature is
     * replaced by TimeSignature.getClassVariable first, and its rhythm elements are then looked up
     * by that replaced value, so the order of these two steps matters. Every bar of every question
     * gets the same signature and item treatment.
     */
    @Throws(Base64DecoderException::class, java.io.IOException::class)
    fun parseDrillConfig(encoded: String): DrillConfig? {
        val json = String(Base64Codec.decode(encoded))
        ensureDrillConfigAdapter()
        val config = (queue as com.squareup.moshi.JsonAdapter<*>).fromJson(json) as DrillConfig?
        if (config != null) {
            val timeSignatures = config.timeSignatures
            if (timeSignatures != null) {
                for (signature in timeSignatures) {
                    signature.timeSignature = TimeSignature.getClassVariable(signature.timeSignature)
                    val rhythmElements = config.getRhythmElements(signature.timeSignature)
                    if (rhythmElements != null) {
                        for (element in rhythmElements) {
                            convertMusicItems(element.rhythmElement.elements)
                        }
                    }
                }
            }
            val questions = config.questions
            if (questions != null) {
                val iterator = questions.iterator()
                while (iterator.hasNext()) {
                    for (bar in iterator.next()) {
                        bar.timeSignature = TimeSignature.getClassVariable(bar.timeSignature)
                        convertMusicItems(bar.elements)
                    }
                }
            }
        }
        return config
    }


    /**
     * Kind 2 leaves every slot null. Any other kind puts a new Random in owner and its two aliases
     * and clears the typeface cache.
     */
    constructor(kind: Int) {
        this.kind = kind
        when (kind) {
            2 -> return
            else -> {
                this.owner = Random()
                this.random = this.owner
                this.payload = this.owner
                this.handler = null
                return
            }
        }
    }

    /**
     * Fills the four slots directly with the given values; the alias fields stay null.
     */
    constructor(first: Any?, second: Any?, third: Any?, fourth: Any?, kind: Int) {
        this.kind = kind
        this.owner = first
        this.handler = second
        this.queue = third
        this.pending = fourth
    }

}
