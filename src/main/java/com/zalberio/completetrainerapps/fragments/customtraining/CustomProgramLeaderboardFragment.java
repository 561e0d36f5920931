/*
 * Shows the score table for a custom program: the whole program, one chapter, one drill, or one
 * user's score on every drill. onCreateView reads the program, chapter, drill and user IDs from
 * the arguments, sets title and subtitle, and either redraws scores kept in saved state or starts
 * loadLeaderboard. Scores are loaded on a new thread by fetchScores or reloadScores and kept in
 * loadedScores or loadedUserScores, and refresh then rebuilds every row and the background pieces
 * from whichever list is set. The refreshing flag is shared by these paths and saved with the
 * state, so a load cut off by a rotation is started again.
 */
package com.zalberio.completetrainerapps.fragments.customtraining;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalberio.completerhythmtrainer.R;
import com.zalberio.completetrainerapps.App;
import com.zalberio.completetrainerapps.api.API;
import com.zalberio.completetrainerapps.api.data.CustomProgram;
import com.zalberio.completetrainerapps.api.data.CustomProgramChapter;
import com.zalberio.completetrainerapps.api.data.CustomProgramDrill;
import com.zalberio.completetrainerapps.api.data.CustomProgramDrillScore;
import com.zalberio.completetrainerapps.api.data.CustomProgramScores;
import com.zalberio.completetrainerapps.api.data.CustomProgramSimpleScore;
import com.zalberio.completetrainerapps.drill.DrillConfig;
import com.zalberio.completetrainerapps.fragments.BaseFragment;
import com.zalberio.completetrainerapps.fragments.FlexibleEditableCardsFragment;
import com.zalberio.completetrainerapps.fragments.FlexibleSpaceFragment;
import com.zalberio.completetrainerapps.fragments.MainFragment;
import com.zalberio.completetrainerapps.fragments.customdrills.TimeSignaturesFragment;
import com.zalberio.completetrainerapps.fragments.customdrills.TypeSelectFragment;
import com.zalberio.utils.widget.TopCropImageView;

import unnamed.AppDialog;
import unnamed.AppHelper;
import unnamed.CardEditor;
import unnamed.CardEditorListener;
import unnamed.ClickableCallback;
import unnamed.CustomDrill;
import unnamed.CustomProgramManager;
import unnamed.CustomProgramSelection;
import unnamed.Destination;
import unnamed.DrillUtils;
import unnamed.ErrorReporter;
import unnamed.ImageLoader;
import unnamed.NavigationManager;
import unnamed.OverlayHelper;
import unnamed.ResourceUtils;
import unnamed.SessionCallback;
import unnamed.Toaster;
import unnamed.TransitionHelper;
import unnamed.UiDialogs;
import unnamed.UserSession;
import unnamed.ValueUtils;


