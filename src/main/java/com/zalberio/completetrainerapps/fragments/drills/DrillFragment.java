/*
 * Runs one drill screen and serves as the base that each concrete drill screen extends with its
 * own layout and hook methods. onCreateView reads the fragment arguments to pick one of four drill
 * kinds: a custom program drill, a custom drill stored in the tempCustomDrill preference, an
 * arcade drill (number below 10101) or a wizard drill. It then loads that drill's config, applies
 * any stored tempo override and either restores saved progress or starts a fresh DrillProgress.
 * While the drill runs, the subclass drives the completion bars through updateCompletionBars,
 * updateCompletionProgress and updateCompletionCountdown. At the end it calls computeResults,
 * which scores and stores the run and fills drillResultsBundle; showResults then passes that
 * bundle to the results screen, so computeResults has to run first. The flags isCustomDrill,
 * isArcadeDrill, isWizardDrill and isCustomProgramDrill are set once in onCreateView, and almost
 * every other method branches on them.
 */
package com.zalberio.completetrainerapps.fragments.drills;

import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zalberio.completerhythmtrainer.R;
import com.zalberio.completetrainerapps.App;
import com.zalberio.completetrainerapps.api.data.APIUser;
import com.zalberio.completetrainerapps.api.data.CustomProgram;
import com.zalberio.completetrainerapps.api.data.CustomProgramChapter;
import com.zalberio.completetrainerapps.api.data.CustomProgramDrill;
import com.zalberio.completetrainerapps.api.data.CustomProgramDrillScore;
import com.zalberio.completetrainerapps.api.data.CustomProgramScores;
import com.zalberio.completetrainerapps.drill.DrillConfig;
import com.zalberio.completetrainerapps.fragments.BaseFragment;

import unnamed.AlertDialogBuilder;
import unnamed.AnalyticsTracker;
import unnamed.AppHelper;
import unnamed.ArcadeScores;
import unnamed.ArrayUtils;
import unnamed.CompletionBarStep;
import unnamed.CustomDrill;
import unnamed.CustomProgramManager;
import unnamed.DebugLogger;
import unnamed.DelayedAction;
import unnamed.Destination;
import unnamed.DialogWindow;
import unnamed.DrillId;
import unnamed.DrillProgress;
import unnamed.DrillSessionRunnable;
import com.zalberio.completetrainerapps.fragments.drills.DrillUiRunnable;
import unnamed.DrillUtils;
import unnamed.ErrorReporter;
import unnamed.EventBus;
import unnamed.MessageDigestHelper;
import unnamed.NavigationEntry;
import unnamed.NavigationManager;
import unnamed.NotationStyle;
import unnamed.OverlayHelper;
import unnamed.ProgressUpdater;
import unnamed.ResourceUtils;
import unnamed.ResultSaver;
import unnamed.StringUtils;
import unnamed.SyncCallback;
import unnamed.SyncTask;
import unnamed.TapListener;
import unnamed.TaskDispatcher;
import unnamed.TempoDialogListener;
import unnamed.Toaster;
import unnamed.UserSession;
import unnamed.Wizard;

/**
 * Base class for the drill screens: subclasses supply getLayout and override the empty hooks
 * (onTick, onTap, pauseDrill, refreshDrill, onNotationStyleChanged, onBeforeChangeTempo). It
 * implements TapListener so that taps from an external input reach onTap.
 */
public class DrillFragment extends BaseFragment implements TapListener {

  /**
   * isInfiniteDrill is true when the config's numberOfQuestions is 0. isSavedCustomDrill is true
   * for every custom program drill, and for a custom drill only when a customDrillUID comes from
   * the arguments or the restored state.
   */
  public boolean isInfiniteDrill, isSavedCustomDrill, isCustomProgramDrill;

  /**
   * Decides whether the tutorial menu item is shown. Arcade drills always set it; wizard drills
   * set it only when their wizard key appears in Wizard.wizardIds.
   */
  public boolean tutorialAvailable = false;

  /**
   * Non-null for custom program drills as well as standalone custom drills, so isCustomDrill is
   * also true for program drills; it stays null for arcade and wizard drills.
   */
  public CustomDrill customDrill;

  /**
   * Identify the running program drill; onNotification may recompute the chapter UID when the
   * program's chapter layout changes.
   */
  public String customProgramUid, customProgramChapterUid, customProgramDrillUid;

  /**
   * Taken from the arguments first and from the restored state otherwise, and written back in
   * onSaveInstanceState so that a re-created screen still counts the drill as saved.
   */
  public String customDrillUid;

  /**
   * Read from the program drill in onCreateView and passed to ensureLoaded in onNotification; the
   * first ensureLoaded call in onCreateView passes 0L instead.
   */
  public long scoringVersion;

  /**
   * Set only for custom program drills. Its updating flag is raised around program loading and
   * lowered again on each return path of the custom-program code in onCreateView and
   * onNotification.
   */
  public UserSession dataState;

  /**
   * Source of the program map, stored scores, chapter unlock state and chapter completion used by
   * the custom program paths.
   */
  public CustomProgramManager customProgramManager;

  public CustomProgram customProgram;

  /**
   * Null when the program drill has no chapter UID; drill lookups then go through the program
   * instead of the chapter.
   */
  public CustomProgramChapter customProgramChapter;

  public CustomProgramDrill customProgramDrill;

  /**
   * Set only for drill numbers below 10101.
   */
  public ArcadeScores arcadeDrill;

  /**
   * Each flag is derived from which of customDrill, arcadeDrill and wizardDrill is non-null, set
   * right after the drill kind is resolved in onCreateView.
   */
  public boolean isCustomDrill, isArcadeDrill, isWizardDrill;

  /**
   * Used to build the subtitle resource name and to ask DrillUtils whether tempo changes are
   * stackable or hidden for this drill.
   */
  public int drillType;

  public DrillId wizardDrill;

  /**
   * Its tempo field is changed in place by tempo overrides, so originalTempo keeps the value the
   * config loaded with.
   */
  public DrillConfig drillConfig;

  /**
   * Starts at 0 and computeResults sets it to 99. onTempoChanged treats any non-zero value on a
   * stackable drill as a run in progress. The value is saved and restored with the instance state.
   */
  public int status = 0;

  /**
   * A fresh DrillProgress on first creation, or the serialized "stats" entry when the screen is
   * re-created.
   */
  public DrillProgress drillStats;

  public int secondaryColor;

  /**
   * Obtained from app.selectSoundEngine(null). onResume passes it back in and calls
   * onNotationStyleChanged when the returned style differs.
   */
  public NotationStyle progressState;

  /**
   * The hatching bar's measured width is the full-width reference; the widths of bar 0 and bar 1
   * are fractions of that width.
   */
  public ImageView completionHatchingBar, completionBar0, completionBar1;

  /**
   * The "*" overlay placed next to the action bar title; null whenever no overlay is attached.
   */
  public TextView unsavedIndicator;

  /**
   * Once true, showHelperIfNeeded shows nothing more. It is saved and restored, so re-creation
   * does not show the helper again.
   */
  public boolean helperDisplayed = false;

  public boolean currentlyDisplayingWizard, wizardFromMenuClick;

  /**
   * Hex string of the App_DrillCompletionTextWarningColor theme attribute.
   */
  public String completionWarningColor;

  public String extraMessage;

  /**
   * For wizard drills, computeResults writes the run's score into this drill when it is set and
   * puts its serialized form in the results bundle.
   */
  public CustomDrill carbonCopyDrill;

