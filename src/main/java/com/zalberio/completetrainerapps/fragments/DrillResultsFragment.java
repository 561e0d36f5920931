/*
 * Shows the end-of-drill results screen for a standard drill, an arcade drill, a standalone custom
 * drill or a drill inside a custom program, taking the result values from the fragment arguments.
 * onCreateView works out which kind of drill it is, fills the summary and the details panel, and
 * picks the headline texts. It then either starts a timed count-up driven by DrillResultsHandler
 * or, when restoring or returning to the screen, jumps straight to the final state through
 * showSummary. The flags resultsShown, showingDetails and displayedDetailsHelper are shared by the
 * click, key, swipe and back handlers, which use them to choose between finishing the reveal,
 * switching panels and toggling a helper popup. Saved instance state carries the open panel, the
 * open helper, the headline choice and the carbon-copy flag across recreation.
 */
package com.zalberio.completetrainerapps.fragments;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalberio.completerhythmtrainer.R;
import com.zalberio.completetrainerapps.App;
import com.zalberio.completetrainerapps.api.data.CustomProgram;
import com.zalberio.completetrainerapps.api.data.CustomProgramChapter;
import com.zalberio.completetrainerapps.api.data.CustomProgramDrill;
import com.zalberio.completetrainerapps.drill.DrillConfig;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import unnamed.CustomDrill;
import unnamed.ArcadeKey;
import unnamed.EventBus;
import unnamed.ResourceUtils;
import unnamed.Destination;
import unnamed.DrillId;
import unnamed.StringUtils;
import unnamed.UserSession;
import unnamed.ErrorReporter;
import unnamed.DrillUtils;
import unnamed.Toaster;
import unnamed.AppHelper;
import unnamed.MessageDigestHelper;
import unnamed.ImageLoader;
import unnamed.CustomProgramManager;
import unnamed.NavigationEntry;
import unnamed.NavigationManager;
import unnamed.TransitionHelper;

