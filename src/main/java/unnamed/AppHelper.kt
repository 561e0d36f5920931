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

class AppHelper : CancelListener, ValueFactory, ValueSource {

    @JvmField
    val kind: Int

    @JvmField
    var owner: Any? = null

    @JvmField
    var handler: Any? = null

    @JvmField
    var queue: Any? = null

    @JvmField
    var pending: Any? = null


    companion object {

        @Volatile
        @JvmField
        var sharedInstance: AppHelper? = null

        @JvmField
        var fallbackInstance: AppHelper? = null

        @JvmStatic
        fun getInstance(): AppHelper {
            // This is double-checked locking. @Volatile makes the instance published inside the
            // lock visible to threads that skip the lock.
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

        @JvmStatic
        fun getFallbackInstance(): AppHelper {
            if (fallbackInstance == null) {
                fallbackInstance =
                    AppHelper(12)
            }
            return fallbackInstance!!
        }

        @JvmStatic
        fun getResourceId(resId: String, resType: String): Int {
            val context: Context = App.instance
            // getIdentifier returns 0 when no resource matches, and getStringResource then returns
            // "".
            return context.getResources().getIdentifier(
                resId,
                resType,
                context.getApplicationContext().getPackageName()
            )
        }

        @JvmStatic
        fun getStringResource(resId: String): String {
            val resId2 = getResourceId(resId, "string")
            if (resId2 == 0) {
                return ""
            }
            val app: App = App.instance
            val currentActivity: BaseActivity? = app.currentActivity
            // The current activity's resources are preferred when an activity exists; otherwise
            // the application's are used.
            return (if (currentActivity != null) currentActivity.getResources()
            else app.getResources()).getText(resId2).toString()
        }

        @JvmStatic
        fun addAppShortcut(context: Context, shortcutName: String) {
            // Shortcuts need API 25; below that nothing happens.
            if (Build.VERSION.SDK_INT >= 25) {
                App.runAsync(ShortcutTask(0, context, shortcutName))
            }
        }


        @JvmStatic
        fun sendFeedbackEmail(context: Context, emailTitle: String) {
            // SENDTO with "mailto:" offers only email handlers. When none exists the failure is
            // only logged.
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
                AppLog.warn("No app found to handle intent")
            }
        }

        @JvmStatic
        fun getFirstInstallTime(): Long {
            return try {
                // The result is 0 when the package info can't be read.
                App.instance.getPackageManager().getPackageInfo(AppIds.PACKAGE_ID, 0).firstInstallTime
            } catch (unused: Exception) {
                0L
            }
        }

        @JvmStatic
        fun copyMusicItem(musicItem: MusicItem?): MusicItem? {
            // Tie maps to the shared Tie.TIE. Unrecognised types, and null, become null.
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

        @JvmStatic
        fun convertMusicItems(musicItems: MutableList<MusicItem?>) {
            // Items are replaced in place, so the list size is unchanged and unknown items become
            // null.
            for (i in musicItems.indices) {
                musicItems[i] = copyMusicItem(musicItems[i])
            }
        }

        // Returns the most recent message with the given code
        @JvmStatic
        fun findLatestMessage(latestMessage: AppHelper?, list: ArrayList<Message>, num: Int): Message? {
            // Only messages whose what equals num count. The strict less-than keeps the earliest
            // listed message among equal `when` values, and no match gives null.
            val arrayList = ArrayList<Message>()
            for (obj in list) {
                if (obj.what == num) {
                    arrayList.add(obj)
                }
            }
            val it = arrayList.iterator()
            var message: Message? = null
            if (it.hasNext()) {
                message = it.next()
                if (it.hasNext()) {
                    var when_ = message.`when`
                    while (true) {
                        val message2 = it.next()
                        val when2 = message2.`when`
                        if (when_ < when2) {
                            message = message2
                            when_ = when2
                        }
                        if (!it.hasNext()) {
                            break
                        }
                    }
                }
            }
            return message
        }

        @JvmStatic
        fun getSecondaryLevelColor(level: Int, context: Context): Int {
            // Levels 1..4 map to theme attributes; any other level gives 0.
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


        @JvmStatic
        fun getActionBarLevelColor(level: Int, context: Context): Int {
            // Levels 1..4 map to theme attributes; any other level gives 0.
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

        @JvmStatic
        fun getEventLatencyNanos(event: InputEvent): Long {
            // Both times are uptime milliseconds, so the result has millisecond resolution. For
            // example, 3 ms elapsed gives 3,000,000.
            return (SystemClock.uptimeMillis() - event.eventTime) * 1000000L
        }


        @JvmStatic
        fun layoutSquareView(
            activity: CRTActivity,
            view: View,
            containerId: Int,
            squareDimensionId: Int
        ): Int {
            val safeAreaPaddings: SafeInsets =
                WindowInsetsHelper.getInstance().getSafeInsets()
            val screenWidth: Int = activity.screen.getWidth()
            val availableHeight: Int = activity.screen.getHeight() - safeAreaPaddings.top -
                    activity.screen.getTopInset() - safeAreaPaddings.bottom
            val availableWidth: Int = screenWidth - safeAreaPaddings.left -
                    safeAreaPaddings.right
            var containerWidth: Int
            var containerHeight: Int
            // In landscape the axes swap: containerId scales the available height and
            // squareDimensionId scales the available width.
            if (activity.screen.isPortrait()) {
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
            // The smaller side is returned. Layout params are rewritten only when the height is
            // smaller. For example, in portrait with ratios 0.9 and 0.5, width 1080 and available
            // height 1800: width 972, height 900, so the view becomes 900 by 900 and 900 is
            // returned.
            return if (containerWidth <= containerHeight) {
                containerWidth
            } else {
                val containerHeight1: Int = containerHeight
                val layoutParams = view.layoutParams as BoxLayoutParams
                layoutParams.width = containerHeight1
                layoutParams.height = containerHeight1
                view.layoutParams = layoutParams
                containerHeight
            }
        }


        @JvmStatic
        fun showToast(activity: CRTActivity, message: String?) {
            val toast = Toast(activity)
            val inflate = activity.layoutInflater.inflate(R.layout.toast, null as ViewGroup?)
            (inflate.findViewById<View>(R.id.message) as TextView).text = message
            toast.view = inflate
            toast.duration = Toast.LENGTH_LONG
            toast.setGravity(
                Gravity.TOP, 0, activity.screen.getTopInset() +
                        activity.screen.dpToPx(16f)
            )
            toast.show()
        }


        @JvmStatic
        fun computeStaffSpacing(style: Int, numOfNotes: Int, graceNote: Boolean, cont: Context): Float {
            var num = numOfNotes
            // A grace note counts as one more note.
            if (graceNote) {
                num++
            }

            val z: Float = if (DrillTypes.hasTwoStaves(style))
                ResourceUtils.getFloat(
                    R.dimen.drill_staff_ratio_number_of_notes_two_staves, cont
                )
            else
                ResourceUtils.getFloat(
                    R.dimen.drill_staff_ratio_number_of_notes, cont
                )

            // The result is -1 while the note count is at most the float threshold. Above it,
            // spacing grows linearly: threshold 8, ratio 1.0 and 12 notes give 14 / 10 = 1.4.
            return if (num <= z) {
                -1f
            } else (getStaffRatio(style, cont) * (num + 2)) / (2.0f + z)
        }

        @JvmStatic
        fun getStaffRatio(style: Int, cont: Context): Float {
            return if (DrillTypes.hasTwoStaves(style))
                ResourceUtils.getFloat(
                    R.dimen.drill_staff_ratio_two_staves, cont
                )
            else
                ResourceUtils.getFloat(
                    R.dimen.drill_staff_ratio, cont
                )
        }


        @JvmStatic
        fun launchDrill(n: Int, arg: String, drillLevel: Int, customProgram: CustomProgram?, customProgramChapter: CustomProgramChapter?, customProgramDrill: CustomProgramDrill?, str: String?, dKey: String?,
                        dOpen: Boolean) {
            val isCustomProgramDrill = customProgramDrill != null
            val isCustomDrill = !(android.text.TextUtils.isEmpty(str) && android.text.TextUtils.isEmpty(dKey))
            // Numbers 1..110 are arcade drills and anything above 110 is classic. 0 or a negative
            // number is neither, so style stays 0 unless a custom source sets it.
            val isArcadeDrill = n > 0 && n < 111
            val isClassicDrill = n > 110
            // Arcade numbers index drillTypes from 1, so drill 1 reads entry 0.
            var style = if (isArcadeDrill) DrillCatalog.drillTypes[n - 1] else 0
            if (isClassicDrill) {
                style = ClassicDrill.getType(n)
            }

            // Style precedence runs custom drill over custom program drill over the drill number.
            if (isCustomProgramDrill) {
                style = customProgramDrill!!.getCustomDrill().type
            }

            var cDrill: CustomDrill? = null
            if (isCustomDrill) {
                cDrill = if (!android.text.TextUtils.isEmpty(str)) {
                    try {
                        // A parse failure is reported and ends the launch with no dialog.
                        CustomDrillStore.load(str)
                    } catch (e: IllegalArgumentException) {
                        CrashReporter.report(e)
                        return
                    }
                } else {
                    CustomDrill(dKey)
                }
                style = cDrill!!.type
            }

            // Without a current activity nothing is shown or launched, and the custom drill parsed
            // above is discarded.
            val activity = App.instance.currentActivity ?: return

            // Locked means: classic drills that are not free, every arcade drill except 1,
            // programs not free to play, and every custom drill. A purchase lifts all of these.
            var locked = isClassicDrill && !ClassicDrill.isFree(n)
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

            // Progression applies to classic drills and to custom program drills that have a
            // chapter. All others count as unlocked.
            var unlockedProgramDrill = if (isClassicDrill)
                ClassicDrill.isChapterUnlocked(n / 10000, ClassicDrill.getChapter(n))
            else true
            if (isCustomProgramDrill && customProgramChapter != null) {
                unlockedProgramDrill = App.instance.getWebUtils(true).isChapterUnlocked(customProgram, customProgramChapter)
            }
            if (locked && !App.instance.purchases.isUnlocked) {
                DialogHelper.show(
                    activity,
                    if (isArcadeDrill) R.string.dialog_locked_arcade_drill_title else R.string.dialog_locked_drill_title,
                    if (isArcadeDrill) R.string.dialog_locked_arcade_drill else if (isCustomProgramDrill) if (unlockedProgramDrill) R.string.dialog_locked_custom_programs else R.string.dialog_locked_custom_program_drill_locked_progression else if (isCustomDrill) R.string.dialog_locked_custom_drills else R.string.dialog_locked_drill
                )
                return
            } else if (isCustomProgramDrill && !unlockedProgramDrill && !dOpen) {
                DialogHelper.showText(
                    activity,
                    activity.getResources().getString(R.string.dialog_locked_drill_title),
                    String.format(
                        activity.getResources()
                            .getString(R.string.dialog_locked_custom_program_drill_locked_progression_bought),
                        customProgram!!.requiredStars
                    )
                )
                return
            }

            val isLaunchingCalibrationDrill: Boolean = (Navigator.getInstance().history.current().screen == Screen.CALIBRATE)

            // Each popup is shown once. LaunchDrillAction carries every argument so the launch can
            // resume after the popup, and its last argument is 0 or 1 depending on which popup it
            // comes from. The Bluetooth warning is skipped on the CALIBRATE screen.
            if (!PopupHelper.wasShown("popup_helper_bluetooth_warning") && (!isLaunchingCalibrationDrill) && DeviceState.isBluetoothAudio()) {
                PopupDialogs.show(activity, "popup_helper_bluetooth_warning", LaunchDrillAction(n, arg, drillLevel, customProgram, customProgramChapter, customProgramDrill, str, dKey, dOpen, 0))
                return
            } else {
                // The headset popup applies only to style 24 without a wired headset. The
                // Bluetooth check runs first, so a call shows at most one popup.
                if (style == 24 && !PopupHelper.wasShown("popup_helper_headset")) {
                    val audioManager = activity.getSystemService("audio") as AudioManager
                    if (!audioManager.isWiredHeadsetOn()) {
                        PopupDialogs.show(activity, "popup_helper_headset", LaunchDrillAction(n, arg, drillLevel, customProgram, customProgramChapter, customProgramDrill, str, dKey, dOpen, 1))
                        return
                    }
                }
            }

            val bundle = Bundle()
            if (isCustomProgramDrill) {
                bundle.putString("customProgramUID", customProgram!!.getUID())
                if (customProgramChapter != null) {
                    bundle.putString("customProgramChapterUID", customProgramChapter.getUID())
                }
                bundle.putString("customProgramDrillUID", customProgramDrill!!.getUID())
            } else if (isCustomDrill) {
                bundle.putBoolean("customDrill", true)
                // The custom drill itself travels through the "tempCustomDrill" preference. The
                // bundle carries only a flag and, for stored drills, the UID. Each launch
                // overwrites the preference.
                App.setPreference("tempCustomDrill", cDrill!!.serialize())
                if (!android.text.TextUtils.isEmpty(str)) {
                    bundle.putString("customDrillUID", str)
                }
            } else {
                // Only non-custom drills carry drillNumber.
                bundle.putInt("drillNumber", n)
            }
            startDrillSession(style, arg, bundle, drillLevel)
        }


        @JvmStatic
        fun startDrillSession(style: Int, arg: String, bundle: Bundle, drillLevel: Int) {
            // A calibration offset of exactly 0 counts as not calibrated. In that case the
            // calibration screen opens with the drill type added to the bundle.
            if (DrillTypes.isCalibrationFree(style) || CoreUtils.getCalibrationOffset() != 0L) {
                val navigator = Navigator.getInstance()
                val screen = DrillTypes.getScreen(style)
                Objects.requireNonNull(screen)
                navigator.navigate(screen, arg, bundle, drillLevel, null)
                return
            }
            bundle.putInt("drillType", style)
            Navigator.getInstance().navigate(Screen.CALIBRATE, arg, bundle, drillLevel, null)
        }

        @JvmStatic
        fun launchReviewOrStore(context: Activity) {
            val packageName = context.packageName
            val installerPackageName = context.getPackageManager().getInstallerPackageName(packageName)
            // In-app review is used only when the installer name contains the Play Store package.
            // Other installers, or none, open the store page.
            if (installerPackageName == null || !installerPackageName.contains("com.android.vending")) {
                openStorePage(context)
                return
            }
            try {
                val applicationContext = context.applicationContext
                val client = ReviewClient(if (applicationContext != null) applicationContext else context)
                val manager = ReviewManager()
                manager.handler = Handler(Looper.getMainLooper())
                manager.client = client
                val task = manager.requestReviewFlow()
                task.addOnCompleteListener(ReviewCompleteListener(0, manager, context))
                task.addOnFailureListener(TaskExecutors.MAIN, ReviewFailureListener(context, 0))
            } catch (unused: Exception) {
                openStorePage(context)
            }
        }

        @JvmStatic
        fun openStorePage(context: Context) {
            openStoreListing(context, AppIds.STORE_ID)
        }

        @JvmStatic
        fun openStoreListing(context: Context, packageName: String) {
            try {
                val intent = Intent(
                    "android.intent.action.VIEW",
                    Uri.parse("market://details?id=$packageName")
                )
                // The Play Store app is targeted by component when it resolves the market URI. If
                // it doesn't, or anything throws, the code falls through to the https page in
                // whatever app handles it.
                for (i in context.getPackageManager().queryIntentActivities(intent, 0)) {
                    if (i.activityInfo.applicationInfo.packageName.equals("com.android.vending")) {
                        val activityInfo = i.activityInfo
                        val componentName = ComponentName(
                            activityInfo.applicationInfo.packageName,
                            activityInfo.name
                        )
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
                // When no app handles the page, the failure is only logged.
                AppLog.warn("No app found to handle intent")
            }
        }

        // Chooses the screen and back stack to open, from the last played custom program drill or the given classic drill
        @JvmStatic
        fun buildNavigationParams(navButton: Int, customId: String?, list: ArrayList<Any?>): HashMap<String, Any>? {
            val params = HashMap<String, Any>(2)
            val args = Bundle()
            // The result keys are "args", "screen" and "entriesToAdd". args is shared, so later
            // putString calls show up in it. null is returned when neither branch applies.
            params["args"] = args
            if (!TextUtils.isEmpty(customId)) {
                // The last drill path must be exactly "program/drill". Any other shape, an unknown
                // program, or a non-empty customId with no match falls through to the classic
                // check.
                val parts = WebUtils.getLastDrillPath().split("/".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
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
                    val webUtils = App.instance.getWebUtils(true)
                    val program = webUtils.getCustomPrograms().get(customProgramMap["customProgram"]) as CustomProgram?
                    if (program != null) {
                        val entries = ArrayList<Any>()
                        val userData: APIUser? = App.instance.getSession().user
                        // The custom training entry is left out only for students with home
                        // customization whose home already shows this program.
                        if (userData != null && userData.isAStudent() && App.instance.config.homeCustomizationEnabled) {
                            val homeCustomizationArray = userData.getHomeCustomizationArray()
                            shouldAddCustomTraining = !WebUtils.isProgramOnHome(program.getUID(), userData, homeCustomizationArray)
                        }
                        if (shouldAddCustomTraining) {
                            entries.add(BackStackEntry(Screen.CUSTOM_TRAINING))
                        }
                        if (!program.isWithChapters()) {
                            args.putString("customProgramUID", customProgramMap["customProgram"])
                            params["screen"] = Screen.CUSTOM_PROGRAM_DRILLS
                            params["entriesToAdd"] = entries
                            return params
                        }
                        var targetChapter = program.getDrillChapter(customProgramMap["drill"])
                        val drill: CustomProgramDrill? = if (targetChapter != null) {
                            targetChapter.getDrill(customProgramMap["drill"])
                        } else {
                            null
                        }
                        if (drill == null) {
                            args.putString("customProgramUID", customProgramMap["customProgram"])
                            params["screen"] = Screen.CUSTOM_PROGRAM_CHAPTERS
                            params["entriesToAdd"] = entries
                            return params
                        }
                        // When the last played drill is the last one in its chapter and that
                        // chapter scores 100, the target moves to the next drill's chapter if that
                        // chapter is below 100.
                        if (program.isProgressionEnabled()
                            && targetChapter!!.getDrillNumber(drill.getUID()) == targetChapter.getDrills().size
                            && webUtils.getChapterScore(program, targetChapter) == 100
                        ) {
                            val nextDrill = WebUtils.getNextDrill(program, targetChapter, drill.getUID())
                            if (nextDrill != null && webUtils.getChapterScore(program, program.getDrillChapter(nextDrill.getUID())) < 100) {
                                targetChapter = program.getDrillChapter(nextDrill.getUID())
                            }
                        }
                        args.putString("customProgramUID", customProgramMap["customProgram"])
                        if (targetChapter != null) {
                            // args is copied before the chapter UID is added, so the chapters
                            // back-stack entry keeps only the program UID.
                            entries.add(BackStackEntry(Screen.CUSTOM_PROGRAM_CHAPTERS, Bundle(args), false))
                            args.putString("customProgramChapterUID", targetChapter.getUID())
                            params["screen"] = Screen.CUSTOM_PROGRAM_DRILLS
                        } else {
                            params["screen"] = Screen.CUSTOM_PROGRAM_CHAPTERS
                        }
                        params["entriesToAdd"] = entries
                        return params
                    }
                }
            }
            // The classic branch needs a nonzero navButton and "classic_mode" in list.
            if (navButton != 0 && list.contains("classic_mode")) {
                var lastDrillAvailable = ClassicDrill(navButton)
                val drillChapter = lastDrillAvailable.chapter
                val drillLevel = lastDrillAvailable.level
                // This is the same rule as for custom programs: the last drill of a full chapter
                // moves to the next drill's chapter unless that chapter is also at 100.
                if (lastDrillAvailable.number == ClassicDrill.getDrillCount(drillLevel, drillChapter)
                    && ClassicDrill.getScore(drillLevel, drillChapter) == 100
                ) {
                    val nextDrill = lastDrillAvailable.next()
                    if (nextDrill != null && ClassicDrill.getScore(nextDrill.level, nextDrill.chapter) < 100) {
                        lastDrillAvailable = nextDrill
                    }
                }
                val targetLevel = lastDrillAvailable.level
                args.putInt("level", targetLevel)
                args.putInt("chapter", lastDrillAvailable.chapter)
                params["screen"] = Screen.DRILLS
                val entries = ArrayList<Any>()
                // The back stack is LEVELS, then CHAPTERS for the target level, under the DRILLS
                // screen.
                entries.add(BackStackEntry(Screen.LEVELS))
                val levelArgs = Bundle()
                levelArgs.putInt("level", targetLevel)
                entries.add(BackStackEntry(Screen.CHAPTERS, levelArgs, false))
                params["entriesToAdd"] = entries
                return params
            }
            return null
        }
    }


    fun generateBase36Id(): String {
        // Subtracting a fixed offset shortens the ID. Multiplying by 100 frees the last two
        // decimal digits for the random part, 0..99. For example, a difference of 5 gives 500,
        // plus 42 is 542, which is "f2" in base 36. Two IDs from the same millisecond match only
        // when their random parts match. owner must be a Random, as set by the default branch of
        // constructor(kind).
        val baseId = (System.currentTimeMillis() - 1261440000000L) * 100L
        val randomOffset = (this.owner as Random).nextInt(100)
        return java.lang.Long.toString(baseId + randomOffset, 36)
    }

    fun generateTimestampId(): String {
        // nextInt(100) gives 0..99. A single digit is zero-padded, so the suffix is always two
        // characters, e.g. 7 becomes "07".
        var randomSuffix = "" + (this.owner as Random).nextInt(100)

        if (randomSuffix.length == 1) {
            randomSuffix = "0$randomSuffix";
        }

        return System.currentTimeMillis().toString() + randomSuffix;
    }

    fun isRequestActive(request: BarCallback?): Boolean {
        // The active record is matched by the callback it holds weakly. A cleared reference makes
        // no request active.
        val activeRecord = (this.queue as BarRecord?)
        return activeRecord != null && request != null && activeRecord.callback.get() == request
    }

    fun makeActive(stateManager: androidx.fragment.app.a) {
        val fragment = stateManager.c
        val who = fragment.who
        val active = handler as HashMap<String, androidx.fragment.app.a?>
        // A fragment already active under the same who is a no-op, including the retain handling
        // below.
        if (active[who] != null) {
            return
        }
        active[fragment.who] = stateManager
        // A pending retain change is applied once and the flag is then cleared.
        if (fragment.retainChanged) {
            val retaining = fragment.retaining
            val retainedFragments = pending as RetainedFragments
            if (retaining) {
                retainedFragments.addRetainedFragment(fragment)
            } else {
                retainedFragments.removeRetainedFragment(fragment)
            }
            fragment.retainChanged = false
        }
        if (FragmentRegistry.isLoggingEnabled(2)) {
            Log.v("FragmentManager", "Added fragment to active set $fragment")
        }
    }

    fun makeInactive(stateManager: androidx.fragment.app.a) {
        val fragment = stateManager.c
        if (fragment.retaining) {
            (pending as RetainedFragments).removeRetainedFragment(fragment)
        }
        // Deactivation stores null under the key instead of removing it. getActiveFragments
        // reports such keys as null entries and getActiveStateManagers skips them. The log line
        // appears only when a non-null entry was replaced.
        if ((handler as HashMap<String, androidx.fragment.app.a?>).put(fragment.who, null) != null
            && FragmentRegistry.isLoggingEnabled(2)
        ) {
            Log.v("FragmentManager", "Removed fragment from active set $fragment")
        }
    }

    fun onActionItemClicked(mode: SupportActionMode, item: MenuItem): Boolean {
        return (owner as ActionMode.Callback).onActionItemClicked(
            getActionModeWrapper(mode),
            MenuItemWrapper(handler as Context, item as SupportMenuItem)
        )
    }

    fun onCreateActionMode(mode: SupportActionMode, menu: Menu): Boolean {
        val callback = owner as ActionMode.Callback
        val wrapper = getActionModeWrapper(mode)
        val menus = pending as LookupMap<Any?, Any?>
        // The wrapped menu is cached per menu, so repeated creates reuse one wrapper.
        var wrappedMenu = menus.get(menu) as Menu?
        if (wrappedMenu == null) {
            wrappedMenu = MenuWrapper(handler as Context, menu as SupportMenu)
            menus.put(menu, wrappedMenu)
        }
        return callback.onCreateActionMode(wrapper, wrappedMenu)
    }

    fun pauseTimeout(callback: BarCallback?) {
        // Bar state is changed only while holding the owner object, which constructor kind 12
        // creates as a plain lock.
        synchronized(owner!!) {
            if (isRequestActive(callback)) {
                val record = queue as BarRecord
                if (!record.paused) {
                    // The paused flag keeps a second pause from doing anything, and removing the
                    // record's messages cancels its pending timeout.
                    record.paused = true
                    (handler as Handler).removeCallbacksAndMessages(record)
                }
            }
        }
    }

    fun queueMessage(message: Message) {
        val pendingMessages = queue as LinkedBlockingDeque<Message>
        // The deque holds at most 20 messages (constructor kind 10). offer returns false when it
        // is full, and the message is dropped rather than waited on.
        if (pendingMessages.offer(message)) {
            Log.d("SessionLifecycleClient", "Queued message " + message.what + ". Queue size " + pendingMessages.size)
            return
        }
        Log.d("SessionLifecycleClient", "Failed to enqueue message " + message.what + ". Dropping.")
    }

    fun restoreTimeout(callback: BarCallback?) {
        synchronized(owner!!) {
            if (isRequestActive(callback)) {
                val record = queue as BarRecord
                if (record.paused) {
                    record.paused = false
                    // Resuming schedules the full duration again, not the time that was left when
                    // paused.
                    scheduleTimeout(record)
                }
            }
        }
    }

    // Runs the open step once; the lock keeps concurrent callers from repeating it
    suspend fun ensureInitialized() {
        // Once the result is completed, callers return without taking the lock.
        if ((handler as DeferredResult).getState() !is IncompleteState) {
            return
        }
        val mutex = owner as AsyncLock
        mutex.lock()
        try {
            // The state is rechecked under the lock, so a caller that waited returns without
            // opening again. If opening throws, the result stays incomplete, the lock is released,
            // and the next call retries.
            if ((handler as DeferredResult).getState() is IncompleteState) {
                openDatabase()
                (handler as DeferredResult).complete(Unit)
            }
        } finally {
            mutex.unlock(null)
        }
    }

    fun scheduleTimeout(record: BarRecord) {
        val mainHandler = this.handler as Handler
        var duration = record.duration
        // A duration of -2 never schedules a timeout. -1 means 1500 ms and any other value at or
        // below 0 means 2750 ms. Positive values are used as milliseconds unchanged.
        if (duration == -2) {
            return
        }
        if (duration <= 0) {
            duration = if (duration == -1) 1500 else 2750
        }
        // Earlier messages for this record are removed first, so at most one timeout per record is
        // pending.
        mainHandler.removeCallbacksAndMessages(record)
        mainHandler.sendMessageDelayed(Message.obtain(mainHandler, 0, record), duration.toLong())
    }

    fun flushWithMessage(what: Int) {
        // Queued messages are drained in order and the new one is appended last, so it is
        // delivered after everything queued earlier.
        val messages = ArrayList<Message>()
        (queue as LinkedBlockingDeque<Message>).drainTo(messages)
        val message = Message.obtain(null, what, 0, 0)
        messages.add(message)
        KotlinUtils.launch(Scopes.create(owner as TaskContext), SuspendBlock(this, messages, null, 5))
    }

    fun showNext() {
        val next = this.pending as BarRecord?
        if (next != null) {
            // The pending record becomes current. If its callback is already gone, current is
            // cleared and nothing is shown.
            queue = next
            this.pending = null
            val callback = next.callback.get() as BarCallback?
            if (callback != null) {
                val barHandler = TransientBar.handler
                barHandler.sendMessage(barHandler.obtainMessage(0, callback.bar))
                return
            }
            queue = null
        }
    }

    fun ensureBarAdapter() {
        if (pending == null) {
            // The adapter is built once and cached in pending. Elements are told apart by the
            // "noteValue" label: NoteValue is the base type, with "tuplet" and "tie" as subtypes.
            val builder = JsonBuilder(3)
            val labels = Collections.emptyList<Any?>()
            if (!labels.contains("noteValue")) {
                val labels1 = ArrayList<Any?>(labels)
                labels1.add("noteValue")
                val types = ArrayList<Any?>(labels)
                types.add(NoteValue::class.java)
                val factory = SubtypeFactory(labels1, types).withSubtype(Tuplet::class.java, "tuplet")
                    .withSubtype(Tie::class.java, "tie")
                (builder.factories as ArrayList<Any?>).add(builder.factoryIndex++, factory)
                pending = JsonMapper(builder).adapter(Bar::class.java)
                return
            }
            Errors.raiseArgumentError("Labels must be unique.")
        }
    }

    fun updatePageAccessibilityActions() {
        val backwardCommand = handler as ActionCommand
        val forwardCommand = owner as PopupHelper
        val pager = pending as ViewPager2
        var previousAction = android.R.id.accessibilityActionPageLeft
        // All four page actions are removed first, so only the ones added below remain.
        ViewCompatUtils.removeAccessibilityAction(pager, android.R.id.accessibilityActionPageLeft)
        ViewCompatUtils.notifyAccessibilityStateChanged(pager, 0)
        ViewCompatUtils.removeAccessibilityAction(pager, android.R.id.accessibilityActionPageRight)
        ViewCompatUtils.notifyAccessibilityStateChanged(pager, 0)
        ViewCompatUtils.removeAccessibilityAction(pager, android.R.id.accessibilityActionPageUp)
        ViewCompatUtils.notifyAccessibilityStateChanged(pager, 0)
        ViewCompatUtils.removeAccessibilityAction(pager, android.R.id.accessibilityActionPageDown)
        ViewCompatUtils.notifyAccessibilityStateChanged(pager, 0)
        if (pager.adapter != null) {
            val itemCount = pager.adapter!!.a()
            // With an empty adapter or pager.C false, nothing is re-added and the pager keeps no
            // page actions.
            if (itemCount != 0 && pager.C) {
                if (pager.orientation == 0) {
                    // In RTL, left and right swap: next becomes page-left and previous becomes
                    // page-right.
                    val isRtl = pager.r.b.layoutDirection == 1
                    val nextAction = if (isRtl) android.R.id.accessibilityActionPageLeft
                    else android.R.id.accessibilityActionPageRight
                    if (isRtl) {
                        previousAction = android.R.id.accessibilityActionPageRight
                    }
                    // Forward is added only before the last item and backward only after the
                    // first, so a single item gets neither.
                    if (pager.o < itemCount - 1) {
                        ViewCompatUtils.replaceAccessibilityAction(pager, AccessibilityActionInfo(nextAction, null as String?), forwardCommand)
                    }
                    if (pager.o > 0) {
                        ViewCompatUtils.replaceAccessibilityAction(pager, AccessibilityActionInfo(previousAction, null as String?), backwardCommand)
                        return
                    }
                } else {
                    if (pager.o < itemCount - 1) {
                        ViewCompatUtils.replaceAccessibilityAction(
                            pager,
                            AccessibilityActionInfo(android.R.id.accessibilityActionPageDown, null as String?),
                            forwardCommand
                        )
                    }
                    if (pager.o > 0) {
                        ViewCompatUtils.replaceAccessibilityAction(
                            pager,
                            AccessibilityActionInfo(android.R.id.accessibilityActionPageUp, null as String?),
                            backwardCommand
                        )
                    }
                }
            }
        }
    }

    fun ensureDrillConfigAdapter() {
        if (queue == null) {
            // The adapter is built once and cached in queue, with the same subtype labels as the
            // bar adapter.
            val builder = JsonBuilder(3)
            val labels = Collections.emptyList<Any?>()
            if (!labels.contains("noteValue")) {
                val labels1 = ArrayList<Any?>(labels)
                labels1.add("noteValue")
                val types = ArrayList<Any?>(labels)
                types.add(NoteValue::class.java)
                val factory = SubtypeFactory(labels1, types).withSubtype(Tuplet::class.java, "tuplet")
                    .withSubtype(Tie::class.java, "tie")
                (builder.factories as ArrayList<Any?>).add(builder.factoryIndex++, factory)
                queue = JsonMapper(builder).adapter(DrillConfig::class.java)
                return
            }
            Errors.raiseArgumentError("Labels must be unique.")
        }
    }

    fun getBundle(): Bundle {
        val store = pending as PersistedStore
        // Values are read from preferences once and cached in queue. Every call returns a copy of
        // the cache.
        if (queue == null) {
            val key = owner as String
            val preferences = store.getPreferences()
            val service = store.service as AnalyticsService
            // Each entry is stored as a JSON object {"n": name, "t": type, "v": value as a
            // string}.
            val string = preferences.getString(key, null)
            if (string != null) {
                try {
                    val bundle = Bundle()
                    val array = JSONArray(string)
                    for (i in 0 until array.length()) {
                        // Bad entries are dropped one at a time. A malformed array drops
                        // everything and the default bundle in handler is used.
                        try {
                            val jsonObject = array.getJSONObject(i)
                            val name = jsonObject.getString("n")
                            val type = jsonObject.getString("t")
                            when (type) {
                                "d" -> bundle.putDouble(name, jsonObject.getString("v").toDouble())
                                "l" -> bundle.putLong(name, jsonObject.getString("v").toLong())
                                "s" -> bundle.putString(name, jsonObject.getString("v"))
                                "ia" -> {
                                    FlagLoader.load()
                                    // Array types "ia" and "la" are read only while BUNDLE_ARRAYS
                                    // is enabled; otherwise they are skipped without a warning.
                                    if (service.config.isEnabled(null, FeatureFlags.BUNDLE_ARRAYS)) {
                                        val values = JSONArray(jsonObject.getString("v"))
                                        val length = values.length()
                                        val ints = IntArray(length)
                                        for (j in 0 until length) {
                                            // optInt gives 0 for elements that are not numbers.
                                            ints[j] = values.optInt(j)
                                        }
                                        bundle.putIntArray(name, ints)
                                    }
                                }
                                "la" -> {
                                    FlagLoader.load()
                                    if (service.config.isEnabled(null, FeatureFlags.BUNDLE_ARRAYS)) {
                                        val values = JSONArray(jsonObject.getString("v"))
                                        val length = values.length()
                                        val longs = LongArray(length)
                                        for (j in 0 until length) {
                                            longs[j] = values.optLong(j)
                                        }
                                        bundle.putLongArray(name, longs)
                                    }
                                }
                                else -> {
                                    val logger = service.logger
                                    AnalyticsService.checkInitialized(logger)
                                    logger.warning.logWith("Unrecognized persisted bundle type. Type", type)
                                }
                            }
                        } catch (e: JSONException) {
                            val logger = service.logger
                            AnalyticsService.checkInitialized(logger)
                            logger.warning.log("Error reading value from SharedPreferences. Value dropped")
                        } catch (e: NumberFormatException) {
                            val logger = service.logger
                            AnalyticsService.checkInitialized(logger)
                            logger.warning.log("Error reading value from SharedPreferences. Value dropped")
                        }
                    }
                    queue = bundle
                } catch (e: JSONException) {
                    val logger = service.logger
                    AnalyticsService.checkInitialized(logger)
                    logger.warning.log("Error loading bundle from SharedPreferences. Values will be lost")
                }
            }
            if (queue == null) {
                queue = handler as Bundle
            }
        }
        val bundle = queue as Bundle
        Checks.checkNotNull(bundle)
        return Bundle(bundle)
    }

    /**
     * The value of the last statement is returned, or UNDEFINED when there are none. Calls and
     * references are evaluated in scope; other values are returned as converted.
     */
    fun evaluateAll(scope: AppHelper, vararg statements: ScriptStatement): ScriptValue {
        var result = ScriptValue.UNDEFINED
        for (statement in statements) {
            result = Checks.toValue(statement)
            Asserts.checkScope(queue as AppHelper)
            if (result is ScriptCall || result is ScriptReference) {
                result = (owner as ScriptEvaluator).evaluate(scope, result)
            }
        }
        return result
    }

    fun evaluate(value: ScriptValue): ScriptValue {
        return (handler as ScriptEvaluator).evaluate(this, value)
    }

    fun addFragment(fragment: HostedFragment) {
        val added = owner as ArrayList<HostedFragment>
        // Adding a fragment twice raises an error. The added flag is set after the list changes.
        if (!added.contains(fragment)) {
            synchronized(added) {
                added.add(fragment)
            }
            fragment.added = true
            return
        }
        Errors.raiseErrorWith("Fragment already added: ", fragment)
    }

    fun evaluateStatements(block: ScriptBlock): ScriptValue {
        var result = ScriptValue.UNDEFINED
        val iterator = block.indices()
        while (iterator.hasNext()) {
            val index = iterator.next() as Int
            result = (handler as ScriptEvaluator).evaluate(this, block.get(index))
            // Evaluation stops at the first control value and returns it to the caller.
            if (result is ScriptControl) {
                break
            }
        }
        return result
    }

    fun formatMarkup(markup: String, preserveLineBreaks: Boolean): SpannableStringBuilder {
        val sequence: CharSequence = markup
        // The typeface is loaded from assets on the first call and kept in handler for later
        // calls.
        if (handler == null) {
            handler =
                Typeface.createFromAsset(App.instance.getApplicationContext().getAssets(), "fonts/OpusTextStd.ttf")
        }
        // With preserveLineBreaks the markup is parsed as HTML first. Otherwise the raw string is
        // used with any tags left as text.
        val ssb = SpannableStringBuilder(if (preserveLineBreaks) Html.fromHtml(markup) else sequence)

        // [x] is a music font symbol shown as superscript, [[x]] one shown at full size
        while (true) {
            val initialString = ssb.toString()
            val openingBracketIndex = initialString.indexOf('[')
            if (openingBracketIndex == -1) break

            // Each pass rescans the whole string and pairs the first '[' with the first ']'. An
            // unmatched '[' ends this loop and leaves the rest untouched, but the brace loop below
            // still runs.
            var closingBracketIndex = initialString.indexOf(']')
            if (closingBracketIndex == -1) break

            val index = openingBracketIndex + 1
            val doubleBracket: Boolean
            // For "[[q]]" the first ']' found is the inner one, so two characters go from each
            // side and the text becomes "q". The closing index is decremented so the gap is 2, the
            // same as for "[q]". The closing side is deleted first so openingBracketIndex stays
            // valid.
            if (initialString[index] == '[') {
                ssb.delete(closingBracketIndex, closingBracketIndex + 2)
                ssb.delete(openingBracketIndex, openingBracketIndex + 2)
                closingBracketIndex--
                doubleBracket = true
            } else {
                ssb.delete(closingBracketIndex, closingBracketIndex + 1)
                ssb.delete(openingBracketIndex, index)
                doubleBracket = false
            }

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

            // Every span covers exactly one character, from openingBracketIndex to index, so
            // bracket content must reduce to a single glyph.
            ssb.setSpan(FontSpan(handler as Typeface), openingBracketIndex, index, 18)
            if (!doubleBracket) {
                ssb.setSpan(RelativeSizeSpan(0.7f), openingBracketIndex, index, 18)
                ssb.setSpan(SuperscriptSpan(), openingBracketIndex, index, 18)
            }
        }
        // {text} is shown as small superscript text
        while (true) {
            val initialString2 = ssb.toString()
            val next = initialString2.indexOf('{')
            // The loop returns as soon as no '{' remains. An unmatched '{' breaks out instead,
            // with the same result.
            if (next == -1) return ssb

            var next2 = initialString2.indexOf('}')
            if (next2 == -1) break

            // The closing brace is deleted first so the opening index stays valid. next2 is then
            // decremented for the removed '{', so "{ab}" yields "ab" spanned over 0..2.
            ssb.delete(next2, next2 + 1)
            ssb.delete(next, next + 1)
            val span = SuperscriptSpan()
            next2--
            ssb.setSpan(span, next, next2, 18)
            ssb.setSpan(RelativeSizeSpan(0.5f), next, next2, 18)
        }
        return ssb
    }

    fun setBundle(bundle: Bundle?) {
        val store = pending as PersistedStore
        // null is stored as an empty bundle, and an empty bundle removes the key.
        val copy: Bundle = if (bundle == null) {
            Bundle()
        } else {
            Bundle(bundle)
        }
        val preferences = store.getPreferences()
        val service = store.service as AnalyticsService
        val editor = preferences.edit()
        val size = copy.size()
        val key = owner as String
        if (size == 0) {
            editor.remove(key)
        } else {
            val array = JSONArray()
            for (name in copy.keySet()) {
                val value = copy.get(name)
                if (value != null) {
                    try {
                        val jsonObject = JSONObject()
                        jsonObject.put("n", name)
                        FlagLoader.load()
                        // With BUNDLE_ARRAYS, IntArray and LongArray are written too. Without it
                        // only String, Long and Double are written. Other types, such as Int or
                        // Boolean, are skipped with a warning.
                        if (service.config.isEnabled(null, FeatureFlags.BUNDLE_ARRAYS)) {
                            if (value is String) {
                                jsonObject.put("v", value.toString())
                                jsonObject.put("t", "s")
                            } else if (value is Long) {
                                jsonObject.put("v", value.toString())
                                jsonObject.put("t", "l")
                            } else if (value is IntArray) {
                                // Arrays.toString gives text like "[1, 2, 3]", which getBundle
                                // parses back as a JSON array.
                                jsonObject.put("v", Arrays.toString(value))
                                jsonObject.put("t", "ia")
                            } else if (value is LongArray) {
                                jsonObject.put("v", Arrays.toString(value))
                                jsonObject.put("t", "la")
                            } else {
                                if (value !is Double) {
                                    val logger = service.logger
                                    AnalyticsService.checkInitialized(logger)
                                    logger.warning.logWith("Cannot serialize bundle value to SharedPreferences. Type", value.javaClass)
                                    continue
                                }
                                jsonObject.put("v", value.toString())
                                jsonObject.put("t", "d")
                            }
                        } else {
                            jsonObject.put("v", value.toString())
                            if (value is String) {
                                jsonObject.put("t", "s")
                            } else if (value is Long) {
                                jsonObject.put("t", "l")
                            } else {
                                if (value !is Double) {
                                    val logger = service.logger
                                    AnalyticsService.checkInitialized(logger)
                                    logger.warning.logWith("Cannot serialize bundle value to SharedPreferences. Type", value.javaClass)
                                    continue
                                }
                                jsonObject.put("t", "d")
                            }
                        }
                        array.put(jsonObject)
                    } catch (e: JSONException) {
                        val logger = service.logger
                        AnalyticsService.checkInitialized(logger)
                        logger.warning.logWith("Cannot serialize bundle value to SharedPreferences", e)
                    }
                }
            }
            editor.putString(key, array.toString())
        }
        editor.apply()
        // The cache holds the full copy, including values skipped above, so this instance's
        // getBundle returns them although the stored preference lacks them.
        queue = copy
    }

    /**
     * This returns false when the callback was collected. Otherwise the record's timeout is
     * cancelled before the dismiss message is posted, with event carried as arg1.
     */
    fun dismiss(record: BarRecord, event: Int): Boolean {
        val callback = record.callback.get() as BarCallback?
        if (callback != null) {
            (handler as Handler).removeCallbacksAndMessages(record)
            val barHandler = TransientBar.handler
            barHandler.sendMessage(barHandler.obtainMessage(1, event, 0, callback.bar))
            return true
        }
        return false
    }

    fun createChildScope(): AppHelper {
        return AppHelper(this, handler as ScriptEvaluator)
    }

    override fun get(): Any {
        when (kind) {
            // Kind 7 builds a SessionPublisher. Every other kind builds a kind 17 helper from four
            // sources, where the third is lazy.
            7 -> {
                val app = (owner as ValueHolder).value as AppInstance
                val installations = (handler as InstanceSource).get() as InstallationsApi
                val context = (queue as InstanceSource).get() as TaskContext
                val settings = (pending as InstanceSource).get() as SessionSettings
                return SessionPublisher(app, installations, context, settings)
            }
            else -> {
                val executor = (owner as InstanceSource).get() as Executor
                val worker = (handler as InstanceSource).get() as BackgroundWorker
                val workStore = (queue as LazySource).get() as WorkStore
                val worker2 = (pending as InstanceSource).get() as BackgroundWorker
                return AppHelper(executor, worker, workStore, worker2, 17)
            }
        }
    }

    fun has(name: String): Boolean {
        // The name is looked up here first, then up the parent chain.
        if ((queue as HashMap<*, *>).containsKey(name)) {
            return true
        }
        val parent = owner as AppHelper?
        if (parent != null) {
            return parent.has(name)
        }
        return false
    }

    // Depth-first topological sort of the dependency graph
    fun visit(node: Any?, sorted: ArrayList<Any?>, visiting: HashSet<Any?>) {
        // Sorted nodes are skipped, so shared dependencies appear once. A node met again while
        // still in visiting means a cycle. Dependencies are added before their node: A on B and B
        // on C gives [C, B, A].
        if (sorted.contains(node)) {
            return
        }
        if (!visiting.contains(node)) {
            visiting.add(node)
            val dependencies = (handler as LookupMap<Any?, Any?>).get(node) as ArrayList<Any?>?
            if (dependencies != null) {
                val size = dependencies.size
                for (i in 0 until size) {
                    visit(dependencies[i], sorted, visiting)
                }
            }
            visiting.remove(node)
            sorted.add(node)
            return
        }
        Errors.raiseError("This graph contains cyclic dependencies")
    }

    fun assign(name: String, value: ScriptValue?) {
        val values = this.queue as HashMap<String, ScriptValue>
        // A name that is not local but exists in an ancestor is assigned there. Otherwise it is
        // defined in this scope.
        if (!values.containsKey(name)) {
            val parent = owner as AppHelper?
            if (parent != null && parent.has(name)) {
                parent.assign(name, value)
                return
            }
        }
        // Names held in pending are protected: assign and declare ignore them without an error.
        if ((this.pending as HashMap<*, *>).containsKey(name)) {
            return
        }
        // A null value removes only the binding in this scope.
        if (value == null) {
            values.remove(name)
            return
        }
        values[name] = value
    }

    fun declare(name: String, value: ScriptValue?) {
        // declare always targets this scope, shadowing any parent binding.
        if ((this.pending as HashMap<*, *>).containsKey(name)) {
            return
        }
        val values = this.queue as HashMap<String, ScriptValue>
        if (value == null) {
            values.remove(name)
            return
        }
        values[name] = value
    }

    suspend fun openDatabase() {
        val opener = this.pending as DatabaseOpener
        val connection: DatabaseConnection
        val migrations = this.queue as List<*>?
        if (migrations != null && !migrations.isEmpty()) {
            val pool = opener.getPool()
            connection = pool.useConnection(MigrationBlock(opener, this, null)) as DatabaseConnection
        } else {
            connection = DatabaseOpener.open(opener, false) as DatabaseConnection
        }
        (this.pending as DatabaseOpener).openResult.complete(connection)
    }

    fun lookup(name: String): ScriptValue {
        val values = this.queue as HashMap<String, ScriptValue>
        if (values.containsKey(name)) {
            return values[name] as ScriptValue
        }
        val parent = owner as AppHelper?
        if (parent == null) {
            throw IllegalArgumentException("$name is not defined")
        }
        return parent.lookup(name)
    }

    fun findActiveFragment(who: String): HostedFragment? {
        val stateManager = (handler as HashMap<String, androidx.fragment.app.a?>).get(who)
        if (stateManager != null) {
            return stateManager.c
        }
        return null
    }

    fun findFragmentByWho(who: String): HostedFragment? {
        for (stateManager in (handler as HashMap<String, androidx.fragment.app.a?>).values) {
            if (stateManager != null) {
                var fragment: HostedFragment? = stateManager.c
                // The fragment itself is checked, then its child manager is searched recursively.
                // The first match wins.
                if (who != fragment!!.who) {
                    fragment = fragment.childManager.store.findFragmentByWho(who)
                }
                if (fragment != null) {
                    return fragment
                }
            }
        }
        return null
    }

    fun getActionModeWrapper(mode: SupportActionMode): ActionModeWrapper {
        val wrappers = this.queue as ArrayList<ActionModeWrapper?>
        val size = wrappers.size
        for (i in 0 until size) {
            val wrapper = wrappers[i]
            // Wrappers are matched by mode. A new one is appended when none matches.
            if (wrapper != null && wrapper.mode == mode) {
                return wrapper
            }
        }
        val wrapper = ActionModeWrapper(handler as Context, mode)
        wrappers.add(wrapper)
        return wrapper
    }

    fun getActiveStateManagers(): ArrayList<androidx.fragment.app.a> {
        val list = ArrayList<androidx.fragment.app.a>()
        for (stateManager in (handler as HashMap<String, androidx.fragment.app.a?>).values) {
            if (stateManager != null) {
                list.add(stateManager)
            }
        }
        return list
    }

    override fun onCancel() {
        // The animation is cleared and the view transition ended before the effect is marked
        // complete.
        val view = owner as View
        view.clearAnimation()
        (handler as ViewGroup).endViewTransition(view)
        (queue as AnimationEffect).complete()
        if (FragmentRegistry.isLoggingEnabled(2)) {
            Log.v("FragmentManager", "Animation from operation " + (pending as FragmentOperation?) + " has been cancelled.")
        }
    }

    fun getActiveFragments(): ArrayList<HostedFragment?> {
        val list = ArrayList<HostedFragment?>()
        for (stateManager in (handler as HashMap<String, androidx.fragment.app.a?>).values) {
            if (stateManager != null) {
                list.add(stateManager.c)
                continue
            }
            list.add(null)
        }
        return list
    }

    fun parseBar(encoded: String): Bar? {
        val json = String(KotlinUtils.decode(encoded))
        ensureBarAdapter()
        val bar = (pending as JsonCodec).fromJson(json) as Bar?
        if (bar != null) {
            // Parsed music items are replaced by the instances copyMusicItem returns.
            convertMusicItems(bar.elements)
        }
        return bar
    }

    fun parseDrillConfig(encoded: String): DrillConfig? {
        val json = String(KotlinUtils.decode(encoded))
        ensureDrillConfigAdapter()
        val config = (queue as JsonCodec).fromJson(json) as DrillConfig?
        if (config != null) {
            val timeSignatures = config.timeSignatures
            if (timeSignatures != null) {
                for (signature in timeSignatures) {
                    // The time signature is replaced before getRhythmElements, which is then
                    // called with the replaced value.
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

    fun getAddedFragments(): List<HostedFragment> {
        val added = owner as ArrayList<HostedFragment>
        if (added.isEmpty()) {
            // An empty list returns the shared immutable empty list. Otherwise a copy is taken
            // under the lock.
            return Collections.emptyList()
        }
        return synchronized(added) {
            ArrayList(added)
        }
    }


    constructor(kind: Int, context: Context) {
        this.kind = kind
        when (kind) {
            3 -> {
                // Kind 3 holds the context weakly. The latch of 1 is released when binding the
                // tabs service fails.
                this.owner = WeakReference(context)
                this.handler = AtomicReference<Any?>()
                this.queue = CountDownLatch(1)
                return
            }
            else -> {
                val defaults = BrowserConfig.DEFAULT
                val packageManager = context.packageManager
                val browsers = ArrayList<BrowserPackage>()
                val flags = if (Build.VERSION.SDK_INT >= 23) 131136 else 64
                val browseIntent = BrowserIntents.VIEW_INTENT
                val defaultInfo = packageManager.resolveActivity(browseIntent, 0)
                val defaultPackage: String? = if (defaultInfo != null) {
                    defaultInfo.activityInfo.packageName
                } else {
                    null
                }
                for (info in packageManager.queryIntentActivities(browseIntent, flags)) {
                    val filter = info.filter
                    // Only generic browsers qualify: VIEW and BROWSABLE, at least one scheme, and
                    // no authority filter. Both http and https are required.
                    if (filter != null && filter.hasAction("android.intent.action.VIEW")
                        && info.filter.hasCategory("android.intent.category.BROWSABLE")
                        && info.filter.schemesIterator() != null
                        && info.filter.authoritiesIterator() == null
                    ) {
                        val schemes = info.filter.schemesIterator()
                        var hasHttp = false
                        var hasHttps = false
                        while (schemes.hasNext()) {
                            val scheme = schemes.next()
                            hasHttp = hasHttp or ("http" == scheme)
                            hasHttps = hasHttps or ("https" == scheme)
                            if (hasHttp && hasHttps) {
                                try {
                                    val packageInfo = packageManager.getPackageInfo(info.activityInfo.packageName, 64)
                                    val browserPackageName = info.activityInfo.packageName
                                    val serviceIntent = Intent()
                                    serviceIntent.setAction("android.support.customtabs.action.CustomTabsService")
                                    serviceIntent.setPackage(browserPackageName)
                                    val insertIndex: Int
                                    // The custom tabs entry goes before the plain one. For the
                                    // default browser both go to the front: custom tabs at 0 and
                                    // plain at 1, or plain at 0 when there is no service.
                                    if (packageManager.resolveService(serviceIntent, 0) != null) {
                                        val customTabsBrowser = BrowserPackage(packageInfo, true)
                                        if (info.activityInfo.packageName.equals(defaultPackage)) {
                                            browsers.add(0, customTabsBrowser)
                                            insertIndex = 1
                                        } else {
                                            browsers.add(customTabsBrowser)
                                            insertIndex = 0
                                        }
                                    } else {
                                        insertIndex = 0
                                    }
                                    val plainBrowser = BrowserPackage(packageInfo, false)
                                    if (info.activityInfo.packageName.equals(defaultPackage)) {
                                        browsers.add(insertIndex, plainBrowser)
                                        break
                                    }
                                    browsers.add(plainBrowser)
                                    break
                                } catch (e: PackageManager.NameNotFoundException) {
                                    // A package that can't be found is skipped.
                                    break
                                }
                            }
                        }
                    }
                }
                // Prefer the first browser that supports custom tabs, else the first one found
                var selected: BrowserPackage? = null
                // The first browser supporting custom tabs wins; otherwise the first found. The
                // default browser's entries sit at the front, so it wins when it supports custom
                // tabs.
                for (browser in browsers) {
                    if (browser.supportsCustomTabs) {
                        selected = browser
                        break
                    }
                    if (selected == null) {
                        selected = browser
                    }
                }
                val connector = AppHelper(3, context)
                this.owner = context
                this.handler = defaults
                this.queue = connector
                this.pending = selected
                if (selected != null && selected.supportsCustomTabs) {
                    val browserPackageName = selected.packageName
                    // Binding happens once, under the connector lock. A failed bind or a collected
                    // context releases the latch.
                    synchronized(connector) {
                        if (connector.pending == null) {
                            connector.pending = TabsServiceConnection(0, connector)
                            val boundContext = (connector.owner as WeakReference<*>).get() as Context?
                            if (boundContext == null || !CustomTabsBinder.bind(boundContext, browserPackageName, connector.pending as TabsServiceConnection)) {
                                TabsLog.getInstance().log(4, null, "Unable to bind custom tabs service")
                                (connector.queue as CountDownLatch).countDown()
                            }
                        }
                    }
                }
                return
            }
        }
    }

    constructor(parent: AppHelper?, evaluator: ScriptEvaluator) {
        this.kind = 20
        this.queue = HashMap<String, ScriptValue>()
        this.pending = HashMap<String, Any?>()
        this.owner = parent
        this.handler = evaluator
    }

    constructor(store: PersistedStore, key: String) {
        this.kind = 21
        this.pending = store
        // The key must not be empty. handler holds the empty default bundle returned when nothing
        // is persisted.
        Checks.checkNotEmpty(key)
        this.owner = key
        this.handler = Bundle()
    }

    constructor(
        scope: ScopeHolder, listener: StateListener, block: SuspendBlock
    ) {
        this.kind = 11
        this.owner = scope
        this.handler = block
        this.queue = ChannelFactory.create(Int.MAX_VALUE, 0, 6)
        this.pending = StateBox(4)
        val job = scope.getContext().getElement(JobKeys.JOB) as JobHandle?
        if (job != null) {
            job.invokeOnCompletion(false, true, CompletionHandler(2, listener, this))
        }
    }

    constructor(context: TaskContext) {
        this.kind = 10
        this.owner = context
        this.queue = LinkedBlockingDeque<Message>(20)
        this.pending = ServiceConnector(0, this)
    }

    constructor(typeface: Typeface, metadataList: MetadataList) {
        this.kind = 9
        this.handler = typeface
        this.owner = metadataList
        this.pending = EmojiNode(1024)
        val listOffset = metadataList.fieldOffset(6)
        val listSize: Int
        if (listOffset != 0) {
            val position = listOffset + metadataList.position
            // The vector length is read where the stored relative offset points; a missing field
            // gives 0.
            val vectorStart = (metadataList.buffer as ByteBuffer).getInt(position) + position
            listSize = (metadataList.buffer as ByteBuffer).getInt(vectorStart)
        } else {
            listSize = 0
        }
        // Each entry takes two chars so any codepoint fits, even as a surrogate pair. A
        // single-char codepoint leaves its second slot unchanged.
        this.queue = CharArray(listSize * 2)
        val countOffset = metadataList.fieldOffset(6)
        val codepointCount: Int
        if (countOffset != 0) {
            val position = countOffset + metadataList.position
            val vectorStart = (metadataList.buffer as ByteBuffer).getInt(position) + position
            codepointCount = (metadataList.buffer as ByteBuffer).getInt(vectorStart)
        } else {
            codepointCount = 0
        }
        for (index in 0 until codepointCount) {
            val metadata = EmojiMetadata(this, index)
            val item = metadata.getItem()
            val idOffset = item.fieldOffset(4)
            Character.toChars(
                if (idOffset != 0) (item.buffer as ByteBuffer).getInt(idOffset + item.position) else 0,
                this.queue as CharArray,
                index * 2
            )
            val item2 = metadata.getItem()
            val lengthOffset = item2.fieldOffset(16)
            val metadataSize: Int
            if (lengthOffset != 0) {
                val position = lengthOffset + item2.position
                val vectorStart = (item2.buffer as ByteBuffer).getInt(position) + position
                metadataSize = (item2.buffer as ByteBuffer).getInt(vectorStart)
            } else {
                metadataSize = 0
            }
            // Every entry needs at least one codepoint. root.put receives the last index, length -
            // 1.
            Assertions.check("invalid metadata codepoint length", metadataSize > 0)
            val root = this.pending as EmojiNode
            val item3 = metadata.getItem()
            val lastOffset = item3.fieldOffset(16)
            val codepointsLength: Int
            if (lastOffset != 0) {
                val position = lastOffset + item3.position
                val vectorStart = (item3.buffer as ByteBuffer).getInt(position) + position
                codepointsLength = (item3.buffer as ByteBuffer).getInt(vectorStart)
            } else {
                codepointsLength = 0
            }
            root.put(metadata, 0, codepointsLength - 1)
        }
    }

    constructor(kind: Int) {
        this.kind = kind
        when (kind) {
            2 -> return
            6 -> {
                this.owner = DeviceState(10, 3)
                this.handler = LookupMap<Any?, Any?>(0)
                this.queue = ArrayList<Any?>()
                this.pending = HashSet<Any?>()
                return
            }
            8 -> {
                this.owner = ArrayList<HostedFragment>()
                this.handler = HashMap<String, androidx.fragment.app.a?>()
                this.queue = HashMap<String, Any?>()
                return
            }
            12 -> {
                // owner is a plain lock object for bar state. The handler delivers timeouts on the
                // main looper.
                this.owner = Any()
                this.handler = Handler(Looper.getMainLooper(), TimeoutCallback(0, this))
                return
            }
            14 -> {
                this.owner = IndexedMap(0)
                this.handler = SparseArray<Any?>()
                this.queue = TrackedMap()
                this.pending = IndexedMap(0)
                return
            }
            19 -> {
                val evaluator = ScriptEvaluator(6)
                this.owner = evaluator
                // The root scope holds require and the counter. Declarations made through handler
                // land in the child scope, while assign to an existing root name still reaches the
                // root.
                val root = AppHelper(null, evaluator)
                this.queue = root
                this.handler = root.createChildScope()
                val registry = ModuleRegistry()
                this.pending = registry
                root.assign("require", RequireFunction(registry))
                (registry.modules as HashMap<String, Any?>)["internal.platform"] = PlatformModule.INSTANCE
                root.assign("runtime.counter", ScriptNumber(0.0))
                return
            }
            else -> {
                // This Random serves generateBase36Id and generateTimestampId.
                this.owner = Random()
                this.handler = null
                return
            }
        }
    }

    constructor(first: Any?, second: Any?, third: Any?, fourth: Any?, kind: Int) {
        this.kind = kind
        this.owner = first
        this.handler = second
        this.queue = third
        this.pending = fourth
    }

    constructor(ctx: Context, cb: ActionMode.Callback) {
        this.kind = 13
        this.handler = ctx
        this.owner = cb
        this.queue = ArrayList<ActionModeWrapper?>()
        this.pending = LookupMap<Any?, Any?>(0)
    }

    constructor(opener: DatabaseOpener, migrations: List<Any?>) {
        this.kind = 4
        this.pending = opener
        this.owner = CoreUtils.createMutex()
        // The result stays incomplete until ensureInitialized completes it after openDatabase.
        val result: JobHandle = DeferredResult(true)
        result.initParent(null)
        this.handler = result
        this.queue = CollectionsUtil.copyOf(migrations)
    }

    constructor(viewPager2: ViewPager2) {
        this.kind = 16
        this.pending = viewPager2
        // owner is the forward command and handler the backward one for
        // updatePageAccessibilityActions.
        this.owner = PopupHelper(23, this)
        this.handler = ActionCommand(27, this)
    }

}