  /**
   * Built by computeResults and read by showResults; kept across re-creation under
   * "drillResultsBundle".
   */
  public Bundle drillResultsBundle;

  /**
   * -1 means no override. An override is persisted under "overriddenTempo_" plus the drill number,
   * and originalTempo is the config tempo before any override.
   */
  public int overriddenTempo = -1, originalTempo = -1;

  /**
   * isPaused is set while the screen is paused; pauseTime is the uptime of its last pause, and 0
   * while it has not been paused.
   */
  public boolean isPaused;
  public long pauseTime;

  /**
   * Helper bypass state of the replay, correct, next and validate buttons.
   */
  public int bypassHelperReplay = 0, bypassHelperCorrect = 0, bypassHelperNext = 0,
      bypassHelperValidate = 0;

  /**
   * onCreateView calls this while inflating, so a subclass that does not override it fails as soon
   * as its view is created.
   */
  public int getLayout() {
    throw new RuntimeException("getLayout() must be implemented!");
  }

  /**
   * Resolves the drill and builds the view. It returns null without arguments, when the program
   * cannot be loaded, or when the program and drill settings conflict; it navigates back in the
   * first and last of these cases.
   */
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {
    super.onCreateView(inflater, container, savedState);

    // A non-null previousState marks a re-creation: it decides below whether progress is restored
    // or a new run begins.
    Bundle previousState = getSavedState(savedState);

    // The drill to play is given by the arguments.
    Bundle arguments = getArguments();
    // Without arguments there is no drill to play, so the error is logged and the screen leaves
    // before any field is set.
    if (arguments == null) {
      ErrorReporter
          .logException(new IllegalStateException("DrillFragment called without args"));

      NavigationManager.getInstance().goBackOne(fragmentId);

      return null;
    }

    customProgramUid = arguments.getString("customProgramUID");
    // A non-empty program UID selects the custom program path; a null or empty UID falls through
    // to the custom, arcade or wizard paths.
    if (customProgramUid != null && !customProgramUid.isEmpty()) {
      isCustomProgramDrill = true;
      dataState = app.getUserSession();
      customProgramManager = app.getAuxState(true);

      customProgramUid = arguments.getString("customProgramUID");
      customProgramChapterUid = arguments.getString("customProgramChapterUID");
      customProgramDrillUid = arguments.getString("customProgramDrillUID");

      // updating is raised before ensureLoaded and must be lowered on every way out of the
      // custom-program path; the lines at the failed load, the config error and the end of the
      // method each do so.
      dataState.updating = true;
      // When ensureLoaded returns false, no view is built and the method returns null after
      // lowering the updating flag.
      boolean resetStackIfNullState = customProgramManager.ensureLoaded(fragmentId,
          customProgramUid, customProgramChapterUid, customProgramDrillUid, 0L);
      if (!resetStackIfNullState) {
        dataState.updating = false;
        return null;
      }
      customProgram = customProgramManager.getPrograms().get(customProgramUid);
      if (customProgramChapterUid != null) {
        customProgramChapter = customProgram.getChapter(customProgramChapterUid);
      }
      // A drill UID is resolved inside the chapter when a chapter was found, and in the whole
      // program otherwise.
      if (customProgramDrillUid != null) {
        CustomProgramChapter currentChapter = customProgramChapter;
        if (currentChapter == null) {
          customProgramDrill = customProgram.getDrill(customProgramDrillUid);
        } else {
          customProgramDrill = currentChapter.getDrill(customProgramDrillUid);
        }
      }
      scoringVersion = customProgramDrill.getScoringVersion();
    } else {
      isCustomProgramDrill = false;
    }
    String errorMessage;
    // A program drill's question count must match the program's scoring setting: infinite (0
    // questions) needs scoring off, and finite needs scoring on. For example, 0 questions in a
    // program with scoring enabled yields the "Infinite custom drill..." error.
    if (isCustomProgramDrill) {
      customDrill = customProgramDrill.getCustomDrill();
      drillType = customDrill.type;
      drillConfig = customDrill.getConfig();
      isInfiniteDrill = drillConfig.numberOfQuestions == 0;
      isSavedCustomDrill = true;
      if (isInfiniteDrill && customProgram.isScoringEnabled()) {
        errorMessage = "Infinite custom drill in a custom program with scoring";
      } else {
        errorMessage = null;
      }
      if (!isInfiniteDrill && !customProgram.isScoringEnabled()) {
        errorMessage = "Finite custom drill in a custom program without scoring";
      }
    } else {
      String customDrillString = null;
      // The serialized custom drill is read from the tempCustomDrill preference only when the
      // "customDrill" argument is true; otherwise customDrillString stays null and an arcade or
      // wizard drill is built.
      if (arguments.getBoolean("customDrill", false)) {
        customDrillString = App
            .getStringPreference("tempCustomDrill", null);
      }
      isSavedCustomDrill = false;
      if (customDrillString != null) {
        customDrill = new CustomDrill(customDrillString);
        drillType = customDrill.type;
        drillConfig = customDrill.getConfig();
        isInfiniteDrill = drillConfig.numberOfQuestions == 0;
        // A UID from the arguments wins over one from the restored state; with neither, the drill
        // stays unsaved, which enables the save menu, Ctrl+S and the "*" indicator.
        if (arguments.getString("customDrillUID") != null) {
          isSavedCustomDrill = true;
          customDrillUid = arguments.getString("customDrillUID");
        } else if (previousState != null && previousState.getString("customDrillUID") != null) {
          isSavedCustomDrill = true;
          customDrillUid = previousState.getString("customDrillUID");
        }
      } else {
        int drillNumber = arguments.getInt("drillNumber");
        // The drill number alone picks the kind: 10100 builds an arcade drill, while 10101 and
        // above build a wizard drill whose DrillId supplies chapter, level and drill.
        if (drillNumber < 10101) {
          arcadeDrill = new ArcadeScores(drillNumber);
          drillType = arcadeDrill.getDrillType();
          drillConfig = DrillUtils.getArcadeConfig(arcadeDrill);
          tutorialAvailable = true;
        } else {
          wizardDrill = new DrillId(drillNumber);
          drillType = wizardDrill.getDrillType();
          drillConfig = MessageDigestHelper.getDrillConfig(wizardDrill);
          // For example, chapter 1, level 2, drill 3 looks up "wizard_drill_1_2_3" in
          // Wizard.wizardIds.
          tutorialAvailable = ArrayUtils.contains(Wizard.wizardIds,
              "wizard_drill_" + wizardDrill.chapter + "_" + wizardDrill.level + "_"
                  + wizardDrill.drill);
        }
      }
      errorMessage = null;
    }

    isWizardDrill = wizardDrill != null;
    isCustomDrill = customDrill != null;
    isArcadeDrill = arcadeDrill != null;

    // A settings conflict is reported, the updating flag is lowered for program drills, and the
    // screen navigates back without a view.
    if (errorMessage != null) {
      StringUtils.reportError(errorMessage);
      if (isCustomProgramDrill) {
        dataState.updating = false;
      }
      NavigationManager.getInstance().goBackOne(fragmentId);
      return null;
    }

    // Records the current drill in the error-report context; custom drills report drill number 0
    // (see getDrillNumber) plus their serialized form.
    ErrorReporter.setInt(getDrillNumber(), "currentDrillNumber");
    ErrorReporter.setInt(drillType, "currentDrillType");
    if (isCustomDrill) {
      ErrorReporter.setString("currentCustomDrillString", customDrill.serialize());
      DebugLogger.logDebug(drillConfig.toString());
    } else {
      ErrorReporter.setString("currentCustomDrillString", "");
    }
    if (isCustomProgramDrill) {
      ErrorReporter.setString("customProgramUID", customProgramUid);
      ErrorReporter.setString("customProgramChapterUID", customProgramChapterUid);
      ErrorReporter.setString("customProgramDrillUID", customProgramDrillUid);
    }

    // Reset to -1 on each creation; computeResults may later set it to 0 or to a chapter number
    // after a new custom program score.
    app.nightModeSetting = -1;

    // Priority order is custom program first, then arcade, then custom drill, then the wizard
    // chapter's colour; secondaryColor below follows the same order.
    final int colorPrimary;
    if (isCustomProgramDrill) {
      colorPrimary = CustomProgramManager.getActionBarColor(activity,
          customProgram);
    } else if (isArcadeDrill) {
      colorPrimary = ResourceUtils.getColorAttr(
          R.attr.App_ActionBarArcadeColor, activity);
    } else if (isCustomDrill) {
      colorPrimary = ResourceUtils.getColorAttr(
          R.attr.App_ActionBarCustomDrillsColor, activity);
    } else {
      colorPrimary = AppHelper.getLevelColor(wizardDrill.chapter, activity);
    }

    secondaryColor = 0;
    if (isCustomProgramDrill) {
      secondaryColor = CustomProgramManager.getSecondaryColor(activity,
          customProgram);
    } else if (isArcadeDrill) {
      secondaryColor = ResourceUtils.getColorAttr(
          R.attr.App_SecondaryArcadeColor, activity);
    } else if (isCustomDrill) {
      secondaryColor = ResourceUtils.getColorAttr(
          R.attr.App_SecondaryCustomDrillsColor, activity);
    } else {
      secondaryColor = AppHelper.getLevelSecondaryColor(wizardDrill.chapter, activity);
    }

    completionWarningColor = ResourceUtils.toHexColor(
        ResourceUtils.getColorAttr(R.attr.App_DrillCompletionTextWarningColor, activity));

    // Passing null asks for the current style; onResume repeats the call with this value to detect
    // a change.
    progressState = app.selectSoundEngine(null);

    // The base layout wraps the subclass layout from getLayout(), tinted with the primary colour
    // chosen above.
    rootView = inflateLayout(
        R.layout.fragment_base, getLayout(), container, colorPrimary);

    completionHatchingBar = (ImageView) rootView.findViewById(
        R.id.completion_hatching_bar);
    completionBar0 = (ImageView) rootView.findViewById(
        R.id.completion_bar_0);
    completionBar1 = (ImageView) rootView.findViewById(
        R.id.completion_bar_1);
    completionBar1.setBackgroundColor(secondaryColor);

    // A drill counts as locked when any of these holds: a paid program without a valid license; a
    // locked chapter in a chaptered program the user did not create; a standalone custom drill
    // without a license; an arcade drill other than number 1 without a license; or a non-free
    // wizard drill without a license. License diagnostics are recorded before navigating back.
    if ((isCustomProgramDrill && !customProgram.isFreeToPlay()
        && !app.activityTracker.licenseValid) ||
        (isCustomProgramDrill && customProgram.getCreator() != dataState.user
            .getUID() && customProgram.isWithChapters() && !customProgramManager.isChapterUnlocked(
            customProgram, customProgramChapter)) ||
        (isCustomDrill && !isCustomProgramDrill && !app.activityTracker.licenseValid) ||
        (isArcadeDrill && !app.activityTracker.licenseValid && arcadeDrill.number != 1) ||
        (isWizardDrill && !app.activityTracker.licenseValid && !DrillId
            .isFree(
                wizardDrill.number))) {
      APIUser user = App.instance.getUserSession().user;
      ErrorReporter.setInt(user != null ? user.getUID() : 0, "user");
      ErrorReporter.setBoolean("LicenseManager.isAppUnlocked()",
          app.activityTracker.licenseValid);
      ErrorReporter.setInt(App.getInteger("apiLicenseCheck_ErrorCount", 0),
          "apiLicenseCheck_ErrorCount");
      ErrorReporter.setString("apiLicenseCheck_LastErrorCount",
          App.getLong("apiLicenseCheck_LastErrorCount", 0L).toString());
      ErrorReporter.setBoolean("isSKUOwnedAndActive_API(Config.SKU_APP_UNLOCK)",
          app.activityTracker.hasActiveLicense(
              "full_app_unlock_crt", app.activityTracker.licenses));
      ErrorReporter.setBoolean("isSKUOwnedAndActive_StoreProvider(Config.SKU_APP_UNLOCK)",
          app.activityTracker.hasActiveLicense(
              "full_app_unlock_crt", app.activityTracker.pendingLicenses));
      ErrorReporter.logException(new IllegalStateException(
          "Playing a locked drill."));
      NavigationManager.getInstance().goBackOne(fragmentId);
    }

    // The user may have overridden the tempo of this drill.
    originalTempo = drillConfig.tempo;
    overriddenTempo = App.getInt(
        "overriddenTempo_" + getDrillNumber(), -1);
    // Only positive stored tempos apply. On a fresh start the override is announced with a toast;
    // on re-creation it is reapplied silently, because the config was rebuilt from its source.
    if (overriddenTempo > 0) {
      if (previousState == null) {
        originalTempo = drillConfig.tempo;
        drillConfig.tempo = overriddenTempo;
        Toaster.showText(String.format(getResources().getString(
            R.string.custom_tempo_set), overriddenTempo));
      } else {
        // The custom tempo was already announced before the state was saved; the fresh config
        // takes it again.
        drillConfig.tempo = overriddenTempo;
      }
    }

    // Restores the keys written by onSaveInstanceState; the key names in both methods must match.
    if (previousState != null) {
      status = previousState.getInt("status");
      drillStats = (DrillProgress) previousState.getSerializable("stats");
      drillResultsBundle = previousState.getBundle("drillResultsBundle");
      helperDisplayed = previousState.getBoolean("helperDisplayed");
      currentlyDisplayingWizard = previousState.getBoolean("currentlyDisplayingWizard");
      wizardFromMenuClick = previousState.getBoolean("currentlyDisplayedWizardComesFromMenuClick");
      bypassHelperReplay = previousState.getInt("bypassHelper_replay");
      bypassHelperCorrect = previousState.getInt("bypassHelper_correct");
      bypassHelperNext = previousState.getInt("bypassHelper_next");
      bypassHelperValidate = previousState.getInt("bypassHelper_validate");
    } else {
      drillStats = new DrillProgress();

      // Remember the last played drill
      if (isWizardDrill && (DrillId.getLastDrill() != wizardDrill.number
          || !TextUtils.isEmpty(CustomProgramManager.getLastCustomProgramDrill()))) {
        // beginEdit and commitEdit bracket the cached writes and the sync scheduling as one edit.
        App.beginEdit();
        App.cacheInt("lastDrill", wizardDrill.number);
        App.cacheString("lastCustomProgramDrill", "", false);
        SyncTask.getInstance().schedule(0);
        App.commitEdit();
      } else if (isCustomProgramDrill) {
        String lastCustomProgramDrill =
            customProgram.getUID() + "/" + customProgramDrill.getUID();
        if (!lastCustomProgramDrill.equals(CustomProgramManager.getLastCustomProgramDrill())) {
          App.beginEdit();
          App.cacheString(
              "lastCustomProgramDrill", lastCustomProgramDrill, false);
          SyncTask.getInstance().schedule(0);
          App.commitEdit();
        }
      }

      // Runs only on a fresh start, so re-creating the screen does not start a new
      // DrillSessionRunnable for the same run.
      App.runInBackground(
          new DrillSessionRunnable(customProgram, customDrill, arcadeDrill,
              drillType, wizardDrill, isInfiniteDrill, isSavedCustomDrill));
    }

    // Lowers the updating flag raised before ensureLoaded once the program drill is fully set up.
    if (isCustomProgramDrill) {
      dataState.updating = false;
    }

    return rootView;
  }

