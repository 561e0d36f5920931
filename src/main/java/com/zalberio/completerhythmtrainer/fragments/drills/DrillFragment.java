/*
 * Base fragment for playing one drill, whichever of four kinds it is: a numbered wizard drill, an
 * arcade drill, a standalone custom drill or a drill inside a custom program. onCreateView works
 * out the kind from its arguments, builds the DrillConfig, applies any saved tempo override, and
 * restores or creates the DrillStats before subclasses run the questions. Subclasses supply the
 * layout through getLayout and override the empty hooks. They drive the completion bars while
 * playing, report each answer through postQuestionAnswered, then call finishDrill to build the
 * results bundle and openDrillResults to show it. The restart, back-navigation and state-saving
 * code writes the same argument and state keys that onCreateView reads, so a rebuilt fragment
 * resolves to the same drill.
 */
package com.zalberio.completerhythmtrainer.fragments.drills;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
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
import android.view.animation.Transformation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zalberio.completerhythmtrainer.AchievementUtils;
import com.zalberio.completerhythmtrainer.Analytics;
import com.zalberio.completerhythmtrainer.App;
import com.zalberio.completerhythmtrainer.AppUtils;
import com.zalberio.completerhythmtrainer.ArcadeDrill;
import com.zalberio.completerhythmtrainer.CustomDrill;
import com.zalberio.completerhythmtrainer.CustomProgram;
import com.zalberio.completerhythmtrainer.CustomProgramChapter;
import com.zalberio.completerhythmtrainer.CustomProgramDrill;
import com.zalberio.completerhythmtrainer.CustomProgramDrillScore;
import com.zalberio.completerhythmtrainer.CustomProgramHelper;
import com.zalberio.completerhythmtrainer.CustomProgramScores;
import com.zalberio.completerhythmtrainer.DrillCatalog;
import com.zalberio.completerhythmtrainer.DrillConfig;
import com.zalberio.completerhythmtrainer.DrillStats;
import com.zalberio.completerhythmtrainer.MainActivity;
import com.zalberio.completerhythmtrainer.R;
import com.zalberio.completerhythmtrainer.ScreenAwakeHelper;
import com.zalberio.completerhythmtrainer.SyncManager;
import com.zalberio.completerhythmtrainer.TempoDialogPositiveCallback;
import com.zalberio.completerhythmtrainer.fragments.ArcadeFragment;
import com.zalberio.completerhythmtrainer.fragments.BaseFragment;
import com.zalberio.completerhythmtrainer.fragments.CustomProgramDrillsFragment;
import com.zalberio.completerhythmtrainer.fragments.DrillResultsFragment;
import com.zalberio.completerhythmtrainer.fragments.DrillsFragment;
import com.zalberio.completerhythmtrainer.fragments.QuickCustomDrillsFragment;
import com.zalberio.completerhythmtrainer.fragments.ShareCustomProgramFragment;
import com.zalberio.completerhythmtrainer.fragments.customdrills.OptionsFragment;

import arrays.ArrayUtils;
import dialogs.Dialog;
import generators.QuestionGenerator;
import overlays.OverlayHelper;
import overlays.OverlayHelperDialog;
import overlays.Wizard;
import reporting.ErrorReporter;
import reporting.FeatureFlags;
import themes.ColorTheme;
import ui.ThemeUtils;

// This is the parent class for all fragments about playing a drill
public class DrillFragment extends BaseFragment implements ScreenAwakeHelper.Listener {

  /**
   * Set together near the end of onCreateView from which drill object was filled in. A custom
   * program drill also stores its CustomDrill in customDrill, so isCustomDrill is true for it as
   * well, and checks for a plain custom drill must also test !isCustomProgramDrill.
   */
  public boolean isWizardDrill, isArcadeDrill, isCustomDrill, isCustomProgramDrill;

  /**
   * When onCreateView gets past drill resolution, exactly one of wizardDrill, arcadeDrill and
   * customDrill is non-null, and the kind flags are derived from that.
   */
  public DrillCatalog wizardDrill;
  public ArcadeDrill arcadeDrill;
  public CustomDrill customDrill;
  public String customDrillUid;
  /**
   * isCustomDrillInfinite is true when the custom drill config asks for zero questions.
   * isCustomDrillSaved is true when the drill has a stored UID, and it is always true for custom
   * program drills.
   */
  public boolean isCustomDrillSaved, isCustomDrillInfinite;
  public boolean comingDirectlyFromCustomDrillCard, comingFromCustomTrainingWizard;

  public CustomProgram customProgram;
  public CustomProgramChapter customProgramChapter;
  public CustomProgramDrill customProgramDrill;
  public String customProgramUid, customProgramChapterUid, customProgramDrillUid;
  /**
   * Copied from the program drill at load time, then passed to checkDrillAvailable when the
   * program is reloaded, and refreshed afterwards.
   */
  public long scoringVersion;
  /**
   * Its working flag is raised while program data is read in onCreateView and reloadCustomProgram,
   * and lowered again on each exit path of those sections.
   */
  public SyncManager progressManager;
  public CustomProgramHelper customProgramHelper;

  public TextView asteriskView;

  /**
   * Starts at 0, is set to 99 by finishDrill, and is saved under "status". setTempo compares it
   * with 0 to choose which toast to show.
   */
  public int drillStatus = 0;

  public ImageView hatchingBar, completionBar, completionBarOverlay;
  /**
   * Hatching bar width in pixels as last measured. setCompletionBarWidths compares it with the
   * current width to detect a resize that forces both bars to be resized.
   */
  public int completionBarWidth = 0;
  /**
   * Fractions (0 to 1) last applied to the two bars, kept so that unchanged values skip a
   * relayout.
   */
  public float completionBarFraction = 0f, completionOverlayFraction = 0f;
  
  public DrillConfig drillConfig;
  public DrillStats drillStats;
  public int drillType;

  public ColorTheme displayStyle;

  public int completionBarColor;
  public String completionTextWarningColor;

  public boolean isHelperDisplayed = false, isDisplayingWizard;
  public boolean wizardFromMenuClick;
  public String pendingHelperKey;

  /**
   * These counters are only carried through the saved-state bundle here; subclasses read and
   * change them.
   */
  public int bypassHelperReplay = 0, bypassHelperCorrect = 0, bypassHelperNext = 0, bypassHelperValidate = 0;
  public boolean isTutorialAvailable = false;

  /**
   * -1 means no tempo override. originalTempo keeps the config tempo from before an override, so
   * setTempo can tell when the user picks the default tempo back.
   */
  public int overriddenTempo = -1, originalTempo = -1;
  
  /**
   * Built by finishDrill, handed to DrillResultsFragment by openDrillResults, and saved in
   * onSaveInstanceState so it survives recreation.
   */
  public Bundle drillResultsBundle;
  
  public static final int DEFAULT_VALUE = 0;

  /**
   * Subclasses must override this with their drill layout. onCreateView calls it while inflating,
   * so a subclass that does not override it fails there.
   */
  public int getLayout() {
    throw new RuntimeException("getLayout() must be implemented!");
  }

  /**
   * Custom and custom program drills return 0. The result is also the suffix of the per-drill
   * tempo preference key and the crash-report drill number.
   */
  public int getDrillNumber() {
    return isCustomDrill ? 0 : (isArcadeDrill ? arcadeDrill.number : wizardDrill.number);
  }

  @Override
  public String getDrillTypeName() {
    // Resolves the string resource named "drill_type_" plus the type at runtime, so type 3 looks
    // up drill_type_3. If that name does not exist, getIdentifier returns 0 and getString throws
    // Resources.NotFoundException.
    return getResources().getString(getResources().getIdentifier("drill_type_" + drillType, "string", activity.getApplicationContext().getPackageName()));
  }
  
