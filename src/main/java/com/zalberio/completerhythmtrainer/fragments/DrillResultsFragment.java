/*
 * Shows the outcome of a finished drill and sends the user onward. g0 reads the arguments bundle
 * and works out which kind of drill was played: a DrillCatalog drill (levelDrill), an arcade
 * drill, a drill inside a custom program, or a standalone custom drill. It then inflates the
 * matching layout and fills a summary panel and a details panel with scores, stars, timings and
 * feedback text. On a fresh screen, animateResults counts up the score, time bonus and total one
 * after another, re-run every 20 ms through DrillResultsHandler messages, and then calls
 * revealResults; on restore or return, showResults jumps straight to the final values. o0 saves
 * the panel state, the open helper and the custom identifiers so g0 can rebuild the same screen,
 * and the back, retry and next actions pick their destination from whichever drill field is
 * non-null.
 */
package com.zalberio.completerhythmtrainer.fragments;

import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.Html;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import arcade.ArcadeDrillConfigs;

import com.zalberio.completerhythmtrainer.AchievementUtils;
import com.zalberio.completerhythmtrainer.App;
import com.zalberio.completerhythmtrainer.AppUtils;
import com.zalberio.completerhythmtrainer.ArcadeDrill;
import com.zalberio.completerhythmtrainer.Constants;
import com.zalberio.completerhythmtrainer.CustomDrill;
import com.zalberio.completerhythmtrainer.CustomProgram;
import com.zalberio.completerhythmtrainer.CustomProgramChapter;
import com.zalberio.completerhythmtrainer.CustomProgramDrill;
import com.zalberio.completerhythmtrainer.CustomProgramHelper;
import com.zalberio.completerhythmtrainer.DrillCatalog;
import com.zalberio.completerhythmtrainer.DrillConfig;
import com.zalberio.completerhythmtrainer.ImageLoader;
import com.zalberio.completerhythmtrainer.R;
import com.zalberio.completerhythmtrainer.SyncManager;
import com.zalberio.completerhythmtrainer.fragments.customdrills.OptionsFragment;

import core.ErrorReporter;
import core.QuestionGenerator;

import overlay.OverlayHelper;

