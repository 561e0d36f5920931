package com.zalberio.completerhythmtrainer.fragments;

import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import b1.i_2;

import com.zalberio.completerhythmtrainer.AchievementUtils;
import com.zalberio.completerhythmtrainer.App;
import com.zalberio.completerhythmtrainer.AppUtils;
import com.zalberio.completerhythmtrainer.CustomDrill;
import com.zalberio.completerhythmtrainer.CustomProgram;
import com.zalberio.completerhythmtrainer.CustomProgramChapter;
import com.zalberio.completerhythmtrainer.CustomProgramClipBoard;
import com.zalberio.completerhythmtrainer.CustomProgramDrill;
import com.zalberio.completerhythmtrainer.CustomProgramHelper;
import com.zalberio.completerhythmtrainer.DrillConfig;
import com.zalberio.completerhythmtrainer.R;
import com.zalberio.completerhythmtrainer.fragments.customdrills.TimeSignaturesFragment;
import com.zalberio.completerhythmtrainer.fragments.customdrills.TypeSelectFragment;

import util.ErrorReporter;
import util.FeatureFlags;
import ui.ThemeUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Shows the quick custom drills as editable cards, split over two columns when a right column
 * exists. Cut, copy and paste go through the clipboard on programHelper, which is shared with
 * custom programs, so clipboard entries can come from either place.
 */
public class QuickCustomDrillsFragment extends FlexibleEditableCardsFragment {

  /**
   * Drill to open once a license check finishes; onResumeFragment retries it.
   */
  public String pendingUid;
  public String[] drillUids;
  /**
   * Holds {uid, raw "customDrill_" preference value} of the latest deleted drill, and pendingIndex
   * holds its old position. Only one deletion is kept, so a newer delete replaces the older one.
   */
  public String[] pendingDrill;
  public int pendingIndex;
  public final static int NO_INDEX = 0;
  public boolean useAltActionBar = false;
  public CustomProgramHelper programHelper;
  public String valueColor;

  @SuppressWarnings("deprecation")
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    super.onCreateView(inflater, container, savedInstanceState);

    app.initCustomProgramHelper();
    programHelper = app.getCustomProgramHelper();

    rootView = inflateFlexibleSpaceView(R.layout.fragment_base_flexiblespace, 
      R.layout.fragment_flexible_cards, container, ThemeUtils.getColorFromAttr(activity, R.attr.App_ActionBarCustomDrillsColor));

    setNavigationSection("customdrills");

    valueColor = ThemeUtils.colorToHexString(ThemeUtils.getColorFromAttr(activity, 
      R.attr.App_CardCustomDrillFieldValue));

    // The widths below add up an estimate of one action bar row, in pixels. In the two-column
    // layout each per-card part counts twice because two cards sit side by side. For example, with
    // one column, 16px padding and API 21+, colWidth = 16 * 2 = 32.
    int colWidth = (
      getResources().getDimensionPixelSize(R.dimen.listOfCards_padding) +
      (Build.VERSION.SDK_INT < 21 ? activity.screenHelper.dpToPx(4) : 0)
    ) * (activity.screenHelper.isTwoColumnLayout() ? 3 : 2);

    int colWidthActionBar =
      (getResources().getDimensionPixelSize(R.dimen.card_actionBar_paddingLeft) +
      getResources().getDimensionPixelSize(R.dimen.card_actionBar_paddingRight)) *
      (activity.screenHelper.isTwoColumnLayout() ? 2 : 1) + colWidth;

    // Room for five icons per card (cut, copy, paste, up, down), each 16dp below 600dp smallest
    // width and 18dp otherwise, plus padding on both sides.
    int colWidthActionIcon =
      (activity.screenHelper.dpToPx(activity.screenHelper.getSmallestWidthDp() < 600 ? 16.0F : 18.0F) +
      getResources().getDimensionPixelSize(R.dimen.card_actionIcon_paddingLR) * 2) *
      (activity.screenHelper.isTwoColumnLayout() ? 10 : 5) + colWidthActionBar;