  @Override
  public String getTitle() {
    if(isCustomProgramDrill) {
      // Inside a chapter the label is "chapter.drill", for example "2.5"; without chapters it is
      // the drill number alone. The wizard case below formats level, chapter and drill, for
      // example "1.2.3".
      Object chapterName_Key = customProgramChapter != null ? (customProgram.getChapterNumber(customProgramChapterUid) + "." + customProgramChapter.getDrillNumber(customProgramDrillUid)) : (Object) customProgram.getDrillNumber(customProgramDrillUid);
      return String.format(getResources().getString(R.string.drill_number), chapterName_Key);
    }
    if(isCustomDrill) {
      return getResources().getString(R.string.title_customdrill);
    }
    if(isArcadeDrill) {
      return String.format(getResources().getString(R.string.arcade_drill_number), arcadeDrill.number);
    }
    return String.format(getResources().getString(R.string.drill_number), wizardDrill.level + "." + wizardDrill.chapter + "." + wizardDrill.drillInChapter);
  }
  
  @Override
  public boolean isMenuItemEnabled(int itemId) {
    // Restart is offered for every drill, refresh never, and save only for a custom drill that has
    // no UID yet.
    if(itemId == R.id.menu_restart) {
      return true;
    }
    if(itemId == R.id.menu_refresh) {
      return false;
    }
    if(itemId == R.id.menu_save) {
      if(isCustomDrill && !isCustomDrillSaved) {
        return true;
      }
      return false;
    }
    if(itemId == R.id.menu_tutorial) {
      return isTutorialAvailable;
    }
    // Tempo changes are offered only on wizard drills; every other item falls back to the
    // activity's own rule.
    if(itemId == R.id.menu_change_tempo) {
      return isWizardDrill;
    }
    return activity.isMenuItemEnabled(itemId);
  }

  @Override
  public void onUpgradeDialogCancelled() {
    // Leaving the purchase dialog without owning the full version sends the user back out of the
    // drill, which may be locked.
    if(!app.premium) {
      navigateUp();
    }
  }