  /**
   * Writes the state that onCreateView restores. stats and results are written only when present,
   * and customDrillUid is kept so that a saved custom drill stays saved after re-creation.
   */
  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    if (customDrillUid != null) {
      outState.putString("customDrillUID", customDrillUid);
    }
    outState.putInt("status", status);
    if (drillStats != null) {
      outState.putSerializable("stats", drillStats);
    }
    if (drillResultsBundle != null) {
      outState.putBundle("drillResultsBundle", drillResultsBundle);
    }
    outState.putBoolean("helperDisplayed", helperDisplayed);
    outState.putBoolean("currentlyDisplayingWizard", currentlyDisplayingWizard);
    outState.putBoolean("currentlyDisplayedWizardComesFromMenuClick", wizardFromMenuClick);
    outState.putInt("bypassHelper_replay", bypassHelperReplay);
    outState.putInt("bypassHelper_correct", bypassHelperCorrect);
    outState.putInt("bypassHelper_next", bypassHelperNext);
    outState.putInt("bypassHelper_validate", bypassHelperValidate);
  }

  // Fractions of the bar width
  public float completionBar0Progress = 0.0f, completionBar1Progress = 0.0f;
  /**
   * Last measured width of the hatching bar; when the measured width changes, both bars are
   * resized even if their fractions did not change.
   */
  public int completionBarWidth = 0;

  /**
   * Sets bar 0 directly and sets bar 1 either directly or through an animation, skipping any bar
   * whose fraction and reference width are unchanged. For example, with a 400 px hatching bar and
   * progress0 0.25, bar 0 becomes 100 px wide.
   */
  public final void updateCompletionBars(float progress0, float progress1,
      boolean animating, int animationDuration,
      LinearInterpolator animationInterpolator) {
    boolean blow = false;
    // blow is set when the hatching bar has a new width, which forces both bars to be recomputed
    // from their fractions.
    if (completionHatchingBar.getWidth() != completionBarWidth) {
      completionBarWidth = completionHatchingBar.getWidth();
      blow = true;
    }
    if (blow || completionBar0Progress != progress0) {
      completionBar0Progress = progress0;
      ViewGroup.LayoutParams layoutParams =
          completionBar0.getLayoutParams();
      layoutParams.width = (int) (progress0 * completionBarWidth);
      completionBar0.setLayoutParams(layoutParams);
    }
    if (blow || completionBar1Progress != progress1) {
      // The stored fraction is updated before the animation starts, so later calls compare against
      // the target rather than the width mid-animation. clearAnimation stops a running animation
      // so the new one starts from bar 1's current width.
      if (animating) {
        completionBar1Progress = progress1;
        completionBar1.clearAnimation();
        completionBar1.startAnimation(new CompletionBarAnimation(
            completionBar1.getWidth(),
            (int) (completionBar1Progress * completionBarWidth),
            animationDuration, animationInterpolator));
      } else {
        completionBar1Progress = progress1;
        ViewGroup.LayoutParams layoutParams =
            completionBar1.getLayoutParams();
        layoutParams.width = (int) (progress1 * completionBarWidth);
        completionBar1.setLayoutParams(layoutParams);
      }
    }
  }

  /**
   * Shows at most one helper per screen and returns true when it shows one. The save overlay for
   * unsaved standalone custom drills comes first, unless it was shown before; otherwise the
   * drill's wizard is shown when Wizard returns one for a wizard or arcade drill.
   */
  public final boolean showHelperIfNeeded() {
    if (!helperDisplayed) {
      if (isCustomDrill && !isCustomProgramDrill && !isSavedCustomDrill
          && !OverlayHelper.wasShown("overlay_helper_custom_drill_save")) {
        activity.showOverlayHelper("overlay_helper_custom_drill_save");
        helperDisplayed = true;
        return true;
      }
      Wizard wizard;
      if (isWizardDrill) {
        wizard = Wizard.forDrill(wizardDrill, activity, false);
      } else if (isArcadeDrill) {
        wizard = Wizard.forArcadeDrill(arcadeDrill, activity, false);
      } else {
        wizard = null;
      }
      if (wizard != null) {
        currentlyDisplayingWizard = true;
        helperDisplayed = true;
        Wizard.show(wizard, activity);
        return true;
      }
    }
    return false;
  }

  /**
   * Empty hook for subclasses; the base class does nothing per tick.
   */
  public void onTick(int secondsElapsed, long position) {
  }

  /**
   * Taps from an external tap input; the drills that take taps handle them.
   */
  @Override
  public void onTap(int whichPad, long realTapTime) {
  }

  /**
   * Fills the bar fully until millisToNextUpdate and empties it at millisTotal, decreasing
   * linearly in between. For example, 1000, 3000 and now 2000 give 1 - 1000/2000 = 0.5. The update
   * is posted to the hatching bar so that it runs on the UI thread.
   */
  public final void updateCompletionProgress(long millisToNextUpdate,
      long millisTotal, long now) {
    // Stops any running bar 1 animation so that it does not overwrite the width this update sets.
    completionBar1.clearAnimation();
    float progress;
    if (now <= millisToNextUpdate) {
      progress = 1.0f;
    } else if (now >= millisTotal) {
      progress = 0.0f;
    } else {
      progress = 1.0f - (float) (now - millisToNextUpdate)
          / (millisTotal - millisToNextUpdate);
    }
    completionHatchingBar.post(new ProgressUpdater(this,
        1.0f, progress, false));
  }

  /**
   * startTime and endTime use System.nanoTime units, and remaining time is converted to
   * milliseconds by dividing by 1e6. For example, start 0, end 4e9 and now 1e9 give progress 0.75
   * and 3000 ms remaining.
   */
  public final void updateCompletionCountdown(long startTime, long endTime) {
    long duration = endTime - startTime;
    long nanoTime = System.nanoTime();
    float currentProgress = 1.0f;
    long remainingMillis;
    // Before the start, the bar is full and the whole duration remains; after the end, both
    // progress and remaining time are 0.
    if (nanoTime <= startTime) {
      remainingMillis = duration / 1000000L;
    } else if (nanoTime >= endTime) {
      currentProgress = 0.0f;
      remainingMillis = 0L;
    } else {
      float floatDuration = duration;
      currentProgress = 1.0f - (nanoTime - startTime) / floatDuration;
      remainingMillis = (int) (floatDuration * currentProgress / 1E06F);
    }
    completionHatchingBar.post(new CompletionBarStep(this,
        currentProgress, remainingMillis));
  }

  /**
   * Every custom drill, including custom program drills, reports 0. This number also forms the
   * overriddenTempo_ preference key and the error-report drill number.
   */
  public final int getDrillNumber() {
    if (isCustomDrill) {
      return 0;
    } else if (isArcadeDrill) {
      return arcadeDrill.number;
    } else {
      return wizardDrill.number;
    }
  }

  /**
   * Ctrl+S saves only an unsaved standalone custom drill; every other key returns false so it is
   * handled elsewhere.
   */
  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    if (keyCode != KeyEvent.KEYCODE_S || !event.isCtrlPressed() || !isCustomDrill
        || isCustomProgramDrill || isSavedCustomDrill) {
      return false;
    }
    saveCustomDrill();
    return true;
  }

  /**
   * Acts only for custom program drills and only for notification indices 0 and 7. It reloads the
   * program, fixes the chapter UID, reloads with ensureLoaded, replaces customDrill and calls
   * refreshDrill.
   */
  @Override
  public final void onNotification(int index) {
    if (!isCustomProgramDrill || (index != 0 && index != 7)) {
      return;
    }
    dataState.updating = true;
    // Reload the current program, chapter and drill
    customProgram = customProgramManager.getPrograms()
        .get(customProgramUid);
    if (customProgram != null) {
      // The program may have gained or lost chapters. Without a chapter UID in a chaptered
      // program, the drill's chapter is looked up; with a chapter UID in a program that has no
      // chapters, the UID is dropped.
      if (customProgram.isWithChapters()
          && TextUtils.isEmpty(customProgramChapterUid)) {
        CustomProgramChapter chapter = customProgram.getDrillChapter(customProgramDrillUid);
        customProgramChapterUid = chapter != null ? chapter.getUID() : null;
      } else if (!customProgram.isWithChapters()
          && !TextUtils.isEmpty(customProgramChapterUid)) {
        customProgramChapterUid = null;
      } else if (customProgram.isWithChapters()) {
        CustomProgramChapter chapter = customProgram.getDrillChapter(customProgramDrillUid);
        customProgramChapterUid = chapter != null ? chapter.getUID() : null;
      }
    }
    // The stored scoringVersion is passed here; a false result aborts the refresh after lowering
    // the updating flag.
    boolean resetStackIfNullState = customProgramManager.ensureLoaded(fragmentId,
        customProgramUid, customProgramChapterUid, customProgramDrillUid, scoringVersion);
    if (!resetStackIfNullState) {
      dataState.updating = false;
      return;
    }
    if (customProgramChapterUid != null) {
      customProgramChapter = customProgram.getChapter(customProgramChapterUid);
    } else {
      customProgramChapter = null;
    }
    if (customProgramDrillUid != null) {
      if (customProgramChapter == null) {
        customProgramDrill = customProgram.getDrill(customProgramDrillUid);
      } else {
        customProgramDrill = customProgramChapter.getDrill(customProgramDrillUid);
      }
    }
    customDrill = customProgramDrill.getCustomDrill();
    refreshDrill();
    NavigationManager.getInstance().updateCustomProgramDrillNavigation(customProgramChapter, fragmentId);
    dataState.updating = false;
  }

  /**
   * Handles the drill menu and returns true for the items it consumes; share falls through to
   * false unless the user created the current program.
   */
  @Override
  public final boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == R.id.menu_restart) {
      restartDrill();
      return true;
    } else if (item.getItemId() == R.id.menu_share) {
      if (isCustomProgramDrill && customProgram.getCreator() == dataState.user
          .getUID()) {
        Bundle b = new Bundle();
        b.putString("customProgramUID", customProgramUid);
        NavigationManager.getInstance()
            .goToScreen2(Destination.SHARE_CUSTOM_PROGRAM,
                fragmentId, b);
        return true;
      }
    } else if (item.getItemId() == R.id.menu_save) {
      saveCustomDrill();
      return true;
    } else if (item.getItemId() == R.id.menu_tutorial) {
      // Opening the tutorial from the menu marks the wizard as menu-launched and sets
      // helperDisplayed, so showHelperIfNeeded will not show a helper afterwards.
      wizardFromMenuClick = true;
      if (isArcadeDrill) {
        Wizard wizard = Wizard.forArcadeDrill(arcadeDrill, activity, true);
        currentlyDisplayingWizard = true;
        helperDisplayed = true;
        Wizard.show(wizard, this.activity);
      } else {
        Wizard wizard = Wizard.forDrill(wizardDrill, activity, true);
        currentlyDisplayingWizard = true;
        helperDisplayed = true;
        Wizard.show(wizard, this.activity);
      }
      return true;
    } else if (item.getItemId() == R.id.menu_change_tempo) {
      // Lets subclasses react before the tempo dialog is built.
      onBeforeChangeTempo();
      final int currentTempo = overriddenTempo > 0 ? overriddenTempo
          : drillConfig.tempo;
      LayoutInflater inflater = getLayoutInflater();
      View ll = inflater.inflate(
          R.layout.dialog_change_tempo,
          (ViewGroup) ((ViewGroup) activity.findViewById(
              android.R.id.content)).getChildAt(0), false);
      SeekBar tempoSeekBar = (SeekBar) ll.findViewById(
          R.id.tempo);
      // The seek bar stores tempo minus 30, so its range 0..170 maps to tempos 30..200; for
      // example, tempo 120 sets progress 90.
      tempoSeekBar.setMax(170);
      tempoSeekBar.setProgress(currentTempo - 30);
      TextView tempoFeedback = (TextView) ll.findViewById(
          R.id.tempo_feedback);
      tempoFeedback.setText(currentTempo + "");
      final TextView feedbackView = tempoFeedback;
      tempoSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress,
            boolean fromUser) {
          feedbackView.setText((progress + 30) + "");
        }

        @Override
        public void onStartTrackingTouch(final SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(final SeekBar seekBar) {
        }
      });

      AlertDialogBuilder builder = new AlertDialogBuilder(activity);
      builder.title(R.string.dialog_change_tempo_title);
      builder.customView(ll);
      builder.lineSpacing = 1.0F;
      builder.positiveText(R.string.dialog_ok);
      builder.neutralText = activity.getText(
          R.string.dialog_reset);
      builder.negativeText(R.string.dialog_cancel);
      // Positive, neutral, negative and dismiss each get their own listener object; the positive
      // one receives the seek bar so it can read the chosen value.
      builder.onPositive = new TaskDispatcher(4, this, tempoSeekBar);
      builder.onNeutral = new TempoDialogListener(this, 0);
      builder.onNegative = new TempoDialogListener(this, 1);
      builder.onDismiss = new SyncCallback(3, this);
      DialogWindow dialog = new DialogWindow(builder);
      // The dialog is shown only while the fragment is attached to its activity.
      if (isAdded()) {
        dialog.show();
      }
      return true;
    }
    return false;
  }

  @Override
  public void onWizardClosed() {
    currentlyDisplayingWizard = false;
    wizardFromMenuClick = false;
  }

  /**
   * isPaused is cleared even when no view exists. The audio listener and the keep-screen-on flag
   * are set here and undone in onPause. The style check catches changes made while the screen was
   * away.
   */
  @Override
  public void onResume() {
    super.onResume();
    isPaused = false;
    if (rootView == null) {
      return; // the view was not created
    }
    if (app.audioEngine != null) {
      app.audioEngine.listener = this;
      activity.getWindow()
          .addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    NotationStyle saveProgressState;
    if (!progressState.equals((saveProgressState = app.selectSoundEngine(
        progressState)))) {
      progressState = saveProgressState;
      onNotationStyleChanged();
    }

    // Queued on the root view so that it runs on the UI thread after this callback returns.
    rootView.post(new DrillUiRunnable(this, 2));
  }

  /**
   * pauseDrill runs first, then the audio listener is detached and the screen is allowed to sleep
   * again.
   */
  @Override
  public void onPause() {
    super.onPause();
    pauseDrill();
    if (app.audioEngine != null) {
      app.audioEngine.listener = null;
      activity.getWindow()
          .clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
  }

  @Override
  public void onStop() {
    // The event is posted before super.onStop.
    EventBus.getInstance().post("DrillFragment.onStop",
        new DelayedAction(10));
    super.onStop();
  }

  /**
   * Scores the finished run, stores a new best result for the drill's kind, then fills
   * drillResultsBundle for showResults. It sets status to 99 first.
   */
  public final void computeResults() {
    status = 99;

    // Negative response times are clamped to 0 before they are compared and stored.
    if (drillStats.averageResponseTime < 0) {
      drillStats.averageResponseTime = 0;
    }
    if (drillStats.minimumResponseTime < 0) {
      drillStats.minimumResponseTime = 0;
    }
    if (drillStats.maximumResponseTime < 0) {
      drillStats.maximumResponseTime = 0;
    }

    int previousScore = 0, previousScoreTotalStars = 0;
    boolean highScore, equalScore, firstTimeCompleted = false;
    APIUser user = App.instance
        .getUserSession().user;

    if (isWizardDrill) {
      // A wizard drill counts as completed for the first time when no "<number>_score" integer is
      // stored (default -1).
      firstTimeCompleted = App.getInteger(
          wizardDrill.number + "_score", -1) == -1;

      previousScore = DrillId.getHighScore(wizardDrill.number);
      previousScoreTotalStars = DrillId.getStars(
          wizardDrill.number);

      DrillId.computeScore(wizardDrill.cachedType,
          drillConfig, drillStats, true, 3);

      int number = wizardDrill.number;
      // A run is stored when it scores higher, or scores the same with a lower average response
      // time than "<number>_averageResponseTime". For example, a stored 80 at 900 ms is replaced
      // by 80 at 850 ms. With no stored time the default is 0, so a tie is never stored.
      if (drillStats.score > DrillId.getHighScore(number)
          || (drillStats.score == DrillId.getHighScore(number)
          && drillStats.averageResponseTime < App.getInteger(number + "_averageResponseTime", 0))) {
        ResultSaver resultSaver = new ResultSaver(1);
        resultSaver.drillNumber = number;
        resultSaver.stats = drillStats;
        EventBus.getInstance().post("Drill.storeStats", resultSaver);
      }
      // Analytics are logged only for student users; the drill is identified as
      // "chapter.level.drill".
      if (user != null && user.isAStudent()) {
        AnalyticsTracker.getInstance().logDrillResult("classic_mode",
            "",
            wizardDrill.chapter + "." +
                wizardDrill.level + "." +
                wizardDrill.drill,
            drillStats.score, drillStats.stars,
            System.currentTimeMillis());
      }
    } else if (isArcadeDrill) {
      firstTimeCompleted = App.getInteger(
          "arcade_" + arcadeDrill.number + "_score", -1) == -1;
      previousScore = ArcadeScores.getHighScore(arcadeDrill.number);
      if (drillStats != null) {
        // An arcade score is the question count times the config's pointsPerAnswer, for example 12
        // × 10 = 120. Arcade runs leave previousScoreTotalStars at 0.
        drillStats.score = drillStats.numberOfQuestions
            * drillConfig.pointsPerAnswer;
      }
      int number = arcadeDrill.number;
      if (drillStats.score > ArcadeScores.getHighScore(number)
          || (drillStats.score == ArcadeScores.getHighScore(number)
          && drillStats.averageResponseTime
          < App.getInteger("arcade_" + number + "_averageResponseTime", 0))) {
        ResultSaver resultSaver = new ResultSaver(0);
        resultSaver.drillNumber = number;
        resultSaver.stats = drillStats;
        EventBus.getInstance().post("ArcadeDrill.storeStats", resultSaver);
      }
      if (user != null && user.isAStudent()) {
        AnalyticsTracker.getInstance().logDrillResult("arcade_mode",
            "",
            "" + arcadeDrill.number,
            drillStats.score, drillStats.stars,
            System.currentTimeMillis());
      }
    } else if (isCustomProgramDrill) {
      // First completion means no score set for the program, or no score for this drill within it.
      firstTimeCompleted = customProgramManager.getAllScores()
          .get(customProgramUid) == null ||
          customProgramManager.getAllScores()
              .get(customProgramUid).getScore(
              customProgramDrillUid) == null;
      previousScore = customProgramManager.getDrillScore(
          customProgramUid, customProgramDrillUid);
      // Previous stars are read only when the program has stars enabled; they stay 0 when no score
      // exists.
      if (customProgram.areStarsEnabled()) {
        CustomProgramScores scores =
            customProgramManager.getAllScores().get(
                customProgramUid);
        if (scores != null) {
          CustomProgramDrillScore drillScores = scores
              .getScore(customProgramDrillUid);
          if (drillScores != null) {
            previousScoreTotalStars = drillScores.getStars();
          } else {
            previousScoreTotalStars = 0;
          }
        } else {
          previousScoreTotalStars = 0;
        }
      }
      // Stars are computed, with the program's required star count, only when the program has
      // stars enabled; otherwise the flag is false and the count is 0.
      DrillId.computeScore(customDrill.type,
          customDrill.getConfig(), drillStats,
          customProgram != null
              && customProgram.areStarsEnabled(),
          customProgram != null
              && customProgram.areStarsEnabled()
              ? customProgram.getRequiredStars() :
              0);
      CustomProgramDrillScore drillScores = customProgramManager
          .getAllScores().get(customProgram.getUID()) == null
          ? null :
          customProgramManager
              .getAllScores()
              .get(customProgram.getUID())
              .getScore(customProgramDrill.getUID());
      // A program score is saved when none exists, when the new score is higher, or when it ties
      // with a faster average response time.
      if (drillScores == null ||
          drillStats.score > drillScores.getScore()
          || (drillStats.score == drillScores.getScore() &&
          drillStats.averageResponseTime < drillScores.getAverageResponseTime())) {
        // Whether the next chapter (or the whole program) was already unlocked
        boolean wasUnlocked;
        CustomProgramChapter chapter;
        // The unlock state is captured before saving: with a chapter at index chapterNumber it is
        // that chapter's unlock state; past the end of the list it is whether the current chapter
        // is already 100% complete; without chapters it counts as unlocked.
        if (customProgram.isWithChapters()) {
          int chapterNumber = customProgram.getChapterNumber(
              customProgramChapter.getUID());
          if (chapterNumber < customProgram.getChapters()
              .size()) {
            chapter = customProgram.getChapters()
                .get(chapterNumber);
            wasUnlocked = customProgramManager.isChapterUnlocked(
                customProgram, chapter);
          } else {
            wasUnlocked = customProgramManager.getChapterCompletion(
                customProgram, customProgramChapter) == 100;
            chapter = null;
          }
        } else {
          wasUnlocked = true;
          chapter = null;
        }
        // The score is saved with the drill's scoring version. Setting the sync id to -1 and
        // calling syncScores makes the new score be sent.
        customProgramManager.getProgramScores(customProgram.getUID()).setScore(
            customProgramDrill.getUID(),
            drillStats,
            customProgramDrill.getScoringVersion());
        // Reset score sync state to force a score sync
        customProgram.setScoresSyncId(-1L);
        customProgramManager.saveScores(customProgram
            .getUID(), false, true);
        // Trigger a scores sync
        App.instance.getUserSession().syncScores();

        // Compared with the captured state: reaching 100% with no chapter at that index sets
        // nightModeSetting to 0, and newly unlocking that chapter sets it to the chapter's number.
        if (chapter == null && !wasUnlocked &&
            customProgramManager.getChapterCompletion(customProgram,
                customProgramChapter) == 100) {
          App.instance.nightModeSetting = 0;
        } else if (chapter != null && !wasUnlocked
            && customProgramManager.isChapterUnlocked(customProgram,
            chapter)) {
          App.instance.nightModeSetting = customProgram
              .getChapterNumber(chapter.getUID());
        }

        if (dataState != null) {
          dataState.startSync(activity, 9, null);
        }
      }
      if (user != null && user.isAStudent()) {
        String identifier;
        // The analytics identifier is "chapterNumber.drillNumber" in chaptered programs and the
        // drill number alone otherwise.
        if (customProgramChapter != null) {
          identifier = customProgram
                  .getChapterNumber(customProgramChapterUid) +
              "." + customProgramChapter
              .getDrillNumber(customProgramDrillUid);
        } else {
          identifier = "" + customProgram
              .getDrillNumber(customProgramDrillUid);
        }
        AnalyticsTracker.getInstance().logDrillResult(
            "custom_training",
            customProgramUid,
            identifier,
            drillStats.score,
            drillStats.stars,
            System.currentTimeMillis());
      }
    } else if (isCustomDrill) {
      // Standalone custom drills are scored without stars.
      DrillId.computeScore(
          customDrill.type, customDrill.getConfig(),
          drillStats, false, 0);
      if (isSavedCustomDrill) {
        // A saved custom drill keeps its best score in its own "score" value; -1 means none yet.
        // Beating it posts a hasAnswered event.
        previousScore = this.customDrill.getInt(
            "score", -1);
        firstTimeCompleted = previousScore == -1;
        if (drillStats.score > previousScore) {
          EventBus.getInstance().post("DrillFragment.hasAnswered",
              new DrillUiRunnable(
                  this, 0));
        }
      } else {
        // An unsaved custom drill has no stored score, so every run counts as a first completion.
        firstTimeCompleted = true;
      }
    }
    // A missing previous score (-1) becomes 0. For example, a saved custom drill played for the
    // first time with score 0 gives highScore false and equalScore true.
    if (previousScore <= 0) {
      previousScore = 0;
    }
    // Every drill with stored results compares against its previous score; only unsaved standalone
    // custom drills skip the comparison.
    if (!isCustomDrill || isCustomProgramDrill ||
        isSavedCustomDrill) {
      highScore = drillStats.score > previousScore;
      equalScore = drillStats.score == previousScore;
    } else {
      // An unsaved custom drill always counts as a high score
      highScore = true;
      equalScore = false;
    }

    drillResultsBundle = new Bundle();
    // Copies all fragment arguments so that the results screen receives the same drill identifiers
    // the drill was opened with.
    drillResultsBundle.putAll(getArguments());
    // Stars are included only for wizard drills and star-enabled programs, and the time bonus for
    // everything except arcade drills.
    if (isWizardDrill || (isCustomProgramDrill
        && customProgram.areStarsEnabled())) {
      drillResultsBundle.putInt("stars",
          drillStats.stars);
    }
    if (!isArcadeDrill) {
      drillResultsBundle.putInt(
          "timeBonus", drillStats.timeBonus);
    }
    if (isWizardDrill) {
      if (carbonCopyDrill != null) {
        carbonCopyDrill.putInt("score",
            drillStats.score);
        drillResultsBundle.putString("carbonCopyCustomDrill",
            carbonCopyDrill.serialize());
      }
    }
    drillResultsBundle.putInt("score",
        drillStats.score);
    drillResultsBundle.putInt(
        "numberOfQuestions", drillStats.numberOfQuestions);
    drillResultsBundle.putInt(
        "numberOfCorrectQuestions",
        drillStats.numberOfCorrectQuestions);
    drillResultsBundle.putInt(
        "averageResponseTime",
        drillStats.averageResponseTime);
    drillResultsBundle.putInt(
        "minimumResponseTime", drillStats.minimumResponseTime);
    drillResultsBundle.putInt(
        "maximumResponseTime", drillStats.maximumResponseTime);
    drillResultsBundle.putBoolean("highScore",
        highScore);
    drillResultsBundle.putBoolean("equalScore",
        equalScore);
    drillResultsBundle.putBoolean("firstTimeCompleted",
        firstTimeCompleted);
    drillResultsBundle.putInt("previousScore",
        previousScore);
    drillResultsBundle.putInt(
        "previousScoreNumberOfStars",
        previousScoreTotalStars);
  }

  /**
   * Does nothing once the fragment is detached; otherwise it opens the results screen with the
   * bundle from computeResults.
   */
  public final void showResults() {
    if (!isAdded()) {
      return;
    }
    NavigationManager.getInstance().goToScreenWithEntries(
        Destination.DRILL_RESULTS, fragmentId,
        drillResultsBundle, 1, null);
  }

  // Hooks for subclasses

  /**
   * Called when the screen pauses. A wizard shown over the drill is closed by that pause, so its
   * flags are cleared; drills first read them to decide how to go on when resumed.
   */
  public void pauseDrill() {
    // Overrides that skip this body leave isPaused, pauseTime and the wizard flags unchanged.
    isPaused = true;
    pauseTime = SystemClock.uptimeMillis();
    currentlyDisplayingWizard = false;
    wizardFromMenuClick = false;
  }

  /**
   * Called from the tempo menu before the dialog is built.
   */
  public void onBeforeChangeTempo() {

  }

  /**
   * Called from onResume when selectSoundEngine returns a different style than the stored one.
   */
  public void onNotationStyleChanged() {

  }

  /**
   * Called from onNotification after customDrill has been replaced with the reloaded program
   * drill.
   */
  public void refreshDrill() {

  }

  /**
   * Same as showInvalidConfigError().
   */
  public final void reportInvalidDrill() {
    showInvalidConfigError();
  }

  /**
   * Logs the config with the drill number (0 for custom drills) and records an exception only for
   * non-custom drills. It then shows the custom or standard error message and leaves the screen.
   */
  public final void showInvalidConfigError() {
    DebugLogger.logError(StringUtils.newBuilder(
        isWizardDrill ? wizardDrill.number : isArcadeDrill ? arcadeDrill.number : 0,
        "Invalid drill configuration in drill ", ": ")
        .append(drillConfig.toString()).toString());
    if (!isCustomDrill) {
      ErrorReporter.logException(
          new RuntimeException("Invalid drill configuration"));
    }
    Toaster.showMessage(isCustomDrill ?
        R.string.error_custom_drill_config :
        R.string.error_drill_config);
    NavigationManager.getInstance().goBackOne(fragmentId);
  }

  /**
   * Does nothing once the fragment is detached. Choosing the original tempo removes the stored
   * override; any other tempo is applied to the config and persisted. For example, original 90 and
   * chosen 120 store 120, and choosing 90 later removes it.
   */
  public void onTempoChanged(int whichTempo) {
    if (!isAdded()) {
      return;
    }

    if (whichTempo == originalTempo) {
      App.removePreference(
          "overriddenTempo_" + getDrillNumber());
      // The reset message appears only when an override was active; choosing the original tempo
      // without one changes nothing visible.
      if (overriddenTempo != -1) {
        overriddenTempo = -1;
        drillConfig.tempo = originalTempo;
        // On a stackable drill with a non-zero status, the user is told the change takes effect on
        // the next question instead of seeing the tempo message.
        if (DrillUtils.isStackableDrill(drillType) && status != 0) {
          Toaster
              .showMessage(R.string.tempo_changed_on_next_question);
          return;
        }
        Toaster.showText(String.format(
            getResources().getString(
                R.string.tempo_reset), originalTempo));
      }
    } else {
      overriddenTempo = whichTempo;
      drillConfig.tempo = overriddenTempo;
      App.savePreference(
          "overriddenTempo_" + getDrillNumber(), overriddenTempo);
      if (DrillUtils.isStackableDrill(drillType) && status != 0) {
        Toaster
            .showMessage(R.string.tempo_changed_on_next_question);
        return;
      }
      // Drill types for which DrillUtils hides tempo changes get no confirmation toast.
      if (!DrillUtils.hidesTempoChange(drillType)) {
        Toaster.showText(String.format(getResources().getString(
            R.string.custom_tempo_set),
            whichTempo));
      }
    }

  }

  /**
   * Adds the "*" overlay for unsaved standalone custom drills while the action bar is showing, and
   * removes any existing overlay in every other case.
   */
  public final void updateUnsavedIndicator() {
    if (!isAdded()) {
      return;
    }
    // We will add an overlay layer, a TextView, on top of the view
    if (isCustomDrill && !isCustomProgramDrill
        && !isSavedCustomDrill && activity.getSupportActionBar() != null
        && activity.getSupportActionBar().isShowing()) {
      ViewGroup parent = (ViewGroup) activity.findViewById(
          R.id.action_bar);
      // Only the first TextView child of the action bar is used as the title, and the method
      // returns right after placing the overlay.
      for (int i = 0; i < parent.getChildCount(); i++) {
        if (parent.getChildAt(i) instanceof TextView) {
          unsavedIndicator = new TextView(activity);
          unsavedIndicator.setText("*");
          TextView titleView = (TextView) parent.getChildAt(i);
          unsavedIndicator
              .setTextColor(titleView.getCurrentTextColor());
          unsavedIndicator
              .setTypeface(titleView.getTypeface());
          int[] titleLeftTop = ResourceUtils.getViewLocation(
              titleView);
          FrameLayout.LayoutParams layoutParams =
              new FrameLayout.LayoutParams(
                  FrameLayout.LayoutParams.WRAP_CONTENT,
                  FrameLayout.LayoutParams.WRAP_CONTENT);
          // The left margin comes from index 2 of the location array. The top margin is the
          // title's top plus its baseline minus 1.1 × its text size; for example, 20 + 30 − 44 = 6
          // px.
          layoutParams.setMargins(
              titleLeftTop[2], titleLeftTop[1] +
                  parent.getChildAt(i).getBaseline()
                  - (int) (titleView
                  .getTextSize() * 1.1),
              0, 0);
          layoutParams.gravity = Gravity.TOP;
          unsavedIndicator
              .setLayoutParams(layoutParams);
          FrameLayout
              fragmentContainer = (FrameLayout) activity.findViewById(
              R.id.fragment_container);
          fragmentContainer.addView(unsavedIndicator);
          return;
        }
      }
    } else {
      // We will remove the overlay layer
      if (unsavedIndicator != null) {
        // The overlay is removed from whatever parent holds it, and the field is cleared so the
        // next call can add a new one.
        ViewGroup parent =
            (ViewGroup) unsavedIndicator.getParent();
        parent.removeView(unsavedIndicator);
        unsavedIndicator = null;
      }
    }
  }

  /**
   * Re-opens this fragment's own navigation entry with its destination and arguments, which builds
   * a new drill; it does nothing when the entry is not found.
   */
  public final void restartDrill() {
    NavigationEntry entry = NavigationManager.getInstance().findEntry(fragmentId);
    if (entry == null) {
      return;
    }
    NavigationManager.getInstance().goToScreenWithEntries(entry.destination, fragmentId,
        entry.args, 1, null);
  }

  /**
   * Posts the save request as an event; saved drills, custom program drills and non-custom drills
   * are ignored.
   */
  public final void saveCustomDrill() {
    if (!isCustomDrill || isCustomProgramDrill ||
        isSavedCustomDrill) {
      // "Save" is only available for unsaved custom drills
      return;
    }
    EventBus.getInstance().post("DrillFragment.saveCustomDrill",
        new DrillUiRunnable(
            this, 3));
  }

  @Override
  public final String getSubtitle() {
    // The subtitle is the string resource named "drill_type_" plus the drill type, for example
    // "drill_type_3".
    return AppHelper.getStringByName("drill_type_" + drillType);
  }

  @Override
  public final String getTitle() {
    // Program drills show "chapter.drill" when they belong to a chapter and the drill number alone
    // otherwise; wizard drills show "chapter.level.drill".
    if (isCustomProgramDrill) {
      String format = getResources().getString(R.string.drill_number);
      return String.format(format,
          customProgramChapter != null
              ? customProgram.getChapterNumber(customProgramChapterUid) + "."
                  + customProgramChapter.getDrillNumber(customProgramDrillUid)
              : Integer.valueOf(customProgram.getDrillNumber(customProgramDrillUid)));
    }
    if (isCustomDrill) {
      return getResources().getString(R.string.title_customdrill);
    }
    if (isArcadeDrill) {
      return String.format(getResources().getString(R.string.arcade_drill_number),
          Integer.valueOf(arcadeDrill.number));
    }
    return String.format(getResources().getString(R.string.drill_number),
        wizardDrill.chapter + "." + wizardDrill.level + "." + wizardDrill.drill);
  }

  /**
   * Restart is always shown and refresh never. Save is shown only for unsaved custom drills, share
   * for everything else, tutorial when one exists and tempo only for wizard drills; other items
   * are left to the activity.
   */
  @Override
  public final boolean isMenuItemVisible(int itemId) {
    if (itemId == R.id.menu_restart) {
      return true;
    }
    if (itemId == R.id.menu_refresh) {
      return false;
    }
    if (itemId == R.id.menu_save) {
      return isCustomDrill && !isSavedCustomDrill;
    }
    if (itemId == R.id.menu_share) {
      return !isCustomDrill || isSavedCustomDrill;
    }
    if (itemId == R.id.menu_tutorial) {
      return tutorialAvailable;
    }
    if (itemId == R.id.menu_change_tempo) {
      return isWizardDrill;
    }
    return activity.isMenuItemVisible(itemId);
  }

  /**
   * Animates bar 1's width from its current width to the target width over the given duration,
   * with the optional interpolator.
   */
  public class CompletionBarAnimation extends Animation {
    public final int startWidth, widthDelta;

    public CompletionBarAnimation(int oldWidth,
        int newWidth, int duration,
        Interpolator interpolator) {
      setDuration(duration);
      startWidth = oldWidth;
      // widthDelta is negative when the bar shrinks.
      widthDelta = newWidth - oldWidth;
      if (interpolator != null) {
        setInterpolator(interpolator);
      }
    }

    @Override
    public final void applyTransformation(float interpolatedTime,
        Transformation t) {
      ViewGroup.LayoutParams layoutParams =
          completionBar1.getLayoutParams();
      // The width is interpolated from the start width; for example, start 100, delta 200 and time
      // 0.5 give 200. requestLayout is needed because the layout params are changed in place.
      layoutParams.width = startWidth +
          (int) (widthDelta * interpolatedTime);
      completionBar1.requestLayout();
    }
  }
}