    int colWidthActionPad =
      getResources().getDimensionPixelSize(R.dimen.card_action_padding) *
      (activity.screenHelper.isTwoColumnLayout() ? 8 : 4) + colWidthActionIcon;

    // The edit and delete labels are measured on their uppercased strings at the action text size.
    int colWidthActionEdit =
      ThemeUtils.getTextWidth(activity, getResources().getString(R.string.card_action_edit).toUpperCase(),
      getResources().getDimensionPixelSize(R.dimen.card_action_textSize)) *
      (activity.screenHelper.isTwoColumnLayout() ? 2 : 1) + colWidthActionPad;

    int colWidthActionDelete =
      ThemeUtils.getTextWidth(activity, getResources().getString(R.string.dialog_delete).toUpperCase(),
      getResources().getDimensionPixelSize(R.dimen.card_action_textSize)) *
      (activity.screenHelper.isTwoColumnLayout() ? 2 : 1) + colWidthActionEdit;

    // The alternative action bar is used when the regular one does not fit the screen width
    useAltActionBar = colWidthActionDelete > activity.screenHelper.getScreenWidth();

    setFlexibleSpaceOffset(0);
    return rootView;
  }

  /**
   * Builds the card for one drill uid. Returns null when the stored drill throws
   * IllegalArgumentException, after logging both serialized strings and reporting the error.
   * refreshCards handles a null by deleting that drill.
   */
  public final View createDrillCard(final String uid) {
    CustomDrill customDrill;
    try {
      customDrill = AchievementUtils.getCustomDrill(uid);
    } catch (IllegalArgumentException e) {
      String serializedData = AchievementUtils.getCustomDrillString(uid);
      String serializedDrills = AchievementUtils.getCustomDrillsString();
      FeatureFlags.log(
        "IllegalArgumentException when getting a quick custom drill. " +
        "Uid: " + uid + ", customDrill string: " +
        serializedData + ", customDrills string: " +
        serializedDrills
      );
      ErrorReporter.report(e);
      return null;
    }

    // A "questions" value of 0 picks the layout without a score view. The score is only filled in
    // when this is nonzero.
    int numberOfQuestions = customDrill.getIntSetting("questions", 0);

    View card = layoutInflater.inflate(
      numberOfQuestions != 0 ? R.layout.card_quick_custom_drill_score
      : R.layout.card_quick_custom_drill_no_score, leftCardsList, false
    );

    // The custom name is used only when the "name" setting is 2 and a name is present. Any other
    // case, including the default of 1, shows the default name.
    if (
      (
        customDrill.getIntSetting("name", 1) == 2
      ) && (
        customDrill.getCustomName() != null
      )
    ) {
      ((TextView)card.findViewById(R.id.card_title)).setText(
        AppUtils.getInstance().formatName(customDrill.getCustomName())
      );
    } else {
      ((TextView)card.findViewById(R.id.card_title)).setText(
        customDrill.getDefaultName(activity)
      );
    }

    // Mode 1 shows the short text and mode 2 the custom text. Any other value, including the
    // default 0, shows the full description with values wrapped in font tags of valueColor. Only
    // that branch passes true to formatText.
    int descriptionMode = customDrill.getIntSetting("description", 0);
    if (descriptionMode == 1) {
      ((TextView)card.findViewById(R.id.card_text)).setText(
        AppUtils.getInstance().formatText(
          customDrill.getShortDescription(activity),
          false
        )
      );
    } else if (descriptionMode == 2) {
      ((TextView)card.findViewById(R.id.card_text)).setText(
        AppUtils.getInstance().formatText(
          customDrill.getCustomDescription(),
          false
        )
      );  
    } else {
      ((TextView)card.findViewById(R.id.card_text)).setText(
        AppUtils.getInstance().formatText(
          customDrill.getDescription(
            activity,
            "<font color=\"" + valueColor + "\">",
            "</font>"
          ),
          true
        )
      );
    }

    ImageView image = ((ImageView)card.findViewById(R.id.card_image));
    image.setImageResource(FeatureFlags.getDrillTypeImage(customDrill.type));

    if (numberOfQuestions != 0) {
      TextView score = (TextView)card.findViewById(R.id.card_score);
      int scoreValue = customDrill.getIntSetting("score", 0);
      // A score of 0 or below shows the placeholder.
      if (scoreValue > 0) {
        score.setText("" + scoreValue);
      } else {
        score.setText(R.string.no_score_placeholder);
      }
    }

    int imageTintColor = ThemeUtils.getColorFromAttr(activity,
      R.attr.App_CardDrillImageTint);
    // A zero theme color leaves the image untinted.
    if (imageTintColor != 0) {
      image.setColorFilter(imageTintColor, PorterDuff.Mode.SRC_IN);
    }

    View.OnClickListener openListener = new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        openDrill(uid);
      }
    };

    // From API 21 the whole card takes the click; on older versions the card_selector frame does.
    if (Build.VERSION.SDK_INT >= 21) {
      card.setOnClickListener(openListener);
    } else {
      ((FrameLayout)card.findViewById(R.id.card_selector)).setOnClickListener(
        openListener
      );
    }

    // The stub's layout must be set before inflate(), and a ViewStub can be inflated only once.
    // useAltActionBar comes from onCreateView, so cards must not be built before it runs.
    ViewStub actionBarStub = ((ViewStub)card.findViewById(R.id.card_action_bar_stub));
    actionBarStub.setLayoutResource(
      useAltActionBar ? R.layout.editable_card_action_bar_alt :
      R.layout.editable_card_action_bar
    );
    View actionBar = actionBarStub.inflate();

    actionBar.findViewById(R.id.card_edit).setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          CustomDrill customDrill = AchievementUtils.getCustomDrill(uid);

          Bundle bundle = new Bundle();
          bundle.putString("customDrillUID", uid);

          CustomDrill.prepareForEditing(customDrill.type);

          AchievementUtils.reset();

          activity.navigateTo(TimeSignaturesFragment.class, bundle, null);
        }
      }
    );

    actionBar.findViewById(R.id.card_delete).setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // The clipboard is dropped when it refers to the drill being deleted, and the adapter is
          // told about it through removeCard.
          boolean clipBoardInvolvedInRemoval = false;
          if (
            programHelper.clipBoard != null &&
            programHelper.clipBoard.containsQuickDrill(uid)
          ) {
            programHelper.clipBoard = null;
            clipBoardInvolvedInRemoval = true;
          }
          
          // Snapshot the stored string before deleting, so that undo can recreate the preference
          // exactly.
          pendingDrill = new String[]{
            uid,
            App.getPreference("customDrill_" + uid, "")
          };
          pendingIndex = AchievementUtils.deleteCustomDrill(uid);

          drillUids = AchievementUtils.getCustomDrillUIDs();

          activity.invalidateOptionsMenu();

          // Deleting the last drill leaves this screen. The undo snackbar still points at this
          // fragment, and confirmPendingInsert rebuilds a card only if the fragment is still
          // added.
          if (drillUids == null || drillUids.length == 0) {
            AchievementUtils.reset();
            activity.navigateTo(TypeSelectFragment.class, null, null);
            AppUtils.showSnackbar(
              R.string.snack_message_drill_deleted,
              R.string.snack_action_undo,
              new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                  confirmPendingInsert(QuickCustomDrillsFragment.this, uid);
                }
              }
            );
          } else {
            // Both callbacks a and b show the same undo snackbar; c, d and e do nothing.
            cardsAdapter.removeCard(pendingIndex, clipBoardInvolvedInRemoval,
            new i_2.d_2() {
              @Override
              public void a(i_2 transition) {
                AppUtils.showSnackbar(
                  R.string.snack_message_drill_deleted,
                  R.string.snack_action_undo,
                  new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                      confirmPendingInsert(QuickCustomDrillsFragment.this, uid);
                    }
                  }
                );
              }

              @Override
              public void b(i_2 transition) {
                AppUtils.showSnackbar(
                  R.string.snack_message_drill_deleted,
                  R.string.snack_action_undo,
                  new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                      confirmPendingInsert(QuickCustomDrillsFragment.this, uid);
                    }
                  }
                );
              }

              @Override
              public void c(i_2 transition) {}

              @Override
              public void d(i_2 transition) {}

              @Override
              public void e(i_2 transition) {}
            });
          }
        }
      }
    );

    actionBar.findViewById(R.id.card_cut).setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // Cut toggles: pressing it again on the drill already cut clears the clipboard, and
          // otherwise it replaces any clipboard content. Every action bar is refreshed because
          // each one reflects the clipboard.
          if (
            programHelper.clipBoard != null &&
            programHelper.clipBoard.cut && 
            programHelper.clipBoard.containsQuickDrill(uid)
          ) {
            programHelper.clipBoard = null;
          } else {
            programHelper.clipBoard = new CustomProgramClipBoard(true, uid, false);
          }
          activity.invalidateOptionsMenu();
          cardsAdapter.updateActionBars(null);
        }
      }
    );

    actionBar.findViewById(R.id.card_copy).setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // Copy toggles in the same way as cut, but for non-cut entries.
          if (
            programHelper.clipBoard != null &&
            !programHelper.clipBoard.cut &&
            programHelper.clipBoard.containsQuickDrill(uid)
          ) {
            programHelper.clipBoard = null;
          } else {
            programHelper.clipBoard = new CustomProgramClipBoard(false, uid, false);
          }
          activity.invalidateOptionsMenu();
          cardsAdapter.updateActionBars(null);
        }
      }
    );

    actionBar.findViewById(R.id.card_paste).setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          pasteDrill(uid);
        }
      }
    );

    actionBar.findViewById(R.id.card_move_up).setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          int movedPosition = -1;
          // The boundary check uses the cached drillUids, while the swap uses the stored list. If
          // the uid is not found there or is already first, movedPosition stays -1 and that value
          // is still passed to moveCardUp.
          if (drillUids[0].equals(uid)) {
            cardsAdapter.signalCannotMove(0);
          } else {
            int position = -1;
            String[] drills = AchievementUtils.getCustomDrillUIDs();
            if (drills != null) {
              for (int i = 0; i < drills.length; i++) {
                if (drills[i].equals(uid)) {
                  position = i;
                  break;
                }
              }
              if (position > 0) {
                movedPosition = position - 1;
                String pushedDownUid = drills[movedPosition];
                String movedUpUid = drills[position];
                drills[position] = pushedDownUid;
                drills[movedPosition] = movedUpUid;
                AchievementUtils.setCustomDrillUIDs(drills);
                AchievementUtils.saveCustomDrillUIDs();
              }
            }

            drillUids = AchievementUtils.getCustomDrillUIDs();
            cardsAdapter.moveCardUp(movedPosition);
          }
        }
      }
    );

    actionBar.findViewById(R.id.card_move_down).setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          String[] drills;
          
          int movedPosition = -1;
          if (drillUids[drillUids.length - 1].equals(uid)) {
            cardsAdapter.signalCannotMove(drillUids.length - 1);
          } else {
            int position = -1;
            drills = AchievementUtils.getCustomDrillUIDs();

            if (drills != null) {
              // Starting at length makes a missing uid fail the test below. For example, with 3
              // drills and no match, position is 3, and 3 < 2 is false, so nothing is swapped.
              position = drills.length;
              for (int i = 0; i < drills.length; i++) {
                if (drills[i].equals(uid)) {
                  position = i;
                  break;
                }
              }
              if (position < drills.length - 1) {
                movedPosition = position + 1;
                String pushedUpUid = drills[movedPosition];
                String movedDownUid = drills[position];
                drills[position] = pushedUpUid;
                drills[movedPosition] = movedDownUid;
                AchievementUtils.setCustomDrillUIDs(drills);
                AchievementUtils.saveCustomDrillUIDs();
              }
            }

            drillUids = AchievementUtils.getCustomDrillUIDs();
            cardsAdapter.moveCardDown(movedPosition);
          }
        }
      }
    );

    return card;
  }

  /**
   * Starts the drill only when unlocked. The serialized drill goes into the "tempCustomDrill"
   * preference and the bundle carries the uid. When locked, the uid is remembered and a license
   * check is started if one is running or possible; otherwise the locked dialog is shown.
   */
  public final void openDrill(String uid) {
    if (app.unlocked) {
      CustomDrill customDrill;
      try {
        customDrill = AchievementUtils.getCustomDrill(uid);
      } catch (IllegalArgumentException e) {
        String serializedData = AchievementUtils.getCustomDrillString(uid);
        String serializedDrills = AchievementUtils.getCustomDrillsString();
        FeatureFlags.log(
          "IllegalArgumentException when going to a quick custom drill. " +
          "Uid: " + uid + ", customDrill string: " +
          serializedData + ", customDrills string: " +
          serializedDrills
        );
        ErrorReporter.report(e);
        return;
      }

      Bundle bundle = new Bundle();
      bundle.putBoolean("customDrill", true);
      App.setPreference(
        "tempCustomDrill",
        customDrill.serialize()
      );
      bundle.putString("customDrillUID", uid);
      bundle.putBoolean("comingDirectlyFromCustomDrillCard", true);

      AchievementUtils.reset();

      AppUtils.startDrill(customDrill.type, bundle, activity);
    } else if (app.licenseState.checkInProgress) {
      pendingUid = uid;
      startLicenseCheck();
    } else if (app.licenseState.canCheck()) {
      app.licenseState.checkRequested = true;
      app.licenseState.update();

      pendingUid = uid;
      startLicenseCheck();
    } else {
      AppUtils.showDialog(activity, R.string.dialog_locked_drill_title, R.string.dialog_locked_custom_drills);
    }
  }

  /**
   * Retries the pending open once unlocked, or once no further check can be made, in which case
   * openDrill shows the locked dialog.
   */
  @Override
  public void onResumeFragment() {
    if (
      app.unlocked ||
      !app.licenseState.canCheck()
    ) {
      openDrill(pendingUid);
    }
  }

  @Override
  public boolean isMenuItemEnabled(int menuItemId) {
    switch(menuItemId) {
      case R.id.menu_copy_all_drills:
      case R.id.menu_cut_all_drills: {
        return true;
      }
      // Paste entries are enabled only while editing, and only for the matching clipboard kind.
      // Copy all and cut all are always enabled.
      case R.id.menu_paste_all_drills: {
        boolean state = false;
        if (programHelper != null && isEditing()) {
          CustomProgramClipBoard clipBoard = programHelper.clipBoard;
          if (
            clipBoard != null && (
              clipBoard.isAllProgramDrills() ||
              clipBoard.isAllQuickDrills()
            )
          ) {
            state = true;
          }
        }
        return state;
      }
      case R.id.menu_paste_drill: {
        boolean state = false;
        if (programHelper != null && isEditing()) {
          CustomProgramClipBoard clipBoard = programHelper.clipBoard;
          if (
            clipBoard != null && (
              clipBoard.isProgramDrill() ||
              clipBoard.isQuickDrill()
            )
          ) {
            state = true;
          }
        }
        return state;
      }
    }
    return super.isMenuItemEnabled(menuItemId);
  }

  @Override
  public void setupCards() {
    super.setupCards();

    refreshCards();
  }

  @Override
  public void onDataChanged() {
    if (viewCreated) {
      refreshCards();
    }
  }

  /**
   * An empty stored string means there are no quick drills, so the screen moves to the type
   * selection.
   */
  public final void refreshCards() {
    if (isAdded()) {
      if (!AchievementUtils.getCustomDrillsString().equals("")) {
        if (leftColumn != null) {
          leftColumn.removeAllViews();
          rightColumn.removeAllViews();
          leftCardsList = leftColumn;
        } else {
          leftCardsList.removeAllViews();
        }

        drillUids = AchievementUtils.getCustomDrillUIDs();
        for (int i = 0; i < drillUids.length; i++) {
          // The left column takes the larger half: for 5 drills, (5 + 1) / 2 = 3, so indexes 0 to
          // 2 go left and 3 and 4 go right.
          if (rightColumn != null && i == ((drillUids.length + 1) / 2)) {
            leftCardsList = rightColumn;
          }
          View card = createDrillCard(drillUids[i]);
          if (card == null) {
            // The drill could not be read: delete it and rebuild the cards later
            AchievementUtils.deleteCustomDrill(drillUids[i]);
            final QuickCustomDrillsFragment self = this;
            rootView.post(new Runnable() {
              @Override
              public void run() {
                self.refreshCards();
              }
            });
            return;
          }
          leftCardsList.addView(card);
          // Must follow the drillUids refresh, because onPageChanged indexes drillUids[position].
          onPageChanged(i);
        }
      } else {
        activity.navigateTo(TypeSelectFragment.class, null, null);
      }

      activity.invalidateOptionsMenu();
    }
  }

  @Override
  public void onPageChanged(int position) {
    CustomProgramClipBoard clipBoard =
      programHelper.clipBoard;

    // Paste shows for any drill or all-drills clipboard. The cut mark shows only while editing,
    // and only for quick drills.
    cardsAdapter.updateActionBar(
      position,
      isEditing(),
      clipBoard != null &&
      (
        clipBoard.isProgramDrill() ||
        clipBoard.isQuickDrill() ||
        clipBoard.isAllProgramDrills() ||
        clipBoard.isAllQuickDrills()
      ),
      isEditing() &&
      clipBoard != null &&
      clipBoard.cut &&
      (
        clipBoard.containsQuickDrill(drillUids[position]) ||
        clipBoard.isAllQuickDrills()
      )
    );
  }

  @Override
  public void onFloatingActionButtonClick() {
    AchievementUtils.reset();
    activity.navigateTo(TypeSelectFragment.class, null, null);
  }

  @Override
  public void onBackToCustomTraining() {
    super.onBackToCustomTraining();

    AchievementUtils.reset();
    activity.navigateTo(CustomTrainingFragment.class, null, null);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case R.id.menu_copy_all_drills:
        programHelper.clipBoard = new CustomProgramClipBoard(false, null, true);
        activity.invalidateOptionsMenu();
        cardsAdapter.updateActionBars(null);
        return true;
      case R.id.menu_cut_all_drills:
        programHelper.clipBoard = new CustomProgramClipBoard(true, null, true);
        activity.invalidateOptionsMenu();
        cardsAdapter.updateActionBars(null);
        return true;
      case R.id.menu_paste_all_drills:
        pasteAllDrills(null);
        return true;
      case R.id.menu_paste_drill:
        pasteDrill(null);
        return true;
      default:
        return super.onOptionsItemSelected(item);
    }
  }

  /**
   * targetUid is null when paste comes from the menu. An all-drills clipboard is handed to
   * pasteAllDrills.
   */
  public final void pasteDrill(String targetUid) {
    final CustomProgramClipBoard clipBoard = programHelper.clipBoard;

    if (
      clipBoard != null && (
        clipBoard.isAllProgramDrills() ||
        clipBoard.isAllQuickDrills()
      )
    ) {
      pasteAllDrills(targetUid);
      return;
    }
    
    if (
      clipBoard == null || (
        !clipBoard.isProgramDrill() &&
        !clipBoard.isQuickDrill()
      )
    ) {
      return;
    }

    // Cutting a quick drill is a move inside the list. With [A,B,C], cutting A and pasting on C
    // removes A to give [B,C], then indexOf(C) + 1 = 2 gives [B,C,A]. With a null target, indexOf
    // returns -1, so the drill moves to position 0. sourceCardPosition is read from drillUids
    // before the list changes.
    if (clipBoard.cut && clipBoard.isQuickDrill()) {
      int sourceCardPosition = -1;

      for (int i = 0; i < drillUids.length; i++) {
        if (drillUids[i].equals(clipBoard.drillUID)) {
          sourceCardPosition = i;
          break;
        }
      }

      String sourceUid = clipBoard.drillUID;
      List<String> drills =
          new ArrayList<String>(Arrays.asList(AchievementUtils.getCustomDrillUIDs()));
      int targetCardPosition;
      if (sourceUid.equals(targetUid)) {
        targetCardPosition = drills.indexOf(sourceUid);
      } else {
        drills.remove(sourceUid);
        targetCardPosition = drills.indexOf(targetUid) + 1;
        drills.add(
          targetCardPosition,
          sourceUid
        );
        AchievementUtils.setCustomDrillUIDs(drills.toArray(new String[0]));
        AchievementUtils.saveCustomDrillUIDs();
      }

      drillUids = AchievementUtils.getCustomDrillUIDs();
      cardsAdapter.moveCard(sourceCardPosition, targetCardPosition);
    } else {
      // Copying, or cutting from a program, inserts a new drill after the target at the position
      // returned by insertCustomDrill.
      String drillString;

      if (clipBoard.isQuickDrill()) {
        drillString = AchievementUtils.getCustomDrillString(clipBoard.drillUID);
      } else {
        CustomProgram program = programHelper.getPrograms()
          .get(clipBoard.programUID);
        
        CustomDrill sourceDrill;
        if (program.isWithChapters()) {
          sourceDrill = program
            .getChapter(clipBoard.chapterIndex)
            .getDrill(clipBoard.drillIndex)
            .getCustomDrill();
        } else {
          sourceDrill = program
            .getDrill(clipBoard.drillIndex)
            .getCustomDrill();
        }
        
        // Star thresholds and forcedTimeLimit are reset to the defaults for the drill type before
        // it is serialized as a quick drill.
        DrillConfig config = sourceDrill.getConfig();
        DrillConfig defaultConfig = DrillConfig.getDefaultConfig(sourceDrill.type);
        config.maxWrongAnswers_4stars = defaultConfig.maxWrongAnswers_4stars;
        config.maxWrongAnswers_3stars = defaultConfig.maxWrongAnswers_3stars;
        config.maxWrongAnswers_2stars = defaultConfig.maxWrongAnswers_2stars;
        config.forcedTimeLimit = defaultConfig.forcedTimeLimit;
        
        drillString = sourceDrill.serialize();
      }

      int position = AchievementUtils.insertCustomDrill(drillString, targetUid);

      drillUids = AchievementUtils.getCustomDrillUIDs();

      View card = createDrillCard(drillUids[position]);

      cardsAdapter.insertCard(card, position);

      // A cut program drill is removed only after its copy is inserted. Then the version is
      // bumped, scores are pruned and the program is saved in the background.
      if (clipBoard.cut && clipBoard.isProgramDrill()) {
        CustomProgram program = programHelper.getPrograms().get(clipBoard.programUID);
        if (program.isWithChapters()) {
          CustomProgramChapter chapter = program.getChapter(clipBoard.chapterIndex);
          chapter.getDrills().remove(chapter.getDrill(clipBoard.drillIndex));
        } else {
          program.getDrills().remove(program.getDrill(clipBoard.drillIndex));
        }

        program.setVersion();
        boolean pruned = programHelper.pruneOutdatedScores(program.getUID());
        programHelper.saveDataInBackground(program.getUID(), false, false, pruned);
      }
    }

    // A cut is used up by one paste, while a copy stays available for further pastes.
    if (clipBoard.cut) {
      programHelper.clipBoard = null;
    }

    activity.invalidateOptionsMenu();
    cardsAdapter.onPasteDone();
  }

  public final void pasteAllDrills(String targetUid) {
    final CustomProgramClipBoard clipBoard = programHelper.clipBoard;

    if (
      clipBoard == null || (
        !clipBoard.isAllProgramDrills() &&
        !clipBoard.isAllQuickDrills()
      )
    ) {
      return;
    }

    // Cutting all quick drills and pasting them back onto the same list changes nothing, so only
    // the clipboard is cleared.
    if (!clipBoard.cut || !clipBoard.isAllQuickDrills()) {
      List<String> drillStrings = new ArrayList<String>();
      if (clipBoard.isAllQuickDrills()) {
        // The strings are collected before inserting, so drills added by this paste are not copied
        // again.
        for (int i = 0; i < drillUids.length; i++) {
          drillStrings.add(AchievementUtils.getCustomDrillString(drillUids[i]));
        }
      } else {
        CustomProgram program = programHelper.getPrograms()
          .get(clipBoard.programUID);
        List<CustomProgramDrill> drills;
        if (program.isWithChapters()) {
          drills = program.getChapter(clipBoard.chapterIndex).getDrills();
        } else {
          drills = program.getDrills();
        }
        for (CustomProgramDrill d: drills) {
          DrillConfig config = d.getCustomDrill().getConfig();
          DrillConfig defaultConfig = DrillConfig.getDefaultConfig(d.getCustomDrill().type);
          config.maxWrongAnswers_4stars = defaultConfig.maxWrongAnswers_4stars;
          config.maxWrongAnswers_3stars = defaultConfig.maxWrongAnswers_3stars;
          config.maxWrongAnswers_2stars = defaultConfig.maxWrongAnswers_2stars;
          config.forcedTimeLimit = defaultConfig.forcedTimeLimit;
          drillStrings.add(d.getCustomDrill().serialize());
        }
      }

      String targetUidLocal = targetUid;

      // Each drill goes after the one inserted just before it, which keeps the source order.
      for (int i = 0; i < drillStrings.size(); i++) {
        int position = AchievementUtils.insertCustomDrill(drillStrings.get(i), targetUidLocal);

        drillUids = AchievementUtils.getCustomDrillUIDs();
        View card = createDrillCard(drillUids[position]);
        cardsAdapter.insertCard(card, position);
        targetUidLocal = drillUids[position];
      }

      // Cutting all program drills empties the whole chapter, or the whole program when it has no
      // chapters.
      if (clipBoard.cut && clipBoard.isAllProgramDrills()) {
        CustomProgram program = programHelper.getPrograms().get(clipBoard.programUID);
        if (program.isWithChapters()) {
          program.getChapter(clipBoard.chapterIndex).getDrills().clear();
        } else {
          program.getDrills().clear();
        }
        program.setVersion();
        boolean pruned = programHelper.pruneOutdatedScores(program.getUID());
        programHelper.saveDataInBackground(program.getUID(), false, false, pruned);
      }
    }

    // This clipboard is always cleared, copy included, unlike in pasteDrill.
    programHelper.clipBoard = null;
    activity.invalidateOptionsMenu();
    cardsAdapter.onPasteDone();
  }

  /**
   * Undo handler for a deletion. It acts only when uid matches the latest pending deletion, so an
   * older snackbar does nothing after a newer delete.
   */
  public static void confirmPendingInsert(
    QuickCustomDrillsFragment fragment,
    String uid
  ) {
    if (!uid.equals(fragment.pendingDrill[0])) {
      return;
    }

    String[] drill = fragment.pendingDrill;
    int index = fragment.pendingIndex;

    String newUid = drill[0];

    // Re-create the customDrill_* shared pref
    App.setPreference("customDrill_" + newUid, drill[1]);

    String[] oldDrills = AchievementUtils.getCustomDrillUIDs();
    List<String> drillsList;
    if (oldDrills != null) {
      drillsList = new ArrayList<String>(
        Arrays.asList(oldDrills)
      );
    } else {
      drillsList = new ArrayList<String>();
    }

    // The list may have shrunk since the deletion. For example, a drill deleted at index 4 with 2
    // drills left is put back at index 2, the end of the list.
    index = Math.min(
      index,
      drillsList.size()
    );

    drillsList.add(index, newUid);
    AchievementUtils.setCustomDrillUIDs(drillsList.toArray(new String[0]));
    AchievementUtils.saveCustomDrillUIDs();
    fragment.drillUids = AchievementUtils.getCustomDrillUIDs();

    fragment.activity.invalidateOptionsMenu();

    // The stored list is updated even when the fragment is gone; only the card rebuild needs it
    // added.
    if (fragment.isAdded()) {
      View card = fragment.createDrillCard(fragment.drillUids[index]);

      fragment.cardsAdapter.restoreCard(card, index);
    }

    fragment.pendingDrill = null;
    fragment.pendingIndex = NO_INDEX;
  }

}