import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CustomProgramLeaderboardFragment extends FlexibleSpaceFragment {


  /**
   * Session object used to sync, to wait for a pending sync and to read the current user; its
   * loading flag is raised while this fragment reads program data and builds views.
   */
  public UserSession scoreApi;
  /**
   * Gives the program map, the availability check run before each load or redraw, and score totals
   * for sharing.
   */
  public CustomProgramManager programHelper;

  public CustomProgram program;
  public String programUID;
  public String chapterUID;
  public String drillUID;
  public int userUID;
  /**
   * Only meaningful when userUID is above zero; it becomes the subtitle in single-user mode.
   */
  public String userName;
  public CustomProgramChapter chapter;
  public CustomProgramDrill drill;

  /**
   * Rows for the global, chapter or drill table; when it is set, refresh draws it in preference to
   * loadedUserScores.
   */
  public List<CustomProgramSimpleScore> loadedScores;
  /**
   * One user's scores keyed by drill UID; drills missing from the map are drawn with empty stars
   * and no score.
   */
  public Map<String, CustomProgramDrillScore> loadedUserScores;
  /**
   * True from the start of a sync until scores arrive, the dialog is cancelled or an error is
   * shown; saved as isLoadingScores.
   */
  public boolean refreshing;

  public String packageName;

  /**
   * The header names the screen, as the other leaderboards' does; the program and the part of it
   * shown stand above the rows.
   */
  @Override
  public String getTitle() {
    return getString(R.string.leaderboards_title);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    super.onCreateView(inflater, container, savedInstanceState);

    // Passes true; the same call is read again in refresh through the programUID lookup in
    // getPrograms.
    scoreApi = app.getSessionState();
    programHelper = app.getAuxState(true);

    Bundle args = getArguments();
    if (args == null) {
      ErrorReporter.report(new IllegalStateException(
        "CustomProgramLeaderboardFragment called without args"));
      NavigationManager.getInstance().goBackOne(fragmentId);
      return null;
    } else {
      programUID = args.getString("customProgramUID");
      chapterUID = args.getString("customProgramChapterUID");
      drillUID = args.getString("customProgramDrillUID");
      // -1 when absent, so any value of zero or less means the table is not for one user.
      userUID = args.getInt("userUID", -1);
      userName = args.getString("userName");
    }

    scoreApi.loading = true;
    // When the program, chapter or drill cannot be found, no view is built and the loading flag is
    // lowered first so it is not left raised.
    if (!programHelper.isDrillAvailable(fragmentId, programUID, chapterUID, drillUID)) {
      scoreApi.loading = false;
      return null;
    } else {
      program = programHelper.getPrograms().get(programUID);
      if (chapterUID != null) {
        chapter = program.getChapter(chapterUID);
      }
      if (drillUID != null) {
        // A drill UID with no chapter is looked up directly in the program, for programs whose
        // drills are not grouped in chapters.
        drill = chapter != null ? chapter.getDrill(drillUID) : program.getDrill(drillUID);
      }
    }

    packageName = activity.getApplicationContext().getPackageName();

    // Three columns (with stars) only when stars are enabled and the table covers one drill or one
    // user; otherwise two columns. refresh picks its background images by the same rule.
    rootView = inflateLayout(R.layout.fragment_base_flexiblespace,
      (program.areStarsEnabled() && (userUID > 0 || drill != null)) ?
        R.layout.fragment_custom_program_leaderboard_3cols :
        R.layout.fragment_custom_program_leaderboard_2cols,
      container, ResourceUtils.getThemeColor(R.attr.App_ActionBarLeaderboardsColor, activity));
    initLayout();

    backgroundView = rootView.findViewById(R.id.fixed_background);

    // Kept invisible until the image load ends, successfully or not, so a half-loaded background
    // is never shown.
    backgroundView.setVisibility(View.INVISIBLE);
    ImageLoader.LoadCallback loadCallback = new ImageLoader.LoadCallback() {

      @Override
      public void onLoaded() {
        backgroundView.setVisibility(View.VISIBLE);
      }

      @Override
      public void onError() {
        backgroundView.setVisibility(View.VISIBLE);
      }

    };
    String title = program.getDisplayName(scoreApi.user.getUID());
    String subtitle;
    // Subtitle precedence: user name, then chapter plus drill, then chapter, then drill, else the
    // global label.
    if (userUID > 0) {
      subtitle = userName;
    } else if (chapter != null) {
      if (drill != null) {
        subtitle = String.format(getResources().getString(R.string.custom_program_leaderboard_chapter_drill),
          program.getChapterNumber(chapterUID), chapter.getDrillNumber(drillUID));
      } else {
        subtitle = String.format(getResources().getString(R.string.chapter_number),
          program.getChapterNumber(chapterUID));
      }
    } else {
      if (drill != null) {
        subtitle = String.format(getResources().getString(R.string.drill_number),
          program.getDrillNumber(drillUID));
      } else {
        subtitle = getResources().getString(R.string.custom_program_leaderboard_global);
      }
    }
    scoreApi.loading = false;
    ((TextView) rootView.findViewById(R.id.leaderboard_title)).setText(title);
    ((TextView) rootView.findViewById(R.id.leaderboard_subtitle)).setText(subtitle);

    // The file name is built from orientation and width, e.g. a landscape screen at least 600dp
    // wide loads leaderboards_background_land_sw600dp.jpg.
    String orientationSuffix = activity.contextHelper.isLandscape() ? "_land" : "";
    ImageLoader.loadImage("leaderboards_background"
      + (activity.contextHelper.getScreenWidthDp() >= 600 ?
        orientationSuffix + "_sw600dp" :
        orientationSuffix) + ".jpg",
      (ImageView) rootView.findViewById(R.id.fixed_background),
      loadCallback);

    // Hidden until refresh has drawn rows and made it visible.
    rootView.findViewById(R.id.leaderboard_array_layout).setVisibility(View.INVISIBLE);

    if (savedInstanceState != null) {
      // A bad cast leaves the field null, so the scores are loaded again below instead of drawn.
      try {
        loadedScores = (List<CustomProgramSimpleScore>) savedInstanceState
          .getSerializable("loadedScores");
      } catch (ClassCastException e) {
        loadedScores = null;
      }
      try {
        loadedUserScores = (Map<String, CustomProgramDrillScore>) savedInstanceState
          .getSerializable("loadedUserScores");
      } catch (ClassCastException e) {
        loadedUserScores = null;
      }
      // Scores kept from before are drawn at once so the table is not empty while a reload runs.
      if (loadedScores != null || loadedUserScores != null) {
        refresh();
      }
      refreshing = savedInstanceState.getBoolean("isLoadingScores");
      // Loads again when nothing was saved, or when a load was still running at save time, since
      // its result was lost with the old instance.
      if ((loadedScores == null && loadedUserScores == null) || refreshing) {
        loadLeaderboard(false);
      }
    } else {
      loadLeaderboard(false);
    }

    return rootView;
  }

  /**
   * Pull-to-refresh waits for a running sync, or starts one, and then reloads scores without a
   * progress dialog.
   */
  @Override
  public void onRefreshRequested() {
    {
      SessionCallback syncCallback = new SessionCallback() {

        @Override
        public void onSuccess() {
          int lastErrorCode = App.instance.getSessionState().lastErrorCode;
          if (lastErrorCode != 0) {
            onError(lastErrorCode);
            return;
          }
          if (isAdded()) {
            reloadScores();
          }
        }

        public void onError(int errorCode) {
          if (isAdded()) {
            onRefreshComplete();
            showErrorWithRetry(R.string.error_api_general_short);
          }
        }

      };
      // A sync already running is joined instead of a second one being started.
      if (scoreApi.syncPending) {
        scoreApi.waitForSync(null, syncCallback);
      } else {
        scoreApi.refresh(0, syncCallback);
      }
    }
  }

  /**
   * One level up from a single-user table is the same leaderboard without a user; otherwise it is
   * the chapter's drill list, the chapter list, or the drill list of a program with no chapters.
   */
  public void navigateUp() {

    // Stops here when the program or chapter can no longer be found.
    if (!programHelper.isDrillAvailable(fragmentId, programUID, chapterUID, null, 0L)) {
      return;
    }

    if (userUID > 0) {
      Bundle args = new Bundle();

      args.putString("customProgramUID", programUID);
      if (chapterUID != null) {
        args.putString("customProgramChapterUID", chapterUID);
      }
      if (drillUID != null) {
        args.putString("customProgramDrillUID", drillUID);
      }
      NavigationManager.getInstance().goToScreen2(Destination.CUSTOM_PROGRAM_LEADERBOARD, fragmentId, args);
    } else {
      Bundle args = new Bundle();

      args.putString("customProgramUID", programUID);
      if (program.isWithChapters()) {
        if (chapter != null) {
          args.putString("customProgramChapterUID", chapterUID);
          NavigationManager.getInstance().goToScreen2(Destination.CUSTOM_PROGRAM_DRILLS, fragmentId, args);
        } else {
          NavigationManager.getInstance().goToScreen2(Destination.CUSTOM_PROGRAM_CHAPTERS, fragmentId, args);
        }
      } else {
        NavigationManager.getInstance().goToScreen2(Destination.CUSTOM_PROGRAM_DRILLS, fragmentId, args);
      }
    }
  }

  public void checkContent() {
    programHelper.isDrillAvailable(fragmentId, programUID, chapterUID, drillUID);
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // Copied into an ArrayList and a HashMap so the bundle holds Serializable collection types,
    // which the casts in onCreateView read back.
    if (loadedScores != null) {
      outState.putSerializable("loadedScores", new ArrayList<>(loadedScores));
    }
    if (loadedUserScores != null) {
      outState.putSerializable("loadedUserScores", new HashMap<>(loadedUserScores));
    }
    outState.putBoolean("isLoadingScores", refreshing);
  }

  /**
   * With hardRefresh false and no pending sync, scores are fetched at once; otherwise the session
   * syncs first and fetchScores runs only on success with no stored error code.
   */
  public void loadLeaderboard(boolean hardRefresh) {
    if (!hardRefresh && !scoreApi.syncPending) {
      fetchScores();
    } else {
      refreshing = true;

      SessionCallback syncCallback = new SessionCallback() {

        @Override
        public void onSuccess() {
          int lastErrorCode = App.instance.getSessionState().lastErrorCode;
          if (lastErrorCode != 0) {
            onError(lastErrorCode);
            return;
          }
          if (isAdded()) {
            fetchScores();
          }
        }

        public void onError(int errorCode) {
          if (isAdded()) {
            showErrorWithRetry(R.string.error_api_general_short);
          }
        }

      };
      // Given to sync and run on its completion; it clears refreshing and redraws with whatever
      // scores are loaded.
      Runnable finishedRunnable = new Runnable() {

        @Override
        public void run() {
          refreshing = false;
          refresh();
        }

      };
      scoreApi.sync(activity, syncCallback, finishedRunnable);
    }
  }

  /**
   * Shows a cancellable progress dialog, then loads on a new thread either the table rows (userUID
   * of zero or less) or one user's per-drill scores. Each callback does nothing if the fragment
   * has been detached.
   */
  public void fetchScores() {
    if (!programHelper.isDrillAvailable(fragmentId, programUID, chapterUID, drillUID)) {
      // Hides a progress dialog that may still be showing from the sync stage.
      activity.showProgressDialog(false, 0, false, null);
      return;
    }

    activity.showProgressDialog(true, R.string.scores_loading, true, new DialogInterface.OnCancelListener() {

      @Override
      public void onCancel(DialogInterface dialog) {
        // Cancelling only stops the wait on screen; the table is redrawn from the scores already
        // loaded.
        refreshing = false;
        refresh();
      }

    });

    if (userUID <= 0) {
      // Global/Drill scores
      new Thread(new UserSession.ScoresLoader(programUID, chapterUID, drillUID, new UserSession.ScoresCallback() {

        @Override
        public void onScoresLoaded(List<CustomProgramSimpleScore> scores) {
          if (isAdded()) {
            refreshing = false;
            // Replaces the list whole; refresh below rebuilds every row from it.
            loadedScores = scores;
            activity.showProgressDialog(false, 0, false, null);

            onRefreshComplete();

            refresh();
          }
        }

        @Override
        public void onError(int errorCode) {
          if (isAdded()) {
            activity.showProgressDialog(false, 0, false, null);

            // The earlier scores are left untouched, so the table drawn below still shows the last
            // good data.
            showErrorWithRetry(R.string.error_scores);

            onRefreshComplete();

            refresh();
          }
        }

      })).start();
    } else {
      // Single user scores
      new Thread(new UserSession.UserScoresLoader(userUID, programUID, new UserSession.DrillScoresCallback() {

        @Override
        public void onScoresLoaded(Map<String, CustomProgramDrillScore> scores) {
          if (isAdded()) {
            refreshing = false;
            loadedUserScores = scores;
            activity.showProgressDialog(false, 0, false, null);

            onRefreshComplete();

            refresh();
          }
        }

        @Override
        public void onError(int errorCode) {
          if (isAdded()) {
            activity.showProgressDialog(false, 0, false, null);

            showErrorWithRetry(R.string.error_scores);

            onRefreshComplete();

            refresh();
          }
        }

      })).start();
    }
  }

  /**
   * Like fetchScores, but with no progress dialog and without changing refreshing. Used after
   * pull-to-refresh and after users are removed.
   */
  public void reloadScores() {
    if (!programHelper.isDrillAvailable(fragmentId, programUID, chapterUID, drillUID)) {
      return;
    }

    if (userUID <= 0) {
      // Global/drill scores
      new Thread(new UserSession.ScoresLoader(programUID, chapterUID, drillUID, new UserSession.ScoresCallback() {

        @Override
        public void onScoresLoaded(List<CustomProgramSimpleScore> scores) {
          if (isAdded()) {
            loadedScores = scores;

            onRefreshComplete();

            refresh();
          }
        }

        @Override
        public void onError(int errorCode) {
          if (isAdded()) {
            onRefreshComplete();

            showErrorWithRetry(R.string.error_scores);

            refresh();
          }
        }

      })).start();
    } else {
      // Single user scores
      new Thread(new UserSession.UserScoresLoader(userUID, programUID, new UserSession.DrillScoresCallback() {

        @Override
        public void onScoresLoaded(Map<String, CustomProgramDrillScore> scores) {
          if (isAdded()) {
            loadedUserScores = scores;

            onRefreshComplete();

            refresh();
          }
        }

        @Override
        public void onError(int errorCode) {
          if (isAdded()) {
            onRefreshComplete();

            showErrorWithRetry(R.string.error_scores);

            refresh();
          }
        }

      })).start();
    }
  }

  /**
   * Rebuilds the table from loadedScores or, if that is null, loadedUserScores; with neither set
   * only the empty background is drawn. It reloads program, chapter and drill first so changes in
   * the program map are picked up.
   */
  public void refresh() {
    scoreApi.loading = true;
    if (!programHelper.isDrillAvailable(fragmentId, programUID, chapterUID, drillUID)) {
      scoreApi.loading = false;
      return;
    } else {
      program = programHelper.getPrograms().get(programUID);
      if (chapterUID != null) {
        chapter = program.getChapter(chapterUID);
      }
      if (drillUID != null) {
        drill = chapter != null ? chapter.getDrill(drillUID) : program.getDrill(drillUID);
      }
    }

    FrameLayout arrayLayout = rootView
      .findViewById(R.id.leaderboard_array_layout);
    LinearLayout arrayLayoutContent = rootView.findViewById(R.id.leaderboard_array_layout_content);

    if (userUID > 0) {
      // In single-user mode each row is a drill, not a player, so the name column header is
      // hidden.
      arrayLayoutContent.findViewById(R.id.header_name).setVisibility(View.INVISIBLE);
    }

    // Walks from the end so removing a child does not shift the indexes still to be visited; this
    // drops the ImageView background pieces from the previous call.
    for (int i = arrayLayout.getChildCount() - 1; i >= 0; i--) {
      View view = arrayLayout.getChildAt(i);
      if (view instanceof ImageView) {
        arrayLayout.removeViewAt(i);
      }
    }
    // Stops at index 1 so the first child stays and only the rows from the previous call are
    // removed.
    for (int i = arrayLayoutContent.getChildCount() - 1; i >= 1; i--) {
      arrayLayoutContent.removeViewAt(i);
    }

    // A single-user table has one row per drill in the program, whether or not each drill has a
    // score.
    int scoreCount = userUID > 0 ?
      program.getNumberOfDrills() :
      (loadedScores != null ? loadedScores.size() : 0);
    // At least six rows of background are drawn, so a short or empty table still has its full
    // frame.
    int slotCount = Math.max(scoreCount, 6);

    Context context = activity;
    TopCropImageView topImageView = new TopCropImageView(context);
    topImageView.setImageResource(
      (program.areStarsEnabled() && (userUID > 0 || drill != null)) ?
        R.drawable.leaderboard_array_custom_program_3cols_top :
        R.drawable.leaderboard_array_custom_program_2cols_top);
    topImageView.setLayoutParams(new FrameLayout.LayoutParams(
      ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    // Added at index 0 so the pieces are drawn behind the row content.
    arrayLayout.addView(topImageView, 0);

    TopCropImageView bottomImageView = new TopCropImageView(context);
    bottomImageView.setImageResource(
      (program.areStarsEnabled() && (userUID > 0 || drill != null)) ?
        R.drawable.leaderboard_array_custom_program_3cols_bottom :
        R.drawable.leaderboard_array_custom_program_2cols_bottom);
    // The bottom piece's intrinsic height serves as the height of one row for every offset below.
    int imageHeight = bottomImageView.getDrawable().getIntrinsicHeight();
    FrameLayout.LayoutParams imageViewLayoutParams = new FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    // Placed after the top piece and all rows, e.g. 6 slots put it at 7 row heights down.
    imageViewLayoutParams.setMargins(0, (slotCount + 1) * imageHeight, 0, 0);
    bottomImageView.setLayoutParams(imageViewLayoutParams);
    arrayLayout.addView(bottomImageView, 0);

    // The first middle piece starts at row height 2 and the pieces are placed ten row heights
    // apart. With 23 slots: 22 / 10 = 2 pieces at 2 and 12 row heights, and 22 % 10 = 2 rows
    // remain.
    int numTextViews = (slotCount - 1) / 10;
    int lastTextViewLines = (slotCount - 1) % 10;
    for (int i = 0; i < numTextViews; i++) {
      TopCropImageView middleImageView = new TopCropImageView(context);
      middleImageView.setImageResource(
        (program.areStarsEnabled() && (userUID > 0 || drill != null)) ?
          R.drawable.leaderboard_array_custom_program_3cols :
          R.drawable.leaderboard_array_custom_program_2cols);

      FrameLayout.LayoutParams imageViewLayoutParams2 = new FrameLayout.LayoutParams(
              ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
      // Piece i starts at (i * 10 + 2) row heights, e.g. 2 then 12.
      imageViewLayoutParams2.setMargins(0, (i * 10 + 2) * imageHeight, 0, 0);
      middleImageView.setLayoutParams(imageViewLayoutParams2);
      arrayLayout.addView(middleImageView, 0);
    }

    TopCropImageView middleImageView = new TopCropImageView(context);
    middleImageView.setImageResource(
      (program.areStarsEnabled() && (userUID > 0 || drill != null)) ?
        R.drawable.leaderboard_array_custom_program_3cols :
        R.drawable.leaderboard_array_custom_program_2cols);
    // The last piece is given an exact height of the leftover rows; with 23 slots it sits at 22
    // row heights and is 2 rows tall, ending at 24 where the bottom piece begins.
    FrameLayout.LayoutParams imageViewLayoutParams3 = new FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, imageHeight * lastTextViewLines);
    imageViewLayoutParams3.setMargins(0, (numTextViews * 10 + 2) * imageHeight, 0, 0);
    middleImageView.setLayoutParams(imageViewLayoutParams3);
    arrayLayout.addView(middleImageView, 0);

    if (loadedScores != null) {
      for (CustomProgramSimpleScore _score : loadedScores) {
        // Copied into finals so each row's click listener keeps its own user.
        final int scoreUserUID = _score.userUID;
        final String scoreUserName = _score.userName;

        ViewGroup scoreLayout = (ViewGroup) layoutInflater.inflate(
          (program.areStarsEnabled() && drill != null) ?
            R.layout.item_custom_program_leaderboard_array_3cols :
            R.layout.item_custom_program_leaderboard_array_2cols,
          null);

        TextView userNameTextView = scoreLayout.findViewById(R.id.name);
        userNameTextView.setText(scoreUserName);
        // Tapping a name opens this same leaderboard scoped to that user.
        userNameTextView.setOnClickListener(new View.OnClickListener() {

          @Override
          public void onClick(View view) {
            showOtherUser(scoreUserUID, scoreUserName);
          }

        });

        if (program.areStarsEnabled() && drill != null) {
          for (int i = 1; i <= 5; i++) {
            // The five star views are found by ID name card_star1 to card_star5; e.g. 3 stars fill
            // stars 1 to 3 and leave 4 and 5 empty.
            ImageView starImageView = scoreLayout.findViewById(getResources()
              .getIdentifier("card_star" + i, "id", packageName));
            if (_score.stars >= i) {
              starImageView.setImageResource(R.drawable.ic_leaderboard_star_1);
            } else {
              starImageView.setImageResource(R.drawable.ic_leaderboard_star_0);
            }
          }
        }

        ((TextView) scoreLayout.findViewById(R.id.score))
          .setText(NumberFormat.getNumberInstance(getResources().getConfiguration().locale)
            .format(_score.score));

        // The signed-in user's own row is set in bold.
        if (_score.userUID == scoreApi.user.getUID()) {
          ((TextView) scoreLayout.findViewById(R.id.name)).setTypeface(null, Typeface.BOLD);
          ((TextView) scoreLayout.findViewById(R.id.score)).setTypeface(null, Typeface.BOLD);
        }

        arrayLayoutContent.addView(scoreLayout);
      }
    } else if (loadedUserScores != null) {
      // Drills are gathered chapter by chapter in program order, or as the single drill list when
      // the program has no chapters.
      List<List<CustomProgramDrill>> drillList = new ArrayList<>();
      if (program.isWithChapters()) {
        for (CustomProgramChapter _chapter : program.getChapters()) {
          drillList.add(_chapter.getDrills());
        }
      } else {
        drillList.add(program.getDrills());
      }
      for (List<CustomProgramDrill> _drills : drillList) {
        for (CustomProgramDrill _drill : _drills) {
          ViewGroup scoreLayout = (ViewGroup) layoutInflater.inflate(
            program.areStarsEnabled() ?
              R.layout.item_custom_program_leaderboard_array_3cols :
              R.layout.item_custom_program_leaderboard_array_2cols,
            null);

          String drillTitle = "";
          // Row titles are chapter.drill, e.g. 2.3 for chapter 2 drill 3, or just the drill number
          // without chapters, formatted into the drill_number string.
          if (program.isWithChapters()) {
            CustomProgramChapter _chapter = program.getDrillChapter(_drill.getUID());
            drillTitle += program.getChapterNumber(_chapter.getUID()) + ".";
            drillTitle += _chapter.getDrillNumber(_drill.getUID());
          } else {
            drillTitle += program.getDrillNumber(_drill.getUID());
          }
          ((TextView) scoreLayout.findViewById(R.id.name))
            .setText(String.format(getResources().getString(R.string.drill_number),
              drillTitle));

          CustomProgramDrillScore _userScore = loadedUserScores.get(_drill.getUID());

          if (program.areStarsEnabled()) {
            for (int i = 1; i <= 5; i++) {
              ImageView starImageView = scoreLayout.findViewById(getResources()
                .getIdentifier("card_star" + i, "id", packageName));
              if (_userScore != null && _userScore.getStars() >= i) {
                starImageView.setImageResource(R.drawable.ic_leaderboard_star_1);
              } else {
                starImageView.setImageResource(R.drawable.ic_leaderboard_star_0);
              }
            }
          }

          // Without a score for this drill the score cell keeps the layout's own text.
          if (_userScore != null) {
            ((TextView) scoreLayout.findViewById(R.id.score))
              .setText(NumberFormat.getNumberInstance(getResources().getConfiguration().locale)
              .format(_userScore.getScore()));
          }

          arrayLayoutContent.addView(scoreLayout);
        }
      }
    }

    // Shown only now that rows exist; onCreateView hides it until the first redraw.
    rootView.findViewById(R.id.leaderboard_array_layout).setVisibility(View.VISIBLE);
    scoreApi.loading = false;
  }

  /**
   * Arguments keep the same program, chapter and drill scope and add the chosen user's UID and
   * name.
   */
  private void showOtherUser(int otherUserUID, String otherUserName) {
    Bundle args = new Bundle();

    args.putString("customProgramUID", programUID);
    if (chapterUID != null) {
      args.putString("customProgramChapterUID", chapterUID);
    }
    if (drillUID != null) {
      args.putString("customProgramDrillUID", drillUID);
    }
    args.putInt("userUID", otherUserUID);
    args.putString("userName", otherUserName);
    NavigationManager.getInstance().goToScreen2(Destination.CUSTOM_PROGRAM_LEADERBOARD, fragmentId, args);
  }

  /**
   * Clears refreshing and redraws with what is loaded before offering a retry, which runs a hard
   * refresh and so syncs first.
   */
  public void showErrorWithRetry(int errorString) {
    refreshing = false;
    refresh();
    Toaster.showSnackbarResources(errorString, R.string.dialog_retry,
      new View.OnClickListener() {

        @Override
        public void onClick(View v) {
          loadLeaderboard(true);
        }

      });
  }

  @Override
  public String getShareText() {
    // Share text follows the table's scope: chapter plus drill, chapter, drill without chapter,
    // else the whole program. A single-user table shares the whole-program text.
    if (userUID <= 0 && chapter != null) {
      if (drill != null) {
        return String.format(getResources()
            .getString(R.string.share_custom_program_score_drill),
          program.getDisplayName(-1),
          program.getShareUID(),
          program.getChapterNumber(chapterUID),
          chapter.getDrillNumber(drillUID),
          programHelper.getDrillScore(programUID, drillUID));
      } else {
        return String.format(getResources()
            .getString(R.string.share_custom_program_score_chapter),
          program.getDisplayName(-1),
          program.getShareUID(),
          program.getChapterNumber(chapterUID),
          programHelper.getChapterScore(chapter, programUID));
      }
    } else if (userUID <= 0 && drill != null) {
      return String.format(getResources()
          .getString(R.string.share_custom_program_score_drill_no_chapter),
        program.getDisplayName(-1),
        program.getShareUID(),
        program.getDrillNumber(drillUID),
        programHelper.getDrillScore(programUID, drillUID));
    } else {
      return String.format(getResources().getString(R.string.share_custom_program_score),
        program.getDisplayName(-1),
        program.getShareUID(),
        programHelper.getProgramScore(program));
    }
  }

  public boolean onActionItemClicked(int id) {
    if (id == R.id.menu_refresh) {
      return true;
    }
    return false;
  }

  @Override
  public boolean isMenuItemVisible(int id) {
    if (id == R.id.menu_refresh) {
      return true;
    } else if (id == R.id.menu_reset_scores) {
      return true;
    } else if (id == R.id.menu_remove_user) {
      // Only the program's creator may remove users.
      return program.getCreator() == scoreApi.user.getUID();
    }
    // Items not handled here follow the activity's rule.
    return activity.isMenuItemVisible(id);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == R.id.menu_refresh) {
      loadLeaderboard(true);
      return true;
    } else if (item.getItemId() == R.id.menu_reset_scores) {
      UiDialogs.showOkCancelDialog(activity, R.string.custom_program_reset_warning_title,
        R.string.custom_program_reset_warning_text, R.string.dialog_reset,
        R.string.dialog_cancel,
        new ClickableCallback() {

          @Override
          public void onClick(AppDialog dialog) {
            programHelper.resetScores(programUID);
            // Marks the session as needing a sync so the hard refresh below sends the reset before
            // scores are fetched again.
            scoreApi.needsSync = true;
            loadLeaderboard(true);
          }

        }, null);
      return true;
    } else if (item.getItemId() == R.id.menu_remove_user) {
      programHelper.showRemoveUserDialog(programUID, activity,
        new CustomProgramManager.removeCustomProgramUsersListener() {

          @Override
          public void onUsersRemoved() {
            // Reloads without a progress dialog so the removed users' rows disappear.
            reloadScores();
          }

        });
      return true;
    }
    return false;
  }


  /**
   * The background image behind the leaderboard, shown once its image has loaded.
   */
  public View backgroundView;

  /**
   * Ends the pull-to-refresh animation.
   */
  public void onRefreshComplete() {
    if (swipeRefreshLayout != null) {
      swipeRefreshLayout.setRefreshing(false);
    }
  }

}