public class DrillResultsFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Created only when the animated reveal runs on a first, non-returning display. It stays null
     * when the screen is restored, so onDestroy checks it before use.
     */
    public DrillResultsHandler resultsHandler;

    /**
     * At most one of standardDrill and arcadeDrill is set, and only when no custom drill was
     * found. Many branches below tell the drill kinds apart by which of these fields is non-null,
     * so setting more than one would change titles, colours, buttons and headlines at once.
     */
    public DrillId standardDrill;
    public ArcadeKey arcadeDrill;
    /**
     * Set both for a standalone custom drill and for a drill inside a custom program, so checks
     * that mean "standalone custom drill" pair it with customProgram == null.
     */
    public CustomDrill customDrill = null;
    /**
     * Restored from saved state before the carbon copy listener is wired. Once true, the carbon
     * copy offer is hidden and not shown again by showResultsTitle.
     */
    public boolean carbonCopyCreated = false;
    /**
     * Parsed only for standard drills whose arguments carry a serialized copy. When it is non-null
     * and no copy has been made yet, the summary offers the carbon copy layout.
     */
    public CustomDrill carbonCopyDrill = null;
    /**
     * True for every custom program drill and for a standalone custom drill that has a UID. While
     * false, the save menu item is visible, sharing is hidden and updateUnsavedMarker draws the
     * asterisk.
     */
    public boolean isSavedCustomDrill;
    /**
     * Comes from the arguments or from saved state. onSaveInstanceState stores it again only
     * outside a custom program, so a restored standalone drill keeps counting as saved.
     */
    public String customDrillUid;

    /**
     * A non-empty value puts the fragment in custom program mode; the chapter and drill are then
     * resolved from their UIDs through customProgramManager, and onNotification may resolve them
     * again.
     */
    public String customProgramUid;
    public CustomProgram customProgram;
    public CustomProgramManager customProgramManager;
    public String customProgramChapterUid;
    public CustomProgramChapter customProgramChapter;
    public String customProgramDrillUid;
    public CustomProgramDrill customProgramDrill;
    /**
     * The app's user session, whose loading flag is raised while the custom program is resolved.
     * Each path that ends custom program loading, successful or not, lowers the flag again.
     */
    public UserSession progressLoader;

    /**
     * Passed to DrillUtils.isResponseTimeDrill to choose between response time rows in seconds and
     * precision rows in milliseconds, and used as the suffix of the subtitle string resource name.
     */
    public int drillType;
    public DrillConfig drillConfig;

    public boolean highScore = false;
    /**
     * Read from the arguments only for standard drills and for programs with stars enabled; it
     * stays 0 for arcade and other custom drills.
     */
    public int stars = 0;

    /**
     * The secondary colour of the drill kind, used to tint earned stars and the total score text.
     */
    public int starColor;

    /**
     * Each displayed score has a target value, an animated value that counts up toward it, and its
     * view. The matching AnimationStart field holds the uptime at which that count began, with 0
     * meaning the count has not started.
     */
    public int animatedScore = 0;
    public int score;
    public TextView scoreView;
    public int animatedTimeBonus = 0;
    public int timeBonus;
    public TextView timeBonusView;
    public int animatedTotalScore = 0;
    public int totalScore;
    public TextView totalScoreView;
    public int scoreAnimationStart = 0;
    public int timeBonusAnimationStart = 0;
    public int totalScoreAnimationStart = 0;

    /**
     * How far the average response time and the wrong answers go past what the required stars
     * allow. Both stay 0 when within limits or when the drill kind has no star requirement; they
     * drive emphasis colours, the headline choice and which "to earn required stars" rows appear.
     */
    public int responseTimeExcess;
    public int wrongAnswersExcess;

    /**
     * An asterisk TextView laid into the fragment container next to the action bar title while an
     * unsaved standalone custom drill is shown. onPause removes it and updateUnsavedMarker
     * rebuilds it.
     */
    public TextView unsavedMarker;

    /**
     * Becomes true when showResultsTitle first runs. Before that, taps, swipes and the space key
     * finish the reveal; after it, they open or close the details panel.
     */
    public boolean resultsShown = false;
    public LinearLayout summaryLayout;
    public LinearLayout detailsContainer;

    public LinearLayout detailsLayout;

    /**
     * True while the details panel replaces the summary. Swipes are only consumed while it is
     * false, and back is only consumed while it is true.
     */
    public boolean showingDetails;

    /**
     * The view id of the helper popup currently open in the details panel, or -1 when none is
     * open; showDetailsHelper toggles it and it is saved across recreation.
     */
    public int displayedDetailsHelper = -1;

    /**
     * Holds 0 or 1 once drawn and picks between two headlines in several branches; -1 means not
     * drawn. It is saved so that a recreated screen keeps the same headline.
     */
    public int randomNumber = -1;

    /**
     * Draws {@link #randomNumber}.
     */
    public final Random random = new Random();

    public final boolean getDrawerEnabled() {
        return false;
    }

    public final boolean showCPlayPauseButton() {
        return true;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Builds the whole screen in one pass: resolve the drill, inflate the matching layout,
        // fill the summary, choose the headline texts, fill the details rows, then start or skip
        // the reveal. A null return ends creation early when there are no arguments, the custom
        // program is not loaded yet, or no drill number was given.
        super.onCreateView(inflater, container, savedInstanceState);

        // Later steps treat a non-null savedState as a restore: the reveal animation is skipped,
        // the headline choice is reused and the details panel and helper are reopened.
        Bundle savedState = getSavedState(savedInstanceState);

        final Bundle args = getArguments();
        // Without arguments there is no result to show, so the problem is reported, the navigation
        // stack is popped to the main screen and no view is returned.
        if(args == null) {
            ErrorReporter.report(new IllegalStateException("DrillResultsFragment called without args"));
            NavigationManager.getInstance().popToMain(fragmentId);
            return null;
        }

        if(savedState != null) {
            carbonCopyCreated = savedState.getBoolean("carbonCopyCustomDrillCreated", false);
        }

        customProgramUid = args.getString("customProgramUID");
        // Custom program mode: the chapter and drill UIDs are read, then ensureLoaded is asked for
        // the program. Loading is flagged first, and a false result from ensureLoaded stops
        // creation after clearing the flag.
        if(customProgramUid != null && !customProgramUid.isEmpty()) {
            progressLoader = app.getUserSession();
            customProgramManager = app.getCustomProgramManager(true);

            customProgramUid = args.getString("customProgramUID");
            customProgramChapterUid = args.getString("customProgramChapterUID");
            customProgramDrillUid = args.getString("customProgramDrillUID");

            progressLoader.startLoading();

            if(!customProgramManager.ensureLoaded(
                    fragmentId, customProgramUid, customProgramChapterUid, customProgramDrillUid, 0L)) {
                progressLoader.loading = false;
                return null;
            }

            // The chapter is looked up only when a chapter UID was passed. The drill is then taken
            // from that chapter if one was found, and from the program itself otherwise, which
            // covers programs without chapters.
            customProgram = (CustomProgram)customProgramManager.getCustomPrograms().get(customProgramUid);
            if(customProgramChapterUid != null) {
                customProgramChapter = customProgram.getChapter(customProgramChapterUid);
            }
            if(customProgramDrillUid != null) {
                customProgramDrill =
                        customProgramChapter != null ? customProgramChapter.getDrill(customProgramDrillUid) :
                                customProgram.getDrill(customProgramDrillUid);
            }
        }

        String error = null;
        // Custom program drills take their type and config from the embedded custom drill and
        // always count as saved. This branch is checked first because every later case assumes
        // customProgram is null.
        if(customProgram != null) {
            customDrill = customProgramDrill.getCustomDrill();
            drillType = customDrill.type;
            drillConfig = customDrill.getDrillConfig();
            isSavedCustomDrill = true;
        } else {
            String customDrillString = null;

            // A standalone custom drill is not passed in the arguments: only the "customDrill"
            // flag arrives there, and the serialized drill is read from the "tempCustomDrill"
            // preference.
            if(args.getBoolean("customDrill", false)) {
                customDrillString = App.getStringPreference("tempCustomDrill", null);
            }

            isSavedCustomDrill = false;
            if(customDrillString != null) {
                customDrill = new CustomDrill(customDrillString);
                drillType = customDrill.type;
                drillConfig = customDrill.getDrillConfig();

                // The UID from the arguments takes priority over the one from saved state; either
                // one marks the drill as saved. Without a UID the drill stays unsaved.
                if(args.getString("customDrillUID") != null) {
                    isSavedCustomDrill = true;
                    customDrillUid = args.getString("customDrillUID");
                } else if(savedState != null && savedState.getString("customDrillUID") != null) {
                    isSavedCustomDrill = true;
                    customDrillUid = savedState.getString("customDrillUID");
                }

            } else {
                // getInt returns 0 for a missing key, so 0 is treated as no drill number given,
                // which sends control to the error path below.
                int drillNumber = args.getInt("drillNumber");
                if(drillNumber == 0) {
                    error = "drillNumber must be passed to the fragment.";
                } else {
                    // Drill numbers below 111 are arcade drills
                    if(drillNumber < 111) {
                        arcadeDrill = new ArcadeKey(drillNumber);
                        drillType = arcadeDrill.getType();
                        drillConfig = DrillUtils.getArcadeDrillConfig(arcadeDrill);
                    } else {
                        standardDrill = new DrillId(drillNumber);
                        drillType = standardDrill.getType();
                        drillConfig = MessageDigestHelper.getDrillConfig(standardDrill);
                        // Only standard drills can carry a serialized custom drill copy. An empty
                        // or missing string leaves carbonCopyDrill null, and the carbon copy offer
                        // is then hidden.
                        final String serializedCustomDrill = args.getString("carbonCopyCustomDrill");
                        if(!TextUtils.isEmpty(serializedCustomDrill)) {
                            carbonCopyDrill = new CustomDrill(serializedCustomDrill);
                        }
                    }
                }
            }
        }

        // An error is only set in the missing drill number case. The error is logged, the flag is
        // cleared in custom program mode, and the stack is popped to the main screen.
        if(error != null) {
            StringUtils.logError(error);
            if(customProgram != null) {
                progressLoader.loading = false;
            }
            NavigationManager.getInstance().popToMain(fragmentId);
            return null;
        }

        // The checks run in the order program, arcade, custom drill, standard chapter colour. A
        // program drill also has customDrill set, so moving the customDrill test before the
        // program test would give program drills the custom drill colour.
        final int backgroundColor =
                customProgram != null ?
                        CustomProgramManager.getActionBarColor(activity, customProgram) :
                        arcadeDrill != null ?
                                ResourceUtils.getThemeColor(R.attr.App_ActionBarArcadeColor,
                                        activity) :
                                customDrill != null ?
                                        ResourceUtils.getThemeColor(R.attr.App_ActionBarCustomDrillsColor,
                                                activity) :
                                        AppHelper.getChapterColor(standardDrill.getChapter(), activity);

        // The star colour uses the same order of checks as the background colour, so both always
        // come from the same drill kind.
        starColor = customProgram != null ?
                CustomProgramManager.getSecondaryColor(activity, customProgram) :
                arcadeDrill != null ?
                        ResourceUtils.getThemeColor(R.attr.App_SecondaryArcadeColor, activity) :
                        customDrill != null ?
                                ResourceUtils.getThemeColor(R.attr.App_SecondaryCustomDrillsColor, activity) :
                                AppHelper.getChapterSecondaryColor(standardDrill.getChapter(), activity);

        // Arcade drills get their own results layout; every other kind shares the standard one.
        // Both are placed inside the base fragment layout and given the background colour.
        rootView = inflateLayout(
                R.layout.fragment_base,
                arcadeDrill != null ?
                        R.layout.fragment_arcade_drill_results :
                        R.layout.fragment_drill_results,
                container,
                backgroundColor
        );

        // The star row is shown only for standard drills and for programs with stars enabled; the
        // null check lets a layout without this row pass.
        View statsLayout = rootView.findViewById(R.id.stars_layout);
        if(statsLayout != null) {
            if(standardDrill == null && (customProgram == null || !customProgram.areStarsEnabled())) {
                statsLayout.setVisibility(View.GONE);
            } else {
                statsLayout.setVisibility(View.VISIBLE);
            }
        }

        summaryLayout = (LinearLayout)rootView.findViewById(R.id.drill_results_layout);
        detailsContainer = (LinearLayout)rootView.findViewById(R.id.drill_results_details_container);
        detailsLayout = (LinearLayout)rootView.findViewById(R.id.drill_results_details_layout);

        // Arcade drills and custom drills outside a custom program only get a retry button on the right
        if(arcadeDrill != null || (customProgram == null && customDrill != null)) {
            summaryLayout.findViewById(R.id.next).setVisibility(View.GONE);
            summaryLayout.findViewById(R.id.retry).setVisibility(View.GONE);
            summaryLayout.findViewById(R.id.retry_right).setVisibility(View.VISIBLE);
            detailsContainer.findViewById(R.id.next).setVisibility(View.GONE);
            detailsContainer.findViewById(R.id.retry).setVisibility(View.GONE);
            detailsContainer.findViewById(R.id.retry_right).setVisibility(View.VISIBLE);
        }

        // The details panel width is the smaller of the screen width and the dimension resource.
        // For example, a 1080 px screen with a 600 px maximum gives 600 px, while a 480 px screen
        // gives 480 px.
        final LinearLayout.LayoutParams popupLayoutParams =
                (LinearLayout.LayoutParams)detailsLayout.getLayoutParams();
        popupLayoutParams.width =
                Math.min(
                        activity.contextHelper.getScreenWidth(),
                        getResources().getDimensionPixelSize(R.dimen.drillResultsDetails_layout_maxWidth)
                );
        detailsLayout.setLayoutParams(popupLayoutParams);

        // Tapping anywhere on the summary goes through onClick. The back buttons in both panels
        // share the same handler.
        summaryLayout.setOnClickListener(this);
        summaryLayout.findViewById(R.id.back).setOnClickListener(this);
        detailsContainer.findViewById(R.id.back).setOnClickListener(this);
        // The carbon copy button hides its own layout and sets carbonCopyCreated, which saved
        // state keeps so the offer stays hidden after recreation. When there is no copy, or one
        // was already made, the layout is hidden here; the null check allows layouts without it.
        if(carbonCopyDrill != null && !carbonCopyCreated) {
            summaryLayout.findViewById(R.id.carbon_copy_custom_drill_button).setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    carbonCopyCreated = true;
                    summaryLayout.findViewById(R.id.carbon_copy_custom_drill_layout).setVisibility(
                            View.GONE);
                }
            });
        } else {
            final View carbonCopy =
                    summaryLayout.findViewById(R.id.carbon_copy_custom_drill_layout);
            if(carbonCopy != null) {
                carbonCopy.setVisibility(View.GONE);
            }
        }
        // Click listeners go only to the buttons made visible above: a single right-hand retry for
        // arcade and standalone custom drills, and retry plus next for the other kinds.
        if(arcadeDrill != null || (customProgram == null && customDrill != null)) {
            summaryLayout.findViewById(R.id.retry_right).setOnClickListener(this);
            detailsContainer.findViewById(R.id.retry_right).setOnClickListener(this);
        } else {
            summaryLayout.findViewById(R.id.retry).setOnClickListener(this);
            detailsContainer.findViewById(R.id.retry).setOnClickListener(this);
            summaryLayout.findViewById(R.id.next).setOnClickListener(this);
            detailsContainer.findViewById(R.id.next).setOnClickListener(this);
        }

        // Three stars are required by default, which is the rule for standard drills. A custom
        // program's own requirement replaces this value further down, before any headline or
        // detail row uses it.
        int requiredStars = 3;
        if(standardDrill != null) {
            stars = args.getInt("stars");
        } else if(customProgram != null && customProgram.areStarsEnabled()) {
            stars = args.getInt("stars");
        }

        // The "score" argument is the total including the time bonus, so a positive bonus is
        // subtracted to get the base score. For example, score 1200 with timeBonus 200 gives a
        // base of 1000 while the total stays 1200. A negative bonus is not subtracted, and the
        // displayed bonus is clamped to 0.
        if(arcadeDrill == null) {
            score = args.getInt("score");
            if(args.getInt("timeBonus") > 0) {
                score -= args.getInt("timeBonus");
            }
            scoreView = summaryLayout.findViewById(R.id.score);
        }

        if(arcadeDrill == null) {
            timeBonus = args.getInt("timeBonus");
            if(timeBonus < 0) {
                timeBonus = 0;
            }
            timeBonusView = summaryLayout.findViewById(R.id.time_bonus);
        }

        // The total is the raw "score" argument. Arcade drills show only this value, and it is
        // coloured with the star colour.
        totalScore = args.getInt("score");
        totalScoreView = summaryLayout.findViewById(R.id.total_score);
        totalScoreView.setTextColor(starColor);

        final ImageView backgroundImage =
                rootView.findViewById(R.id.background_image);
        ImageLoader.loadAsset(
                "drill_results_background.png",
                backgroundImage
        );
        // A theme colour of 0 is treated as no tint, so the background image keeps its own
        // colours. The star and icon tints below follow the same rule.
        final int backgroundImageTint = ResourceUtils.getThemeColor(R.attr.App_DrillResultsBackgroundImageTint,
                activity);
        if(backgroundImageTint != 0) {
            ResourceUtils.setTint(backgroundImage, backgroundImageTint);
        }

        // The star?_0 images are tinted only for standard drills, and only when the theme supplies
        // a tint.
        if(standardDrill != null) {
            final int starTint = ResourceUtils.getThemeColor(R.attr.App_DrillResultsStarTint, activity);
            if(starTint != 0) {
                ResourceUtils.setTint((ImageView)summaryLayout.findViewById(R.id.star1_0), starTint);
                ResourceUtils.setTint((ImageView)summaryLayout.findViewById(R.id.star2_0), starTint);
                ResourceUtils.setTint((ImageView)summaryLayout.findViewById(R.id.star3_0), starTint);
                ResourceUtils.setTint((ImageView)summaryLayout.findViewById(R.id.star4_0), starTint);
                ResourceUtils.setTint((ImageView)summaryLayout.findViewById(R.id.star5_0), starTint);
            }
        }

        // Read from the arguments: previousScore and previousScoreNumberOfStars describe the best
        // earlier result. They decide which high-score rows and headlines appear.
        highScore = args.getBoolean("highScore");
        final boolean equalScore = args.getBoolean("equalScore");
        final boolean firstTimeCompleted = args.getBoolean("firstTimeCompleted");
        final int previousScore = args.getInt("previousScore");
        final int previousScoreNumberOfStars = args.getInt("previousScoreNumberOfStars");

        final int iconTint = ResourceUtils.getThemeColor(R.attr.App_DrillResultsInfosIconTint, activity);
        if(iconTint != 0) {
            ResourceUtils.setTint((ImageView)summaryLayout.findViewById(R.id.correct_answers_icon), iconTint);
            ResourceUtils.setTint((ImageView)summaryLayout.findViewById(R.id.average_response_time_icon), iconTint);
            if(highScore) {
                ResourceUtils.setTint((ImageView)summaryLayout.findViewById(R.id.high_score_icon), iconTint);
            }
        }

        // For standard drills the excess is measured only below three stars. For example, an
        // average of 1350 ms against a 1200 ms limit gives 150. Program drills count it only with
        // a forced time limit, progression on and fewer stars than required. The two cases cannot
        // both match because standardDrill and customProgram are never both set.
        if(standardDrill != null && stars < 3 &&
                args.getInt("averageResponseTime") > drillConfig.timeLimit) {
            responseTimeExcess =
                    args.getInt("averageResponseTime") - drillConfig.timeLimit;
        }
        if(customProgram != null &&
                drillConfig.forcedTimeLimit &&
                customProgram.isProgressionEnabled() &&
                stars < customProgram.getRequiredStars() &&
                args.getInt("averageResponseTime") > drillConfig.timeLimit) {
            responseTimeExcess =
                    args.getInt("averageResponseTime") - drillConfig.timeLimit;
        }

        // Worked example: 20 questions, 15 correct, and getMaxWrongAnswers(3) returning 3. Then 20
        // − 3 = 17 is more than 15, so the excess is 20 − 15 − 3 = 2. Program drills use the
        // program's required star count in place of 3.
        if(standardDrill != null && stars < 3 &&
                args.getInt("numberOfQuestions") - drillConfig.getMaxWrongAnswers(3) > args.getInt("numberOfCorrectQuestions")) {
            wrongAnswersExcess =
                    args.getInt("numberOfQuestions") - args.getInt("numberOfCorrectQuestions") -
                            drillConfig.getMaxWrongAnswers(3);
        }
        if(customProgram != null && customProgram.isProgressionEnabled() &&
                stars < customProgram.getRequiredStars() &&
                args.getInt("numberOfQuestions") - drillConfig.getMaxWrongAnswers(
                        customProgram.getRequiredStars()
                ) > args.getInt("numberOfCorrectQuestions")) {
            wrongAnswersExcess =
                    args.getInt("numberOfQuestions") - args.getInt("numberOfCorrectQuestions") -
                            drillConfig.getMaxWrongAnswers(customProgram.getRequiredStars());
        }

        // When too many answers were wrong, the correct count is wrapped in a font tag with the
        // theme emphasis colour, and Html.fromHtml renders it coloured, giving for example "15/20"
        // with 15 highlighted.
        TextView simpleTextView = summaryLayout.findViewById(
                R.id.correct_answers);
        simpleTextView.setText(Html.fromHtml(
                (wrongAnswersExcess > 0 ?
                        "<font color=\"" + ResourceUtils.colorToHex(
                                ResourceUtils.getThemeColor(
                                        R.attr.App_DrillResultsInfosEmphasisTextColor, activity)) + "\">" :
                        "") +
                        args.getInt("numberOfCorrectQuestions") +
                        (wrongAnswersExcess > 0 ? "</font>" : "") + "/" +
                        args.getInt("numberOfQuestions")));


        // Response time drills show seconds with three decimals in the app locale, so 1350 becomes
        // "1.350s". Other drills show raw milliseconds. In both cases an average over the limit is
        // highlighted and followed by " / " and the limit.
        if(DrillUtils.isResponseTimeDrill(drillType)) {
            summaryLayout.findViewById(R.id.average_precision_layout).setVisibility(View.GONE);
            summaryLayout.findViewById(R.id.average_response_time_layout).setVisibility(View.VISIBLE);

            String simpleAverageResponseTime = String.format(App.getInstance().locale, "%.3f",
                    args.getInt("averageResponseTime") / 1000.0).concat("s");
            String simpleTimeLimit = String.format(App.getInstance().locale, "%.3f",
                    drillConfig.timeLimit / 1000.0).concat("s");
            simpleTextView = summaryLayout.findViewById(
                    R.id.average_response_time);
            simpleTextView.setText(Html.fromHtml(
                    args.getInt("averageResponseTime") > drillConfig.timeLimit ?
                            "<font color=\"" + ResourceUtils.colorToHex(
                                    ResourceUtils.getThemeColor(
                                            R.attr.App_DrillResultsInfosEmphasisTextColor, activity)) + "\">" +
                                    simpleAverageResponseTime + "</font> / " + simpleTimeLimit :
                            simpleAverageResponseTime));
        } else {
            summaryLayout.findViewById(R.id.average_precision_layout).setVisibility(View.VISIBLE);
            summaryLayout.findViewById(R.id.average_response_time_layout).setVisibility(View.GONE);

            String simpleAverageResponseTime = args.getInt("averageResponseTime") + "ms";
            String simpleTimeLimit = drillConfig.timeLimit + "ms";
            simpleTextView = summaryLayout.findViewById(
                    R.id.average_precision);
            simpleTextView.setText(Html.fromHtml(
                    args.getInt("averageResponseTime") > drillConfig.timeLimit ?
                            "<font color=\"" + ResourceUtils.colorToHex(
                                    ResourceUtils.getThemeColor(
                                            R.attr.App_DrillResultsInfosEmphasisTextColor, activity)) + "\">" +
                                    simpleAverageResponseTime + "</font> / " + simpleTimeLimit :
                            simpleAverageResponseTime));
        }


        String resultsText = null;
        String helperText = null;

        Resources r = getResources();

        if(customProgram != null) {
            requiredStars = customProgram.getRequiredStars();
        }

        // A fresh draw is always made, then replaced by the saved value when one exists, so a
        // rotation does not flip between the two headline variants.
        randomNumber = random.nextInt(2);
        if(savedState != null) {
            int savedRandomNumber = savedState.getInt("randomDRCMNumber", -1);
            if(savedRandomNumber != -1) {
                randomNumber = savedRandomNumber;
            }
        }

        // Headline cases in order: unsaved standalone custom drill; saved standalone custom drill
        // or program without stars; arcade drill; and finally the star-based case for standard
        // drills and programs with stars. Only the first match applies.
        if(customDrill != null && customProgram == null && customDrillUid == null) {
            // An unsaved custom drill gets "perfect" for a full score and "great" otherwise, each
            // paired with the unsaved-drill helper text.
            if(args.getInt("numberOfQuestions") == args.getInt("numberOfCorrectQuestions")) {
                resultsText = r.getString(R.string.drcm_perfect);
                helperText = r.getString(R.string.drcm_unsaved_custom_drill);
            } else {
                resultsText = r.getString(R.string.drcm_great);
                helperText = r.getString(R.string.drcm_unsaved_custom_drill);
            }
        } else if((customDrill != null && customProgram == null) ||
                (customProgram != null && !customProgram.areStarsEnabled())) {
            if(args.getInt("numberOfQuestions") == args.getInt("numberOfCorrectQuestions")) {
                resultsText = r.getString(R.string.drcm_congratulations);
                helperText = r.getString(R.string.drcm_perfect_score);
            } else {
                // A beaten or equalled high score only counts when this is not the first
                // completion; the first completion falls through to "great / keep practicing".
                if(!firstTimeCompleted && highScore) {
                    resultsText = randomNumber > 0 ?
                            r.getString(R.string.drcm_congratulations) :
                            r.getString(R.string.drcm_making_progress);
                    helperText = r.getString(R.string.drcm_high_score_beaten);
                } else if(!firstTimeCompleted && equalScore) {
                    resultsText = r.getString(R.string.drcm_congratulations);
                    helperText = r.getString(R.string.drcm_high_score_equaled);
                } else {
                    resultsText = r.getString(R.string.drcm_great);
                    helperText = r.getString(R.string.drcm_keep_practicing);
                }
            }
        } else if(arcadeDrill != null) {
            // For arcade drills, the first completion is checked before any high-score case, so a
            // first run never shows the high-score texts.
            if(firstTimeCompleted) {
                resultsText = r.getString(R.string.drcm_not_bad);
                helperText = r.getString(R.string.drcm_for_a_first_time);
            } else if(highScore) {
                resultsText = randomNumber > 0 ?
                        r.getString(R.string.drcm_congratulations) :
                        r.getString(R.string.drcm_making_progress);
                helperText = r.getString(R.string.drcm_high_score_beaten);
            } else if(equalScore) {
                resultsText = r.getString(R.string.drcm_congratulations);
                helperText = r.getString(R.string.drcm_high_score_equaled);
            } else {
                resultsText = r.getString(R.string.drcm_great);
                helperText = r.getString(R.string.drcm_keep_practicing);
            }
        } else {
            // Star-based headlines, case by case. With 5 stars: a beaten high score that is not
            // the first completion shows "high score beaten"; an equalled one shows "high score
            // equaled"; otherwise the random draw picks between "perfect score" and the
            // earned-stars count.
            if(stars == 5) {
                if(firstTimeCompleted || !highScore) {
                    if(firstTimeCompleted || !equalScore) {
                        if(randomNumber > 0) {
                            resultsText = r.getString(R.string.drcm_congratulations);
                            helperText = r.getString(R.string.drcm_perfect_score);
                        } else {
                            resultsText = r.getString(R.string.drcm_perfect);
                            helperText = String.format(
                                    r.getString(R.string.drcm_stars_earned),
                                    stars
                            );
                        }
                    } else {
                        resultsText = r.getString(R.string.drcm_congratulations);
                        helperText = r.getString(R.string.drcm_high_score_equaled);
                    }
                } else {
                    resultsText = randomNumber > 0 ?
                            r.getString(R.string.drcm_congratulations) :
                            r.getString(R.string.drcm_making_progress);
                    helperText = r.getString(R.string.drcm_high_score_beaten);
                }
            } else if(stars > requiredStars) {
                if(firstTimeCompleted || !highScore) {
                    if(firstTimeCompleted || !equalScore) {
                        if(stars >= 4) {
                            resultsText = r.getString(R.string.drcm_almost_perfect);
                            helperText = String.format(
                                    r.getString(R.string.drcm_stars_earned),
                                    stars
                            );
                        } else {
                            resultsText = r.getString(R.string.drcm_congratulations);
                            if(requiredStars > 0) {
                                helperText = String.format(
                                        r.getString(R.string.drcm_required_stars_earned),
                                        requiredStars
                                );
                            } else {
                                helperText = String.format(
                                        r.getString(R.string.drcm_stars_earned),
                                        stars
                                );
                            }
                        }
                    } else {
                        resultsText = r.getString(R.string.drcm_congratulations);
                        helperText = r.getString(R.string.drcm_high_score_equaled);
                    }
                } else {
                    resultsText = randomNumber > 0 ?
                            r.getString(R.string.drcm_congratulations) :
                            r.getString(R.string.drcm_making_progress);
                    helperText = r.getString(R.string.drcm_high_score_beaten);
                }
            } else if(stars == requiredStars) {
                if(firstTimeCompleted || previousScoreNumberOfStars != stars || !highScore) {
                    if(firstTimeCompleted || previousScoreNumberOfStars != stars || !equalScore) {
                        resultsText = r.getString(R.string.drcm_congratulations);
                        helperText = String.format(
                                r.getString(R.string.drcm_required_stars_earned),
                                stars
                        );
                    } else {
                        resultsText = r.getString(R.string.drcm_congratulations);
                        helperText = r.getString(R.string.drcm_high_score_equaled);
                    }
                } else {
                    resultsText = randomNumber > 0 ?
                            r.getString(R.string.drcm_congratulations) :
                            r.getString(R.string.drcm_making_progress);
                    helperText = r.getString(R.string.drcm_high_score_beaten);
                }
            } else {
                if(responseTimeExcess > 0 && wrongAnswersExcess <= 0) {
                    resultsText =
                            firstTimeCompleted || !highScore ?
                                    r.getString(R.string.drcm_almost) :
                                    r.getString(R.string.drcm_making_progress);
                    helperText = DrillUtils.isResponseTimeDrill(drillType) ?
                            r.getString(R.string.drcm_a_little_too_slow) :
                            r.getString(R.string.drcm_a_little_not_precise_enough);
                } else {
                    resultsText =
                            firstTimeCompleted || !highScore ?
                                    r.getString(R.string.drcm_almost) :
                                    r.getString(R.string.drcm_making_progress);
                    helperText = String.format(
                            r.getString(R.string.drcm_a_few_more_right_answers),
                            requiredStars
                    );
                }
            }
        }

        ((TextView)summaryLayout.findViewById(R.id.drill_results_title)).setText(resultsText);
        ((TextView)summaryLayout.findViewById(R.id.drill_results_text)).setText(helperText);

        // This colour marks detail values that missed a requirement: stars below the required
        // count, too many wrong answers and an average over the limit.
        final int emphasisTextColor =
                ResourceUtils.getThemeColor(R.attr.App_DrillResultsDetailsEmphasisTextColor, activity);

        // The stars detail row follows the same visibility rule as the summary star row. The value
        // reads like "2/5" and is highlighted when below the required count.
        if(standardDrill != null || (customProgram != null && customProgram.areStarsEnabled())) {
            detailsLayout.findViewById(R.id.details_stars_layout).setVisibility(View.VISIBLE);
            simpleTextView = detailsLayout.findViewById(R.id.details_stars);
            simpleTextView.setText(stars + "/5");
            if(stars < requiredStars) {
                simpleTextView.setTextColor(emphasisTextColor);
            }
            simpleTextView = detailsLayout.findViewById(R.id.details_stars_helper);
            // Helper text choice: a standard drill gets the unlocking text; a progressively
            // unlocked program gets the plain stars text; a program with progression gets the
            // unlocking text; any other program says stars are not required.
            if(customProgram == null) {
                simpleTextView.setText(
                        String.format(
                                getResources().getString(R.string.drill_results_details_helpers_stars_unlocked),
                                requiredStars
                        )
                );
            } else if(customProgram.isProgressivelyUnlocked()) {
                simpleTextView.setText(
                        String.format(
                                getResources().getString(R.string.drill_results_details_helpers_stars),
                                requiredStars
                        )
                );
            } else if(customProgram.isProgressionEnabled()) {
                simpleTextView.setText(
                        String.format(
                                getResources().getString(R.string.drill_results_details_helpers_stars_unlocked),
                                requiredStars
                        )
                );
            } else {
                simpleTextView.setText(
                        getResources().getString(R.string.drill_results_details_helpers_stars_not_required)
                );
            }

            detailsLayout.findViewById(R.id.details_stars_layout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDetailsHelper(R.id.details_stars_popup);
                }
            });
        } else {
            View detailsStarsLayout = detailsLayout.findViewById(
                    R.id.details_stars_layout
            );
            detailsStarsLayout.setVisibility(View.GONE);
            // Also hide the view two positions further down
            int detailsStarsLayoutIndex = detailsLayout.indexOfChild(detailsStarsLayout);
            detailsLayout.getChildAt(detailsStarsLayoutIndex +2).setVisibility(View.GONE);
        }

        detailsLayout.findViewById(R.id.details_score_layout).setVisibility(View.VISIBLE);
        // Arcade drills show the total here, since they have no separate base and bonus. Custom
        // drills outside a forced-time-limit progression show the base score with the plain
        // helper, and the rest get the forced-time-limit helper with the required star count.
        if(arcadeDrill != null) {
            simpleTextView = detailsLayout.findViewById(R.id.details_score);
            simpleTextView.setText(totalScore + "");
            simpleTextView = detailsLayout.findViewById(R.id.details_score_helper);
            simpleTextView.setText(R.string.drill_results_details_helpers_score_arcade);
        } else if(customDrill != null && (
                customProgram == null ||
                        !customProgram.isProgressionEnabled() ||
                        !drillConfig.forcedTimeLimit
        )) {
            simpleTextView = detailsLayout.findViewById(R.id.details_score);
            simpleTextView.setText(score + "");
            simpleTextView = detailsLayout.findViewById(R.id.details_score_helper);
            simpleTextView.setText(R.string.drill_results_details_helpers_score);
        } else {
            simpleTextView = detailsLayout.findViewById(R.id.details_score);
            simpleTextView.setText(score + "");
            simpleTextView = detailsLayout.findViewById(R.id.details_score_helper);
            simpleTextView.setText(
                    String.format(
                            r.getString(
                                    R.string.drill_results_details_helpers_score_forced_time_limit
                            ),
                            requiredStars
                    )
            );

        }
        detailsLayout.findViewById(R.id.details_score_layout).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                showDetailsHelper(R.id.details_score_popup);
            }
        });

        // Precision drills show the bonus as a precision bonus, and response time drills show it
        // as a time bonus. Both rows use the clamped timeBonus, both are hidden for arcade drills,
        // and a bonusPoints value of 1 picks the singular helper string.
        if(!DrillUtils.isResponseTimeDrill(drillType)) {
            detailsLayout.findViewById(R.id.details_time_bonus_layout).setVisibility(View.GONE);
            if(arcadeDrill == null) {
                detailsLayout.findViewById(R.id.details_precision_bonus_layout).setVisibility(View.VISIBLE);
                simpleTextView = detailsLayout.findViewById(R.id.details_precision_bonus);
                simpleTextView.setText(String.valueOf(timeBonus));
                if(drillConfig.bonusPoints == 1) {
                    simpleTextView =
                            detailsLayout.findViewById(R.id.details_precision_bonus_helper);
                    simpleTextView.setText(R.string.drill_results_details_helpers_precision_bonus_1point);
                } else {
                    simpleTextView =
                            detailsLayout.findViewById(R.id.details_precision_bonus_helper);
                    simpleTextView.setText(
                            String.format(
                                    r.getString(R.string.drill_results_details_helpers_precision_bonus),
                                    drillConfig.bonusPoints
                            )
                    );
                }

                detailsLayout.findViewById(R.id.details_precision_bonus_layout).setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showDetailsHelper(R.id.details_precision_bonus_popup);
                            }
                        }
                );
            } else {
                detailsLayout.findViewById(R.id.details_precision_bonus_layout).setVisibility(View.GONE);
            }
        }

        if(DrillUtils.isResponseTimeDrill(drillType)) {
            detailsLayout.findViewById(R.id.details_precision_bonus_layout).setVisibility(View.GONE);
            if(arcadeDrill == null) {
                detailsLayout.findViewById(R.id.details_time_bonus_layout).setVisibility(View.VISIBLE);
                simpleTextView = detailsLayout.findViewById(R.id.details_time_bonus);
                simpleTextView.setText(String.valueOf(timeBonus));
                if(drillConfig.bonusPoints == 1) {
                    simpleTextView =
                            detailsLayout.findViewById(R.id.details_time_bonus_helper);
                    simpleTextView.setText(R.string.drill_results_details_helpers_time_bonus_1point);
                } else {
                    simpleTextView =
                            detailsLayout.findViewById(R.id.details_time_bonus_helper);
                    simpleTextView.setText(
                            String.format(
                                    r.getString(R.string.drill_results_details_helpers_time_bonus),
                                    drillConfig.bonusPoints
                            )
                    );
                }

                detailsLayout.findViewById(R.id.details_time_bonus_layout).setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showDetailsHelper(R.id.details_time_bonus_popup);
                            }
                        }
                );
            } else {
                detailsLayout.findViewById(R.id.details_time_bonus_layout).setVisibility(View.GONE);
            }
        }

        // The total score row is hidden for arcade drills because their score row already shows
        // the total.
        if(arcadeDrill == null) {
            detailsLayout.findViewById(R.id.details_total_score_layout).setVisibility(View.VISIBLE);
            simpleTextView = detailsLayout.findViewById(R.id.details_total_score);
            simpleTextView.setText(String.valueOf(totalScore));
            detailsLayout.findViewById(R.id.details_total_score_layout).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showDetailsHelper(R.id.details_total_score_popup);
                        }
                    }
            );
        } else {
            detailsLayout.findViewById(R.id.details_total_score_layout).setVisibility(View.GONE);
        }

        // Both high-score rows show previousScore and need it to be positive. It is labelled as
        // the previous high score when this run beat it, and as the standing high score when this
        // run did not, so at most one of the two rows is visible.
        if(highScore && previousScore > 0) {
            detailsLayout.findViewById(R.id.details_previous_high_score_layout).setVisibility(View.VISIBLE);
            simpleTextView = detailsLayout.findViewById(R.id.details_previous_high_score);
            simpleTextView.setText(String.valueOf(previousScore));
            detailsLayout.findViewById(R.id.details_previous_high_score_layout).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showDetailsHelper(R.id.details_previous_high_score_popup);
                        }
                    }
            );
        } else {
            detailsLayout.findViewById(R.id.details_previous_high_score_layout).setVisibility(View.GONE);
        }

        if(!highScore && previousScore > 0) {
            detailsLayout.findViewById(R.id.details_high_score_layout).setVisibility(View.VISIBLE);
            simpleTextView = detailsLayout.findViewById(R.id.details_high_score);
            simpleTextView.setText(String.valueOf(previousScore));
            detailsLayout.findViewById(R.id.details_high_score_layout).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showDetailsHelper(R.id.details_high_score_popup);
                        }
                    }
            );
        } else {

            detailsLayout.findViewById(R.id.details_high_score_layout).setVisibility(View.GONE);
        }


        // The plain count, for example "15/20", is coloured as a whole when too many answers were
        // wrong, in place of the font tag used on the summary.
        simpleTextView = detailsLayout.findViewById(R.id.details_correct_questions);
        String simpleText = args.getInt("numberOfCorrectQuestions") + "/" +
                args.getInt("numberOfQuestions");
        simpleTextView.setText(simpleText);
        if(wrongAnswersExcess > 0) {
            simpleTextView.setTextColor(emphasisTextColor);
        }
        detailsLayout.findViewById(R.id.details_correct_questions_layout).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showDetailsHelper(R.id.details_correct_questions_popup);
                    }
                }
        );

        // Uses the same getMaxWrongAnswers argument as the excess above. For example, 20 questions
        // and 3 allowed wrong answers give "17/20" as the correct answers needed. A positive
        // excess is only set for standard or program drills, so customProgram is present when
        // standardDrill is null.
        if(wrongAnswersExcess > 0) {
            int maxWrongAnswers = standardDrill != null ?
                    drillConfig.getMaxWrongAnswers(3) :
                    drillConfig.getMaxWrongAnswers(customProgram.getRequiredStars());
            int questionsToEarnRequiredStars =
                    args.getInt("numberOfQuestions") - maxWrongAnswers;
            detailsLayout.findViewById(
                    R.id.details_questions_to_earn_required_stars_layout
            ).setVisibility(View.VISIBLE);
            simpleTextView = detailsLayout.findViewById(
                    R.id.details_questions_to_earn_required_stars_text
            );
            simpleTextView.setText(
                    String.format(
                            getResources().getString(
                                    R.string.drill_results_details_questions_to_earn_required_stars
                            ),
                            requiredStars
                    )
            );
            simpleTextView = detailsLayout.findViewById(
                    R.id.details_questions_to_earn_required_stars_helper
            );
            simpleTextView.setText(
                    String.format(
                            getResources().getString(
                                    R.string.drill_results_details_helpers_questions_to_earn_required_stars
                            ),
                            requiredStars
                    )
            );
            simpleTextView = detailsLayout.findViewById(R.id.details_questions_to_earn_required_stars);
            simpleText = questionsToEarnRequiredStars + "/" + args.getInt("numberOfQuestions");
            simpleTextView.setText(simpleText);

            detailsLayout.findViewById(
                    R.id.details_questions_to_earn_required_stars_layout
            ).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showDetailsHelper(R.id.details_questions_to_earn_required_stars_popup);
                        }
                    }
            );
        } else {
            detailsLayout.findViewById(
                    R.id.details_questions_to_earn_required_stars_layout
            ).setVisibility(View.GONE);
        }

        // Each branch hides the rows of the other drill type, so exactly one of the two sets of
        // timing rows stays visible.
        if(!DrillUtils.isResponseTimeDrill(drillType)) {
            // Precision-based drills show timing errors in ms instead of response times
            detailsLayout.findViewById(R.id.details_min_response_time_layout).setVisibility(View.GONE);
            detailsLayout.findViewById(R.id.details_max_response_time_layout).setVisibility(View.GONE);
            detailsLayout.findViewById(R.id.details_average_response_time_layout).setVisibility(View.GONE);
            detailsLayout.findViewById(R.id.details_high_score_response_time_layout).setVisibility(View.GONE);
            detailsLayout.findViewById(R.id.details_time_to_earn_required_stars_layout).setVisibility(View.GONE);

            // The "min precision" item
            simpleTextView = detailsLayout.findViewById(R.id.details_min_precision);
            simpleText = args.getInt("minimumResponseTime") + "ms";
            simpleTextView.setText(simpleText);
            detailsLayout.findViewById(R.id.details_min_precision_layout).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showDetailsHelper(R.id.details_min_precision_popup);
                        }
                    }
            );
            // The "max precision" item
            simpleTextView = detailsLayout.findViewById(R.id.details_max_precision);
            simpleText = args.getInt("maximumResponseTime") + "ms";
            simpleTextView.setText(simpleText);
            detailsLayout.findViewById(R.id.details_max_precision_layout).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showDetailsHelper(R.id.details_max_precision_popup);
                        }
                    }
            );
            // The "average precision" item
            simpleTextView = detailsLayout.findViewById(R.id.details_average_precision);
            simpleText = args.getInt("averageResponseTime") + "ms";
            simpleTextView.setText(simpleText);
            if(responseTimeExcess > 0) {
                simpleTextView.setTextColor(emphasisTextColor);
            }
            detailsLayout.findViewById(R.id.details_average_precision_layout).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showDetailsHelper(R.id.details_average_precision_popup);
                        }
                    }
            );

            // The "high score precision" item
            if(((standardDrill != null && stars == 5) ||
                    (customDrill != null && args.getInt("numberOfQuestions") == args.getInt("numberOfCorrectQuestions"))) &&
                    !highScore && !equalScore) {
                // The part of previousScore above the base points is turned back into
                // milliseconds. For example, previous 1150 with 20 questions at 50 points gives a
                // bonus of 150; with bonusPoints 1 and a 200 ms limit, the row shows 200 − 150 =
                // 50 ms.
                int highScoreScoreBonus =
                        previousScore - (drillConfig.numberOfQuestions * drillConfig.pointsPerAnswer);
                int highScoreTimeBonus = (int)(highScoreScoreBonus / drillConfig.bonusPoints);
                int highScoreTimeLimit = drillConfig.timeLimit - highScoreTimeBonus;
                detailsLayout.findViewById(R.id.details_high_score_precision_layout).setVisibility(View.VISIBLE);
                simpleTextView = detailsLayout.findViewById(R.id.details_high_score_precision);
                simpleText = highScoreTimeLimit + "ms";
                simpleTextView.setText(simpleText);
                detailsLayout.findViewById(R.id.details_high_score_precision_layout).setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showDetailsHelper(R.id.details_high_score_precision_popup);
                            }
                        }
                );
            } else {
                detailsLayout.findViewById(R.id.details_high_score_precision_layout).setVisibility(View.GONE);
            }

            // The "precision to earn required stars" item
            if(responseTimeExcess > 0) {
                detailsLayout.findViewById(
                        R.id.details_precision_to_earn_required_stars_layout
                ).setVisibility(View.VISIBLE);
                simpleTextView = detailsLayout.findViewById(
                        R.id.details_precision_to_earn_required_stars_text
                );
                simpleTextView.setText(
                        String.format(
                                getResources().getString(
                                        R.string.drill_results_details_precision_to_earn_required_stars
                                ),
                                requiredStars
                        )
                );
                simpleTextView = detailsLayout.findViewById(
                        R.id.details_precision_to_earn_required_stars_helper
                );
                simpleTextView.setText(
                        String.format(
                                getResources().getString(
                                        R.string.drill_results_details_helpers_precision_to_earn_required_stars
                                ),
                                requiredStars
                        )
                );
                simpleTextView = detailsLayout.findViewById(
                        R.id.details_precision_to_earn_required_stars
                );
                simpleText = drillConfig.timeLimit + "ms";
                simpleTextView.setText(simpleText);
                detailsLayout.findViewById(
                        R.id.details_precision_to_earn_required_stars_layout
                ).setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showDetailsHelper(R.id.details_precision_to_earn_required_stars_popup);
                            }
                        }
                );
            } else {
                detailsLayout.findViewById(
                        R.id.details_precision_to_earn_required_stars_layout
                ).setVisibility(View.GONE);
            }
        }

        if(DrillUtils.isResponseTimeDrill(drillType)) {
            // Response time drills show the minimum/maximum/average response time in seconds
            detailsLayout.findViewById(R.id.details_min_precision_layout).setVisibility(View.GONE);
            detailsLayout.findViewById(R.id.details_max_precision_layout).setVisibility(View.GONE);
            detailsLayout.findViewById(R.id.details_average_precision_layout).setVisibility(View.GONE);
            detailsLayout.findViewById(R.id.details_high_score_precision_layout).setVisibility(View.GONE);
            detailsLayout.findViewById(R.id.details_precision_to_earn_required_stars_layout).setVisibility(View.GONE);

            // Minimum, maximum and average response times arrive in milliseconds and are shown as
            // seconds with three decimals, so 845 becomes "0.845s".
            simpleTextView = detailsLayout.findViewById(R.id.details_min_response_time);
            simpleText = String.format(App.getInstance().locale, "%.3f",
                    args.getInt("minimumResponseTime") / 1000.0).concat("s");
            simpleTextView.setText(simpleText);
            detailsLayout.findViewById(R.id.details_min_response_time_layout).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showDetailsHelper(R.id.details_min_response_time_popup);
                        }
                    }
            );

            simpleTextView = detailsLayout.findViewById(R.id.details_max_response_time);
            simpleText = String.format(App.getInstance().locale, "%.3f",
                    args.getInt("maximumResponseTime") / 1000.0).concat("s");
            simpleTextView.setText(simpleText);
            detailsLayout.findViewById(R.id.details_max_response_time_layout).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showDetailsHelper(R.id.details_max_response_time_popup);
                        }
                    }
            );

            simpleTextView = detailsLayout.findViewById(R.id.details_average_response_time);
            simpleText = String.format(App.getInstance().locale, "%.3f",
                    args.getInt("averageResponseTime") / 1000.0).concat("s");
            simpleTextView.setText(simpleText);
            if(responseTimeExcess > 0) {
                simpleTextView.setTextColor(emphasisTextColor);
            }
            detailsLayout.findViewById(R.id.details_average_response_time_layout).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showDetailsHelper(R.id.details_average_response_time_popup);
                        }
                    }
            );

            // The "high score response time" item
            if(((standardDrill != null && stars == 5) ||
                    (customDrill != null && args.getInt("numberOfQuestions") == args.getInt("numberOfCorrectQuestions"))) &&
                    !highScore && !equalScore) {
                // Same derivation as the precision case, with the bonus scaled to milliseconds.
                // For example, previous 1150, base 1000, bonus 150, bonusPoints 100 gives 1500 ms;
                // against a 3000 ms limit the row shows "1.500s".
                int highScoreScoreBonus =
                        previousScore - (drillConfig.numberOfQuestions * drillConfig.pointsPerAnswer);
                int highScoreTimeBonus = highScoreScoreBonus * 1000 / drillConfig.bonusPoints;
                int highScoreTimeLimit = drillConfig.timeLimit - highScoreTimeBonus;
                detailsLayout.findViewById(R.id.details_high_score_response_time_layout).setVisibility(View.VISIBLE);
                simpleTextView = detailsLayout.findViewById(R.id.details_high_score_response_time);
                simpleText = String.format(App.getInstance().locale, "%.3f",
                        highScoreTimeLimit / 1000.0).concat("s");
                simpleTextView.setText(simpleText);
                detailsLayout.findViewById(R.id.details_high_score_response_time_layout).setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showDetailsHelper(R.id.details_high_score_response_time_popup);
                            }
                        }
                );
            } else {
                detailsLayout.findViewById(R.id.details_high_score_response_time_layout).setVisibility(View.GONE);
            }

            // The "time to earn required stars" item
            if(responseTimeExcess > 0) {
                detailsLayout.findViewById(
                        R.id.details_time_to_earn_required_stars_layout
                ).setVisibility(View.VISIBLE);
                simpleTextView = detailsLayout.findViewById(
                        R.id.details_time_to_earn_required_stars_text
                );
                simpleTextView.setText(
                        String.format(
                                getResources().getString(
                                        R.string.drill_results_details_time_to_earn_required_stars
                                ),
                                requiredStars
                        )
                );
                simpleTextView = detailsLayout.findViewById(
                        R.id.details_time_to_earn_required_stars_helper
                );
                simpleTextView.setText(
                        String.format(
                                getResources().getString(
                                        R.string.drill_results_details_helpers_time_to_earn_required_stars
                                ),
                                requiredStars
                        )
                );
                simpleTextView = detailsLayout.findViewById(
                        R.id.details_time_to_earn_required_stars
                );
                simpleText = String.format(App.getInstance().locale, "%.3f",
                        drillConfig.timeLimit / 1000.0).concat("s");
                simpleTextView.setText(simpleText);
                detailsLayout.findViewById(
                        R.id.details_time_to_earn_required_stars_layout
                ).setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showDetailsHelper(R.id.details_time_to_earn_required_stars_popup);
                            }
                        }
                );
            } else {
                detailsLayout.findViewById(
                        R.id.details_time_to_earn_required_stars_layout
                ).setVisibility(View.GONE);
            }
        }


        // On a first creation the top navigation entry tells whether the user came back to this
        // screen. In that case the final state is shown at once; otherwise the star and score
        // reveal plays.
        if(savedState == null) {
            final NavigationEntry navState = NavigationManager.getInstance().navStack.peek();
            if(navState != null && navState.returnedTo) {
                showSummary(true);
            } else {
                if(standardDrill != null || (customProgram != null && customProgram.areStarsEnabled())) {
                    long animationStart = 0L;
                    // Only earned stars animate. Star 1 starts now and star i is scheduled at (i −
                    // 1) × 300 ms later, so 3 stars start at 0, 300 and 600 ms. Delayed stars are
                    // attached with setAnimation and a start time, and their listener makes them
                    // visible when each one begins.
                    for(int i = 1; i <= 5; i++) {
                        if(i <= stars) {
                            View star = summaryLayout.findViewById(
                                    AppHelper.getResourceId("star" + i, "id")
                            );
                            ResourceUtils.setTint((ImageView)star, starColor);
                            Animation animation = AnimationUtils.loadAnimation(activity, R.anim.drillresults_star);
                            animation.setAnimationListener(new AnimationListener(star));
                            if(i == 1) {
                                animationStart = AnimationUtils.currentAnimationTimeMillis();
                                star.startAnimation(animation);
                            } else {
                                int offset = (i - 1) * 300;
                                animation.setStartTime(animationStart + offset);
                                star.setAnimation(animation);
                            }
                        }
                    }
                }
                // The handler must exist before the first call, because updateScoreAnimation
                // schedules its next tick through it.
                resultsHandler = new DrillResultsHandler(this);
                updateScoreAnimation();
            }
        } else {
            showSummary(true);
        }

        // Reached only after a successful custom program load, so the loading flag raised at the
        // start is lowered here.
        if(customProgram != null) {
            progressLoader.loading = false;
        }

        // The menu is rebuilt on a later main-thread turn so that isMenuItemVisible sees the
        // fields set during this creation.
        rootView.post(new Runnable() {
            @Override
            public void run() {
                activity.invalidateOptionsMenu();
            }
        });

        // Reopens the saved panel, then the saved helper. hideDetails also closes any helper, so
        // showDetailsHelper starts from -1 and opens the saved one instead of toggling it shut.
        if(savedState != null) {
            showingDetails = savedState.getBoolean("displayingDetails", false);
            if(showingDetails) {
                showDetails();
            } else {
                hideDetails();
            }

            final int savedHelper =
                    savedState.getInt("currentlyDisplayedDetailsHelper", -1);
            if(savedHelper != -1) {
                showDetailsHelper(savedHelper);
            }
        }

        return rootView;
    }

    /**
     * Any swipe direction finishes the reveal while the summary is showing, and counts as handled.
     * While the details panel is open the swipe is not consumed here.
     */
    @Override
    public final boolean onSwipeRight() {
        if(!showingDetails) {
            showSummary(false);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Same behaviour as a right swipe: it finishes the reveal unless details are open.
     */
    @Override
    public final boolean onSwipeUp() {
        if(!showingDetails) {
            showSummary(false);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Same behaviour as a right swipe: it finishes the reveal unless details are open.
     */
    @Override
    public final boolean onSwipeDown() {
        if(!showingDetails) {
            showSummary(false);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Same behaviour as a right swipe: it finishes the reveal unless details are open.
     */
    @Override
    public final boolean onSwipeLeft() {
        if(!showingDetails) {
            showSummary(false);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Back first closes the details panel. From the summary it returns false, so the press is not
     * consumed by this screen.
     */
    @Override
    public final boolean onBackPressed() {
        if(showingDetails) {
            hideDetails();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Space first finishes the reveal, then toggles between summary and details on each later
     * press. Every other key is left unconsumed.
     */
    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        if(keyCode == KeyEvent.KEYCODE_SPACE) {
            if(!resultsShown) {
                showSummary(false);
            } else {
                if(showingDetails) {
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
    public final boolean onOptionsItemSelected(MenuItem item) {
        // Saving is offered only for an unsaved standalone custom drill. The Runnable travels with
        // the event, and when it runs it marks the drill saved, removes the asterisk and rebuilds
        // the menu. The item counts as handled even when nothing is posted.
        if(item.getItemId() == R.id.menu_save) {
            if(customDrill != null && customProgram == null && !isSavedCustomDrill) {
                EventBus.getInstance().post("DrillResultsFragment.saveCustomDrill", new Runnable() {
                    @Override
                    public void run() {
                        isSavedCustomDrill = true;
                        updateUnsavedMarker();
                        activity.invalidateOptionsMenu();
                    }
                });
            }
            return true;
        }
        return false;
    }

    /**
     * Looks up a string resource by name, so drill type 3 reads the resource named "drill_type_3".
     */
    @Override
    public final String getSubtitle() {
        return AppHelper.getStringByName(
                "drill_type_" + drillType
        );
    }

    @Override
    public final String getTitle() {
        // Standard drills read as level.chapter.drill, for example "2.3.4". The level shown is
        // DrillId's chapter field and the chapter shown is its level field.
        if(standardDrill != null) {
            return String.format(
                    getResources().getString(R.string.drill_number),
                    standardDrill.chapter + "." + standardDrill.level + "." + standardDrill.drill
            );
        } else if(arcadeDrill != null) {
            return String.format(
                    getResources().getString(R.string.arcade_drill_number),
                    arcadeDrill.number
            );
        } else if(customProgram != null) {
            return String.format(
                    getResources().getString(R.string.drill_number),
                    customProgramChapter != null ?
                            customProgram.getChapterNumber(customProgramChapterUid)
                                    + "." +
                                    customProgramChapter.getDrillNumber(customProgramDrillUid) :
                            customProgram.getDrillNumber(customProgramDrillUid)
            );
        } else {
            return getResources().getString(R.string.title_customdrill);
        }
    }

    /**
     * Standard drills pass their three DrillId numbers in the same order as the title, and arcade
     * drills pass their number. Program drills include the program name, share UID and drill
     * position. Standalone custom drills have no share text.
     */
    @Override
    public final String getShareText() {
        if(standardDrill != null) {
            return String.format(
                    getResources().getString(R.string.share_score_drill),
                    standardDrill.chapter,
                    standardDrill.level,
                    standardDrill.drill,
                    String.valueOf(totalScore)
            );
        } else if(arcadeDrill != null) {
            return String.format(
                    getResources().getString(R.string.share_arcade_score_drill),
                    arcadeDrill.number,
                    String.valueOf(totalScore)
            );
        } else if(customProgram != null) {
            if(customProgram.isWithChapters()) {
                return String.format(
                        getResources().getString(R.string.share_custom_program_score_drill),
                        customProgram.getDisplayName(-1),
                        customProgram.getShareUID(),
                        customProgram.getChapterNumber(customProgramChapterUid),
                        customProgramChapter.getDrillNumber(customProgramDrillUid),
                        String.valueOf(totalScore)
                );
            } else {
                return String.format(
                        getResources().getString(R.string.share_custom_program_score_drill_no_chapter),
                        customProgram.getDisplayName(-1),
                        customProgram.getShareUID(),
                        customProgram.getDrillNumber(customProgramDrillUid),
                        String.valueOf(totalScore)
                );
            }
        } else {
            return null;
        }
    }

    /**
     * Refresh is never shown. Save and share are mutually exclusive for custom drills, and every
     * other item is left to the activity.
     */
    @Override
    public final boolean isMenuItemVisible(int itemId) {
        if(itemId == R.id.menu_refresh) {
            return false;
        } else if(itemId == R.id.menu_save) {
            return customDrill != null && !isSavedCustomDrill;
        } else if(itemId == R.id.menu_share) {
            // Unsaved custom drills can't be shared
            return customDrill == null || isSavedCustomDrill;

        }
        return activity.isMenuItemVisible(itemId);
    }

    @Override
    public final void onClick(View view) {
        int viewId = view.getId();

        // A tap on the summary first finishes the reveal, and only once the results are shown does
        // it open the details.
        if(viewId == R.id.drill_results_layout) {
            if(!resultsShown) {
                showSummary(false);
            } else {
                showDetails();
            }
        } else if(viewId == R.id.back) {
            NavigationManager.getInstance().goBackOne(fragmentId);

        } else if(viewId == R.id.retry || viewId == R.id.retry_right) {
            // The copied arguments keep the drill identity, such as the drill number, program UIDs
            // and custom drill flag, while every result key is removed so the drill screen starts
            // clean. Program drills take the last branch because their customDrill is set.
            final Bundle args = new Bundle();
            args.putAll(getArguments());
            args.remove("stars");
            args.remove("score");
            args.remove("timeBonus");
            args.remove("numberOfQuestions");
            args.remove("numberOfCorrectQuestions");
            args.remove("averageResponseTime");
            args.remove("minimumResponseTime");
            args.remove("maximumResponseTime");
            args.remove("highScore");
            args.remove("equalScore");
            args.remove("firstTimeCompleted");
            args.remove("previousScore");
            args.remove("previousScoreNumberOfStars");
            args.remove("items");
            args.remove("carbonCopyCustomDrill");
            Destination destination = standardDrill != null ?
                    DrillUtils.getDrillDestination(standardDrill.getType()) :
                    arcadeDrill != null ?
                            DrillUtils.getDrillDestination(arcadeDrill.getType()) :
                            DrillUtils.getDrillDestination(customDrill.type);
            NavigationManager.getInstance().goToScreenWithEntries(
                    destination,
                    fragmentId,
                    args,
                    1,
                    null
            );

        } else if(viewId == R.id.next) {
            // Next is only wired for standard and program drills. A missing next drill shows a
            // toast instead of navigating.
            if(standardDrill != null) {
                DrillId nextDrillId = standardDrill.getNextDrill();
                if(nextDrillId != null) {
                    // Moving into another chapter or level opens that chapter's drill list instead
                    // of starting the drill. A level change also puts the chapters screen beneath
                    // it, and the count is one higher.
                    // The screens' "level" is DrillId's chapter field and their "chapter" is its
                    // level field.
                    if(nextDrillId.chapter != standardDrill.chapter ||
                            nextDrillId.level != standardDrill.level) {
                        List<NavigationEntry> preloadScreens =
                                new ArrayList<NavigationEntry>();
                        // For example, going from 2.3.9 to 3.1.1 crosses a level, so a chapters
                        // screen for 3 is preloaded and the drills screen for 3.1 opens with a
                        // count of 3. Going from 2.3.9 to 2.4.1 opens the drills screen for 2.4
                        // with a count of 2 and no preloaded screens.
                        if(nextDrillId.chapter != standardDrill.chapter) {
                            Bundle chaptersArgs = new Bundle();
                            chaptersArgs.putInt("level", nextDrillId.chapter);
                            preloadScreens.add(new NavigationEntry(Destination.CHAPTERS, chaptersArgs, false));
                        }
                        Bundle drillsArgs = new Bundle();
                        drillsArgs.putInt("level", nextDrillId.chapter);
                        drillsArgs.putInt("chapter", nextDrillId.level);
                        NavigationManager.getInstance().goToScreenWithEntries(
                                Destination.DRILLS,
                                fragmentId,
                                drillsArgs,
                                nextDrillId.chapter != standardDrill.chapter ? 3 : 2,
                                preloadScreens
                        );
                    } else {
                        // Inside the same chapter and level, the next drill starts directly by its
                        // number.
                        AppHelper.startDrill(
                                nextDrillId.number,
                                fragmentId,
                                1,
                                null,
                                null,
                                null,
                                null,
                                null,
                                false
                        );
                    }
                } else {
                    Toaster.showMessage(
                            R.string.no_next_drill
                    );
                }
            } else if(customProgram != null) {
                // The manager finds the drill after the current one, possibly in a later chapter.
                // That chapter is then looked up by the next drill's UID.
                CustomProgramDrill nextCustomProgramDrill =
                        customProgramManager.getNextDrill(
                                customProgram,
                                customProgramChapter,
                                customProgramDrillUid
                        );
                if(nextCustomProgramDrill != null) {
                    Bundle chaptersArgs = new Bundle();
                    chaptersArgs.putString("customProgramUID", customProgramUid);
                    if(customProgram.isWithChapters()) {
                        CustomProgramChapter nextCustomProgramChapter =
                                customProgram.getDrillChapter(
                                        nextCustomProgramDrill.getUID()
                                );
                        // A drill in another chapter opens that chapter's drill list in place of
                        // starting the drill. Within the same chapter, the drill starts with the
                        // current chapter object.
                        if(!nextCustomProgramChapter.getUID()
                                .equals(customProgramChapter.getUID())) {
                            chaptersArgs.putString(
                                    "customProgramChapterUID",
                                    nextCustomProgramChapter.getUID()
                            );
                            NavigationManager.getInstance().goToScreenWithEntries(
                                    Destination.CUSTOM_PROGRAM_DRILLS,
                                    fragmentId,
                                    chaptersArgs,
                                    2,
                                    null
                            );
                        } else {
                            AppHelper.startDrill(
                                    0,
                                    fragmentId,
                                    1,
                                    customProgram,
                                    customProgramChapter,
                                    nextCustomProgramDrill,
                                    null,
                                    null,
                                    false
                            );
                        }
                    } else {
                        chaptersArgs.putString("customProgramDrillUID", nextCustomProgramDrill.getUID());
                        AppHelper.startDrill(
                                0,
                                fragmentId,
                                1,
                                customProgram,
                                null,
                                nextCustomProgramDrill,
                                null,
                                null,
                                false
                        );
                    }
                } else {
                    Toaster.showMessage(
                            R.string.no_next_drill_custom_program
                    );
                }
            }
        }
    }

    /**
     * Acts only in custom program mode and only for notifications from sources 0 and 7. It reloads
     * the program and resolves the chapter and drill again, keeping the loading flag raised for
     * the whole process.
     */
    @Override
    public final void onNotification(int from) {
        if(customProgram != null && (from == 0 || from == 7)) {
            progressLoader.loading = true;
            customProgram = (CustomProgram)customProgramManager.getCustomPrograms().get(customProgramUid);
            if(customProgram != null) {
                // Keeps the chapter UID consistent with the program's current structure. A program
                // with chapters takes the drill's chapter, which is null if none is found, and a
                // program without chapters drops any chapter UID.
                if(customProgram.isWithChapters() && TextUtils.isEmpty(customProgramChapterUid)) {
                    final CustomProgramChapter drillChapter =
                            customProgram.getDrillChapter(customProgramDrillUid);
                    customProgramChapterUid = drillChapter != null ? drillChapter.getUID() : null;
                } else if(!customProgram.isWithChapters() &&
                        !TextUtils.isEmpty(customProgramChapterUid)) {
                    customProgramChapterUid = null;
                } else if(customProgram.isWithChapters()) {
                    final CustomProgramChapter drillChapter =
                            customProgram.getDrillChapter(customProgramDrillUid);
                    customProgramChapterUid = drillChapter != null ? drillChapter.getUID() : null;
                }
            }
            // When ensureLoaded reports the program as not ready, the refresh stops here after
            // lowering the flag.
            if(!customProgramManager.ensureLoaded(
                    fragmentId, customProgramUid, customProgramChapterUid, customProgramDrillUid, 0L)) {
                progressLoader.loading = false;
                return;
            }
            customProgramChapter = customProgramChapterUid != null ?
                    customProgram.getChapter(customProgramChapterUid) : null;
            if(customProgramDrillUid != null) {
                customProgramDrill = customProgramChapter != null ?
                        customProgramChapter.getDrill(customProgramDrillUid) :
                        customProgram.getDrill(customProgramDrillUid);
            }
            // The embedded custom drill is taken again from the refreshed drill. The action bar
            // and the drill navigation are then updated for the possibly changed chapter.
            customDrill = customProgramDrill.getCustomDrill();
            refreshActionBar();
            NavigationManager.getInstance().updateCustomProgramDrillNavigation(
                    customProgramChapter,
                    fragmentId
            );
            progressLoader.loading = false;
        }
    }

    @Override
    public final void onDestroy() {
        // Clearing the reference makes a pending tick do nothing in handleMessage, and since that
        // tick schedules no further one, the count-up loop ends with the fragment.
        if(resultsHandler != null) {
            resultsHandler.fragmentRef = null;
        }
        super.onDestroy();
    }

    /**
     * Finishes any reveal in progress, stops the background animation and removes the unsaved
     * marker.
     */
    @Override
    public final void onPause() {
        // showSummary does nothing if the results were already shown, so pausing after the reveal
        // leaves the screen unchanged.
        if(rootView != null) {
            showSummary(false);
            rootView.findViewById(R.id.background_image).clearAnimation();
        }
        if(unsavedMarker != null && unsavedMarker.getParent() != null) {
            ((ViewGroup)unsavedMarker.getParent()).removeView(unsavedMarker);
        }
        unsavedMarker = null;
        super.onPause();
    }

    @Override
    public final void onResume() {
        // The background animation restarts on every resume, since onPause and showResultsTitle
        // clear it. The marker is built on a later main-thread turn so the action bar title it
        // copies from is laid out.
        if(rootView != null) {
            final Animation animation = AnimationUtils.loadAnimation(activity, R.anim.drillresults_background);
            rootView.findViewById(R.id.background_image).startAnimation(animation);
            rootView.post(new Runnable() {
                @Override
                public void run() {
                    updateUnsavedMarker();
                }
            });
        }
        super.onResume();
    }

    /**
     * The random draw is stored only once drawn. The custom drill UID is stored only for
     * standalone custom drills, matching how onCreateView reads it back.
     */
    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("displayingDetails", showingDetails);
        outState.putInt("currentlyDisplayedDetailsHelper", displayedDetailsHelper);
        if(randomNumber != -1) {
            outState.putInt("randomDRCMNumber", randomNumber);
        }
        if(customProgram == null && customDrillUid != null) {
            outState.putString("customDrillUID", customDrillUid);
        }
        outState.putBoolean("carbonCopyCustomDrillCreated", carbonCopyCreated);
    }

    /**
     * Runs its body once, guarded by resultsShown. forceNow shows the more-details hint and any
     * carbon copy offer at once; otherwise they play their entry animation 50 ms later. In both
     * cases the background animation is cleared after 500 ms.
     */
    public final void showResultsTitle(boolean forceNow) {
        if(!resultsShown) {
            resultsShown = true;

            if(forceNow) {
                summaryLayout.findViewById(R.id.drill_results_more_details).setVisibility(View.VISIBLE);
                if(carbonCopyDrill != null && !carbonCopyCreated) {
                    summaryLayout.findViewById(R.id.carbon_copy_custom_drill_layout).setVisibility(
                            View.VISIBLE);
                }
            } else {
                summaryLayout.postDelayed(new Runnable() {
                    @Override public void run() {
                        summaryLayout.findViewById(R.id.drill_results_more_details).startAnimation(
                                AnimationUtils.loadAnimation(
                                        activity,
                                        R.anim.drillresults_title
                                )
                        );
                        if(carbonCopyDrill != null && !carbonCopyCreated) {
                            summaryLayout.findViewById(R.id.carbon_copy_custom_drill_layout).startAnimation(
                                    AnimationUtils.loadAnimation(
                                            activity,
                                            R.anim.drillresults_title
                                    )
                            );
                        }
                    }
                }, 50);
            }

            rootView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    rootView.findViewById(R.id.background_image).clearAnimation();
                }
            }, 500);
        }
    }

    /**
     * Closing the details panel also closes any open helper, so reopening the details starts with
     * all helpers hidden.
     */
    public final void hideDetails() {
        showingDetails = false;
        detailsContainer.setVisibility(View.GONE);
        summaryLayout.setVisibility(View.VISIBLE);

        if(displayedDetailsHelper != -1) {
            detailsLayout.findViewById(displayedDetailsHelper).setVisibility(View.GONE);
            displayedDetailsHelper = -1;
        }
    }

    /**
     * Open helpers are left as they are; hideDetails is the step that clears them.
     */
    public final void showDetails() {
        showingDetails = true;
        summaryLayout.setVisibility(View.GONE);
        detailsContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Ends the reveal at once: every count jumps to its target and each earned star is tinted,
     * shown and stopped. If the count-up loop is still running, its next tick finds every value at
     * its target and moves to its final step.
     */
    public final void showSummary(boolean forceNow) {
        if(!resultsShown) {
            if(arcadeDrill == null) {
                animatedScore = score;
                scoreView.setText(animatedScore + "");
            }
            if(arcadeDrill == null) {
                animatedTimeBonus = timeBonus;
                timeBonusView.setText(animatedTimeBonus + "");
            }

            animatedTotalScore = totalScore;
            totalScoreView.setText(animatedTotalScore + "");

            // The high-score badge is shown directly only when forced. Without forceNow it is
            // shown by the count-up loop's final step when that step runs.
            if(highScore && forceNow) {
                summaryLayout.findViewById(R.id.high_score_layout)
                        .setVisibility(View.VISIBLE);
            }

            if(standardDrill != null || (customProgram != null && customProgram.areStarsEnabled())) {
                for(int i = 1; i <= 5; i++) {
                    if(i <= stars) {
                        final View star = summaryLayout.findViewById(
                                AppHelper.getResourceId("star" + i, "id")
                        );
                        ResourceUtils.setTint((ImageView)star, starColor);
                        star.setVisibility(View.VISIBLE);
                        star.clearAnimation();
                    }
                }
            }

            showResultsTitle(forceNow);
        }
    }

    /**
     * Toggles helper popups so that at most one is open. Opening a different id hides the current
     * one and shows the new one; passing the open id closes it and resets the field to -1. The
     * layout change is animated through a delayed transition on the details container.
     */
    public final void showDetailsHelper(final int id) {
        TransitionHelper.beginDelayedTransition(detailsContainer, null);

        if(displayedDetailsHelper != -1) {
            detailsLayout.findViewById(displayedDetailsHelper).setVisibility(View.GONE);
        }
        if(displayedDetailsHelper != id) {
            detailsLayout.findViewById(id).setVisibility(View.VISIBLE);

            // Clicking the visible helper hides it again
            detailsLayout.findViewById(id).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDetailsHelper(id);
                }
            });

            displayedDetailsHelper = id;
        } else {
            displayedDetailsHelper = -1;
        }
    }

    /**
     * The marker exists only for an unsaved standalone custom drill. It copies the colour and
     * typeface of the first TextView child of the action bar, and any earlier marker is removed
     * first so only one is attached. Nothing happens while the fragment is not added.
     */
    public final void updateUnsavedMarker() {
        if(isAdded()) {
            if(customDrill == null || customProgram != null || isSavedCustomDrill) {
                if(unsavedMarker != null) {
                    ((ViewGroup)unsavedMarker.getParent()).removeView(unsavedMarker);
                    unsavedMarker = null;
                }
            } else {
                final ViewGroup actionBarLayout =
                        (ViewGroup)activity.findViewById(R.id.action_bar);

                for(int i = 0; i < actionBarLayout.getChildCount(); ++i) {
                    View v = actionBarLayout.getChildAt(i);
                    if(v instanceof TextView) {
                        if(unsavedMarker != null && unsavedMarker.getParent() != null) {
                            ((ViewGroup)unsavedMarker.getParent()).removeView(unsavedMarker);
                        }
                        unsavedMarker = new TextView(activity);
                        unsavedMarker.setText("*");
                        unsavedMarker.setTextColor(((TextView)v).getCurrentTextColor());
                        unsavedMarker.setTypeface(((TextView)v).getTypeface());

                        final int[] padding = ResourceUtils.getPadding(v);

                        FrameLayout.LayoutParams layoutParams =
                                new FrameLayout.LayoutParams(
                                        FrameLayout.LayoutParams.WRAP_CONTENT,
                                        FrameLayout.LayoutParams.WRAP_CONTENT
                                );
                        // The marker sits above the title baseline by 1.1 times the text size. For
                        // example, padding[1] 0, a baseline at 40 px and 20 px text give a top
                        // margin of 40 − 22 = 18 px.
                        layoutParams.setMargins(padding[2], padding[1] + v.getBaseline() -
                                (int)(((TextView)v).getTextSize() * 1.1), 0, 0);
                        layoutParams.gravity = Gravity.TOP;
                        unsavedMarker.setLayoutParams(layoutParams);

                        FrameLayout fragmentContainer =
                                (FrameLayout)activity.findViewById(R.id.fragment_container);
                        fragmentContainer.addView(unsavedMarker);

                        break;
                    }
                }
            }
        }
    }

    /**
     * One tick of a three-phase count-up: base score, then time bonus, then total, each rising
     * linearly over 1000 ms from its own start. The first tick of a phase only records the start
     * time. Arcade drills skip the first two phases. Each tick except the final one schedules the
     * next one 20 ms later.
     */
    public final void updateScoreAnimation() {
        if(arcadeDrill == null && animatedScore < score) {
            if(scoreAnimationStart == 0) {
                scoreAnimationStart = (int)SystemClock.uptimeMillis();
            } else {
                int now = (int)SystemClock.uptimeMillis() - scoreAnimationStart;
                // For example, a score of 500 at 400 ms into the phase shows 500 × 400 / 1000 =
                // 200, and values past 1000 ms are clamped to the target.
                animatedScore = score * now / 1000;
                if(animatedScore > score) {
                    animatedScore = score;
                }
                scoreView.setText(animatedScore + "");
            }
        } else
            if(arcadeDrill == null && animatedTimeBonus != timeBonus) {
                if(timeBonusAnimationStart == 0) {
                    timeBonusAnimationStart = (int)SystemClock.uptimeMillis();
                } else {
                    int now = (int)SystemClock.uptimeMillis() - timeBonusAnimationStart;
                    animatedTimeBonus = timeBonus * now / 1000;
                    // The clamp handles both signs of the bonus, since this phase compares with !=
                    // and not <.
                    if(timeBonus > 0 && animatedTimeBonus > timeBonus || timeBonus < 0 &&
                            animatedTimeBonus < timeBonus) {
                        animatedTimeBonus = timeBonus;
                    }
                    timeBonusView.setText(animatedTimeBonus + "");
                }
            } else {
                if(animatedTotalScore < totalScore) {
                    if(totalScoreAnimationStart == 0) {
                        totalScoreAnimationStart = (int)SystemClock.uptimeMillis();
                    } else {
                        int now = (int)SystemClock.uptimeMillis() - totalScoreAnimationStart;
                        animatedTotalScore = totalScore * now / 1000;
                        if(animatedTotalScore > totalScore) {
                            animatedTotalScore = totalScore;
                        }
                        totalScoreView.setText(animatedTotalScore + "");
                    }
                } else {
                    // Final step: a high score plays its badge animation, and the title follows
                    // when that animation ends; otherwise the title shows at once. The return
                    // stops the loop.
                    if(highScore) {
                        final View v =
                                summaryLayout.findViewById(R.id.high_score_layout);
                        v.setVisibility(View.VISIBLE);
                        Animation animation = AnimationUtils.loadAnimation(
                                activity,
                                R.anim.drillresults_highscore
                        );
                        animation.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationEnd(Animation animation) {
                                showResultsTitle(false);
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {}

                            @Override
                            public void onAnimationStart(Animation animation) {}
                        });
                        v.startAnimation(animation);
                    } else {
                        showResultsTitle(false);
                    }
                    return;
                }
            }
        // Message 1 brings control back here through DrillResultsHandler on the main thread.
        resultsHandler.sendMessageDelayed(resultsHandler.obtainMessage(1), 20);
    }

    /**
     * Drives the count-up on the main looper. It holds the fragment only through a weak reference,
     * so queued messages do not keep a destroyed fragment reachable, and onDestroy clears the
     * reference outright.
     */
    public static class DrillResultsHandler extends Handler {
        public WeakReference fragmentRef;

        public DrillResultsHandler(DrillResultsFragment f) {
            super(Looper.getMainLooper());
            fragmentRef = new WeakReference(f);
        }

        @Override
        public void handleMessage(Message msg) {
            // Any message resumes the count-up; the message's what value is not checked.
            if(fragmentRef != null) {
                ((DrillResultsFragment)fragmentRef.get()).updateScoreAnimation();
            }
        }
    }

    /**
     * Shows a star when its animation starts and clears the animation once it ends.
     */
    private class AnimationListener implements Animation.AnimationListener {

        /**
         * The star whose visibility and animation this listener manages.
         */
        private View view;

        AnimationListener(View view) {
            this.view = view;
        }

        /**
         * Removing the finished animation leaves the star in its plain visible state, because
         * onAnimationStart already made it visible.
         */
        @Override
        public void onAnimationEnd(Animation arg0) {
            if(view != null) {
                view.clearAnimation();
            }
        }

        @Override
        public void onAnimationRepeat(Animation arg0) {}

        // A star is shown when its own animation starts, so the delayed ones stay hidden until
        // their turn.
        @Override
        public void onAnimationStart(Animation arg0) {
            if(view != null) {
                view.setVisibility(View.VISIBLE);
            }
        }
    }
}