  @Override
  public void onUpgradeDialogDismissed() {
    if(!app.premium) {
      navigateUp();
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // The base class runs first. Without arguments the drill cannot be identified, so the error is
    // logged and the fragment returns no view.
    super.onCreateView(inflater, container, savedInstanceState);
    Bundle args = getArguments();
    if(args == null) {
      ErrorReporter.logException(new IllegalStateException("DrillFragment called without args"));
      activity.goBack();
      return null;
    }

    // A non-empty program UID selects the custom program path; otherwise the drill comes from a
    // stored custom drill string or a drill number.
    customProgramUid = args.getString("customProgramUID");
    if(customProgramUid != null && !customProgramUid.isEmpty()) {
      isCustomProgramDrill = true;
      progressManager = app.getSyncManager();
      customProgramHelper = app.getCustomProgramHelper();
      // UIDs from a saved state take precedence over the arguments, so a recreated fragment keeps
      // the drill it was showing.
      if(savedInstanceState != null && savedInstanceState.getString("customProgramUID") != null) {
        customProgramUid = savedInstanceState.getString("customProgramUID");
        customProgramChapterUid = savedInstanceState.getString("customProgramChapterUID");
        customProgramDrillUid = savedInstanceState.getString("customProgramDrillUID");
      } else {
        customProgramUid = args.getString("customProgramUID");
        customProgramChapterUid = args.getString("customProgramChapterUID");
        customProgramDrillUid = args.getString("customProgramDrillUID");
      }
      progressManager.working = true;
      // If the helper reports the drill as unavailable, the working flag is lowered and no view is
      // returned.
      if(!customProgramHelper.isDrillAvailable(activity, customProgramUid, customProgramChapterUid, customProgramDrillUid)) {
        progressManager.working = false;
        return null;
      }
      customProgram = (CustomProgram) customProgramHelper.getPrograms().get(customProgramUid);
      if(customProgramChapterUid != null) {
        customProgramChapter = customProgram.getChapter(customProgramChapterUid);
      }
      if(customProgramDrillUid != null) {
        // The drill is looked up inside the chapter when there is one, and directly in the program
        // otherwise. The scoring version read below needs this lookup to have found a drill.
        customProgramDrill = customProgramChapter != null ? customProgramChapter.getDrill(customProgramDrillUid) : customProgram.getDrill(customProgramDrillUid);
      }
      scoringVersion = customProgramDrill.getScoringVersion();
    } else {
      isCustomProgramDrill = false;
    }

    String configError;
    if(isCustomProgramDrill) {
      // A program drill is played through its embedded CustomDrill, so type and config come from
      // it and it always counts as saved.
      customDrill = customProgramDrill.getCustomDrill();
      drillType = customDrill.type;
      drillConfig = customDrill.toDrillConfig();
      isCustomDrillInfinite = drillConfig.numberOfQuestions == 0;
      comingDirectlyFromCustomDrillCard = args.getBoolean("comingDirectlyFromCustomDrillCard", false);
      isCustomDrillSaved = true;
      // Scoring and drill length must agree: a program with scoring needs a finite drill, and one
      // without scoring needs an infinite drill. For example, numberOfQuestions 0 with scoring
      // enabled gives an error, and either mismatch later logs and goes back.
      if(isCustomDrillInfinite && customProgram.isScoringEnabled()) {
        configError = "Infinite custom drill in a custom program with scoring";
      } else {
        configError = null;
      }
      if(!isCustomDrillInfinite && !customProgram.isScoringEnabled()) {
        configError = "Finite custom drill in a custom program without scoring";
      }
    } else {
      String customDrillString;
      // A plain custom drill is passed in the "tempCustomDrill" preference rather than in the
      // bundle. navigateUp and finishDrill rewrite that preference before opening screens that
      // lead back here.
      if(args.getBoolean("customDrill", false)) {
        customDrillString = App.getStringPreference("tempCustomDrill", null);
      } else {
        customDrillString = null;
      }
      isCustomDrillSaved = false;
      if(customDrillString != null) {
        customDrill = new CustomDrill(customDrillString);
        drillType = customDrill.type;
        drillConfig = customDrill.toDrillConfig();
        isCustomDrillInfinite = drillConfig.numberOfQuestions == 0;
        comingDirectlyFromCustomDrillCard = args.getBoolean("comingDirectlyFromCustomDrillCard", false);
        comingFromCustomTrainingWizard = args.getBoolean("comingFromCustomTrainingWizard", false);
        // A UID in the arguments marks the drill as saved. Otherwise a UID left in the saved state
        // restores the saved status and both origin flags.
        if(args.getString("customDrillUID") != null) {
          isCustomDrillSaved = true;
          customDrillUid = args.getString("customDrillUID");
        } else if(savedInstanceState != null && savedInstanceState.getString("customDrillUID") != null) {
          isCustomDrillSaved = true;
          customDrillUid = savedInstanceState.getString("customDrillUID");
          comingDirectlyFromCustomDrillCard = savedInstanceState.getBoolean("comingDirectlyFromCustomDrillCard", false);
          comingFromCustomTrainingWizard = savedInstanceState.getBoolean("comingFromCustomTrainingWizard", false);
        }
      } else {
        // A missing "drillNumber" reads as 0, which takes the arcade branch.
        int drillNumber = args.getInt("drillNumber");
        // Numbers below the first wizard drill belong to arcade drills
        if(drillNumber < 10101) {
          arcadeDrill = new ArcadeDrill(drillNumber);
          drillType = arcadeDrill.getDrillType();
          drillConfig = QuestionGenerator.getArcadeDrillConfig(arcadeDrill);
          isTutorialAvailable = true;
        } else {
          wizardDrill = new DrillCatalog(drillNumber);
          drillType = wizardDrill.getDrillType();
          drillConfig = ErrorReporter.getDrillConfig(wizardDrill);
          // The tutorial menu item is enabled only when this key is one of the known wizard keys.
          // For example level 1, chapter 2, drill 3 builds "wizard_drill_1_2_3".
          String wizardKey = "wizard_drill_" + wizardDrill.level + "_" + wizardDrill.chapter + "_" + wizardDrill.drillInChapter;
          isTutorialAvailable = ArrayUtils.contains(Wizard.allKeys, wizardKey);
        }
      }
      configError = null;
    }

    // Derived only now, after every branch has filled in its drill object, because getDrillNumber
    // and most later code depend on these flags.
    isWizardDrill = wizardDrill != null;
    isCustomDrill = customDrill != null;
    isArcadeDrill = arcadeDrill != null;

    // When there is no real saved state, a bundle nested in the arguments under
    // "savedInstanceState" is used instead, so the restore block below also serves state passed in
    // by the caller.
    if(savedInstanceState == null) {
      savedInstanceState = args.getBundle("savedInstanceState");
    }

    // The program drill path leaves the working flag raised until here, so it is lowered before
    // leaving.
    if(configError != null) {
      ErrorReporter.logException(new IllegalStateException(configError));
      if(isCustomProgramDrill) {
        progressManager.working = false;
      }
      activity.goBack();
      return null;
    }

    // Recorded before the rest of setup so that any crash report from here on includes the current
    // drill.
    ErrorReporter.setInt("currentDrillNumber", getDrillNumber());
    ErrorReporter.setInt("currentDrillType", drillType);
    if(isCustomDrill) {
      ErrorReporter.setString("currentCustomDrillString", customDrill.serialize());
      FeatureFlags.logInfo(drillConfig.toString());
    } else {
      ErrorReporter.setString("currentCustomDrillString", "");
    }
    if(isCustomProgramDrill) {
      ErrorReporter.setString("customProgramUID", customProgramUid);
      ErrorReporter.setString("customProgramChapterUID", customProgramChapterUid);
      ErrorReporter.setString("customProgramDrillUID", customProgramDrillUid);
    }

    // Clears the marker that finishDrill may set when a new chapter is unlocked, so an earlier
    // value is not reused.
    app.unlockedChapterNumber = -1;

    // Theme colors are chosen per kind: the program's own colors, arcade and custom drill theme
    // attributes, or the wizard level's colors. The same order decides the completion bar color
    // below.
    int actionBarColor = isCustomProgramDrill ? CustomProgramHelper.getActionBarColor(activity, customProgram)
        : isArcadeDrill ? ThemeUtils.getAttrColor(activity, R.attr.App_ActionBarArcadeColor)
        : isCustomDrill ? ThemeUtils.getAttrColor(activity, R.attr.App_ActionBarCustomDrillsColor)
        : AppUtils.getLevelColor(activity, wizardDrill.level);

    completionBarColor = 0;
    if(isCustomProgramDrill) {
      completionBarColor = CustomProgramHelper.getSecondaryColor(activity, customProgram);
    } else if(isArcadeDrill) {
      completionBarColor = ThemeUtils.getAttrColor(activity, R.attr.App_SecondaryArcadeColor);
    } else if(isCustomDrill) {
      completionBarColor = ThemeUtils.getAttrColor(activity, R.attr.App_SecondaryCustomDrillsColor);
    } else {
      completionBarColor = AppUtils.getLevelSecondaryColor(activity, wizardDrill.level);
    }
    completionTextWarningColor = ThemeUtils.colorToHex(ThemeUtils.getAttrColor(activity, R.attr.App_DrillCompletionTextWarningColor));

    displayStyle = app.getDisplayStyle();

    // The subclass layout is inflated inside the shared base layout, so the completion bars below
    // are looked up in the combined view.
    rootView = inflateFragmentLayout(R.layout.fragment_base, getLayout(), container, actionBarColor);
    hatchingBar = (ImageView) rootView.findViewById(R.id.completion_hatching_bar);
    completionBar = (ImageView) rootView.findViewById(R.id.completion_bar_0);
    completionBarOverlay = (ImageView) rootView.findViewById(R.id.completion_bar_1);
    completionBarOverlay.setBackgroundColor(completionBarColor);

    // Locked drills can only be played with the full version
    if(isCustomProgramDrill && !customProgram.isFreeToPlay() && !app.premium
       || isCustomProgramDrill && customProgram.getCreator() != progressManager.user.getUID() && customProgram.isWithChapters() && !customProgramHelper.isChapterUnlocked(customProgram, customProgramChapter)
       || isCustomDrill && !isCustomProgramDrill && !app.premium
       || isArcadeDrill && !app.premium && !ArcadeDrill.isUnlocked(arcadeDrill.number)
       || isWizardDrill && !app.premium && !DrillCatalog.isUnlocked(wizardDrill.number)) {
      // With billing available the purchase dialog is offered, and its cancel or dismiss callbacks
      // leave the drill. Otherwise the attempt is logged and the activity goes back. Setup
      // continues in either case.
      if(!app.premium && app.billing.available) {
        showUpgradeDialog();
      } else {
        ErrorReporter.logException(new IllegalStateException("Playing a locked drill."));
        activity.goBack();
      }
    }

    // originalTempo keeps the config tempo. A stored value above 0 under "overriddenTempo_" plus
    // the drill number, for example "overriddenTempo_10203", replaces the config tempo and is
    // announced in a toast.
    originalTempo = drillConfig.tempo;
    overriddenTempo = App.getIntPreference("overriddenTempo_" + getDrillNumber(), -1);
    if(overriddenTempo > 0) {
      originalTempo = drillConfig.tempo;
      drillConfig.tempo = overriddenTempo;
      AppUtils.showToastText(String.format(getResources().getString(R.string.custom_tempo_set), overriddenTempo));
    }

    // Restoring from state keeps the running stats, status, results bundle and helper flags. A
    // fresh start creates empty stats and runs the one-time bookkeeping below.
    if(savedInstanceState != null) {
      drillStatus = savedInstanceState.getInt("status");
      drillStats = (DrillStats) savedInstanceState.getSerializable("stats");
      drillResultsBundle = savedInstanceState.getBundle("drillResultsBundle");
      isHelperDisplayed = savedInstanceState.getBoolean("helperDisplayed");
      isDisplayingWizard = savedInstanceState.getBoolean("currentlyDisplayingWizard");
      wizardFromMenuClick = savedInstanceState.getBoolean("currentlyDisplayedWizardComesFromMenuClick");
      bypassHelperReplay = savedInstanceState.getInt("bypassHelper_replay");
      bypassHelperCorrect = savedInstanceState.getInt("bypassHelper_correct");
      bypassHelperNext = savedInstanceState.getInt("bypassHelper_next");
      bypassHelperValidate = savedInstanceState.getInt("bypassHelper_validate");
    } else {
      drillStats = new DrillStats();

      // Remember the last played wizard drill
      if(isWizardDrill && DrillCatalog.getLastDrillNumber() != wizardDrill.number) {
        // The preference writes are grouped between begin and end edit calls. Cloud sync is only
        // requested when cloud is enabled and the main activity exists.
        App.beginPreferenceEdit();
        App.setIntegerPreference("lastDrill", wizardDrill.number);
        App.deletePreference("dataUID_Slot0");
        App.endPreferenceEdit();
        if(app.settings.cloudEnabled && app.mainActivity != null) {
          app.mainActivity.syncCloud(false, false);
        }
      }

      // Analytics run only on a fresh start and not on restore, so recreating the fragment does
      // not count another play.
      if(isCustomProgramDrill) {
        Analytics.getInstance().trackEvent("custom_program_drill", "playing", drillType);
      } else if(isCustomDrill) {
        Analytics.getInstance().trackEvent("custom_drill", "playing", drillType);
      } else if(isArcadeDrill) {
        Analytics.getInstance().trackEvent("arcade_drill", "playing", arcadeDrill.number);
      } else {
        Analytics.getInstance().trackEvent("drill", "playing", wizardDrill.number);
      }
      Analytics.getInstance().trackSetting("metronome_sound_bank", "using", app.settings.metronomeSoundBank.name);
      Analytics.getInstance().trackSetting("instrument_sound_bank", "using", app.settings.instrumentSoundBank.name);
      Analytics.getInstance().trackSetting("two_voice_instrument1_sound_bank", "using", app.settings.twoVoiceInstrument1SoundBank.name);
      Analytics.getInstance().trackSetting("two_voice_instrument2_sound_bank", "using", app.settings.twoVoiceInstrument2SoundBank.name);
      Analytics analytics = Analytics.getInstance();
      int theme = app.settings.theme;
      // Theme value 1 is reported as dark, 9 as system and any other value as light; display
      // styles 0 to 4 are mapped to names below.
      analytics.trackSetting("theme", "using", theme == 1 ? "dark" : (theme == 9 ? "system" : "light"));
      String displayStyleName = "";
      switch(app.settings.displayStyle) {
        case 0:
          displayStyleName = "random";
          break;
        case 1:
          displayStyleName = "modern";
          break;
        case 2:
          displayStyleName = "classic";
          break;
        case 3:
          displayStyleName = "handwritten";
          break;
        case 4:
          displayStyleName = "jazz";
          break;
      }
      Analytics.getInstance().trackSetting("display_style", "using", displayStyleName);
      Analytics.getInstance().trackSetting("two_voice_layout_style", "using", app.settings.twoVoiceLayoutStyle == 1 ? "top_left_bottom_right" : "top_right_bottom_left");
      Analytics.getInstance().trackSetting("gs_achievements", "status", app.settings.achievementsEnabled ? "enabled" : "disabled");
      Analytics.getInstance().trackSetting("gs_leaderboards", "status", app.settings.leaderboardsEnabled ? "enabled" : "disabled");
      Analytics.getInstance().trackSetting("gs_cloud", "status", app.settings.cloudEnabled ? "enabled" : "disabled");
      if(isCustomDrill) {
        Analytics.getInstance().trackSetting("custom_drill_infinite_status", "playing", isCustomDrillInfinite ? "infinite" : "finite");
      }
      if(isCustomDrill && !isCustomProgramDrill) {
        Analytics.getInstance().trackSetting("custom_drill_saved_status", "playing", isCustomDrillSaved ? "saved" : "not_saved");
      }
      if(isCustomProgramDrill) {
        Analytics.getInstance().trackSetting("custom_drill_creator_status", "playing", customProgram.getCreator() == progressManager.user.getUID() ? "creator" : "not_creator");
      }
    }

    // Lowers the working flag that the program drill path raised at the start of this method.
    if(isCustomProgramDrill) {
      progressManager.working = false;
    }
    return rootView;
  }

  @Override
  public boolean handleMenuItem(MenuItem item) {
    // If we select the restart button
    if(item.getItemId() == R.id.menu_restart) {
      restartDrill();
      return true;
    }

    // Share button
    if(item.getItemId() == R.id.menu_share && isCustomProgramDrill && customProgram.getCreator() == progressManager.user.getUID()) {
      Bundle args = new Bundle();
      args.putString("customProgramUID", customProgramUid);
      activity.startFragment(ShareCustomProgramFragment.class, args, null);
      return true;
    }

    // If we select the save button
    if(item.getItemId() == R.id.menu_save) {
      saveCustomDrill();
      return true;
    }

    // If we select the tutorial button
    if(item.getItemId() == R.id.menu_tutorial) {
      // Marks the tutorial as opened from the menu. The flag is saved in state and cleared by
      // resetWizardFlags.
      wizardFromMenuClick = true;
      if(isArcadeDrill) {
        showWizard(Wizard.forArcade(activity, true));
      } else {
        showWizard(Wizard.forDrill(wizardDrill, activity, true));
      }
      return true;
    }

    // If we select the change tempo button
    if(item.getItemId() == R.id.menu_change_tempo) {
      // Subclasses can react, for example by pausing, before the dialog appears. The dialog starts
      // from the override if there is one, else from the config tempo.
      onBeforeTempoChange();
      int tempo = overriddenTempo > 0 ? overriddenTempo : drillConfig.tempo;
      LayoutInflater li = getLayoutInflater();
      @SuppressLint("InflateParams") View view = li.inflate(R.layout.dialog_change_tempo, (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0), false);

      // The seek bar covers tempos from 30 to 200
      final SeekBar tempoBar = (SeekBar) view.findViewById(R.id.tempo);
      // Progress is the tempo minus 30, so tempo 120 shows progress 90 and full progress 170 means
      // tempo 200. A tempo below 30 gives a negative progress, which the SeekBar clamps to 0.
      tempoBar.setMax(170);
      tempoBar.setProgress(tempo - 30);

      final TextView tempoFeedback = (TextView) view.findViewById(R.id.tempo_feedback);
      tempoFeedback.setText("" + tempo);
      tempoBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
          // The label tracks the bar live using the same offset of 30 that the positive callback
          // must apply when it reads the bar.
          tempoFeedback.setText("" + (progress + 30));
        }
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {}
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {}
      });
      Dialog.Builder builder = new Dialog.Builder(activity);
      builder.title(R.string.dialog_change_tempo_title);
      builder.customView(view, false);
      builder.contentLineSpacing = 1.0F;
      builder.positiveText(R.string.dialog_ok);
      builder.neutralText = activity.getText(R.string.dialog_reset);
      builder = builder.negativeText(R.string.dialog_cancel);
      // The OK callback receives the SeekBar to read the chosen tempo. Reset, cancel and dismiss
      // get their own callbacks, all given this fragment.
      builder.onPositiveCallback = new TempoDialogPositiveCallback(this, tempoBar);
      builder.onNeutralCallback = new TempoDialogNeutralCallback(this);
      builder.onNegativeCallback = new TempoDialogNegativeCallback(this);
      builder.dismissListener = new TempoDialogDismissListener(this);
      Dialog dialog = new Dialog(builder);
      // The dialog is shown only while the fragment is attached to its activity.
      if(isAdded()) {
        dialog.show();
      }
      return true;
    }
    return false;
  }

  @Override
  public boolean onKeyDownShortcut(int keyCode, KeyEvent event) {
    switch(keyCode) {
      case KeyEvent.KEYCODE_S:
        // Ctrl+S saves only an unsaved plain custom drill. Every other case falls out of the
        // switch and returns false so the key is handled elsewhere.
        if(event.isCtrlPressed()) {
          if(isCustomDrill && !isCustomProgramDrill && !isCustomDrillSaved) {
            saveCustomDrill();
            return true;
          }
        }
    }

    return false;
  }

  @Override
  public void reloadCustomProgram() {
    // Only custom program drills have program data to reload; the working flag is raised while it
    // is read.
    if(!isCustomProgramDrill) {
      return;
    }

    progressManager.working = true;

    // Make the chapter UID match the current structure of the program
    customProgram = (CustomProgram) customProgramHelper.getPrograms().get(customProgramUid);
    if(customProgram != null) {
      // A program now split into chapters gets the chapter that holds the drill. A program without
      // chapters drops any stored chapter UID. With chapters, the UID is looked up again in case
      // the drill moved to another chapter.
      if(customProgram.isWithChapters() && (customProgramChapterUid == null || customProgramChapterUid.isEmpty())) {
        CustomProgramChapter chapter = customProgram.getDrillChapter(customProgramDrillUid);
        customProgramChapterUid = chapter != null ? chapter.getUID() : null;
      } else if(!customProgram.isWithChapters() && customProgramChapterUid != null && !customProgramChapterUid.isEmpty()) {
        customProgramChapterUid = null;
      } else if(customProgram.isWithChapters()) {
        CustomProgramChapter chapter = customProgram.getDrillChapter(customProgramDrillUid);
        customProgramChapterUid = chapter != null ? chapter.getUID() : null;
      }
    }

    // This check also takes the stored scoring version. If the drill is no longer available, the
    // method stops with the working flag lowered and the old objects left as they were.
    if(!customProgramHelper.checkDrillAvailable(activity, customProgramUid, customProgramChapterUid, customProgramDrillUid, scoringVersion, true)) {
      progressManager.working = false;
      return;
    }

    if(customProgramChapterUid != null) {
      customProgramChapter = customProgram.getChapter(customProgramChapterUid);
    } else {
      customProgramChapter = null;
    }
    if(customProgramDrillUid != null) {
      customProgramDrill = customProgramChapter == null ? customProgram.getDrill(customProgramDrillUid) : customProgramChapter.getDrill(customProgramDrillUid);
    }
    // Scoring version and the embedded CustomDrill are refreshed from the reloaded drill before
    // updateLayout redraws the screen.
    scoringVersion = customProgramDrill.getScoringVersion();
    customDrill = customProgramDrill.getCustomDrill();

    updateLayout();

    progressManager.working = false;
  }

  @Override
  public void navigateUp() {
    // After the base navigation, opens the screen the drill came from, with the argument keys that
    // screen expects. Drills opened straight from a card go back to the card list, others to their
    // options screen.
    super.navigateUp();
    if(isCustomProgramDrill) {
      Bundle args = new Bundle();
      args.putString("customProgramUID", customProgramUid);
      if(customProgramChapter != null) {
        args.putString("customProgramChapterUID", customProgramChapterUid);
      }
      if(comingDirectlyFromCustomDrillCard) {
        activity.startFragment(CustomProgramDrillsFragment.class, args, null);
      } else {
        args.putString("customProgramDrillUID", customProgramDrillUid);
        activity.startFragment(OptionsFragment.class, args, null);
      }
    } else if(isCustomDrill) {
      if(comingDirectlyFromCustomDrillCard) {
        activity.startFragment(QuickCustomDrillsFragment.class, null, null);
      } else {
        Bundle args = new Bundle();
        args.putBoolean("customDrill", true);
        // Rewrites the temporary preference so the options screen reads the drill as it was
        // played.
        App.setStringPreference("tempCustomDrill", customDrill.serialize());
        args.putString("customDrillUID", customDrillUid);
        args.putBoolean("comingFromCustomTrainingWizard", comingFromCustomTrainingWizard);
        activity.startFragment(OptionsFragment.class, args, null);
      }
    } else if(isArcadeDrill) {
      activity.startFragment(ArcadeFragment.class, null, null);
    } else {
      Bundle args = new Bundle();
      args.putInt("level", wizardDrill.level);
      args.putInt("chapter", wizardDrill.chapter);
      activity.startFragment(DrillsFragment.class, args, null);
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    
    // rootView is null when onCreateView returned early, and then there is nothing to resume.
    if(rootView == null) {
      return;
    }

    // Keep the screen on while the drill is displayed
    ScreenAwakeHelper screenAwakeHelper = activity.screenAwakeHelper;
    if(screenAwakeHelper != null) {
      // The listener and the keep-screen-on flag are set here and both cleared in onPause, so the
      // screen stays on only while the drill is in front.
      screenAwakeHelper.listener = this;
      activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    // The display style may have changed in settings while the drill was paused; a different style
    // is stored and subclasses are told through onThemeChanged.
    ColorTheme currentDisplayStyle = app.refreshDisplayStyle(displayStyle);
    if(!displayStyle.equals(currentDisplayStyle)) {
      displayStyle = currentDisplayStyle;
      // Some Fragments have to do things when theme changes
      onThemeChanged();
    }

    // The layout work is posted to the root view so it runs on the UI thread after the view has
    // been laid out.
    rootView.post(new ResumeLayoutTask(this));
  }

  public void animateCompletionBars(final float completionFraction, final float completionOverlayFraction, final boolean animOverlay, final Interpolator interpolator) {
    // Posted to the hatching bar so the resize runs after layout, when setCompletionBarWidths can
    // read the real bar width.
    hatchingBar.post(new CompletionBarsUpdater(this, completionFraction, completionOverlayFraction, animOverlay, interpolator));
  }

  public void animateCompletionHatching(final long startTime, final long endTime) {
    // Times are in nanoseconds
    long duration = endTime - startTime;
    long now = System.nanoTime();
    float initialTranslucency = 1f;
    long animDuration;
    if(now <= startTime) {
      animDuration = duration / 1000000;
    } else if(now >= endTime) {
      initialTranslucency = 0f;
      animDuration = 0;
    } else {
      initialTranslucency = 1 - (((float) (now - startTime)) / duration);
      animDuration = (int) ((duration * initialTranslucency) / 1000000f);
    }

    hatchingBar.post(new HatchingAnimationStarter(this, initialTranslucency, animDuration));
  }

  public void updateCompletionBar(final long startTime, final long endTime, long now) {
    completionBarOverlay.clearAnimation();
    // The main bar stays full while the overlay shows the time left. For start 1000, end 3000 and
    // now 1500, the overlay is 0.75; it is set directly without animation after stopping any
    // running one.
    float completionBarFraction = 1f;
    float completionOverlayFraction;
    if(now <= startTime) {
      completionOverlayFraction = 1f;
    } else if(now >= endTime) {
      completionOverlayFraction = 0f;
    } else {
      completionOverlayFraction = (1 - (((float) (now - startTime)) / (endTime - startTime)));
    }
    animateCompletionBars(completionBarFraction, completionOverlayFraction, false, null);
  }

  public final void setCompletionBarWidths(float completionFraction, float completionOverlayFraction, boolean animOverlay, int animDuration, Interpolator interpolator) {
    boolean widthChanged = false;
    // A changed bar width forces both bars to be resized even when their fractions are unchanged,
    // for example after rotation.
    if(hatchingBar.getWidth() != completionBarWidth) {
      widthChanged = true;
      completionBarWidth = hatchingBar.getWidth();
    }

    if(widthChanged || completionBarFraction != completionFraction) {
      completionBarFraction = completionFraction;
      ViewGroup.LayoutParams layoutParams = completionBar.getLayoutParams();
      // Widths are the measured bar width times the fraction: a 400 px bar at 0.5 gives 200 px.
      layoutParams.width = (int) (completionBarWidth * completionBarFraction);
      completionBar.setLayoutParams(layoutParams);
    }

    if(widthChanged || this.completionOverlayFraction != completionOverlayFraction) {
      if(!animOverlay) {
        this.completionOverlayFraction = completionOverlayFraction;
        ViewGroup.LayoutParams parms = completionBarOverlay.getLayoutParams();
        parms.width = (int) (completionBarWidth * completionOverlayFraction);
        completionBarOverlay.setLayoutParams(parms);
      } else {
        // The target fraction is stored at once, and the overlay then animates from its current
        // width to the new one, for example from 400 to 200 px.
        this.completionOverlayFraction = completionOverlayFraction;
        completionBarOverlay.clearAnimation();
        CompletionBarAnimation anim = new CompletionBarAnimation(completionBarOverlay.getWidth(), (int) (completionBarWidth * this.completionOverlayFraction), animDuration, interpolator);
        completionBarOverlay.startAnimation(anim);
      }
    }
  }

  /**
   * Animates the overlay width by changing its layout params on each frame instead of scaling it,
   * so the bar is laid out at each step.
   */
  public class CompletionBarAnimation extends Animation {

    public int startWidth, widthDelta;

    public CompletionBarAnimation(int startWidth, int endWidth, int animDuration, Interpolator interpolator) {
      setDuration(animDuration);
      this.startWidth = startWidth;
      this.widthDelta = endWidth - startWidth;
      if(interpolator != null) {
        setInterpolator(interpolator);
      }
    }

    @Override
    public void applyTransformation(float interpolatedTime, Transformation t) {
      ViewGroup.LayoutParams parms = completionBarOverlay.getLayoutParams();
      // With startWidth 400 and widthDelta -200, half the interpolated time gives 300 px;
      // requestLayout applies the width that was changed in place.
      parms.width = startWidth + (int) (widthDelta * interpolatedTime);
      completionBarOverlay.requestLayout();
    }

    @Override
    public boolean willChangeBounds() {
      // Tells the animation framework that this animation changes the view's bounds, since each
      // frame resizes the overlay.
      return true;
    }
  }

  public class PostQuestionAnsweredTask implements Runnable {

    public boolean answeredCorrectly;

    public PostQuestionAnsweredTask(boolean answeredCorrectly) {
      this.answeredCorrectly = answeredCorrectly;
    }

    @Override
    public void run() {
      if(answeredCorrectly) {
        // Count all correctly answered questions,
        // and at 20, 50, 100, 500 or 1000 questions, update achievements
        int totalQuestions = App.getIntegerPreference("questions_answered_correctly", DEFAULT_VALUE) + 1;
        App.setIntegerPreference("questions_answered_correctly", totalQuestions);

        if(totalQuestions == 20) {
          AchievementUtils.setAchievementSteps(R.string.achievement_practice, 20);
        }
        if(totalQuestions == 50) {
          AchievementUtils.setAchievementSteps(R.string.achievement_additional_practice, 50);
        }
        if(totalQuestions == 100) {
          AchievementUtils.setAchievementSteps(R.string.achievement_further_practice, 100);
        }
        if(totalQuestions == 500) {
          AchievementUtils.setAchievementSteps(R.string.achievement_and_even_further_practice, 500);
        }
        if(totalQuestions == 1000) {
          AchievementUtils.setAchievementSteps(R.string.achievement_makes_perfect, 1000);
        }

        // For consecutively answered questions, calculate the new number,
        // and if it is 25, 30, 50 or 55 questions, unlock achievements
        totalQuestions = App.getIntegerPreference("questions_answered_correctly_in_a_row", DEFAULT_VALUE) + 1;
        App.setIntegerPreference("questions_answered_correctly_in_a_row", totalQuestions);

        if(totalQuestions == 25 || totalQuestions == 30) {
          AchievementUtils.unlockAchievement(R.string.achievement_this_is_not_luck);
        } else {
          if(totalQuestions == 50 || totalQuestions == 55) {
            AchievementUtils.unlockAchievement(R.string.achievement_two_headed_coin);
          }
        }

      } else {
        // A wrong answer resets the streak to 0 but leaves the total count untouched.
        App.setIntegerPreference("questions_answered_correctly_in_a_row", 0);
      }
    }
  }

  public void postQuestionAnswered(boolean answeredCorrectly) {
    // The preference and achievement work runs through App.runInBackground instead of inside the
    // answer handling.
    App.runInBackground(new PostQuestionAnsweredTask(answeredCorrectly));
  }

  public void saveCustomDrill() {
    if(isCustomDrill && !isCustomProgramDrill && !isCustomDrillSaved) {
      // Adding the drill returns its new UID. After the commit, the drill counts as saved and
      // opened from a card, so back navigation returns to the card list.
      customDrillUid = AchievementUtils.addCustomDrill(customDrill);
      AchievementUtils.commit();

      comingDirectlyFromCustomDrillCard = true;
      comingFromCustomTrainingWizard = false;
      isCustomDrillSaved = true;
      // Rebuilding the menu disables the save item, and the indicator update removes the asterisk.
      activity.invalidateOptionsMenu();
      updateUnsavedIndicator();
    }
  }

  // Shows an asterisk next to the title while the custom drill is not saved
  public void updateUnsavedIndicator() {
    if(!isAdded()) {
      return;
    }

    // The asterisk is removed whenever it does not apply: not a plain custom drill, already saved,
    // or the title hidden. Otherwise a new one is placed below.
    if(!isCustomDrill || isCustomProgramDrill || isCustomDrillSaved || !activity.actionBarHelper.isTitleShown()) {
      if(asteriskView != null) {
        ViewGroup parent = (ViewGroup) asteriskView.getParent();
        parent.removeView(asteriskView);
        asteriskView = null;
      }
      return;
    }

    ViewGroup actionBarView = (ViewGroup) activity.findViewById(R.id.action_bar);
    // The first TextView child of the action bar is taken as the title. The asterisk copies its
    // text color and typeface, and the loop stops after that child.
    for (int i = 0; i < actionBarView.getChildCount(); i++) {
      View view = actionBarView.getChildAt(i);
      if(view instanceof TextView) {
        asteriskView = new TextView(activity);
        asteriskView.setText("*");
        TextView dummyText = (TextView) view;
        asteriskView.setTextColor(dummyText.getCurrentTextColor());
        asteriskView.setTypeface(dummyText.getTypeface());
        int[] paddings = ThemeUtils.getViewPositions(view);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);

        int baseline = view.getBaseline();
        // Vertical position is the title baseline plus the value at index 1 of getViewPositions,
        // minus the text size times a factor, minus the title offset. For baseline 40, offset
        // value 10, text size 20 and factor 1.1, that gives 28 before the title offset. The value
        // at index 2 becomes the left margin.
        int topMargin = baseline + paddings[1];
        double scaleFactor = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? 1.1 : 1.2;

        topMargin -= (int)(((TextView)view).getTextSize() * scaleFactor);
        topMargin -= activity.actionBarHelper.getTitleOffset();

        layoutParams.setMargins(paddings[2], topMargin, 0, 0);
        layoutParams.gravity = Gravity.TOP;
        asteriskView.setLayoutParams(layoutParams);
        FrameLayout contentView = (FrameLayout) activity.findViewById(R.id.fragment_container);
        contentView.addView(asteriskView);
        break;
      }
    }
  }

  public void restartDrill() {
    // If we select the restart button, just restart the fragment
    Bundle args = new Bundle();
    if(isCustomDrill) {
      if(customProgramUid != null) {
        args.putString("customProgramUID", customProgramUid);
      }
      if(customProgramChapterUid != null) {
        args.putString("customProgramChapterUID", customProgramChapterUid);
      }
      if(customProgramDrillUid != null) {
        args.putString("customProgramDrillUID", customProgramDrillUid);
      }
      if(customDrillUid != null) {
        args.putString("customDrillUID", customDrillUid);
      }
      // The "customDrill" flag is copied from the original arguments so a plain custom drill is
      // read again from the temporary preference.
      args.putBoolean("customDrill", getArguments().getBoolean("customDrill", false));
      args.putBoolean("comingDirectlyFromCustomDrillCard", comingDirectlyFromCustomDrillCard);
      args.putBoolean("comingFromCustomTrainingWizard", comingFromCustomTrainingWizard);
    } else {
      if(isArcadeDrill) {
        args.putInt("drillNumber", arcadeDrill.number);
      } else {
        args.putInt("drillNumber", wizardDrill.number);
      }
    }
    activity.startFragment(getClass(), args, null);
  }

  /**
   * Hook called before the tempo dialog opens; empty here.
   */
  public void onBeforeTempoChange() {
  }

  /**
   * Hook called from onResume when the display style changed; empty here.
   */
  public void onThemeChanged() {
  }

  /**
   * Empty hook with no caller in this class.
   */
  public void updateCompletionBarLayout() {
  }

  public void setTempo(int tempo) {
    // Does nothing once the fragment is detached, since it reads resources.
    if(!isAdded()) {
      return;
    }
    // Picking the original tempo clears the stored override. With original 90, choosing 90 removes
    // the preference, and choosing 110 stores 110 and applies it to the config.
    if(tempo == originalTempo) {
      App.removePreference("overriddenTempo_" + getDrillNumber());
      if(overriddenTempo != -1) {
        overriddenTempo = -1;
        drillConfig.tempo = originalTempo;
        // A toast is shown only if an override was active. While a drill is running (non-zero
        // status) and the type applies tempo on the next question, that message replaces the reset
        // message.
        if(FeatureFlags.isTempoAppliedOnNextQuestion(drillType) && drillStatus != 0) {
          AppUtils.showToast(R.string.tempo_changed_on_next_question);
        } else {
          AppUtils.showToastText(String.format(getResources().getString(R.string.tempo_reset), tempo));
        }
      }
    } else {
      overriddenTempo = tempo;
      drillConfig.tempo = tempo;
      App.setIntPreference("overriddenTempo_" + getDrillNumber(), overriddenTempo);
      if(FeatureFlags.isTempoAppliedOnNextQuestion(drillType) && drillStatus != 0) {
        AppUtils.showToast(R.string.tempo_changed_on_next_question);
      } else {
        // Some drill types hide the tempo-set message; the next-question message is still shown
        // for them.
        if(!FeatureFlags.isTempoMessageHidden(drillType)) {
          AppUtils.showToastText(String.format(getResources().getString(R.string.custom_tempo_set), tempo));
        }
      }
    }
  }

  public void finishDrill() {
    // Status 99 is saved with the state, and the results bundle built below is what
    // openDrillResults shows, so this must run first.
    drillStatus = 99;

    // Response times can't be negative
    drillStats.averageResponseTime = drillStats.averageResponseTime < 0 ? 0 : drillStats.averageResponseTime;
    drillStats.minimumResponseTime = drillStats.minimumResponseTime < 0 ? 0 : drillStats.minimumResponseTime;
    drillStats.maximumResponseTime = drillStats.maximumResponseTime < 0 ? 0 : drillStats.maximumResponseTime;

    boolean firstTimeCompleted = false;
    int previousScore = 0, previousScoreNumberOfStars = 0;
    if(isWizardDrill) {
      // First completion means no score preference is stored yet for this drill.
      firstTimeCompleted = !(App.getIntegerPreference(wizardDrill.number + "_score", -1) != -1);
      previousScore = wizardDrill.getBestScore();
      previousScoreNumberOfStars = DrillCatalog.getStars(wizardDrill.number);
      DrillCatalog.recordStatistics(wizardDrill.definition, drillConfig, drillStats, true, 3);
      // Save the score if it beats the best one, or equals it with a better response time
      if(drillStats.score > wizardDrill.getBestScore()
         || (drillStats.score == wizardDrill.getBestScore() && drillStats.averageResponseTime < App.getIntegerPreference(wizardDrill.number + "_averageResponseTime", 0))) {
        // A higher score, or an equal score with a lower average response time, is saved by a
        // background task.
        App.runInBackground(new DrillCatalog.SaveScoreTask(wizardDrill.number, drillStats));
      }
    } else if(isArcadeDrill) {
      firstTimeCompleted = !(App.getIntegerPreference("arcade_" + arcadeDrill.number + "_score", -1) != -1);
      previousScore = arcadeDrill.getBestScore();
      previousScoreNumberOfStars = 0;
      // The arcade score only depends on the number of questions
      if(drillStats != null) {
        // An arcade score depends only on how many questions were reached: 12 questions at 10
        // points each give 120.
        drillStats.score = drillStats.numberOfQuestions * drillConfig.pointsPerAnswer;
      }
      if(drillStats.score > arcadeDrill.getBestScore()
         || (drillStats.score == arcadeDrill.getBestScore() && drillStats.averageResponseTime < App.getIntegerPreference("arcade_" + arcadeDrill.number + "_averageResponseTime", 0))) {
        App.runInBackground(new ArcadeDrill.SaveScoreTask(arcadeDrill.number, drillStats));
      } else {
        // A score that is not saved as a new best is still submitted for this arcade drill.
        AchievementUtils.submitArcadeScore(arcadeDrill.number, drillStats.score);
      }
    } else if(isCustomProgramDrill) {
      CustomProgramScores programScores = (CustomProgramScores) customProgramHelper.getAllScores().get(customProgramUid);
      firstTimeCompleted = true;
      // The drill counts as completed before when the program already has a score entry for it.
      if(programScores != null && programScores.getScore(customProgramDrillUid) != null) {
        firstTimeCompleted = false;
      }
      previousScore = customProgramHelper.getDrillScore(customProgramUid, customProgramDrillUid);
      previousScoreNumberOfStars = customProgram.areStarsEnabled() ? customProgramHelper.getDrillStars(customProgramUid, customProgramDrillUid) : 0;
      customDrill.recordResult(drillStats, customProgram);

      // Save the score if it beats the best one, or equals it with a better response time
      CustomProgramScores currentScores = (CustomProgramScores) customProgramHelper.getAllScores().get(customProgram.getUID());
      CustomProgramDrillScore currentScore = currentScores == null ? null : currentScores.getScore(customProgramDrill.getUID());
      boolean scoreSaved;
      // Saving is skipped when the stored score is higher, or equal with an average response time
      // no better. Against a stored 80 at 500 ms, 80 at 450 ms is saved and 80 at 600 ms is not.
      if(currentScore != null && drillStats.score <= currentScore.getScore()
         && (drillStats.score != currentScore.getScore() || drillStats.averageResponseTime >= currentScore.getAverageResponseTime())) {
        scoreSaved = false;
      } else {
        CustomProgramChapter nextChapter = null;
        boolean alreadyUnlocked;
        // Unlock state is read before the new score is saved, so a chapter newly unlocked by this
        // score can be detected afterwards.
        if(customProgram.isWithChapters()) {
          // The chapter number is used directly as an index into the chapter list to get the next
          // chapter; the last chapter has none and uses its own completion of 100 instead.
          int chapterNumber = customProgram.getChapterNumber(customProgramChapter.getUID());
          if(chapterNumber < customProgram.getChapters().size()) {
            nextChapter = (CustomProgramChapter) customProgram.getChapters().get(chapterNumber);
            alreadyUnlocked = customProgramHelper.isChapterUnlocked(customProgram, nextChapter);
          } else if(customProgramHelper.getChapterCompletion(customProgram, customProgramChapter) != 100) {
            alreadyUnlocked = false;
          } else {
            alreadyUnlocked = true;
          }
        } else {
          alreadyUnlocked = true;
        }
        customProgramHelper.getOrCreateScores(customProgram.getUID()).setScore(customProgramDrill.getUID(), drillStats, customProgramDrill.getScoringVersion());
        // Resetting the sync id and setting scoresChanged mark the new score as not yet synced.
        customProgram.setScoresSyncId(-1L);
        customProgramHelper.saveScores(customProgram.getUID(), false, false, true);
        App.instance.getSyncManager().scoresChanged = true;
        // Remember a chapter that this score has just unlocked
        if(nextChapter == null && !alreadyUnlocked && customProgramHelper.getChapterCompletion(customProgram, customProgramChapter) == 100) {
          App.instance.unlockedChapterNumber = 0;
        } else if(nextChapter != null && !alreadyUnlocked && customProgramHelper.isChapterUnlocked(customProgram, nextChapter)) {
          App.instance.unlockedChapterNumber = customProgram.getChapterNumber(nextChapter.getUID());
        }
        scoreSaved = true;
      }
      // Sync is requested only after a score was actually saved.
      if(scoreSaved && progressManager != null) {
        progressManager.sync(activity, 0);
      }
    } else {
      if(isCustomDrill) {
        customDrill.recordResult(drillStats, null);
        if(isCustomDrillSaved) {
          // A saved custom drill keeps its best score in the "score" property, where -1 means
          // none. Only a strictly higher score is written back.
          previousScore = customDrill.getIntProperty("score", -1);
          firstTimeCompleted = previousScore == -1;
          if(drillStats.score > previousScore) {
            customDrill.properties.put("score", drillStats.score);
            AchievementUtils.saveCustomDrill(customDrillUid, customDrill);
            AchievementUtils.commit();
          }
        } else {
          // An unsaved custom drill has no history, so each run counts as first time with no
          // previous score.
          firstTimeCompleted = true;
          previousScore = 0;
        }
      }
    }

    // Negative previous scores are treated as 0. An unsaved custom drill is always reported as a
    // new best and never as a tie.
    previousScore = previousScore > 0 ? previousScore : 0;
    boolean unsavedCustomDrill = isCustomDrill && !isCustomProgramDrill && !isCustomDrillSaved;
    boolean newBestScore = unsavedCustomDrill ?
                           true :
                           drillStats.score > previousScore;
    boolean tiedBestScore = !unsavedCustomDrill && (drillStats.score == previousScore);

    // Kind-specific keys come first, then the shared score keys; the results screen reads these
    // keys.
    this.drillResultsBundle = new Bundle();

    if(isWizardDrill) {
      this.drillResultsBundle.putInt("drillNumber", wizardDrill.number);
      this.drillResultsBundle.putInt("stars", drillStats.stars);
      this.drillResultsBundle.putInt("timeBonus", drillStats.timeBonus);
    } else if(isArcadeDrill) {
      this.drillResultsBundle.putInt("drillNumber", arcadeDrill.number);
    } else if(isCustomProgramDrill) {
      this.drillResultsBundle.putString("customProgramUID", this.customProgramUid);
      if(this.customProgramChapter != null) {
        this.drillResultsBundle.putString("customProgramChapterUID", this.customProgramChapterUid);
      }
      this.drillResultsBundle.putString("customProgramDrillUID", this.customProgramDrillUid);
      if(customProgram.areStarsEnabled()) {
        this.drillResultsBundle.putInt("stars", drillStats.stars);
      }
      this.drillResultsBundle.putInt("timeBonus", drillStats.timeBonus);
      this.drillResultsBundle.putBoolean("comingDirectlyFromCustomDrillCard", comingDirectlyFromCustomDrillCard);
    } else if(isCustomDrill) {
      this.drillResultsBundle.putBoolean("customDrill", true);
      // The temporary preference is rewritten so the results screen and any later options screen
      // see the drill as played.
      App.setStringPreference("tempCustomDrill", customDrill.serialize());
      this.drillResultsBundle.putString("customDrillUID", customDrillUid);
      this.drillResultsBundle.putInt("timeBonus", drillStats.timeBonus);
      this.drillResultsBundle.putBoolean("comingDirectlyFromCustomDrillCard", comingDirectlyFromCustomDrillCard);
      this.drillResultsBundle.putBoolean("comingFromCustomTrainingWizard", comingFromCustomTrainingWizard);
    }

    this.drillResultsBundle.putInt("score", drillStats.score);
    this.drillResultsBundle.putInt("numberOfQuestions", drillStats.numberOfQuestions);
    this.drillResultsBundle.putInt("numberOfCorrectQuestions", drillStats.numberOfCorrectQuestions);
    this.drillResultsBundle.putInt("averageResponseTime", drillStats.averageResponseTime);
    this.drillResultsBundle.putInt("minimumResponseTime", drillStats.minimumResponseTime);
    this.drillResultsBundle.putInt("maximumResponseTime", drillStats.maximumResponseTime);
    this.drillResultsBundle.putBoolean("highScore", newBestScore);
    this.drillResultsBundle.putBoolean("equalScore", tiedBestScore);
    this.drillResultsBundle.putBoolean("firstTimeCompleted", firstTimeCompleted);
    this.drillResultsBundle.putInt("previousScore", previousScore);
    this.drillResultsBundle.putInt("previousScoreNumberOfStars", previousScoreNumberOfStars);
  }

  public void openDrillResults() {

    // Does nothing when detached. It expects finishDrill to have run, or the bundle to have been
    // restored from state.
    if(!isAdded()) {
      return;
    }

    /* Show results fragment */
    activity.startFragment(DrillResultsFragment.class, this.drillResultsBundle, null);
  }

  public void showInvalidConfigError() {
    // Logs the config with the drill number, which is 0 for custom drills. Only non-custom drills
    // also report an exception, and the user gets a toast before leaving.
    FeatureFlags.logError("Invalid drill configuration in drill " + (isWizardDrill ? wizardDrill.number :
                                                (isArcadeDrill ? arcadeDrill.number : 0)) +
                                               ": " + drillConfig.toString());
    if(!isCustomDrill) {
      ErrorReporter.logException(new RuntimeException("Invalid drill configuration"));
    }
    AppUtils.showToast(isCustomDrill ? R.string.error_custom_drill_config : R.string.error_drill_config);
    navigateUp();
  }
  
  @Override
  public void onPause() {
    super.onPause();

    // Reverses onResume: the listener is detached and the screen may sleep again.
    ScreenAwakeHelper screenAwakeHelper = activity.screenAwakeHelper;
    if(screenAwakeHelper != null) {
      screenAwakeHelper.listener = null;
      activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);

    // Keys written here are those that onCreateView reads back; program UIDs are only saved once a
    // program has been loaded.
    if(customDrillUid != null) {
      outState.putString("customDrillUID", customDrillUid);
      outState.putBoolean("comingDirectlyFromCustomDrillCard", comingDirectlyFromCustomDrillCard);
      outState.putBoolean("comingFromCustomTrainingWizard", comingFromCustomTrainingWizard);
    }

    if(customProgram != null) {
      outState.putString("customProgramUID", customProgramUid);
      outState.putString("customProgramChapterUID", customProgramChapterUid);
      outState.putString("customProgramDrillUID", customProgramDrillUid);
    }

    outState.putInt("status", drillStatus);
    if(drillStats != null) {
      outState.putSerializable("stats", drillStats);
    }
    if(drillResultsBundle != null) {
      outState.putBundle("drillResultsBundle", drillResultsBundle);
    }
    outState.putBoolean("helperDisplayed", isHelperDisplayed);
    outState.putBoolean("currentlyDisplayingWizard", isDisplayingWizard);
    outState.putBoolean("currentlyDisplayedWizardComesFromMenuClick", wizardFromMenuClick);
    outState.putInt("bypassHelper_replay", bypassHelperReplay);
    outState.putInt("bypassHelper_correct", bypassHelperCorrect);
    outState.putInt("bypassHelper_next", bypassHelperNext);
    outState.putInt("bypassHelper_validate", bypassHelperValidate);
  }

  @Override
  public void onStop() {

    // After a drill with at least one correct answer, each practice achievement is set to the
    // total capped at its target, so 73 gives 20, 50, 73, 73 and 73.
    int totalQuestions = App.getIntegerPreference("questions_answered_correctly", 0);
    if(drillStats != null && drillStats.numberOfCorrectQuestions > 0 && totalQuestions > 0) {
      // Update practice achievements with total question answered
      AchievementUtils.setAchievementSteps(R.string.achievement_practice, (totalQuestions < 20) ? totalQuestions : 20);
      AchievementUtils.setAchievementSteps(R.string.achievement_additional_practice, (totalQuestions < 50) ? totalQuestions : 50);
      AchievementUtils.setAchievementSteps(R.string.achievement_further_practice, (totalQuestions < 100) ? totalQuestions : 100);
      AchievementUtils.setAchievementSteps(R.string.achievement_and_even_further_practice, (totalQuestions < 500) ? totalQuestions : 500);
      AchievementUtils.setAchievementSteps(R.string.achievement_makes_perfect, (totalQuestions < 1000) ? totalQuestions : 1000);
    }

    super.onStop();
  }

  @Override
  public void resetWizardFlags() {
    // Clears both wizard flags, so a later tutorial is not treated as opened from the menu.
    isDisplayingWizard = false;
    wizardFromMenuClick = false;
  }

  public boolean showHelper() {
    // Returns true when something was shown. The save hint for an unsaved plain custom drill takes
    // precedence, then the wizard tutorial for wizard and arcade drills.
    if(isHelperDisplayed) {
      return false;
    }

    if(isCustomDrill && !isCustomProgramDrill && !isCustomDrillSaved && !OverlayHelper.hasBeenShown("overlay_helper_custom_drill_save")) {
      String[] helperKeys = {"overlay_helper_custom_drill_save"};
      // A new overlay dialog is created only when the activity has none, but the helper is marked
      // as displayed either way.
      if(activity.overlayHelper == null) {
        activity.overlayHelper = new OverlayHelperDialog(activity, -1, helperKeys);
      }
      isHelperDisplayed = true;
      return true;
    }

    Wizard wizard;
    if(isWizardDrill) {
      wizard = Wizard.forDrill(wizardDrill, activity, false);
    } else if(isArcadeDrill) {
      wizard = Wizard.forArcade(activity, false);
    } else {
      wizard = null;
    }

    if(wizard != null) {
      isDisplayingWizard = true;
      isHelperDisplayed = true;
      Wizard.show(wizard, activity);
      return true;
    }

    return false;
  }

  public boolean showPendingHelper() {
    // Shows the key left in pendingHelperKey once, then clears it so it does not repeat.
    if(!TextUtils.isEmpty(pendingHelperKey)) {
      isHelperDisplayed = true;
      String[] helperKeys = {pendingHelperKey};
      if(activity.overlayHelper == null) {
        activity.overlayHelper = new OverlayHelperDialog(activity, -1, helperKeys);
      }
      pendingHelperKey = null;
      return true;
    }
    return false;
  }

  public final void showWizard(Wizard wizard) {
    // Both flags are set before showing, so helpers are suppressed and the wizard state is saved
    // if the fragment is recreated.
    isDisplayingWizard = true;
    isHelperDisplayed = true;
    Wizard.show(wizard, activity);
  }

  /**
   * Empty timing callbacks from ScreenAwakeHelper.Listener, for subclasses to override.
   */
  @Override
  public void onQuestionTick(int tick, int beat, int group, long startTime) {}

  @Override
  public void onNoteEvent(int beatIndex, int totalBeats, int tick, int speedUnits, long startTime) {}
}