import theme.ThemeUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class DrillResultsFragment extends BaseFragment {

  /**
   * Assigned only when a custom program UID arrives in the arguments. g0 calls f() on it before
   * loading the program and k() afterwards, including on the early return when loading fails. h1
   * raises its h flag for the duration of a reload.
   */
  public SyncManager programLoader;
  public CustomProgramHelper customProgramHelper;
  /**
   * Which of levelDrill, arcadeDrill and customProgram is non-null decides the drill kind, and
   * most methods test them in that order. A standalone custom drill leaves all three null and sets
   * only customDrill.
   */
  public DrillCatalog levelDrill;
  public ArcadeDrill arcadeDrill;
  /**
   * Together with customProgramChapter and customProgramDrill, this is resolved from the UIDs
   * below; the chapter stays null when the program has no chapters or no chapter UID was given.
   */
  public CustomProgram customProgram;
  public CustomProgramChapter customProgramChapter;
  public CustomProgramDrill customProgramDrill;
  /**
   * Set for program drills (taken from customProgramDrill) and for standalone custom drills
   * (rebuilt from the string stored under tempCustomDrill). Its type and config replace the
   * DrillCatalog or arcade ones.
   */
  public CustomDrill customDrill;
  public String customProgramUid;
  public String customProgramChapterUid;
  public String customProgramDrillUid;
  /**
   * UID of a standalone custom drill that has been saved; it stays null while the drill is
   * unsaved, which picks the unsaved feedback message and enables the save menu item.
   */
  public String customDrillUid;
  /**
   * True from the start for program drills and for custom drills that arrived with a UID. For the
   * others it becomes true only after the save menu action in i1.
   */
  public boolean customDrillSaved;
  /**
   * Passed to QuestionGenerator.n to choose between response-time display in seconds and precision
   * display in milliseconds. S0 also builds a string resource name from it, so "drill_type_" plus
   * the value must exist as a resource.
   */
  public int drillType;
  public DrillConfig drillConfig;

  /**
   * Score without the time bonus; g0 derives it by subtracting a positive timeBonus argument from
   * the raw score argument.
   */
  public int score;
  /**
   * Bonus shown separately; g0 clamps negative argument values to 0.
   */
  public int timeBonus;
  /**
   * The raw score argument, which already includes the bonus; this is what is shared, shown as the
   * total and saved with a custom drill.
   */
  public int totalScore;
  public TextView scoreText;
  public TextView timeBonusText;
  public TextView totalScoreText;
  /**
   * Read from the arguments only for layouts that display stars; otherwise it stays 0.
   */
  public int stars;
  /**
   * How many more correct answers would have reached the required stars. It stays 0 unless a
   * shortfall was computed, and a positive value switches on emphasis colours and the extra
   * details row.
   */
  public int questionsToRequiredStars;
  /**
   * Milliseconds by which the average response time exceeded drillConfig.timeLimit, set only while
   * the required stars were missed. A positive value triggers the "too slow" or "not precise
   * enough" feedback and the extra details rows.
   */
  public int responseTimeOverLimit;
  /**
   * -1 means no failure message was picked. Otherwise it is 0 or 1 and is saved as
   * randomDRCMStore, so a restored screen shows the same message instead of drawing again.
   */
  public int randomMessageIndex = -1;

  public int previousScore;
  /**
   * Star count of the previous best; it is compared with the current stars to decide whether
   * reaching 5 or the required stars is new.
   */
  public int previousScoreNumberOfStars;
  public boolean highScore = false;
  public boolean equalScore = false;
  public boolean firstTimeCompleted = false;

  /**
   * Drill number kept by startDrill before it calls X0(); Y0 later starts this drill.
   */
  public int pendingDrillNumber;
  /**
   * Set once, by revealResults. It makes showResults a no-op afterwards and makes the first tap or
   * space key finish the animation rather than open the details.
   */
  public boolean resultsShown;
  public boolean displayingDetails;
  /**
   * View id of the details helper text currently shown, or -1 when none is open; at most one
   * helper is visible at a time.
   */
  public int displayedDetailsHelper = -1;

  public int themeColor;
  /**
   * Asterisk view added to the fragment container while a standalone custom drill is unsaved; it
   * is held so it can be removed before another is added or when the screen pauses.
   */
  public TextView unsavedMarkerText;

  public LinearLayout resultsLayout;
  public LinearLayout detailsContainer;
  public LinearLayout detailsLayout;

  public boolean comingDirectlyFromCustomDrillCard;
  public boolean comingFromCustomTrainingWizard;

  /**
   * Created only on the animated path in g0; h0() clears its weak reference when the view is
   * destroyed.
   */
  public DrillResultsHandler resultsHandler;

  /**
   * The displayed counters climb toward score, timeBonus and totalScore. A start time of 0 means
   * that phase has not begun; the start times hold SystemClock.uptimeMillis() truncated to int.
   */
  public int animatedScore = 0;
  public int animatedTimeBonus = 0;
  public int animatedTotalScore = 0;
  public int scoreAnimationStart = 0;
  public int timeBonusAnimationStart = 0;
  public int totalScoreAnimationStart = 0;

  @Override
  public String R0() {
    if (levelDrill != null) {
      return String.format(S().getString(R.string.share_score_drill), levelDrill.b, levelDrill.c,
          levelDrill.d, totalScore);
    } else if (arcadeDrill != null) {
      return String.format(S().getString(R.string.share_arcade_score_drill), arcadeDrill.a,
          totalScore);
    } else if (customProgram != null) {
      if (customProgram.isWithChapters()) {
        return String.format(S().getString(R.string.share_custom_program_score_drill),
            customProgram.getDisplayName(-1), customProgram.getShareUID(),
            customProgram.getChapterNumber(customProgramChapterUid),
            customProgramChapter.getDrillNumber(customProgramDrillUid), totalScore);
      } else {
        return String.format(S().getString(R.string.share_custom_program_score_drill_no_chapter),
            customProgram.getDisplayName(-1), customProgram.getShareUID(),
            customProgram.getDrillNumber(customProgramDrillUid), totalScore);
      }
    } else {
      return null;
    }
  }

  @Override
  public String S0() {
    // Looks the label up by name at run time, for example drill type 7 becomes the string resource
    // drill_type_7 in the application package; getIdentifier returns 0 for a missing name, and
    // getString then throws.
    return S().getString(S().getIdentifier("drill_type_" + drillType, "string",
        e0.getApplicationContext().getPackageName()));
  }

  @Override
  public String T0() {
    if (levelDrill != null) {
      return String.format(S().getString(R.string.drill_number),
          levelDrill.b + "." + levelDrill.c + "." + levelDrill.d);
    } else if (arcadeDrill != null) {
      return String.format(S().getString(R.string.arcade_drill_number), arcadeDrill.a);
    } else if (customProgram != null) {
      if (customProgramChapter != null) {
        return String.format(S().getString(R.string.drill_number),
            customProgram.getChapterNumber(customProgramChapterUid) + "."
                + customProgramChapter.getDrillNumber(customProgramDrillUid));
      } else {
        return String.format(S().getString(R.string.drill_number),
            customProgram.getDrillNumber(customProgramDrillUid));
      }
    }
    return S().getString(R.string.title_customdrill);
  }

  @Override
  public View g0(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    super.g0(inflater, container, savedInstanceState);

    SystemClock.uptimeMillis();

    // State falls back to a bundle nested in the arguments under "savedInstanceState" when the
    // framework passes none, so both sources are read through the same variable below.
    Bundle args = D();
    Bundle state = savedInstanceState == null
        ? (args != null ? args.getBundle("savedInstanceState") : null)
        : savedInstanceState;
    String err = null;

    if (args != null) {

      // If we're loading a custom program drill, we need to get it here from the app
      customProgramUid = args.getString("customProgramUID");

      // An empty program UID is treated like a missing one, so the drill is then handled as a
      // standalone custom drill or a numbered drill.
      if (customProgramUid != null && !customProgramUid.isEmpty()) {
        programLoader = f0.d();
        customProgramHelper = f0.l();
        // Saved state wins over the arguments, so after a restore the fragment reloads the program
        // drill it was last showing.
        if (state != null && state.getString("customProgramUID") != null) {
          customProgramUid = state.getString("customProgramUID");
          customProgramChapterUid = state.getString("customProgramChapterUID");
          customProgramDrillUid = state.getString("customProgramDrillUID");
        } else {
          customProgramUid = args.getString("customProgramUID");
          customProgramChapterUid = args.getString("customProgramChapterUID");
          customProgramDrillUid = args.getString("customProgramDrillUID");
        }

        programLoader.f();
        // If loading the program, chapter and drill fails, the loader is released with k() and g0
        // returns null without building a view.
        if (!customProgramHelper.e(e0, customProgramUid, customProgramChapterUid,
            customProgramDrillUid)) {
          programLoader.k();
          return null;
        }
        customProgram = customProgramHelper.s().get(customProgramUid);
        if (customProgramChapterUid != null) {
          customProgramChapter = customProgram.getChapter(customProgramChapterUid);
        }
        // A drill UID is looked up in the chapter when there is one, otherwise in the program's
        // own drill list.
        if (customProgramDrillUid != null) {
          if (customProgramChapter != null) {
            customProgramDrill = customProgramChapter.getDrill(customProgramDrillUid);
          } else {
            customProgramDrill = customProgram.getDrill(customProgramDrillUid);
          }
        }
      }

      // For a program drill the type and config come from its custom drill, and the drill counts
      // as saved because it belongs to the program.
      if (customProgram != null) {
        customDrill = customProgramDrill.getCustomDrill();
        drillType = customDrill.n();
        drillConfig = customDrill.j();
        comingDirectlyFromCustomDrillCard =
            args.getBoolean("comingDirectlyFromCustomDrillCard", false);
        customDrillSaved = true;
      } else {
        // The serialized drill is read from App storage under tempCustomDrill only when the
        // customDrill flag is set; otherwise this branch treats the drill as numbered.
        String tempCustomDrill =
            args.getBoolean("customDrill", false) ? App.B("tempCustomDrill", null) : null;

        customDrillSaved = false;
        if (tempCustomDrill != null) {
          customDrill = new CustomDrill(tempCustomDrill);
          drillType = customDrill.n();
          drillConfig = customDrill.j();
          comingDirectlyFromCustomDrillCard =
              args.getBoolean("comingDirectlyFromCustomDrillCard", false);
          comingFromCustomTrainingWizard =
              args.getBoolean("comingFromCustomTrainingWizard", false);
          // A UID in the arguments takes precedence. Only when it is absent does saved state
          // supply the UID, along with the two navigation flags saved by o0 after an in-place
          // save.
          if (args.getString("customDrillUID") != null) {
            customDrillSaved = true;
            customDrillUid = args.getString("customDrillUID");
          } else if (state != null && state.getString("customDrillUID") != null) {
            customDrillSaved = true;
            customDrillUid = state.getString("customDrillUID");
            comingDirectlyFromCustomDrillCard =
                state.getBoolean("comingDirectlyFromCustomDrillCard", false);
            comingFromCustomTrainingWizard =
                state.getBoolean("comingFromCustomTrainingWizard", false);
          }
        } else {
          // Bundle.getInt returns 0 for a missing key, so 0 is treated as "no drill number" and
          // turned into the error below.
          int drillNumber = args.getInt("drillNumber");
          if (drillNumber == 0) {
            err = "drillNumber must be passed to the fragment.";
          } else {
            // Numbers below 111 select an arcade drill and the rest a DrillCatalog drill, each
            // with its own config source: drill 42 goes to ArcadeDrill, drill 111 to DrillCatalog.
            if (drillNumber < 111) {
              arcadeDrill = new ArcadeDrill(drillNumber);
              drillType = arcadeDrill.f();
              drillConfig = ArcadeDrillConfigs.e(arcadeDrill);
            } else {
              levelDrill = new DrillCatalog(drillNumber);
              drillType = levelDrill.B();
              drillConfig = ErrorReporter.c(levelDrill);
            }
            err = null;
          }
        }
      }
    } else {
      // With no arguments there is nothing to show, so the error is reported and the main screen
      // opened instead.
      ErrorReporter.g(new IllegalStateException("DrillResultsFragment called without args"));
      e0.G(MainFragment.class, null);
      return null;
    }

    // Only the numbered-drill branch can set err, and in that branch customProgram is null, so k()
    // here only runs if that changes.
    if (err != null) {
      ErrorReporter.g(new IllegalStateException(err));
      if (customProgram != null) {
        programLoader.k();
      }
      e0.G(MainFragment.class, null);
      return null;
    }

    // The action bar colour and themeColor follow the drill kind in the order program, arcade,
    // custom drill, DrillCatalog; only the last uses levelDrill.q(), which requires levelDrill to
    // be set when the other three are null.
    int themeColorOnActionBar =
        customProgram != null ? CustomProgramHelper.l(e0, customProgram)
            : arcadeDrill != null
                ? ThemeUtils.m(e0, R.attr.App_ActionBarArcadeColor)
                : customDrill != null ? ThemeUtils.m(e0, R.attr.App_ActionBarCustomDrillsColor)
                    : AppUtils.B(e0, levelDrill.q());
    themeColor =
        customProgram != null ? CustomProgramHelper.x(e0, customProgram)
            : arcadeDrill != null
                ? ThemeUtils.m(e0, R.attr.App_SecondaryArcadeColor)
                : customDrill != null ? ThemeUtils.m(e0, R.attr.App_SecondaryCustomDrillsColor)
                    : AppUtils.C(e0, levelDrill.q());

    // Star layouts are used for DrillCatalog drills and for programs with stars enabled, the
    // arcade layout for arcade drills, and the no-stars layout for everything else.
    int layoutId;
    if (levelDrill != null || (customProgram != null && customProgram.areStarsEnabled())) {
      layoutId = R.layout.fragment_drill_results;
    } else if (arcadeDrill != null) {
      layoutId = R.layout.fragment_arcade_drill_results;
    } else {
      layoutId = R.layout.fragment_drill_results_no_stars;
    }

    h0 = P0(R.layout.fragment_base, layoutId, container, themeColorOnActionBar);

    resultsLayout = h0.findViewById(R.id.drill_results_layout);
    detailsContainer = h0.findViewById(R.id.drill_results_details_container);
    detailsLayout = h0.findViewById(R.id.drill_results_details_layout);

    // Arcade and standalone custom drills have no next drill, so both panels hide next and the
    // left retry and show only the right-hand retry; the click listeners below follow the same
    // split.
    if (arcadeDrill != null || (customProgram == null && customDrill != null)) {
      // Arcade drills and custom drills outside of a program only get a retry button on the right
      resultsLayout.findViewById(R.id.next).setVisibility(View.GONE);
      resultsLayout.findViewById(R.id.retry).setVisibility(View.GONE);
      resultsLayout.findViewById(R.id.retry_right).setVisibility(View.VISIBLE);
      detailsContainer.findViewById(R.id.next).setVisibility(View.GONE);
      detailsContainer.findViewById(R.id.retry).setVisibility(View.GONE);
      detailsContainer.findViewById(R.id.retry_right).setVisibility(View.VISIBLE);
    }

    // The details panel width is the smaller of e0.x.d() and the dimension resource, so the
    // resource acts as an upper bound.
    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) detailsLayout.getLayoutParams();
    int detailsLayoutMaxWidth = S().getDimensionPixelSize(R.dimen.drillResultsDetails_layout_maxWidth);
    params.width = Math.min(e0.x.d(), detailsLayoutMaxWidth);
    detailsLayout.setLayoutParams(params);

    // A tap anywhere on the summary panel goes to onClick, where it either finishes the animation
    // or opens the details.
    resultsLayout.setOnClickListener(this);
    resultsLayout.findViewById(R.id.back).setOnClickListener(this);
    detailsContainer.findViewById(R.id.back).setOnClickListener(this);
    if (arcadeDrill != null || (customProgram == null && customDrill != null)) {
      resultsLayout.findViewById(R.id.retry_right).setOnClickListener(this);
      detailsContainer.findViewById(R.id.retry_right).setOnClickListener(this);
    } else {
      resultsLayout.findViewById(R.id.retry).setOnClickListener(this);
      detailsContainer.findViewById(R.id.retry).setOnClickListener(this);
      resultsLayout.findViewById(R.id.next).setOnClickListener(this);
      detailsContainer.findViewById(R.id.next).setOnClickListener(this);
    }

    // Stars are read only where the layout shows them; other drills keep stars at 0.
    if (levelDrill != null || (customProgram != null && customProgram.areStarsEnabled())) {
      stars = args.getInt("stars");
    }

    if (arcadeDrill == null) {
      score = args.getInt("score");
      // The score is the total score: we subtract the time bonus...
      if (args.getInt("timeBonus") > 0) {
        score -= args.getInt("timeBonus");
      }
      scoreText = resultsLayout.findViewById(R.id.score);
    }

    if (arcadeDrill == null) {
      timeBonus = args.getInt("timeBonus");
      // A negative bonus is shown as 0, but score above was not reduced by it, so score then
      // equals totalScore.
      if (timeBonus < 0) {
        timeBonus = 0;
      }
      timeBonusText = resultsLayout.findViewById(R.id.time_bonus);
    }

    // Arcade drills skip score and bonus entirely and show only this total, which is why scoreText
    // and timeBonusText stay null for them.
    totalScore = args.getInt("score");
    totalScoreText = resultsLayout.findViewById(R.id.total_score);
    totalScoreText.setTextColor(themeColor);

    ImageView backgroundImage = h0.findViewById(R.id.background_image);
    ImageLoader.c("drill_results_background.png",
        backgroundImage);
    int tintMode = ThemeUtils.m(e0, R.attr.App_DrillResultsBackgroundImageTint);
    // A theme tint value of 0 means the background image keeps its own colours.
    if (tintMode != 0) {
      ThemeUtils.a(backgroundImage, tintMode);
    }

    // Only DrillCatalog drills tint the empty star placeholders star1_0 to star5_0.
    if (levelDrill != null) {
      int tintMode2 = ThemeUtils.m(e0, R.attr.App_DrillResultsStarTint);
      if (tintMode2 != 0) {
        ThemeUtils.a(resultsLayout.findViewById(R.id.star1_0), tintMode2);
        ThemeUtils.a(resultsLayout.findViewById(R.id.star2_0), tintMode2);
        ThemeUtils.a(resultsLayout.findViewById(R.id.star3_0), tintMode2);
        ThemeUtils.a(resultsLayout.findViewById(R.id.star4_0), tintMode2);
        ThemeUtils.a(resultsLayout.findViewById(R.id.star5_0), tintMode2);
      }
    }

    highScore = args.getBoolean("highScore");
    equalScore = args.getBoolean("equalScore");
    firstTimeCompleted = args.getBoolean("firstTimeCompleted");
    previousScore = args.getInt("previousScore");
    previousScoreNumberOfStars = args.getInt("previousScoreNumberOfStars");

    int tintMode3 = ThemeUtils.m(e0, R.attr.App_DrillResultsInfosIconTint);
    if (tintMode3 != 0) {
      ThemeUtils.a(resultsLayout.findViewById(R.id.correct_answers_icon), tintMode3);
      ThemeUtils.a(resultsLayout.findViewById(R.id.average_response_time_icon), tintMode3);
      if (highScore) {
        ThemeUtils.a(resultsLayout.findViewById(R.id.high_score_icon), tintMode3);
      }
    }

    // For a DrillCatalog drill below 3 stars, the overshoot is average minus limit. Example:
    // average 1450 ms against a 1200 ms limit gives responseTimeOverLimit 250.
    if (levelDrill != null && stars < 3
        && args.getInt("averageResponseTime") > drillConfig.timeLimit) {
      responseTimeOverLimit = args.getInt("averageResponseTime") - drillConfig.timeLimit;
    }
    // Program drills count the overshoot only when the config forces the time limit, progression
    // is on and the stars fall short of the program's required count; otherwise it stays 0.
    if (customProgram != null && drillConfig.forcedTimeLimit && customProgram.isProgressionEnabled()
        && stars < customProgram.getRequiredStars()
        && args.getInt("averageResponseTime") > drillConfig.timeLimit) {
      responseTimeOverLimit = args.getInt("averageResponseTime") - drillConfig.timeLimit;
    }

    // Required correct answers equal numberOfQuestions minus getMaxWrongAnswers(3). Example: 20
    // questions with 4 allowed wrong needs 16, so 13 correct gives questionsToRequiredStars 20 -
    // 13 - 4 = 3.
    if (levelDrill != null && stars < 3 && args.getInt("numberOfQuestions")
        - drillConfig.getMaxWrongAnswers(3) > args.getInt("numberOfCorrectQuestions")) {
      questionsToRequiredStars = args.getInt("numberOfQuestions")
          - args.getInt("numberOfCorrectQuestions") - drillConfig.getMaxWrongAnswers(3);
    }
    // Same shortfall for program drills, measured against the program's required stars and only
    // with progression enabled. The correct-answers text below is wrapped in the emphasis colour
    // when this or the DrillCatalog shortfall is positive.
    if (customProgram != null && customProgram.isProgressionEnabled()
        && stars < customProgram.getRequiredStars()
        && args.getInt("numberOfQuestions") - drillConfig
            .getMaxWrongAnswers(customProgram.getRequiredStars()) > args
                .getInt("numberOfCorrectQuestions")) {
      questionsToRequiredStars = args.getInt("numberOfQuestions")
          - args.getInt("numberOfCorrectQuestions")
          - drillConfig.getMaxWrongAnswers(customProgram.getRequiredStars());
    }

    ((TextView) resultsLayout.findViewById(R.id.correct_answers)).setText(Html.fromHtml(
        (questionsToRequiredStars > 0
            ? "<font color=\"" + ThemeUtils
                .f(ThemeUtils.m(e0, R.attr.App_DrillResultsInfosEmphasisTextColor))
                + "\">"
            : "")
            + args.getInt("numberOfCorrectQuestions") + (questionsToRequiredStars > 0 ? "</font>" : "")
            + "/" + args.getInt("numberOfQuestions")));

    String averageResponseTime;
    String maxResponseTime;
    TextView averageResponseTimeText;
    // Response-time drills show the average in seconds with three decimals, for example 1234 ms
    // becomes 1.234s; String.format uses the default locale, so the decimal separator can be a
    // comma. Other drills show precision in whole milliseconds.
    if (QuestionGenerator.n(drillType)) {
      resultsLayout.findViewById(R.id.average_precision_layout).setVisibility(View.GONE);
      resultsLayout.findViewById(R.id.average_response_time_layout).setVisibility(View.VISIBLE);

      averageResponseTime =
          String.format("%.3f", ((double) args.getInt("averageResponseTime") / 1000.0)) + "s";
      maxResponseTime = String.format("%.3f", ((double) drillConfig.timeLimit / 1000.0)) + "s";
      averageResponseTimeText = resultsLayout.findViewById(R.id.average_response_time);
    } else {
      resultsLayout.findViewById(R.id.average_precision_layout).setVisibility(View.VISIBLE);
      resultsLayout.findViewById(R.id.average_response_time_layout).setVisibility(View.GONE);

      averageResponseTime = args.getInt("averageResponseTime") + "ms";
      maxResponseTime = drillConfig.timeLimit + "ms";
      averageResponseTimeText = resultsLayout.findViewById(R.id.average_precision);
    }

    // When the average exceeds the limit, the average is coloured and followed by " / " and the
    // limit; otherwise only the average is shown.
    averageResponseTimeText.setText(Html.fromHtml(
        args.getInt("averageResponseTime") > drillConfig.timeLimit
            ? "<font color=\"" + ThemeUtils
                .f(ThemeUtils.m(e0, R.attr.App_DrillResultsInfosEmphasisTextColor))
                + "\">" + averageResponseTime + "</font> / " + maxResponseTime
            : averageResponseTime));

    TextView resultTitle = resultsLayout.findViewById(R.id.drill_results_title);
    TextView resultText = resultsLayout.findViewById(R.id.drill_results_text);

    // DrillCatalog drills need 3 stars; program drills use the program's own requirement, which
    // may be 0.
    int requiredStars = 3;
    if (customProgram != null) {
      requiredStars = customProgram.getRequiredStars();
    }

    // Drills without stars, meaning standalone custom drills and programs with stars disabled, get
    // feedback based on perfection and high score alone.
    if ((customDrill != null && customProgram == null)
        || (customProgram != null && !customProgram.areStarsEnabled())) {
      // An unsaved standalone drill has no high score to compare with, so it gets its own message
      // before any other check.
      if (customProgram == null && customDrillUid == null) {
        FeedbackUpdater.a(this, R.string.drcm_unsaved_custom_drill_title, resultTitle,
            R.string.drcm_unsaved_custom_drill_text, resultText);
      } else if (!highScore && args.getInt("numberOfQuestions") == args.getInt("numberOfCorrectQuestions")) {
        if (QuestionGenerator.n(drillType)) {
          FeedbackUpdater.a(this, R.string.drcm_perfect_high_score_not_beaten_title, resultTitle,
              R.string.drcm_perfect_high_score_not_beaten_text, resultText);
        } else {
          FeedbackUpdater.a(this, R.string.drcm_perfect_high_score_not_beaten_precision_title,
              resultTitle, R.string.drcm_perfect_high_score_not_beaten_precision_text, resultText);
        }
      } else if (args.getInt("numberOfQuestions") == args.getInt("numberOfCorrectQuestions")) {
        FeedbackUpdater.a(this, R.string.drcm_perfect_title, resultTitle, R.string.drcm_perfect_text,
            resultText);
      } else if (firstTimeCompleted) {
        FeedbackUpdater.a(this, R.string.drcm_first_time_title, resultTitle, R.string.drcm_first_time_text,
            resultText);
      } else if (highScore) {
        FeedbackUpdater.a(this, R.string.drcm_high_score_beaten_title, resultTitle,
            R.string.drcm_high_score_beaten_text, resultText);
      } else if (equalScore) {
        FeedbackUpdater.a(this, R.string.drcm_high_score_equal_title, resultTitle,
            R.string.drcm_high_score_equal_text, resultText);
      } else {
        FeedbackUpdater.a(this, R.string.drcm_high_score_not_beaten_title, resultTitle,
            R.string.drcm_high_score_not_beaten_text, resultText);
      }
    } else if (arcadeDrill != null) {
      if (firstTimeCompleted) {
        FeedbackUpdater.a(this, R.string.drcm_first_time_title, resultTitle, R.string.drcm_first_time_text,
            resultText);
      } else if (highScore) {
        FeedbackUpdater.a(this, R.string.drcm_high_score_beaten_title, resultTitle,
            R.string.drcm_high_score_beaten_text, resultText);
      } else if (equalScore) {
        FeedbackUpdater.a(this, R.string.drcm_high_score_equal_title, resultTitle,
            R.string.drcm_high_score_equal_text, resultText);
      } else {
        FeedbackUpdater.a(this, R.string.drcm_high_score_not_beaten_title, resultTitle,
            R.string.drcm_high_score_not_beaten_text, resultText);
      }
    } else {
      // Star drills: 5 stars with a previous best below 5, or a first completion, earns the
      // perfect message; a repeated 5 falls back to the high score wording.
      if (stars == 5) {
        if (firstTimeCompleted || previousScoreNumberOfStars < 5) {
          FeedbackUpdater.a(this, R.string.drcm_perfect_five_stars_title, resultTitle,
              R.string.drcm_perfect_five_stars_text, resultText);
        } else if (highScore) {
          FeedbackUpdater.a(this, R.string.drcm_high_score_beaten_title, resultTitle,
              R.string.drcm_high_score_beaten_text, resultText);
        } else if (equalScore) {
          FeedbackUpdater.a(this, R.string.drcm_high_score_equal_title, resultTitle,
              R.string.drcm_high_score_equal_text, resultText);
        } else if (QuestionGenerator.n(drillType)) {
          FeedbackUpdater.a(this, R.string.drcm_perfect_high_score_not_beaten_title, resultTitle,
              R.string.drcm_perfect_high_score_not_beaten_text, resultText);
        } else {
          FeedbackUpdater.a(this, R.string.drcm_perfect_high_score_not_beaten_precision_title,
              resultTitle, R.string.drcm_perfect_high_score_not_beaten_precision_text, resultText);
        }
      } else if (stars > requiredStars) {
        if (firstTimeCompleted) {
          if (stars >= 4) {
            FeedbackUpdater.a(this, R.string.drcm_almost_perfect_title, resultTitle,
                R.string.drcm_almost_perfect_text, resultText);
          } else {
            if (requiredStars > 0) {
              resultTitle.setText(
                  S().getString(R.string.drcm_required_stars_earned_title));
              resultText.setText(String.format(
                  S().getString(R.string.drcm_required_stars_earned_text), requiredStars));
            } else {
              FeedbackUpdater.a(this, R.string.drcm_first_time_title, resultTitle,
                  R.string.drcm_first_time_text, resultText);
            }
          }
        } else if (highScore) {
          FeedbackUpdater.a(this, R.string.drcm_high_score_beaten_title, resultTitle,
              R.string.drcm_high_score_beaten_text, resultText);
        } else if (equalScore) {
          FeedbackUpdater.a(this, R.string.drcm_high_score_equal_title, resultTitle,
              R.string.drcm_high_score_equal_text, resultText);
        } else {
          FeedbackUpdater.a(this, R.string.drcm_high_score_not_beaten_title, resultTitle,
              R.string.drcm_high_score_not_beaten_text, resultText);
        }
      } else if (stars == requiredStars) {
        if (firstTimeCompleted || previousScoreNumberOfStars < stars) {
          resultTitle.setText(
              S().getString(R.string.drcm_required_stars_earned_title));
          resultText.setText(String.format(
              S().getString(R.string.drcm_required_stars_earned_text), stars));
        } else if (highScore) {
          FeedbackUpdater.a(this, R.string.drcm_high_score_beaten_title, resultTitle,
              R.string.drcm_high_score_beaten_text, resultText);
        } else if (equalScore) {
          FeedbackUpdater.a(this, R.string.drcm_high_score_equal_title, resultTitle,
              R.string.drcm_high_score_equal_text, resultText);
        } else {
          FeedbackUpdater.a(this, R.string.drcm_high_score_not_beaten_title, resultTitle,
              R.string.drcm_high_score_not_beaten_text, resultText);
        }
      } else if (responseTimeOverLimit > 0 && questionsToRequiredStars <= 0) {
        if (firstTimeCompleted || highScore || equalScore) {
          if (QuestionGenerator.n(drillType)) {
            if (responseTimeOverLimit <= 2000) {
              FeedbackUpdater.a(this, R.string.drcm_almost_title, resultTitle,
                  R.string.drcm_almost_a_little_too_slow_text, resultText);
            } else {
              FeedbackUpdater.a(this, R.string.drcm_almost_title, resultTitle,
                  R.string.drcm_almost_too_slow_text, resultText);
            }
          } else {
            if (responseTimeOverLimit <= 50) {
              FeedbackUpdater.a(this, R.string.drcm_almost_title, resultTitle,
                  R.string.drcm_almost_a_little_not_precise_enough_text, resultText);
            } else {
              FeedbackUpdater.a(this, R.string.drcm_almost_title, resultTitle,
                  R.string.drcm_almost_not_precise_enough_text, resultText);
            }
          }
        } else
          FeedbackUpdater.a(this, R.string.drcm_high_score_not_beaten_title, resultTitle,
              R.string.drcm_high_score_not_beaten_text, resultText);
      } else if (questionsToRequiredStars <= 4) {
        if (firstTimeCompleted || equalScore) {
          resultTitle.setText(S().getString(R.string.drcm_almost_title));
          resultText.setText(
              String.format(S().getString(R.string.drcm_almost_a_few_more_right_answers_text),
                  requiredStars));
        } else if (highScore) {
          FeedbackUpdater.a(this, R.string.drcm_making_progress_title, resultTitle,
              R.string.drcm_making_progress_text, resultText);
        } else {
          FeedbackUpdater.a(this, R.string.drcm_high_score_not_beaten_title, resultTitle,
              R.string.drcm_high_score_not_beaten_text, resultText);
        }
      } else if (firstTimeCompleted) {
        FeedbackUpdater.a(this, R.string.drcm_first_time_title, resultTitle, R.string.drcm_first_time_text,
            resultText);
      } else if (highScore) {
        FeedbackUpdater.a(this, R.string.drcm_making_progress_title, resultTitle,
            R.string.drcm_making_progress_text, resultText);
      } else {
        // A failed attempt on a drill whose previous best already met the requirement just reports
        // the high score was not beaten; otherwise one of two encouragement texts is drawn.
        if (previousScoreNumberOfStars >= requiredStars) {
          FeedbackUpdater.a(this, R.string.drcm_high_score_not_beaten_title, resultTitle,
              R.string.drcm_high_score_not_beaten_text, resultText);
        } else {
          randomMessageIndex = n0.nextInt(2);
          // The draw above is still made on restore, but a saved index replaces it so the text
          // does not change on rotation.
          if (state != null) {
            int tmpRandom = state.getInt("randomDRCMStore", -1);
            if (tmpRandom != -1) {
              randomMessageIndex = tmpRandom;
            }
          }

          resultTitle.setText(
              S().getString(R.string.drcm_failed_drill_title));
          if (randomMessageIndex == 0) {
            resultText.setText(
                S().getString(R.string.drcm_keep_practicing_text));
          } else {
            resultText.setText(
                S().getString(R.string.drcm_take_a_break_text));
          }
        }
      }
    }

    int detailsEmphasisTextColor =
        ThemeUtils.m(e0, R.attr.App_DrillResultsDetailsEmphasisTextColor);

    // The stars row shows stars out of 5, coloured for emphasis when below the requirement, and
    // its helper wording depends on whether the program unlocks progressively, uses progression,
    // or does not require stars.
    if ((levelDrill != null || (customProgram != null && customProgram.areStarsEnabled()))) {
      detailsLayout.findViewById(R.id.details_stars_layout).setVisibility(View.VISIBLE);
      TextView stars = detailsLayout.findViewById(R.id.details_stars);
      stars.setText(this.stars + "/5");
      if (this.stars < requiredStars) {
        stars.setTextColor(detailsEmphasisTextColor);
      }
      TextView starsHelper = detailsLayout.findViewById(R.id.details_stars_helper);
      starsHelper.setText(customProgram == null
          ? String.format(
              S().getString(R.string.drill_results_details_helpers_stars_unlocked),
              requiredStars)
          : customProgram.isProgressivelyUnlocked()
              ? String.format(
                  S().getString(R.string.drill_results_details_helpers_stars),
                  requiredStars)
              : customProgram.isProgressionEnabled()
                  ? String.format(
                      S().getString(R.string.drill_results_details_helpers_stars_unlocked),
                      requiredStars)
                  : S().getString(
                      R.string.drill_results_details_helpers_stars_not_required));
      detailsLayout.findViewById(R.id.details_stars_layout).setOnClickListener(
          new OnClickListener() {
            @Override
            public void onClick(View view) {
              showDetailsHelper(R.id.details_stars_helper);
            }
          });
    } else {
      detailsLayout.findViewById(R.id.details_stars_layout).setVisibility(View.GONE);
      // Without stars, the row is hidden along with the child two positions after it in
      // detailsLayout, so changing the details layout order affects what disappears here.
      detailsLayout.getChildAt(detailsLayout.indexOfChild(detailsLayout.findViewById(R.id.details_stars_layout)) + 2).setVisibility(View.GONE);
    }

    detailsLayout.findViewById(R.id.details_score_layout).setVisibility(View.VISIBLE);
    if (arcadeDrill == null) {
      ((TextView) detailsLayout.findViewById(R.id.details_score)).setText(score + "");
      // The forced-time-limit helper is used for DrillCatalog drills and for program drills with
      // progression and a forced limit; every other custom drill gets the plain score helper.
      if (customDrill != null
          && (customProgram == null || !customProgram.isProgressionEnabled()
              || !drillConfig.forcedTimeLimit)) {
        ((TextView) detailsLayout.findViewById(R.id.details_score_helper))
            .setText(R.string.drill_results_details_helpers_score);
      } else {
        ((TextView) detailsLayout.findViewById(R.id.details_score_helper))
            .setText(String.format(
                S().getString(
                    R.string.drill_results_details_helpers_score_forced_time_limit),
                requiredStars));
      }
    } else {
      ((TextView) detailsLayout.findViewById(R.id.details_score)).setText(totalScore + "");
      ((TextView) detailsLayout.findViewById(R.id.details_score_helper))
          .setText(R.string.drill_results_details_helpers_score_arcade);
    }
    detailsLayout.findViewById(R.id.details_score_layout).setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View view) {
        showDetailsHelper(R.id.details_score_helper);
      }
    });

    // Precision drills show their bonus as a precision bonus and hide the time bonus row; arcade
    // drills hide both, since they have no bonus.
    if (!QuestionGenerator.n(drillType)) {
      detailsLayout.findViewById(R.id.details_time_bonus_layout).setVisibility(View.GONE);
      if (arcadeDrill == null) {
        detailsLayout.findViewById(R.id.details_precision_bonus_layout)
            .setVisibility(View.VISIBLE);
        ((TextView) detailsLayout.findViewById(R.id.details_precision_bonus))
            .setText(timeBonus + "");
        // A bonus of exactly 1 point uses the singular text; any other value is formatted into the
        // plural text.
        if (drillConfig.bonusPoints == 1) {
          ((TextView) detailsLayout.findViewById(R.id.details_precision_bonus_helper))
              .setText(R.string.drill_results_details_helpers_precision_bonus_1point);
        } else {
          ((TextView) detailsLayout.findViewById(R.id.details_precision_bonus_helper)).setText(
              String.format(
                  S().getString(
                      R.string.drill_results_details_helpers_precision_bonus),
                  drillConfig.bonusPoints));
        }
        detailsLayout.findViewById(R.id.details_precision_bonus_layout)
            .setOnClickListener(new OnClickListener() {
              @Override
              public void onClick(View view) {
                showDetailsHelper(R.id.details_precision_bonus_helper);
              }
            });
      } else {
        detailsLayout.findViewById(R.id.details_precision_bonus_layout).setVisibility(View.GONE);
      }
    }

    // Response-time drills show the mirror image: the time bonus row, with the precision bonus row
    // hidden.
    if (QuestionGenerator.n(drillType)) {
      detailsLayout.findViewById(R.id.details_precision_bonus_layout).setVisibility(View.GONE);
      if (arcadeDrill == null) {
        detailsLayout.findViewById(R.id.details_time_bonus_layout).setVisibility(View.VISIBLE);
        ((TextView) detailsLayout.findViewById(R.id.details_time_bonus)).setText(timeBonus + "");
        if (drillConfig.bonusPoints == 1) {
          ((TextView) detailsLayout.findViewById(R.id.details_time_bonus_helper))
              .setText(R.string.drill_results_details_helpers_time_bonus_1point);
        } else {
          ((TextView) detailsLayout.findViewById(R.id.details_time_bonus_helper)).setText(
              String.format(
                  S().getString(R.string.drill_results_details_helpers_time_bonus),
                  drillConfig.bonusPoints));
        }
        detailsLayout.findViewById(R.id.details_time_bonus_layout)
            .setOnClickListener(new OnClickListener() {
              @Override
              public void onClick(View view) {
                showDetailsHelper(R.id.details_time_bonus_helper);
              }
            });
      } else {
        detailsLayout.findViewById(R.id.details_time_bonus_layout).setVisibility(View.GONE);
      }
    }

    if (arcadeDrill == null) {
      detailsLayout.findViewById(R.id.details_total_score_layout).setVisibility(View.VISIBLE);
      ((TextView) detailsLayout.findViewById(R.id.details_total_score)).setText(totalScore + "");
      detailsLayout.findViewById(R.id.details_total_score_layout)
          .setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
              showDetailsHelper(R.id.details_total_score_helper);
            }
          });
    } else {
      detailsLayout.findViewById(R.id.details_total_score_layout).setVisibility(View.GONE);
    }

    // After a new high score the old one is shown as the previous high score, and otherwise as the
    // current high score. A previousScore of 0 hides both rows, so at most one of them is visible.
    if (highScore && previousScore > 0) {
      detailsLayout.findViewById(R.id.details_previous_high_score_layout)
          .setVisibility(View.VISIBLE);
      ((TextView) detailsLayout.findViewById(R.id.details_previous_high_score)).setText(previousScore+"");
      detailsLayout.findViewById(R.id.details_previous_high_score_layout)
          .setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
              showDetailsHelper(R.id.details_previous_high_score_helper);
            }
          });
    } else {
      detailsLayout.findViewById(R.id.details_previous_high_score_layout).setVisibility(View.GONE);
    }
    if (!highScore && previousScore > 0) {
      detailsLayout.findViewById(R.id.details_high_score_layout).setVisibility(View.VISIBLE);
      ((TextView) detailsLayout.findViewById(R.id.details_high_score)).setText(previousScore+"");
      detailsLayout.findViewById(R.id.details_high_score_layout)
          .setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
              showDetailsHelper(R.id.details_high_score_helper);
            }
          });
    } else {
      detailsLayout.findViewById(R.id.details_high_score_layout).setVisibility(View.GONE);
    }

    TextView correctQuestions = detailsLayout.findViewById(R.id.details_correct_questions);
    correctQuestions.setText(
        args.getInt("numberOfCorrectQuestions") + "/" + args.getInt("numberOfQuestions"));
    if (questionsToRequiredStars > 0) {
      correctQuestions.setTextColor(detailsEmphasisTextColor);
    }
    detailsLayout.findViewById(R.id.details_correct_questions_layout)
        .setOnClickListener(new OnClickListener() {
          @Override
          public void onClick(View view) {
            showDetailsHelper(R.id.details_correct_questions_helper);
          }
        });

    // The target shown is numberOfQuestions minus the allowed wrong answers out of
    // numberOfQuestions, for example 16/20. It uses 3 stars for DrillCatalog drills and the
    // program's requirement otherwise; a positive shortfall only arises for those two kinds.
    if (questionsToRequiredStars > 0) {
      detailsLayout.findViewById(R.id.details_questions_to_earn_required_stars_layout).setVisibility(View.VISIBLE);
      ((TextView) detailsLayout.findViewById(R.id.details_questions_to_earn_required_stars_text))
          .setText(
              String.format(
                  S().getString(
                      R.string.drill_results_details_questions_to_earn_required_stars),
                  requiredStars));
      ((TextView) detailsLayout.findViewById(R.id.details_questions_to_earn_required_stars_helper))
          .setText(String.format(
              S().getString(
                  R.string.drill_results_details_helpers_questions_to_earn_required_stars),
              requiredStars));
      ((TextView) detailsLayout.findViewById(R.id.details_questions_to_earn_required_stars)).setText(
          (args.getInt("numberOfQuestions") - drillConfig
              .getMaxWrongAnswers(
                  levelDrill != null ? 3 : customProgram.getRequiredStars()))
              + "/" + args.getInt("numberOfQuestions"));
      detailsLayout.findViewById(R.id.details_questions_to_earn_required_stars_layout)
          .setOnClickListener(
              new OnClickListener() {
                @Override
                public void onClick(View view) {
                  showDetailsHelper(R.id.details_questions_to_earn_required_stars_helper);
                }
              });
    } else {
      detailsLayout.findViewById(R.id.details_questions_to_earn_required_stars_layout).setVisibility(View.GONE);
    }

    // Precision drills hide every response-time row and fill the min, max and average precision
    // rows in milliseconds.
    if (!QuestionGenerator.n(drillType)) {
      detailsLayout.findViewById(R.id.details_min_response_time_layout).setVisibility(View.GONE);
      detailsLayout.findViewById(R.id.details_max_response_time_layout).setVisibility(View.GONE);
      detailsLayout.findViewById(R.id.details_average_response_time_layout).setVisibility(View.GONE);
      detailsLayout.findViewById(R.id.details_high_score_response_time_layout)
          .setVisibility(View.GONE);
      detailsLayout.findViewById(R.id.details_time_to_earn_required_stars_layout)
          .setVisibility(View.GONE);

      ((TextView) detailsLayout.findViewById(R.id.details_min_precision))
          .setText(args.getInt("minimumResponseTime") + "ms");
      detailsLayout.findViewById(R.id.details_min_precision_layout)
          .setOnClickListener(
              new OnClickListener() {
                @Override
                public void onClick(View view) {
                  showDetailsHelper(R.id.details_min_precision_helper);
                }
              });

      ((TextView) detailsLayout.findViewById(R.id.details_max_precision))
          .setText(args.getInt("maximumResponseTime") + "ms");
      detailsLayout.findViewById(R.id.details_max_precision_layout)
          .setOnClickListener(
              new OnClickListener() {
                @Override
                public void onClick(View view) {
                  showDetailsHelper(R.id.details_max_precision_helper);
                }
              });

      TextView averagePrecision = detailsLayout.findViewById(R.id.details_average_precision);
      averagePrecision.setText(args.getInt("averageResponseTime") + "ms");
      if (responseTimeOverLimit > 0) {
        averagePrecision.setTextColor(detailsEmphasisTextColor);
      }
      detailsLayout.findViewById(R.id.details_average_precision_layout)
          .setOnClickListener(
              new OnClickListener() {
                @Override
                public void onClick(View view) {
                  showDetailsHelper(R.id.details_average_precision_helper);
                }
              });

      // A perfect run that neither beat nor equalled the high score shows the precision that would
      // have matched it; this needs 5 stars for DrillCatalog drills, or all answers correct for
      // custom drills.
      if (((levelDrill != null && stars == 5)
          || (customDrill != null && args.getInt("numberOfQuestions") == args
              .getInt("numberOfCorrectQuestions"))) && !highScore && !equalScore) {
        // The previous score's bonus part is converted back to milliseconds. Example: timeLimit
        // 1000, previousScore 1300, 20 questions at 50 points, bonusPoints 10 gives 1000 - (1300 -
        // 1000) / 10 = 970 ms.
        int highScoreResponseTime =
            drillConfig.timeLimit - (previousScore - drillConfig.numberOfQuestions
                * drillConfig.pointsPerAnswer) / drillConfig.bonusPoints;
        detailsLayout.findViewById(R.id.details_high_score_precision_layout)
            .setVisibility(View.VISIBLE);
        ((TextView) detailsLayout.findViewById(R.id.details_high_score_precision))
            .setText(highScoreResponseTime + "ms");
        detailsLayout.findViewById(R.id.details_high_score_precision_layout)
            .setOnClickListener(
                new OnClickListener() {
                  @Override
                  public void onClick(View view) {
                    showDetailsHelper(R.id.details_high_score_precision_helper);
                  }
                });
      } else {
        detailsLayout.findViewById(R.id.details_high_score_precision_layout)
            .setVisibility(View.GONE);
      }

      // When the average overshot, the row shows drillConfig.timeLimit as the precision needed for
      // the required stars.
      if (responseTimeOverLimit > 0) {
        detailsLayout.findViewById(R.id.details_precision_to_earn_required_stars_layout).setVisibility(View.VISIBLE);
        ((TextView) detailsLayout.findViewById(R.id.details_precision_to_earn_required_stars_text))
            .setText(String.format(
                S().getString(
                    R.string.drill_results_details_precision_to_earn_required_stars),
                requiredStars));
        ((TextView) detailsLayout.findViewById(R.id.details_precision_to_earn_required_stars_helper))
            .setText(String.format(
                S().getString(
                    R.string.drill_results_details_helpers_precision_to_earn_required_stars),
                requiredStars));
        ((TextView) detailsLayout.findViewById(R.id.details_precision_to_earn_required_stars))
            .setText(drillConfig.timeLimit + "ms");
        detailsLayout.findViewById(R.id.details_precision_to_earn_required_stars_layout)
            .setOnClickListener(
                new OnClickListener() {
                  @Override
                  public void onClick(View view) {
                    showDetailsHelper(R.id.details_precision_to_earn_required_stars_helper);
                  }
                });
      } else {
        detailsLayout.findViewById(R.id.details_precision_to_earn_required_stars_layout).setVisibility(View.GONE);
      }
    }

    // Response-time drills hide every precision row and show min, max and average in seconds with
    // three decimals.
    if (QuestionGenerator.n(drillType)) {
      detailsLayout.findViewById(R.id.details_min_precision_layout).setVisibility(View.GONE);
      detailsLayout.findViewById(R.id.details_max_precision_layout).setVisibility(View.GONE);
      detailsLayout.findViewById(R.id.details_average_precision_layout).setVisibility(View.GONE);
      detailsLayout.findViewById(R.id.details_high_score_precision_layout).setVisibility(View.GONE);
      detailsLayout.findViewById(R.id.details_precision_to_earn_required_stars_layout)
          .setVisibility(View.GONE);

      TextView minResponseTime =
          detailsLayout.findViewById(R.id.details_min_response_time);
      minResponseTime.setText(
          String.format("%.3f", ((double) args.getInt("minimumResponseTime") / 1000.0)) + "s");
      detailsLayout.findViewById(R.id.details_min_response_time_layout)
          .setOnClickListener(
              new OnClickListener() {
                @Override
                public void onClick(View view) {
                  showDetailsHelper(R.id.details_min_response_time_helper);
                }
              });

      TextView maxResponseTimeView =
          detailsLayout.findViewById(R.id.details_max_response_time);
      maxResponseTimeView.setText(
          String.format("%.3f", ((double) args.getInt("maximumResponseTime") / 1000.0)) + "s");
      detailsLayout.findViewById(R.id.details_max_response_time_layout)
          .setOnClickListener(
              new OnClickListener() {
                @Override
                public void onClick(View view) {
                  showDetailsHelper(R.id.details_max_response_time_helper);
                }
              });

      TextView averageResponseTimeView =
          detailsLayout.findViewById(R.id.details_average_response_time);
      averageResponseTimeView.setText(
          String.format("%.3f", ((double) args.getInt("averageResponseTime") / 1000.0)) + "s");
      if (responseTimeOverLimit > 0) {
        averageResponseTimeView.setTextColor(detailsEmphasisTextColor);
      }
      detailsLayout.findViewById(R.id.details_average_response_time_layout)
          .setOnClickListener(
              new OnClickListener() {
                @Override
                public void onClick(View view) {
                  showDetailsHelper(R.id.details_average_response_time_helper);
                }
              });

      if (((levelDrill != null && stars == 5)
          || (customDrill != null && args.getInt("numberOfQuestions") == args
              .getInt("numberOfCorrectQuestions"))) && !highScore && !equalScore) {
        // Same back-conversion, with a factor of 1000 before the division. Example: timeLimit
        // 3000, previousScore 1300, base 1000, bonusPoints 200 gives 3000 - 300 * 1000 / 200 =
        // 1500, displayed as 1.500s.
        int highScoreResponseTime =
            drillConfig.timeLimit - (previousScore - drillConfig.numberOfQuestions
                * drillConfig.pointsPerAnswer)
                * 1000 / drillConfig.bonusPoints;
        detailsLayout.findViewById(R.id.details_high_score_response_time_layout)
            .setVisibility(View.VISIBLE);
        TextView highScoreResponseTimeText =
            detailsLayout.findViewById(R.id.details_high_score_response_time);
        highScoreResponseTimeText.setText(
            (String.format("%.3f", ((double) highScoreResponseTime / 1000.0)) + "s"));
        detailsLayout.findViewById(R.id.details_high_score_response_time_layout)
            .setOnClickListener(
                new OnClickListener() {
                  @Override
                  public void onClick(View view) {
                    showDetailsHelper(R.id.details_high_score_response_time_helper);
                  }
                });
      } else {
        detailsLayout.findViewById(R.id.details_high_score_response_time_layout)
            .setVisibility(View.GONE);
      }

      if (responseTimeOverLimit > 0) {
        detailsLayout.findViewById(R.id.details_time_to_earn_required_stars_layout)
            .setVisibility(View.VISIBLE);
        ((TextView) detailsLayout.findViewById(R.id.details_time_to_earn_required_stars_text))
            .setText(String.format(
                S().getString(
                    R.string.drill_results_details_time_to_earn_required_stars),
                requiredStars));
        ((TextView) detailsLayout.findViewById(R.id.details_time_to_earn_required_stars_helper))
            .setText(String.format(
                S().getString(
                    R.string.drill_results_details_helpers_time_to_earn_required_stars),
                requiredStars));
        TextView timeToEarnStars =
            detailsLayout.findViewById(R.id.details_time_to_earn_required_stars);
        timeToEarnStars.setText(
            String.format("%.3f", ((double) drillConfig.timeLimit / 1000.0)) + "s");
        detailsLayout.findViewById(R.id.details_time_to_earn_required_stars_layout)
            .setOnClickListener(
                new OnClickListener() {
                  @Override
                  public void onClick(View view) {
                    showDetailsHelper(R.id.details_time_to_earn_required_stars_helper);
                  }
                });
      } else {
        detailsLayout.findViewById(R.id.details_time_to_earn_required_stars_layout)
            .setVisibility(View.GONE);
      }
    }

    // The count-up and star animations run only on a first display; with saved state or the
    // fragmentReturn flag, everything is set to final values at once.
    if (state == null && !args.getBoolean("fragmentReturn")) {
      if (levelDrill != null || (customProgram != null && customProgram.areStarsEnabled())) {
        long animationStartTime = 0;
        for (int j = 1; j <= 5; j++) {
          if (j <= stars) {
            // Star views are found by name, star1 to star5, and only the first stars entries are
            // tinted and animated.
            final View starView = resultsLayout.findViewById(S().getIdentifier("star" + j, "id",
                e0.getApplicationContext().getPackageName()));
            ThemeUtils.a((ImageView) starView, themeColor);

            final Animation anim = AnimationUtils.loadAnimation(e0, R.anim.drillresults_star);
            // Each star becomes visible as its animation starts, so staggered stars appear one by
            // one.
            anim.setAnimationListener(new AnimationListener() {
              @Override
              public void onAnimationStart(Animation a) {
                starView.setVisibility(View.VISIBLE);
              }

              @Override
              public void onAnimationRepeat(Animation a) {}

              @Override
              public void onAnimationEnd(Animation a) {}
            });

            // Each star starts 300ms after the previous one
            if (j == 1) {
              // The first star starts now and the rest are scheduled from the same base time, 300
              // ms apart; for example, star 3 starts at base + 600 ms.
              animationStartTime = AnimationUtils.currentAnimationTimeMillis();
              starView.startAnimation(anim);
            } else {
              anim.setStartTime(animationStartTime + (j - 1) * 300);
              starView.setAnimation(anim);
            }
          }
        }
      }

      // The handler must exist before animateResults runs, because that method queues its next
      // step on it.
      resultsHandler = new DrillResultsHandler(this);
      animateResults();
    } else {
      showResults(true);
    }

    if (customProgram != null) {
      // The loader taken in g0 is released once the view has been built from the program.
      programLoader.k();
    }

    // Posted so it runs after layout. It returns early unless X() holds, and for progressively
    // unlocked programs it shows one toast when f0.J is 0 and a chapter-unlocked toast with f0.J
    // when it is positive, then sets f0.J to -1 so the toast is not repeated.
    h0.post(
        new Runnable() {
          @Override
          public void run() {
            if (!X()) {
              return;
            }
            if (levelDrill == null && customProgram != null && customProgram.isProgressivelyUnlocked()
                && f0.J == 0) {
              AppUtils.s(e0, e0.getResources()
                  .getString(R.string.toast_custom_program_finished));
              f0.J = -1;
            } else if (levelDrill == null && customProgram != null && customProgram.isProgressivelyUnlocked()
                && f0.J > 0) {
              AppUtils.s(e0,
                  String.format(
                      e0.getResources().getString(R.string.toast_chapter_unlocked),
                      f0.J));
              f0.J = -1;
            }
          }
        });

    // Restores the panel and the open helper. displayedDetailsHelper is still -1 here, so
    // showDetailsHelper opens the saved helper instead of toggling it closed.
    if (state != null) {
      displayingDetails = state.getBoolean("displayingDetails", false);
      if (displayingDetails) {
        showDetails();
      } else {
        hideDetails();
      }
      int showDetailsHelper = state.getInt("currentlyDisplayedDetailsHelper", -1);
      if (showDetailsHelper != -1) {
        showDetailsHelper(showDetailsHelper);
      }
    }

    return h0;
  }

  @Override
  public boolean g1(int keyCode, KeyEvent event) {
    if (keyCode == KeyEvent.KEYCODE_SPACE) {
      if (!resultsShown) {
        showResults(false);
      } else {
        if (displayingDetails) {
          hideDetails();
        } else {
          showDetails();
        }
      }
      return true;
    }
    return false;
  }

  @Override
  public void h0() {
    if (resultsHandler != null) {
      resultsHandler.fragmentRef = null;
    }
    String logTag = Constants.a;
    super.h0();
  }

  @Override
  public void h1() {
    if (customProgram == null) {
      return;
    }
    programLoader.h = true;
    customProgram = customProgramHelper.s().get(customProgramUid);
    if (customProgram != null) {
      // The chapter UID is re-derived from the drill UID whenever the program has chapters, since
      // the drill may belong to a different chapter now. It is cleared when the program has no
      // chapters.
      if (customProgram.isWithChapters() && (customProgramChapterUid == null || customProgramChapterUid.isEmpty())) {
        CustomProgramChapter chapter = customProgram.getDrillChapter(
                customProgramDrillUid);
        customProgramChapterUid = chapter == null ? null : chapter.getUID();
      } else if (!customProgram.isWithChapters() && customProgramChapterUid != null && !customProgramChapterUid.isEmpty()) {
        customProgramChapterUid = null;
      } else if (customProgram.isWithChapters()) {
        CustomProgramChapter chapter = customProgram.getDrillChapter(
                customProgramDrillUid);
        customProgramChapterUid = chapter == null ? null : chapter.getUID();
      }
    }
    // If the program, chapter or drill can no longer be loaded, the previous objects are kept and
    // u1() is not called.
    if (!customProgramHelper.e(e0, customProgramUid, customProgramChapterUid,
        customProgramDrillUid)) {
      programLoader.h = false;
      return;
    }
    customProgramChapter = customProgramChapterUid != null
        ? customProgram.getChapter(customProgramChapterUid) : null;
    if (customProgramDrillUid != null) {
      customProgramDrill = customProgramChapter != null
          ? customProgramChapter.getDrill(customProgramDrillUid)
          : customProgram.getDrill(customProgramDrillUid);
    }
    customDrill = customProgramDrill.getCustomDrill();
    u1();
    programLoader.h = false;
  }

  @Override
  public boolean W0() {
    return false;
  }

  @Override
  public void Y0() {
    // Starts the drill that startDrill set aside in pendingDrillNumber.
    if (f0.K || !f0.y.a()) {
      startDrill(pendingDrillNumber);
    }
  }

  @Override
  public boolean l1() {
    if (displayingDetails) {
      return false;
    }
    showResults(false);
    return true;
  }

  @Override
  public boolean m1() {
    if (displayingDetails) {
      return false;
    }
    showResults(false);
    return true;
  }

  @Override
  public boolean p1() {
    if (displayingDetails) {
      return false;
    }
    showResults(false);
    return true;
  }

  @Override
  public boolean q1() {
    if (displayingDetails) {
      return false;
    }
    showResults(false);
    return true;
  }

  @Override
  public void c1() {
    if (displayingDetails) {
      hideDetails();
    } else {
      super.c1();

      Bundle bundle = new Bundle();
      if (levelDrill != null) {
        bundle.putInt("level", levelDrill.b);
        bundle.putInt("chapter", levelDrill.c);
        e0.H(DrillsFragment.class, bundle, null);
      } else if (arcadeDrill != null) {
        e0.H(ArcadeFragment.class, null, null);
      } else if (customProgram != null) {
        // Program drills reached from a drill card return to the program's drill list; the others
        // return to OptionsFragment with the drill UID.
        bundle.putString("customProgramUID", customProgramUid);
        if (customProgramChapter != null) {
          bundle.putString("customProgramChapterUID", customProgramChapterUid);
        }
        if (comingDirectlyFromCustomDrillCard) {
          e0.H(CustomProgramDrillsFragment.class, bundle, null);
        } else {
          bundle.putString("customProgramDrillUID", customProgramDrillUid);
          e0.H(OptionsFragment.class, bundle, null);
        }
      } else if (comingDirectlyFromCustomDrillCard) {
        e0.H(QuickCustomDrillsFragment.class, null, null);
      } else {
        // Writes the current drill back under tempCustomDrill, the same key g0 reads, together
        // with the UID and wizard flag, before opening OptionsFragment.
        bundle.putString("customDrillUID", customDrillUid);
        bundle.putBoolean("customDrill", true);
        App.Z("tempCustomDrill", customDrill.m());
        bundle.putBoolean("comingFromCustomTrainingWizard", comingFromCustomTrainingWizard);
        e0.H(OptionsFragment.class, bundle, null);
      }
    }
  }

  /**
   * Relaunches the same drill with the bundle keys g0 reads. The target fragment class comes from
   * QuestionGenerator.k with the drill's type.
   */
  public void retryDrill() {
    Bundle bundle = new Bundle();
    if (levelDrill != null) {
      bundle.putInt("drillNumber", levelDrill.a);
      e0.H(QuestionGenerator.k(levelDrill.B()), bundle, null);
    } else if (arcadeDrill != null) {
      bundle.putInt("drillNumber", arcadeDrill.a);
      e0.H(QuestionGenerator.k(arcadeDrill.f()), bundle, null);
    } else if (customProgram != null) {
      bundle.putString("customProgramUID", customProgramUid);
      if (customProgramChapter != null) {
        bundle.putString("customProgramChapterUID", customProgramChapterUid);
      }
      bundle.putString("customProgramDrillUID", customProgramDrillUid);
      bundle.putBoolean("comingDirectlyFromCustomDrillCard", comingDirectlyFromCustomDrillCard);
      e0.H(QuestionGenerator.k(customDrill.a), bundle, null);
    } else {
      // Standalone drills are passed through App storage under tempCustomDrill rather than in the
      // bundle, so it is refreshed before the drill fragment starts.
      bundle.putBoolean("customDrill", true);
      App.Z("tempCustomDrill", customDrill.m());
      if (customDrillUid != null) {
        bundle.putString("customDrillUID", customDrillUid);
      }
      bundle.putBoolean("comingDirectlyFromCustomDrillCard", comingDirectlyFromCustomDrillCard);
      bundle.putBoolean("comingFromCustomTrainingWizard", comingFromCustomTrainingWizard);
      e0.H(QuestionGenerator.k(customDrill.a), bundle, null);
    }
  }

  public final void startDrill(int drillNumber) {
    Bundle bundle = new Bundle();
    bundle.putInt("drillNumber", drillNumber);
    // Drills that pass DrillCatalog.E, or any drill when f0.K is set, start immediately. In the
    // two f0.y branches the number is kept for Y0 and X0() is called. Otherwise a locked-drill
    // dialog is shown.
    if (DrillCatalog.E(drillNumber) || f0.K) {
      AppUtils.I(DrillCatalog.C(drillNumber), bundle, e0);
    } else if (f0.y.a) {
      pendingDrillNumber = drillNumber;
      X0();
    } else if (f0.y.a()) {
      f0.y.d = true;
      f0.y.e();
      pendingDrillNumber = drillNumber;
      X0();
    } else {
      AppUtils.g(e0, R.string.dialog_locked_drill_title, R.string.dialog_locked_drill);
    }
  }

  @Override
  public void onClick(View clickedView) {
    switch (clickedView.getId()) {
      case R.id.back: {
        c1();
        break;
      }
      case R.id.retry_right:
      case R.id.retry: {
        retryDrill();
        break;
      }
      case R.id.next: {
        // For DrillCatalog drills, a next drill in the same level and chapter starts directly. A
        // next drill in another chapter opens DrillsFragment for that level and chapter instead.
        if (levelDrill != null) {
          DrillCatalog nextDrill = levelDrill.t();
          if (nextDrill != null) {
            if (nextDrill.b == levelDrill.b && nextDrill.c == levelDrill.c) {
              startDrill(nextDrill.a);
            } else {
              Bundle bundle = new Bundle();
              bundle.putInt("level", nextDrill.b);
              bundle.putInt("chapter", nextDrill.c);
              f0.P(DrillsFragment.class, 0);
              e0.H(DrillsFragment.class, bundle, null);
            }
          } else {
            AppUtils.o(R.string.no_next_drill);
          }
        } else if (customProgram != null) {
          // For programs, getNextDrill decides the successor. A chapter change opens the chapters
          // screen for the new chapter; otherwise the next drill's fragment is launched with the
          // program, chapter and drill UIDs.
          CustomProgramDrill nextDrill = customProgramHelper
              .getNextDrill(customProgram, customProgramChapter, customProgramDrillUid);
          if (nextDrill != null) {
            Bundle bundle = new Bundle();
            bundle.putString("customProgramUID", customProgramUid);
            bundle.putBoolean("comingDirectlyFromCustomDrillCard", true);
            f0.P(CustomProgramDrillsFragment.class, 0);
            if (customProgram.isWithChapters()) {
              CustomProgramChapter nextDrillChapter =
                  customProgram.getDrillChapter(nextDrill.getUID());
              if (nextDrillChapter != customProgramChapter) {
                f0.P(CustomProgramChaptersFragment.class, 0);
                bundle.putString("customProgramChapterUID", nextDrillChapter.getUID());
                e0.H(CustomProgramChaptersFragment.class, bundle, null);
              } else {
                bundle.putString("customProgramChapterUID", customProgramChapterUid);
                bundle.putString("customProgramDrillUID", nextDrill.getUID());
                e0.H(QuestionGenerator.k(nextDrill.getCustomDrill().a),
                    bundle, null);
              }
            } else {
              bundle.putString("customProgramDrillUID", nextDrill.getUID());
              e0.H(QuestionGenerator.k(nextDrill.getCustomDrill().a),
                  bundle, null);
            }
          } else {
            AppUtils.o(R.string.no_next_drill_custom_program);
          }
        }
        break;
      }
      // The first tap on the summary finishes the animation, and later taps open the details
      // panel.
      case R.id.drill_results_layout: {
        if (!resultsShown) {
          showResults(false);
        } else {
          showDetails();
        }
        break;
      }
    }
  }

  @Override
  public void n0() {
    // Restarts the background animation, and re-adds the unsaved marker after layout because m0
    // removed it.
    Animation background = AnimationUtils.loadAnimation(e0, R.anim.drillresults_background);
    h0.findViewById(R.id.background_image).startAnimation(background);

    h0.post(
        new Runnable() {
          @Override
          public void run() {
            if (X()) {
              updateUnsavedMarker();
            }
          }
        });

    super.n0();
  }

  /**
   * Finishing the animation here means the screen shows final values when it comes back, and the
   * background animation is stopped. The unsaved marker is removed; n0 adds it again.
   */
  @Override
  public void m0() {
    showResults(false);
    h0.findViewById(R.id.background_image).clearAnimation();
    if (unsavedMarkerText != null) {
      ((ViewGroup) unsavedMarkerText.getParent()).removeView(unsavedMarkerText);
      unsavedMarkerText = null;
    }
    super.m0();
  }

  @Override
  public boolean i1(MenuItem item) {
    if (item.getItemId() == R.id.menu_save) {
      // Saving applies only to an unsaved standalone drill. totalScore is stored in customDrill.d
      // under "score" and the UID returned by AchievementUtils.u is kept. The menu is then
      // refreshed and the marker removed, and back then leads to QuickCustomDrillsFragment because
      // comingDirectlyFromCustomDrillCard becomes true.
      if (customDrill != null && customProgram == null && !customDrillSaved) {
        customDrill.d.put("score", totalScore);
        customDrillUid = AchievementUtils.u(customDrill);
        AchievementUtils.a();
        customDrillSaved = true;
        e0.invalidateOptionsMenu();
        updateUnsavedMarker();
        comingDirectlyFromCustomDrillCard = true;
        comingFromCustomTrainingWizard = false;
      }
      return true;
    }

    return false;
  }

  @Override
  public boolean V0(int menuId) {
    if (menuId == R.id.menu_refresh) {
      return false;
    } else if (menuId == R.id.menu_save) {
      return customDrill != null && !customDrillSaved;
    }

    return e0.L(menuId);
  }

  @Override
  public void o0(Bundle b) {
    super.o0(b);

    b.putBoolean("displayingDetails", displayingDetails);
    b.putInt("currentlyDisplayedDetailsHelper", displayedDetailsHelper);
    if (randomMessageIndex != -1) {
      b.putInt("randomDRCMStore", randomMessageIndex);
    }
    if (customProgram == null && customDrillUid != null) {
      b.putString("customDrillUID", customDrillUid);
      b.putBoolean("comingDirectlyFromCustomDrillCard", comingDirectlyFromCustomDrillCard);
      b.putBoolean("comingFromCustomTrainingWizard", comingFromCustomTrainingWizard);
    }
    if (customProgram != null) {
      b.putString("customProgramUID", customProgramUid);
      b.putString("customProgramChapterUID", customProgramChapterUid);
      b.putString("customProgramDrillUID", customProgramDrillUid);
    }
  }

  public void updateUnsavedMarker() {
    if (!X()) {
      return;
    }
    // The asterisk goes next to the first TextView child of the action bar, and any earlier marker
    // is removed first so only one exists.
    if (customDrill != null && customProgram == null && !customDrillSaved) {
      // Puts an asterisk right after the action bar title while the custom drill is unsaved
      ViewGroup actionBarTitle = e0.findViewById(R.id.action_bar);
      for (int i = 0; i < actionBarTitle.getChildCount(); ++i) {
        View view = actionBarTitle.getChildAt(i);
        if (view instanceof TextView) {
          if (unsavedMarkerText != null) {
            ((ViewGroup) unsavedMarkerText.getParent()).removeView(unsavedMarkerText);
          }
          unsavedMarkerText = new TextView(e0);
          unsavedMarkerText.setText("*");
          unsavedMarkerText.setTextColor(((TextView) view).getCurrentTextColor());
          unsavedMarkerText.setTypeface(((TextView) view).getTypeface());

          int[] paddings = ThemeUtils.o(view);
          FrameLayout.LayoutParams params =
              new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                  FrameLayout.LayoutParams.WRAP_CONTENT);
          // Left margin is paddings[2]. The top aligns the marker with the title's text:
          // paddings[1] plus the baseline, minus 1.1 times the text size on API 21 and later (1.2
          // before), minus e0.x.g(). Example: baseline 40 and text size 20 on API 21 give 40 - 22
          // = 18 before the other two terms.
          params.setMargins(paddings[2], paddings[1] + view.getBaseline()
              - (int) ((Build.VERSION.SDK_INT >= 21 ? 1.1 : 1.2)
                  * ((TextView) view).getTextSize())
              - e0.x.g(), 0, 0);
          params.gravity = Gravity.TOP;

          unsavedMarkerText.setLayoutParams(params);
          FrameLayout fragmentContainer = e0.findViewById(R.id.fragment_container);
          fragmentContainer.addView(unsavedMarkerText);
          break;
        }
      }
    } else {
      if (unsavedMarkerText != null) {
        ((ViewGroup) unsavedMarkerText.getParent()).removeView(unsavedMarkerText);
        unsavedMarkerText = null;
      }
    }
  }

  public final void animateResults() {
    // Each call advances only the first unfinished phase, in the order score, time bonus, total.
    // The first call of a phase just records its start time, and the next calls fill the value in
    // linearly over 1000 ms.
    boolean leftAnimating = false;

    if (arcadeDrill == null && animatedScore < score) {
      if (scoreAnimationStart == 0) {
        scoreAnimationStart = (int) SystemClock.uptimeMillis();
      } else {
        // Example: score 500 and 400 ms since the phase began give 400 * 500 / 1000 = 200; past
        // 1000 ms the value is capped at score, which ends the phase.
        animatedScore =
            ((int) SystemClock.uptimeMillis() - scoreAnimationStart) * score / 1000;
        if (animatedScore > score) {
          animatedScore = score;
        }
        scoreText.setText((animatedScore + ""));
      }
      leftAnimating = true;
    } else if (arcadeDrill == null && animatedTimeBonus != timeBonus) {
      if (timeBonusAnimationStart == 0) {
        timeBonusAnimationStart = (int) SystemClock.uptimeMillis();
      } else {
        animatedTimeBonus =
            ((int) SystemClock.uptimeMillis() - timeBonusAnimationStart) * timeBonus / 1000;
        if (timeBonus > 0 && animatedTimeBonus > timeBonus
            || timeBonus < 0 && animatedTimeBonus < timeBonus) {
          animatedTimeBonus = timeBonus;
        }
        timeBonusText.setText((animatedTimeBonus + ""));
      }
      leftAnimating = true;
    } else if (animatedTotalScore < totalScore) {
      if (totalScoreAnimationStart == 0) {
        totalScoreAnimationStart = (int) SystemClock.uptimeMillis();
      } else {
        animatedTotalScore =
            ((int) SystemClock.uptimeMillis() - totalScoreAnimationStart) * totalScore / 1000;
        if (animatedTotalScore > totalScore) {
          animatedTotalScore = totalScore;
        }
        totalScoreText.setText((animatedTotalScore + ""));
      }
      leftAnimating = true;
    } else if (highScore) {
      final View highScoreLayout = resultsLayout.findViewById(R.id.high_score_layout);
      highScoreLayout.setVisibility(View.VISIBLE);

      Animation highScore = AnimationUtils.loadAnimation(e0, R.anim.drillresults_highscore);
      highScore.setAnimationListener(new AnimationListener() {
        @Override
        public void onAnimationStart(Animation arg0) {}

        @Override
        public void onAnimationRepeat(Animation arg0) {}

        @Override
        public void onAnimationEnd(Animation arg0) {
          revealResults(false);
        }
      });
      highScoreLayout.startAnimation(highScore);
    } else {
      revealResults(false);
    }

    // Any phase still running queues message 1 after 20 ms, and DrillResultsHandler calls this
    // method again.
    if (leftAnimating) {
      resultsHandler.sendMessageDelayed(resultsHandler.obtainMessage(1), 20);
    }
  }

  public final void showResults(boolean withNoAnimation) {
    // Jumps every counter and star to its final value and clears the star animations, so stars
    // scheduled for later appear at once. The high score badge is made visible here only on the
    // no-animation path.
    if (!resultsShown) {
      if (arcadeDrill == null) {
        animatedScore = score;
        scoreText.setText((animatedScore + ""));
      }
      if (arcadeDrill == null) {
        animatedTimeBonus = timeBonus;
        timeBonusText.setText((animatedTimeBonus + ""));
      }
      animatedTotalScore = totalScore;
      totalScoreText.setText((animatedTotalScore + ""));
      if (highScore && withNoAnimation) {
        resultsLayout.findViewById(R.id.high_score_layout).setVisibility(View.VISIBLE);
      }
      if (levelDrill != null || (customProgram != null && customProgram.areStarsEnabled())) {
        for (int j = 1; j <= 5; j++) {
          if (j <= stars) {
            View starView = resultsLayout.findViewById(S().getIdentifier("star" + j, "id",
                e0.getApplicationContext().getPackageName()));
            ((ImageView) starView).setColorFilter(themeColor, PorterDuff.Mode.SRC_IN);
            starView.setVisibility(View.VISIBLE);
            starView.clearAnimation();
          }
        }
      }
      revealResults(withNoAnimation);
    }
  }

  public void showDetailsHelper(final int currentlyClickedHelper) {
    // Toggles helpers. Tapping a row hides the open helper and shows the tapped one, and tapping
    // the same row again leaves none open. The helper text itself gets a listener so tapping it
    // closes it.
    b1.m_2.a(detailsContainer, null);

    if (displayedDetailsHelper != -1) {
      detailsLayout.findViewById(displayedDetailsHelper).setVisibility(View.GONE);
    }

    if (displayedDetailsHelper != currentlyClickedHelper) {
      detailsLayout.findViewById(currentlyClickedHelper).setVisibility(View.VISIBLE);
      detailsLayout.findViewById(currentlyClickedHelper).setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View view) {
          showDetailsHelper(currentlyClickedHelper);
        }
      });
      displayedDetailsHelper = currentlyClickedHelper;
    } else {
      displayedDetailsHelper = -1;
    }
  }

  public final void revealResults(boolean withNoAnimation) {
    // Runs once. It shows the "more details" hint, immediately or after 50 ms, and 500 ms later
    // queues overlay tips.
    if (!resultsShown) {
      resultsShown = true;
      if (withNoAnimation) {
        h0.findViewById(R.id.drill_results_more_details).setVisibility(View.VISIBLE);
      } else {
        resultsLayout.postDelayed(
            new Runnable() {
              @Override
              public void run() {
                b1.m_2.a(resultsLayout, null);
                h0.findViewById(R.id.drill_results_more_details)
                    .setVisibility(View.VISIBLE);
              }
            },
            50);
      }
      SystemClock.uptimeMillis();
      h0.postDelayed(
          new Runnable() {
            @Override
            public void run() {
              if (!X() || displayingDetails) {
                return;
              }
              List<String> tips = new ArrayList<String>();
              // The time bonus tip is offered for DrillCatalog and program drills with a
              // non-negative bonus, a drill type other than 20, and the tip not yet seen according
              // to OverlayHelper.c.
              if ((levelDrill != null || customProgram != null) && timeBonus >= 0 && drillType != 20 && !OverlayHelper.c("overlay_helper_drill_results_time_bonus")) {
                tips.add("overlay_helper_drill_results_time_bonus");
              }
              // The share tip is skipped for standalone custom drills, and is added only when
              // ThemeUtils.o reports a positive first value for the share item.
              if (customDrill == null || customProgram != null) {
                if (!OverlayHelper.c("overlay_helper_drill_results_share")) {
                  int[] paddings = ThemeUtils.o(e0.findViewById(R.id.menu_share));
                  if (paddings[0] > 0) {
                    tips.add("overlay_helper_drill_results_share");
                  }
                }
              }
              if (tips.size() > 0) {
                e0.C(tips.toArray(new String[0]));
              }
            }
          },
          500);
    }
  }

  /**
   * The two panels replace each other, and displayingDetails records which one is shown for back
   * handling, key handling and o0.
   */
  public void showDetails() {
    displayingDetails = true;
    resultsLayout.setVisibility(LinearLayout.GONE);
    detailsContainer.setVisibility(LinearLayout.VISIBLE);
  }

  public void hideDetails() {
    // Closing the details also closes any open helper, so reopening the details starts with all
    // helpers hidden.
    displayingDetails = false;
    detailsContainer.setVisibility(LinearLayout.GONE);
    resultsLayout.setVisibility(LinearLayout.VISIBLE);

    if (displayedDetailsHelper != -1) {
      detailsLayout.findViewById(displayedDetailsHelper).setVisibility(View.GONE);
      displayedDetailsHelper = -1;
    }
  }

  /**
   * Drives the count-up by calling animateResults for each message. It holds the fragment through
   * a WeakReference so queued messages do not keep the fragment alive.
   */
  public static class DrillResultsHandler extends Handler {

    public WeakReference<DrillResultsFragment> fragmentRef;

    public DrillResultsHandler(DrillResultsFragment fragment) {
      fragmentRef = new WeakReference<DrillResultsFragment>(fragment);
    }

    @Override
    public void handleMessage(Message message) {
      // h0() sets fragmentRef to null, and this check then makes late messages do nothing.
      if (fragmentRef != null) {
        DrillResultsFragment fragment = fragmentRef.get();
        fragment.animateResults();
      }
    }
  }
}
