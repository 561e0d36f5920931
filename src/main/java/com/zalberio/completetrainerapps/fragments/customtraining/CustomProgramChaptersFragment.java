/*
 * Shows a custom training program as chapter cards. For the program's creator it also lets
 * chapters be added, renamed, deleted with undo, reordered, and copied, cut or pasted through the
 * helper's shared selection. onCreateView resolves the program from the "customProgramUID"
 * argument and sends programs without chapters to the drills screen. Otherwise populateCards
 * builds the cards, one createChapterCard call per chapter. Each edit changes the chapter list
 * first, bumps the program version, saves in the background and flags the session for sync, and
 * only then updates the cards in place through cardEditor. Entering edit mode waits for a pending
 * sync, leaving it starts one, and the helper's dirty flag brings edit mode back when the screen
 * is rebuilt.
 */
package com.zalberio.completetrainerapps.fragments.customtraining;

import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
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

import android.graphics.Paint;
import android.text.Editable;
import android.text.Html;

import androidx.core.content.pm.ShortcutManagerCompat;
import androidx.transition.Transition;

import unnamed.AlertDialogBuilder;
import unnamed.AppDialog;
import unnamed.ChapterNameListener;
import unnamed.DebugLogger;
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

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Relies on the base class for the card editor, the columns, edit mode and swipe refresh, and
 * overrides its hooks for the menu, card state, the floating button and the page name.
 */
public class CustomProgramChaptersFragment extends FlexibleEditableCardsFragment {
  public static final int DEFAULT_POSITION = 0;

  public String programUID;
  public CustomProgram program;
  public CustomProgramManager programHelper;
  public UserSession syncManager;
  public List<CustomProgramChapter> chapters;
  /**
   * The last deleted chapter and its former index, shared by every card's delete and undo
   * handlers. A later delete overwrites them, so only the newest deletion's undo finds its own
   * chapter here. A completed undo resets them to null and 0.
   */
  public CustomProgramChapter deletedChapter;
  public int deletedChapterIndex;
  public int headerHeight;
  public int accentColor;
  /**
   * useAltActionBar makes createChapterCard inflate the alternate action-bar layout for owner
   * cards. It is computed once in onCreateView, before any card is built.
   */
  public boolean isOwner, useAltActionBar = false;

  /**
   * Returns null, building no view, when the arguments are missing, the program is not available
   * or the program has no chapters. In the last case it opens the drills screen of the same
   * program instead.
   */
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    super.onCreateView(inflater, container, savedInstanceState);

    this.syncManager = app.getSessionState();
    this.programHelper = app.getAuxState(true);

    Bundle arguments = getArguments();
    // Without arguments there is no program uid, so the error is reported and the screen goes back
    // one step.
    if(arguments == null) {
      ErrorReporter.report(new IllegalStateException("CustomProgramChaptersFragment called without args"));
      NavigationManager.getInstance().goBackOne(fragmentId);
      return null;
    }

    // The session's loading flag is raised while the program is resolved and cleared again on
    // every return path below.
    this.syncManager.loading = true;

    programUID = arguments.getString("customProgramUID");
    // isDrillAvailable gets this fragment's id. When it answers false, this method returns null
    // without navigating. Ownership means the creator id equals the signed-in user's id.
    if(programHelper.isDrillAvailable(fragmentId, programUID, null, null)) {
      program = programHelper.getPrograms().get(programUID);
      isOwner = program.getCreator() == syncManager.user.getUID();
    }
    else {
      this.syncManager.loading = false;
      return null;
    }

    // A program stored without chapters is shown on the drills screen instead, passing the same
    // program uid.
    if(!program.isWithChapters()) {
      this.syncManager.loading = false;

      Bundle bundle = new Bundle();
      bundle.putString("customProgramUID", programUID);
      NavigationManager.getInstance().goToScreen2(Destination.CUSTOM_PROGRAM_DRILLS, fragmentId, bundle);
      return null;
    }

    activity.getApplicationContext().getPackageName();

    int colorIdentifier = CustomProgramManager.getProgramColorAttr(activity, program);
    headerHeight = colorIdentifier;

    // accentColor tints each card's completion bar and its perfect badge.
    accentColor = CustomProgramManager.getProgramBackgroundColor(activity, program);

    rootView =
        inflateLayout(
            R.layout.fragment_base_flexiblespace,
            R.layout.fragment_flexible_cards,
            container, headerHeight);
    headerImage = program.isCustomImage() ? "custom:" + program.getImage() : CustomProgramManager.validateImage(program);
    initLayout();

    // Only owner cards carry an action bar, so only owners need this width estimate. It adds, in
    // pixels: the list paddings (three on large screens, two otherwise, plus 4dp each before
    // Lollipop); the action-bar side paddings; five icons (ten on large screens), each with
    // padding on both sides; four action paddings (eight); and the upper-case Rename and Delete
    // labels (twice each on large screens).
    if(isOwner) {
      int actionBarWidth = 0;

      // numberOfContainers
      actionBarWidth +=
          (getResources().getDimensionPixelSize(
              R.dimen.listOfCards_padding) +
          ((Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) ?
          activity.contextHelper.dpToPx(4.0f) : 0)) *
          (activity.contextHelper.isLargeScreen() ? 3 : 2);

      // numberOfActionBars
      actionBarWidth +=
          (getResources().getDimensionPixelSize(R.dimen.card_actionBar_paddingLeft) +
          getResources().getDimensionPixelSize(R.dimen.card_actionBar_paddingRight)) *
          (activity.contextHelper.isLargeScreen() ? 2 : 1);

      //  numberOfIcons
      int iconSize = activity.contextHelper.dpToPx(
          activity.contextHelper.getScreenWidthDp() < 600 ? 16.0f : 18.0f);
      // Each icon slot is the icon size plus side padding on both sides. The icon is 16dp on
      // screens narrower than 600dp and 18dp otherwise. With a 32px icon and 8px side padding, a
      // slot is 48px, so five icons add 240px.
      int actionBarPerIconWidth =
          (iconSize +
           getResources().getDimensionPixelSize(R.dimen.card_actionIcon_paddingLR) * 2);
      int iconWidth = actionBarPerIconWidth *
          (activity.contextHelper.isLargeScreen() ? 10: 5);
      actionBarWidth += iconWidth;

      // numberOfPaddings
      actionBarWidth +=
          getResources().getDimensionPixelSize(R.dimen.card_action_padding) *
          (activity.contextHelper.isLargeScreen() ? 8 : 4);

      // Rename label
      actionBarWidth +=
          textWidth(getResources().getString(R.string.dialog_rename).toUpperCase(),
              getResources().getDimensionPixelSize(R.dimen.card_action_textSize)) *
          (activity.contextHelper.isLargeScreen() ? 2 : 1);

      // Delete label
      actionBarWidth +=
          textWidth(getResources().getString(R.string.dialog_delete).toUpperCase(),
              getResources().getDimensionPixelSize(R.dimen.card_action_textSize)) *
          (activity.contextHelper.isLargeScreen() ? 2 : 1);

      // Once the sum exceeds the context helper's maximum, every card built afterwards uses the
      // alternate action bar.
      if(actionBarWidth > activity.contextHelper.getMaxActionBarWidth())
        useAltActionBar = true;
    }

    // The score appears as the header's right-hand text only for scored programs. This fragment
    // becomes that text's click listener only when leaderboards are enabled, and onClick then
    // opens the leaderboard.
    if(program.isScoringEnabled()) {
      setRightText(String.format(getResources()
              .getString(R.string.score), programHelper
              .getProgramScore(program)), program.areLeaderboardsEnabled() ? this : null);
    }

    syncManager.loading = false;

    // Edit mode is restored when it is already on, or when the helper's dirty flag, which
    // toggleEditMode sets on entering edit mode, is still set for an owner. No animation is used
    // and the change does not count as coming from the user.
    setEditMode(isEditing() || (programHelper.dirty && isOwner), false, false);

    refresh(0);

    // attachSyncListener rebuilds the cards once the session sync ends, whether it succeeds or
    // fails.
    attachSyncListener();

    return rootView;
  }

  public void onRestart() {
    if(reloadOnRestart) {
      populateCards();
    }
  }

  @Override
  public String getTitle() {
    return program.getDisplayName(syncManager.user.getUID());
  }

  /**
   * Uses the display name for user id -1, where getTitle passes the signed-in user's id, followed
   * by the share uid and the current program score.
   */
  @Override
  public String getShareText() {
    return String.format(getResources().getString(R.string.share_custom_program_score),
        program.getDisplayName(-1), program.getShareUID(), programHelper.getProgramScore(program));
  }

  @Override
  public boolean isMenuItemVisible(int itemId) {
    // Refresh and the program's items are always visible (isMenuItemEnabled decides whether they
    // work). The edit toggle and other items are decided by the edit-mode screen and the activity.
    switch (itemId) {
      case R.id.menu_refresh:
      case R.id.menu_edit_program:
      case R.id.menu_copy_all_chapters:
      case R.id.menu_cut_all_chapters:
      case R.id.menu_paste_all_chapters:
      case R.id.menu_paste_chapter:
      case R.id.menu_add_shortcut:
      case R.id.menu_reset_scores:
      case R.id.menu_delete_program:
      case R.id.menu_leave_program:
      case R.id.menu_remove_user:
        return true;
      default:
        return super.isMenuItemVisible(itemId);
    }
  }

  /**
   * Program-level actions follow ownership. Edit, delete and remove-user need the signed-in user
   * to be the creator, leave needs a different user, and all of them are off when no user is
   * signed in. Copy and cut need edit mode and at least one chapter. Each paste needs edit mode
   * and a clipboard of the matching kind.
   */
  @Override
  public boolean isMenuItemEnabled(int itemId) {
    switch (itemId) {
      case R.id.menu_edit_program:
        return (syncManager.user != null) && (program.getCreator() == syncManager.user.getUID());
      case R.id.menu_copy_all_chapters:
        return isEditing() && (chapters != null) && (chapters.size() > 0);
      case R.id.menu_cut_all_chapters:
        return isEditing() && (chapters != null) && (chapters.size() > 0);
      case R.id.menu_paste_all_chapters:
        return (programHelper != null) && isEditing() &&
            (programHelper.selection != null) && (programHelper.selection.isAllChapters());
      case R.id.menu_paste_chapter:
        return (programHelper != null) && isEditing() &&
            (programHelper.selection != null) && (programHelper.selection.isChapter());
      case R.id.menu_add_shortcut:
        // Adding a shortcut also depends on the launcher supporting pinned shortcuts.
        return (programHelper != null) && ShortcutManagerCompat.isRequestPinShortcutSupported(activity);
      case R.id.menu_reset_scores:
        return true;
      case R.id.menu_delete_program:
        return (syncManager.user != null) && (program.getCreator() == syncManager.user.getUID());
      case R.id.menu_leave_program:
        return (syncManager.user != null) && (program.getCreator() != syncManager.user.getUID());
      case R.id.menu_remove_user:
        return (syncManager.user != null) && (program.getCreator() == syncManager.user.getUID());
      case R.id.menu_refresh:
        return true;
      default:
        return super.isMenuItemEnabled(itemId);
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Share opens the share screen only for owners. For anyone else the break passes the item on
    // to the base class.
    switch (item.getItemId()) {
      case R.id.menu_share:
        if(isOwner) {
          Bundle bundle = new Bundle();
          bundle.putString("customProgramUID", programUID);
          NavigationManager.getInstance().goToScreen2(Destination.SHARE_CUSTOM_PROGRAM, fragmentId, bundle);
          return true;
        }
        break;
      case R.id.menu_copy_all_chapters:
        // The first constructor argument marks a cut. Copying or cutting all chapters carries no
        // chapter uid and sets the whole-list flag, replacing any earlier selection. The menu and
        // cards are then refreshed so paste entries and cut markings follow the new clipboard.
        programHelper.selection = new CustomProgramSelection(false, programUID, null,
            null, true, false);
        activity.invalidateOptionsMenu();
        cardEditor.refreshCards();
        return true;
      case R.id.menu_cut_all_chapters:
        programHelper.selection = new CustomProgramSelection(true, programUID, null,
            null, true, false);
        activity.invalidateOptionsMenu();
        cardEditor.refreshCards();
        return true;
      case R.id.menu_paste_all_chapters:
        // A null chapter uid pastes at the end of the list.
        pasteAllChapters(null);
        return true;
      case R.id.menu_paste_chapter:
        pasteChapter(null);
        return true;
      case R.id.menu_edit_program:
        editProgram();
        return true;
      case R.id.menu_add_shortcut:
        CustomProgramManager.addLauncherShortcut(program, syncManager, activity);
        return true;
      case R.id.menu_reset_scores:
        resetScores();
        return true;
      case R.id.menu_delete_program:
        // Deleting and leaving both run deleteProgram after confirmation, so either way the
        // program is marked for deletion.
        UiDialogs.showOkCancelDialog(
            activity,
            R.string.custom_program_delete_warning_title,
            R.string.custom_program_delete_warning_text,
            R.string.dialog_delete,
            R.string.dialog_cancel,
            new ClickableCallback() {
              @Override
              public void onClick(AppDialog dialog) {
                CustomProgramChaptersFragment.deleteProgram(CustomProgramChaptersFragment.this);
              }
            },
            null);
        return true;
      case R.id.menu_leave_program:
        UiDialogs.showOkCancelDialog(
            activity,
            R.string.custom_program_leave_warning_title,
            R.string.custom_program_leave_warning_text,
            R.string.dialog_leave,
            R.string.dialog_cancel,
            new ClickableCallback() {
              @Override
              public void onClick(AppDialog dialog) {
                CustomProgramChaptersFragment.deleteProgram(CustomProgramChaptersFragment.this);
              }
            },
            null);
        return true;
      case R.id.menu_remove_user:
        programHelper.showRemoveUserDialog(programUID, activity, null);
        return true;
      case R.id.menu_refresh:
        // reloadProgram waits for the session sync and itself reacts only to failure, with a retry
        // snackbar.
        reloadProgram();
        return true;
      default:
        break;
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  public boolean canRefresh() {
    // Pull-to-refresh is allowed only outside edit mode.
    return super.canRefresh() && !isEditing();
  }

  @Override
  public void populateCards() {
    // Clears the cards and refills them from the helper's program, re-reading the program and
    // ownership on every call rather than relying on the fields set in onCreateView.
    super.populateCards();

    // In the two-column layout filling starts in the left column. With a single column only
    // cardColumn exists and is simply emptied.
    if(leftColumn != null) {
      leftColumn.removeAllViews();
      rightColumn.removeAllViews();
      cardColumn = leftColumn;
    }
    else
      cardColumn.removeAllViews();

    // The loading flag is cleared on each return path below.
    syncManager.loading = true;

    if(programHelper.isDrillAvailable(fragmentId, programUID, null, null)) {
      program = programHelper.getPrograms().get(programUID);

      isOwner = program.getCreator() == syncManager.user.getUID();
    }
    else {
      syncManager.loading = false;
      return;
    }

    if(!program.isWithChapters()) {
      syncManager.loading = false;
      Bundle bundle = new Bundle();
      bundle.putString("customProgramUID", programUID);
      NavigationManager.getInstance().goToScreen2(Destination.CUSTOM_PROGRAM_DRILLS, fragmentId, bundle);
      return;
    }

    chapters = program.getChapters();
    if(chapters != null)
      for(int i = 0; i < chapters.size(); i++) {
        // Cards switch to the right column at index (size + 1) / 2, so the left column takes any
        // odd card. With 5 chapters, indexes 0 to 2 go left and 3 to 4 go right. With 4 chapters,
        // each column gets two.
        if((rightColumn != null) && (i == (chapters.size() + 1) / 2))
          cardColumn = rightColumn;

        // Card numbers are 1-based. onCardChanged then applies the edit and clipboard state to the
        // card just appended at index i.
        View card = createChapterCard(i + 1, chapters.get(i));
        cardColumn.addView(card);
        onCardChanged(i);

        activity.invalidateOptionsMenu();
      }

    syncManager.loading = false;

    showOverlayHelpers();
  }

  @Override
  public void onStop() {
    super.onStop();
  }

  /**
   * Inflates one of four layouts, chosen by ownership (editable cards with an action bar) and by
   * whether progression is both enabled and displayed. It then wires the open, edit-mode and
   * action handlers and sets progress and lock state. Handlers capture the chapter uid, not its
   * index, and look up positions at click time because chapters can move after the card is built.
   */
  public final View createChapterCard(int chapterNumber, final CustomProgramChapter chapter) {
    final String chapterUID = chapter.getUID();

    final View card = layoutInflater.inflate(isOwner ?
        (program.isProgressionEnabled() && program.isProgressionDisplayed() ?
            R.layout.card_chapter_editable : R.layout.card_chapter_editable_no_progression) :
        (program.isProgressionEnabled() && program.isProgressionDisplayed() ?
            R.layout.card_chapter : R.layout.card_chapter_no_progression), cardColumn, false);

    setChapterNumber(card, chapterNumber);

    String name = chapter.getName();

    TextView titleView = (TextView) card.findViewById(R.id.card_title);
    titleView.setText(name);

    // Tapping a card opens the drills screen for this program and chapter.
    OnClickListener openChapterListener = new OnClickListener() {
      @Override
      public void onClick(View v) {
        Bundle bundle = new Bundle();
        bundle.putString("customProgramUID", programUID);
        bundle.putString("customProgramChapterUID", chapterUID);
        NavigationManager.getInstance().goToScreen2(Destination.CUSTOM_PROGRAM_DRILLS, fragmentId, bundle);
      }
    };

    OnLongClickListener enterEditMode = null;

    // Only owners get the long press, which toggles edit mode with animation as a user action.
    if(isOwner)
      enterEditMode = new OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
          toggleEditMode(true, true);
          return true;
        }
      };

    // From Lollipop on, the whole card receives the clicks. On older versions the card_selector
    // frame does.
    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      card.setOnClickListener(openChapterListener);
      if(isOwner) {
        card.setOnLongClickListener(enterEditMode);
      }
    }
    else {
      card.findViewById(R.id.card_selector).setOnClickListener(openChapterListener);
      if(isOwner) {
        card.findViewById(R.id.card_selector).setOnLongClickListener(enterEditMode);
      }
    }

    // The action bar is a stub inflated only for owners. It uses the alternate layout when
    // useAltActionBar was set.
    if(isOwner) {
      ViewStub stub = (ViewStub) card.findViewById(R.id.card_action_bar_stub);
      stub.setLayoutResource(useAltActionBar ? R.layout.editable_card_action_bar_chapter_alt :
          R.layout.editable_card_action_bar_chapter);
      View actionBar = stub.inflate();

      actionBar.findViewById(R.id.card_rename).setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View v) {
          // The chapter is looked up by uid when clicked. If it is no longer in the program, no
          // dialog opens.
          final CustomProgramChapter current = program.getChapter(chapterUID);
          if(current != null) {
            AlertDialogBuilder builder = new AlertDialogBuilder(activity);
            builder.title = getResources().getString(R.string.custom_program_chapter_rename_title);
            builder.content(getResources().getString(R.string.custom_program_chapter_rename_text));
            builder.inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES |
                InputType.TYPE_TEXT_FLAG_AUTO_CORRECT;
            AlertDialogBuilder chapterRenameDialog = builder.negativeText(R.string.dialog_cancel);
            chapterRenameDialog.positiveText(R.string.dialog_rename);
            // Input length is bounded by the chapter name limits. The color for invalid input
            // comes from the theme.
            chapterRenameDialog.inputRange(CustomProgramChapter.NAME_MINIMUM_LENGTH,
                CustomProgramChapter.NAME_MAXIMUM_LENGTH,
                ResourceUtils.getThemeColor(R.attr.App_InputDialog_InvalidColor, activity));
            chapterRenameDialog.input(current.getName(), new ChapterNameListener() {
              @Override
              public void onChapterNameEdited(Editable input) {
                // The name is trimmed and each run of spaces becomes one, so "  Warm   up "
                // becomes "Warm up". An unchanged or empty result returns without saving anything.
                String value = input.toString().trim().replaceAll(" +", " ");

                if(value.equals(current.getName()))
                  // No change
                  return;

                if(value.isEmpty())
                  // Empty string, do nothing
                  return;

                syncManager.loading = true;

                current.setName(value);
                program.setVersion();

                syncManager.loading = false;

                programHelper.saveDataInBackground(programUID, false, false, false);
                syncManager.needsSync = true;

                // The card is found by the chapter's current index. If the chapter is no longer in
                // the list, only the data is renamed.
                int chapterIndex = chapters.indexOf(current);
                if(chapterIndex >= 0) {
                  View card = cardEditor.getCardView(chapterIndex);
                  String name = current.getName();
                  TextView titleView = (TextView) card.findViewById(R.id.card_title);
                  titleView.setText(name);
                }
              }
            });
            chapterRenameDialog.show();
          }
        }
      });

      // Deletes immediately and offers undo through a snackbar. A clipboard entry matching this
      // chapter is dropped first. The chapter and its index are kept in the shared fields, and the
      // data is saved before the card's animated removal starts.
      actionBar.findViewById(R.id.card_delete).setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View v) {
          syncManager.loading = true;

          boolean clipBoardDeleted = false;

          if(programHelper.selection != null) {
            if(programHelper.selection.matches(programUID, chapterUID)) {
              programHelper.selection = null;
              clipBoardDeleted = true;
            }
          }

          deletedChapter = program.getChapter(chapterUID);
          deletedChapterIndex = chapters.indexOf(deletedChapter);

          chapters.remove(deletedChapter);
          program.setVersion();

          programHelper.saveDataInBackground(programUID, false, false, false);
          syncManager.needsSync = true;

          activity.invalidateOptionsMenu();

          // removeCard animates the removal. The undo snackbar is shown from the transition
          // callbacks, and this method goes on to renumber without waiting for them.
          cardEditor.removeCard(deletedChapterIndex,
new androidx.transition.Transition.TransitionListener() {
                @Override
                public void onTransitionEnd(androidx.transition.Transition animation) {
                  Toaster.showSnackbarResources(
                      R.string.snack_message_chapter_deleted,
                      R.string.snack_action_undo,
                      new OnClickListener() {
                        @Override
                        public void onClick(View undoView) {
                          // Undo acts only while the shared fields still hold this chapter. It
                          // reinserts the chapter at its old index, saves, rebuilds its card and
                          // renumbers from that index on. Clearing the fields afterwards makes a
                          // second tap on undo do nothing.
                          if((deletedChapter != null) && chapterUID.equals(deletedChapter.getUID())) {
                            // If the user insists to deleting this
                            // chapter, the deletedChapter var is
                            // updated and this doesn't restore
                            // anything

                            syncManager.loading = true;

                            chapters.add(deletedChapterIndex, deletedChapter);
                            program.setVersion();
                            programHelper.saveDataInBackground(programUID, false, false,
                                false);
                            syncManager.needsSync = true;

                            activity.invalidateOptionsMenu();

                            // When the fragment is no longer attached, the data is restored and
                            // saved but no card is built.
                            if(!isAdded()) {
                              deletedChapter = null;
                              deletedChapterIndex = 0;

                              syncManager.loading = false;
                              return;
                            }

                            View card = createChapterCard(deletedChapterIndex + 1,
                                deletedChapter);
                            cardEditor.insertCard(card, deletedChapterIndex);
                            onCardChanged(deletedChapterIndex);
                            // Cards from the restored index on are renumbered. Restoring index 1
                            // among four chapters sets the cards at indexes 1 to 3 to numbers 2 to
                            // 4.
                            for(int j = deletedChapterIndex; j < chapters.size(); j++) {
                              View otherCard =
                                  cardEditor.getCardView(j);
                              setChapterNumber(otherCard, j + 1);
                            }

                            deletedChapter = null;
                            deletedChapterIndex = 0;

                            syncManager.loading = false;
                          }
                        }
                      });
                }

                @Override
                public void onTransitionStart(androidx.transition.Transition animation) {
                  Toaster.showSnackbarResources(
                      R.string.snack_message_chapter_deleted,
                      R.string.snack_action_undo,
                      new OnClickListener() {
                        @Override
                        public void onClick(View undoView) {
                          // Same restore as the end-of-transition snackbar, guarded by the same
                          // check on the shared fields, so whichever undo runs first consumes
                          // them.
                          if((deletedChapter != null) && chapterUID.equals(deletedChapter.getUID())) {
                            // If the user insists to deleting this
                            // chapter, the deletedChapter var is
                            // updated and this doesn't restore
                            // anything

                            syncManager.loading = true;

                            chapters.add(deletedChapterIndex, deletedChapter);
                            program.setVersion();
                            programHelper.saveDataInBackground(programUID, false, false,
                                false);
                            syncManager.needsSync = true;

                            activity.invalidateOptionsMenu();

                            if(!isAdded()) {
                              deletedChapter = null;
                              deletedChapterIndex = 0;

                              syncManager.loading = false;
                              return;
                            }

                            View card = createChapterCard(deletedChapterIndex + 1,
                                deletedChapter);
                            cardEditor.insertCard(card, deletedChapterIndex);
                            onCardChanged(deletedChapterIndex);
                            for(int j = deletedChapterIndex; j < chapters.size(); j++) {
                              View otherCard =
                                  cardEditor.getCardView(j);
                              setChapterNumber(otherCard, j + 1);
                            }

                            deletedChapter = null;
                            deletedChapterIndex = 0;

                            syncManager.loading = false;
                          }
                        }
                      });
                }

                @Override
                public void onTransitionCancel(androidx.transition.Transition animation) {
                }

                @Override
                public void onTransitionPause(androidx.transition.Transition animation) {
                }

                @Override
                public void onTransitionResume(androidx.transition.Transition animation) {
                }
              });

          // Cards from the deleted index on are renumbered. Deleting index 1 of four leaves the
          // chapters now at indexes 1 and 2 numbered 2 and 3.
          for(int j = deletedChapterIndex; j < chapters.size(); j++) {
            View otherCard = cardEditor.getCardView(j);
            setChapterNumber(otherCard, j + 1);
          }

          syncManager.loading = false;
        }
      });

      actionBar.findViewById(R.id.card_cut).setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View v) {
          // Cut toggles. Pressing it again on the chapter already cut clears the selection.
          // Otherwise it replaces any selection, copied or cut, with a cut of this chapter.
          if((programHelper.selection != null) && programHelper.selection.isCut &&
              programHelper.selection.matches(programUID, chapterUID))
            programHelper.selection = null;
          else
            programHelper.selection = new CustomProgramSelection(true, programUID,
                chapterUID, null, false, false);

          activity.invalidateOptionsMenu();

          cardEditor.refreshCards();
        }
      });

      actionBar.findViewById(R.id.card_copy).setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View v) {
          // Copy toggles the same way. A copy of this chapter is cleared by a second press, and
          // any other selection is replaced.
          if((programHelper.selection != null) && !programHelper.selection.isCut &&
              programHelper.selection.matches(programUID, chapterUID))
            programHelper.selection = null;
          else
            programHelper.selection = new CustomProgramSelection(false, programUID,
                chapterUID, null, false, false);

          activity.invalidateOptionsMenu();

          cardEditor.refreshCards();
        }
      });

      actionBar.findViewById(R.id.card_paste).setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View v) {
          // Pastes the clipboard right after this chapter.
          pasteChapter(chapterUID);
        }
      });

      actionBar.findViewById(R.id.card_move_up).setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View v) {
          syncManager.loading = true;

          // getChapterNumber is 1-based, so subtracting one gives the list index. At the top, the
          // list only scrolls to the first card and nothing is saved.
          int sourceIndex = program.getChapterNumber(chapterUID) - 1;
          if(sourceIndex == 0) {
            cardEditor.scrollToCard(0);

            syncManager.loading = false;
            return;
          }
          int destinationIndex = sourceIndex - 1;
          Collections.swap(chapters, sourceIndex, destinationIndex);
          program.setVersion();

          programHelper.saveDataInBackground(programUID, false, false, false);
          syncManager.needsSync = true;

          // After the swap only the two cards are renumbered. Moving index 2 up puts that chapter
          // at index 1 with number 2 (sourceIndex), and the card now at index 2 gets number 3.
          cardEditor.moveCardUp(destinationIndex);

          View sourceCard =
              cardEditor.getCardView(destinationIndex);
          setChapterNumber(sourceCard, sourceIndex);

          View destinationCard =
              cardEditor.getCardView(sourceIndex);
          setChapterNumber(destinationCard, sourceIndex + 1);

          syncManager.loading = false;
        }
      });

      actionBar.findViewById(R.id.card_move_down).setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View v) {
          syncManager.loading = true;

          // At the last index, the list only scrolls to the last card and nothing is saved.
          int sourceIndex = program.getChapterNumber(chapterUID) - 1;
          if(sourceIndex >= (chapters.size() - 1)) {
            cardEditor.scrollToCard(chapters.size() - 1);

            syncManager.loading = false;
            return;
          }
          int destinationIndex = sourceIndex + 1;
          Collections.swap(chapters, sourceIndex, destinationIndex);
          program.setVersion();

          programHelper.saveDataInBackground(programUID, false, false, false);
          syncManager.needsSync = true;

          // Moving index 1 down puts that chapter at index 2 with number 3 (sourceIndex + 2), and
          // the card now at index 1 gets number 2 (destinationIndex).
          cardEditor.moveCardDown(destinationIndex);

          View sourceCard =
              cardEditor.getCardView(sourceIndex);
          setChapterNumber(sourceCard, destinationIndex);

          View destinationCard =
              cardEditor.getCardView(destinationIndex);
          setChapterNumber(destinationCard, sourceIndex + 2);

          syncManager.loading = false;
        }
      });
    }

    // The completion bar's width is the full bar's layout width scaled by the percent in integer
    // math, so a 200px bar at 37 percent is 74px wide.
    if(program.isProgressionEnabled() && program.isProgressionDisplayed()) {
      int maxCompletionBarWidth =
          ((ImageView) card.findViewById(R.id.card_completion_bar_0)).getLayoutParams().width;
      int progress = programHelper.getChapterProgressPercent(program, chapter);
      ImageView completionBarImage = (ImageView) card.findViewById(R.id.card_completion_bar_1);
      completionBarImage.setBackgroundColor(accentColor);
      ViewGroup.LayoutParams params = completionBarImage.getLayoutParams();
      params.width = maxCompletionBarWidth * progress / 100;
      completionBarImage.setLayoutParams(params);
      TextView completionText = (TextView) card.findViewById(R.id.card_completion_text);
      completionText.setText(progress + "%");

      TextView perfectBadge = (TextView) card.findViewById(R.id.card_perfect);

      // Percentage of drills with five stars, -1 when stars are not used
      int progressStars;
      // Counts drills whose stored score has five or more stars. A chapter without drills, or a
      // program without a scores entry, counts as 0. Three perfect drills out of four give 75 by
      // integer division.
      if(program.areStarsEnabled() && program.isProgressionEnabled()) {
        if(chapter.getDrills().size() != 0) {
          CustomProgramScores scores = programHelper.getScoresMap().get(program.getUID());
          if(scores != null) {
            int perfectDrills = 0;
            for(CustomProgramDrill drill : chapter.getDrills()) {
              CustomProgramDrillScore score = scores.getScore(drill.getUID());
              if(score != null && score.getStars() >= 5)
                perfectDrills++;
            }
            progressStars = perfectDrills * 100 / chapter.getDrills().size();
          }
          else
            progressStars = 0;
        }
        else
          progressStars = 0;
      }
      else
        progressStars = -1;

      // Only exactly 100 shows the badge, tinted with the accent color. Any lower value, and -1,
      // hide it.
      boolean isPerfect = progressStars == 100;
      if(isPerfect)
        perfectBadge.getBackground().setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
      perfectBadge.setVisibility(isPerfect ? View.VISIBLE : View.GONE);
    }

    // The locked state comes from the helper here. When edit mode changes, toggleEditMode
    // recomputes locks on its own.
    boolean isLocked = !programHelper.isChapterUnlocked(program, chapter);

    final FrameLayout cardSelector = (FrameLayout) card.findViewById(R.id.card_selector);
    ImageView cardLock = (ImageView) card.findViewById(R.id.card_lock);
    int lockColor = ResourceUtils.getThemeColor(R.attr.App_CardLockTint, activity);
    // The lock icon is tinted only when the theme yields a nonzero tint color.
    if(lockColor != 0)
      cardLock.setColorFilter(lockColor, PorterDuff.Mode.SRC_IN);
    // Outside edit mode a locked card shows the locked hatching and the lock icon. In edit mode
    // the lock is hidden with INVISIBLE, and unlocked cards hide it with GONE. toggleEditMode
    // compares against these visibilities, so they double as state. Before Lollipop the plain
    // hatching selector is the foreground where newer versions use none.
    if(isLocked) {
      if(isEditing()) {
        cardSelector.setForeground(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? null :
            getResources().getDrawable(
            ResourceUtils.resolveResourceId(R.attr.App_HatchingSelector, activity)));
        cardLock.setVisibility(View.INVISIBLE);
      }
      else {
        cardSelector.setForeground(
            getResources().getDrawable(
                ResourceUtils.resolveResourceId(R.attr.App_HatchingLockedSelector, activity)));
        cardLock.setVisibility(View.VISIBLE);
      }
    }
    else {
      cardSelector.setForeground(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? null :
          getResources().getDrawable(
          ResourceUtils.resolveResourceId(R.attr.App_HatchingSelector, activity)));
      cardLock.setVisibility(View.GONE);
    }

    return card;
  }

  /**
   * Formats the localized chapter label and appends a no-break space (U+00A0). Only the number
   * view changes, so cards can be renumbered after moves without being rebuilt.
   */
  public final void setChapterNumber(View card, int chapterNumber) {
    String numberString =
        String.format(getResources().getString(R.string.chapter_number),
            chapterNumber) +
            "\u00A0";
    TextView numberTextView = (TextView) card.findViewById(R.id.card_chapter_number);
    numberTextView.setText(numberString);
  }

  /**
   * Handles clicks on the header's right-hand text, which opens the leaderboard. Clicks are
   * ignored once the fragment is detached, and other view ids do nothing here.
   */
  @Override
  public void onClick(View v) {
    if(!isAdded())
      return;

    if(v.getId() == R.id.flexible_space_right_text) {
      // show leaderboard
      Bundle bundle = new Bundle();
      bundle.putString("customProgramUID", programUID);
      NavigationManager.getInstance().goToScreen2(Destination.CUSTOM_PROGRAM_LEADERBOARD, fragmentId, bundle);
    }
  }

  /**
   * Rebuilds the cards when the session sync ends. onSuccess also reads the session's last error
   * code and treats a nonzero code as an error, which rebuilds the cards from the helper's data
   * and offers a retry snackbar. With a sync already pending, it waits for that sync instead of
   * starting another.
   */
  public void attachSyncListener() {
    SessionCallback callback = new SessionCallback() {
      public void onError(int statusCode) {
        if(isAdded()) {
          populateCards();
          showRetrySnack();
        }
      }

      @Override
      public void onSuccess() {
        int lastErrorCode = App.instance.getSessionState().lastErrorCode;
        if (lastErrorCode != 0) {
          onError(lastErrorCode);
          return;
        }
        if(isAdded())
          populateCards();
      }
    };

    if(syncManager.syncPending)
      syncManager.waitForSync(null, callback);
    else
      // Sync now
      syncManager.refresh(0, callback);
  }

  /**
   * Applies to owner cards only. setCardState receives whether edit mode is on, whether the
   * clipboard holds a chapter or all chapters, and whether the card shows as cut. Showing as cut
   * needs edit mode and a cut clipboard that matches this chapter or comes from this program.
   */
  @Override
  public void onCardChanged(int index) {
    CustomProgramSelection tmpClipBoard =
        programHelper.selection;
    if(isOwner)
      cardEditor.setCardState(index, isEditing(),
          (tmpClipBoard != null) &&
              (tmpClipBoard.isChapter() || tmpClipBoard.isAllChapters()),
          isEditing() && (tmpClipBoard != null) &&
              tmpClipBoard.isCut &&
              (tmpClipBoard.matches(programUID, chapters.get(index).getUID()) ||
              tmpClipBoard.isFromProgram(programUID)));
  }

  @Override
  public boolean supportsEditMode() {
    return isOwner;
  }

  /**
   * Outside edit mode, a sync starts when the screen is paused. In edit mode, the sync is left
   * until toggleEditMode leaves edit mode.
   */
  @Override
  public void onPause() {
    super.onPause();
    if(!isEditing())
      syncManager.refresh(0, null);
  }

  @Override
  public void toggleEditMode() {
    toggleEditMode(true, true);
  }

  /**
   * Before entering edit mode, a pending sync is awaited and the toggle is retried from its
   * callback, doing nothing if the fragment was detached meanwhile. The dirty flag then follows
   * the new mode, so onCreateView can restore it.
   */
  public void toggleEditMode(final boolean animate, final boolean fromUser) {
    // Make sure we are not syncing
    if(!isEditing() && syncManager.syncPending) {
      syncManager.waitForSync(activity, new SessionCallback() {
        public void onError(int statusCode) {
          if(isAdded()) {
            showRetrySnack();
            toggleEditMode(animate, fromUser);
          }
        }

        @Override
        public void onSuccess() {
          int lastErrorCode = App.instance.getSessionState().lastErrorCode;
          if (lastErrorCode != 0) {
            onError(lastErrorCode);
            return;
          }
          if(isAdded())
            toggleEditMode(animate, fromUser);
        }
      });
      return;
    }

    setEditMode(!isEditing(), animate, fromUser);

    programHelper.dirty = isEditing();

    // For progressively unlocked programs the lock icons are redrawn here. A chapter can be locked
    // only when progression and stars are also enabled, and then every chapter after the first one
    // below 100 percent is locked. The last chapter's own progress is not checked, since nothing
    // follows it.
    if(program.isProgressivelyUnlocked()) {
      // Number (1-based) of the first locked chapter, 0 if none is locked
      int firstLockedChapter = 0;
      if(program.isProgressivelyUnlocked() && program.isProgressionEnabled() &&
          program.areStarsEnabled()) {
        // For example, chapter 1 at 100 percent and chapter 2 at 60 percent stop the loop at i =
        // 1. The first locked chapter is then number 3, so cards from index 2 on are locked.
        for(int i = 0; i < program.getChapters().size() - 1; i++) {
          if(programHelper.getChapterProgressPercent(program, program.getChapters().get(i)) < 100) {
            firstLockedChapter = i + 2;
            break;
          }
        }
      }

      if(chapters != null)
        for(int i = 0; i < chapters.size(); i++) {
          View card = cardEditor.getCardView(i);

          boolean isLocked = firstLockedChapter != 0 && i >= firstLockedChapter - 1;

          final FrameLayout cardSelector = (FrameLayout) card.findViewById(R.id.card_selector);
          ImageView cardLock = (ImageView) card.findViewById(R.id.card_lock);
          if(isLocked) {
            // Visibility is checked first so that only cards whose state changes get a new
            // foreground.
            if(isEditing() && cardLock.getVisibility() != View.INVISIBLE) {
              cardSelector.setForeground(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ?
                  null :
                  getResources().getDrawable(
                      ResourceUtils.resolveResourceId(R.attr.App_HatchingSelector, activity))
              );
              cardLock.setVisibility(View.INVISIBLE);
            }
            else if(cardLock.getVisibility() != View.VISIBLE) {
              cardSelector
                  .setForeground(getResources().getDrawable(ResourceUtils.resolveResourceId(R.attr.App_HatchingLockedSelector, activity)));
              cardLock.setVisibility(View.VISIBLE);
            }
          }
          else {
            if(cardLock.getVisibility() != View.GONE) {
              cardSelector.setForeground(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ?
                  null :
                  getResources().getDrawable(
                      ResourceUtils.resolveResourceId(R.attr.App_HatchingSelector, activity))
              );
              cardLock.setVisibility(View.GONE);
            }
          }
        }
    }

    showOverlayHelpers();

    // Leaving edit mode starts a sync carrying the edits made meanwhile.
    if(!isEditing())
      syncManager.refresh(0, null);
  }

  /**
   * Collects the overlay hints not yet shown and hands them to the activity. Both hints are for
   * owners outside edit mode.
   */
  public void showOverlayHelpers() {
    if(isAdded()) {
      final List<String> overlayKeys = new ArrayList<>();

      if(isOwner && !isEditing() && !OverlayHelper.wasShown("overlay_helper_custom_program_edit_mode"))
        overlayKeys.add("overlay_helper_custom_program_edit_mode");

      // The share hint also needs at least one chapter.
      if(isOwner && (chapters.size() > 0) && !isEditing() &&
          !OverlayHelper.wasShown("overlay_helper_custom_program_share"))
        overlayKeys.add("overlay_helper_custom_program_share");

      if(overlayKeys.size() > 0) {
        // The keys go to the activity half a second later, through the root view's message queue.
        rootView.postDelayed(new Runnable() {
          @Override
          public void run() {
            activity.setHelperIds(overlayKeys.toArray(new String[0]));
          }
        }, 500);
      }
    }
  }

  /**
   * Waits for the session sync and reacts only to failure, with a retry snackbar whose action
   * calls this method again. A nonzero last error code after success counts as a failure.
   */
  public void reloadProgram() {
    syncManager.waitForSync(activity, new SessionCallback() {
      public void onError(int statusCode) {
        if(isAdded())
          showRetrySnack();
      }

      @Override
      public void onSuccess() {
        int lastErrorCode = App.instance.getSessionState().lastErrorCode;
        if (lastErrorCode != 0) {
          onError(lastErrorCode);
          return;
        }
      }
    });
  }

  /**
   * Shows the general error snackbar with a retry action that runs reloadProgram.
   */
  public void showRetrySnack() {
    Toaster.showSnackbarResources(
        R.string.error_api_general_short,
        R.string.dialog_retry,
        new OnClickListener() {
          @Override
          public void onClick(View v) {
            reloadProgram();
          }
        });
  }

  /**
   * Pastes all the clipboard chapters after the given chapter, or at the end of the
   * program when no chapter is given.
   */
  public final void pasteAllChapters(String chapterUID) {
    final CustomProgramSelection clipBoard = programHelper.selection;

    if((clipBoard != null) && clipBoard.isAllChapters()) {
      syncManager.loading = true;

      // Just forget about the clipboard if we are "pasting" a cut
      // from the same location we are pasting in
      if(!clipBoard.isCut || !clipBoard.isFromProgram(programUID)) {
        // Counts the chapters that would arrive. A missing source program, or one without
        // chapters, counts as 0. The total may not exceed 20: 17 plus 3 is allowed, while 18 plus
        // 3 is refused with a snackbar and nothing changes.
        CustomProgram clipProgram = programHelper.getPrograms().get(clipBoard.programUid);
        int chaptersSize = ((clipProgram == null) || !clipProgram.isWithChapters()) ? 0 :
            clipProgram.getChapters().size();

        if((chapters.size() + chaptersSize) > 20) {
          Toaster.showSnackbarText(String.format(
              getResources().getString(R.string.error_snack_max_chapters),
              20));

          syncManager.loading = false;
          return;
        }

        // The target's 1-based number, used as a 0-based index, places the paste right after it.
        // Pasting after chapter 2 inserts at index 2.
        int destinationIndex = chapterUID == null ? chapters.size() :
            program.getChapterNumber(chapterUID);

        List<CustomProgramChapter> insertedChapters = new ArrayList<>();
        CustomProgram sourceProgram = programHelper.getPrograms().get(clipBoard.programUid);
        if((sourceProgram == null) || !sourceProgram.isWithChapters()) {
          insertedChapters = null;
        }
        else if(!clipBoard.isCut || (sourceProgram != program)) {
          // Copies are made from a snapshot of the source list. Each chapter and each drill gets a
          // new uid generated for this program. Each drill is rebuilt from its serialized custom
          // drill, receives a fresh version and scoring version, and takes this program's
          // settings.
          List<CustomProgramChapter> sourceChapters =
              new ArrayList<>(sourceProgram.getChapters());
          int sourceChaptersSize = sourceChapters.size();
          for(int i = 0; i < sourceChaptersSize; i++) {
            CustomProgramChapter sourceChapter = sourceChapters.get(i);
            CustomProgramChapter newChapter = new CustomProgramChapter();
            newChapter.setUID(CustomProgramManager.generateDrillUid(program));
            newChapter.setName(sourceChapter.getName());
            program.getChapters().add(destinationIndex + i, newChapter);
            insertedChapters.add(newChapter);
            for(CustomProgramDrill sourceDrill : sourceChapter.getDrills()) {
              CustomProgramDrill newDrill = new CustomProgramDrill();
              newDrill.setUID(CustomProgramManager.generateDrillUid(program));
              newDrill.setCustomDrillString(sourceDrill.getCustomDrill().serialize());
              newDrill.setVersion();
              newDrill.setScoringVersion();
              CustomProgramManager.applyProgramSettings(program, newDrill);
              newChapter.getDrills().add(newDrill);
            }
          }
          program.setVersion();

          // A cut from another program empties that program's chapter list, removes its outdated
          // scores and saves it, uploading when the helper reports that it must.
          if(clipBoard.isCut) {
            sourceProgram.getChapters().clear();
            sourceProgram.setVersion();
            boolean needsUpload = programHelper.removeOutdatedScores(sourceProgram.getUID());
            programHelper.saveDataInBackground(sourceProgram.getUID(), false, false, needsUpload);
          }
        }

        // This program is saved even when nothing was inserted.
        programHelper.saveDataInBackground(programUID, false, false, false);
        syncManager.needsSync = true;

        // Cards for the new chapters are inserted in order. Then every card from the insertion
        // point on is renumbered.
        for(int i = 0; (insertedChapters != null) && (i < insertedChapters.size()); i++) {
          View card = createChapterCard(destinationIndex + i + 1, insertedChapters.get(i));
          cardEditor.insertCard(card, destinationIndex + i);
          onCardChanged(destinationIndex + i);
        }

        for(int i = destinationIndex; i < chapters.size(); i++) {
          View otherCard = cardEditor.getCardView(i);
          setChapterNumber(otherCard, i + 1);
        }
      }

      // The clipboard is emptied after any paste of all chapters, including a cut from this same
      // program, which changes nothing.
      programHelper.selection = null;

      activity.invalidateOptionsMenu();

      cardEditor.refreshCards();

      syncManager.loading = false;
    }
  }

  /**
   * Pastes the clipboard chapter after the given chapter, or at the end of the program
   * when no chapter is given.
   */
  public final void pasteChapter(String chapterUID) {
    CustomProgramSelection clipBoard = programHelper.selection;

    if((clipBoard != null) && clipBoard.isAllChapters()) {
      // Paste all chapters instead
      pasteAllChapters(chapterUID);
      return;
    }

    if((clipBoard != null) && clipBoard.isChapter()) {
      syncManager.loading = true;

      boolean didMove = false;

      // If we have cut from this program, then just move the
      // chapter there
      if(clipBoard.isCut && clipBoard.isChapter() &&
          clipBoard.programUid.equals(programUID)) {
        didMove = true;

        // Remove and add to list
        int sourceIndex = program.getChapterNumber(clipBoard.chapterUid) - 1;
        CustomProgramChapter insertedChapter = chapters.remove(sourceIndex);

        int destinationIndex = chapterUID == null ? chapters.size() :
            program.getChapterNumber(chapterUID);

        chapters.add(destinationIndex, insertedChapter);

        program.setVersion();

        programHelper.saveDataInBackground(programUID, false, false, false);
        syncManager.needsSync = true;

        cardEditor.moveCard(sourceIndex, destinationIndex);

        for(int i = Math.min(sourceIndex, destinationIndex); i < chapters.size(); i++) {
          View otherCard = cardEditor.getCardView(i);
          setChapterNumber(otherCard, i + 1);
        }
      }

      if(!didMove) {
        // Copies and cuts from another program add a chapter, so 20 existing chapters refuse the
        // paste.
        if(chapters.size() >= 20) {
          Toaster.showSnackbarText(String.format(getResources()
              .getString(R.string.error_snack_max_chapters),
              20));

          syncManager.loading = false;
          return;
        }

        int destinationIndex = chapterUID == null ? chapters.size() :
            program.getChapterNumber(chapterUID);

        CustomProgramChapter insertedChapter;
        CustomProgram sourceProgram = programHelper.getPrograms().get(clipBoard.programUid);
        if((sourceProgram != null) && sourceProgram.isWithChapters()) {
          // A chapter no longer in its source program inserts nothing, but the save and
          // renumbering below still run.
          insertedChapter = sourceProgram.getChapter(clipBoard.chapterUid);
          if(insertedChapter != null) {
            if(clipBoard.isCut && (sourceProgram == program)) {
              program.getChapters().remove(insertedChapter);
              program.getChapters().add(destinationIndex, insertedChapter);
              program.setVersion();
            }
            else {
              // A copy gets new uids for the chapter and its drills, as in pasteAllChapters. A cut
              // also removes the original from its source program and saves that program.
              CustomProgramChapter newChapter = new CustomProgramChapter();
              newChapter.setUID(CustomProgramManager.generateDrillUid(program));
              newChapter.setName(insertedChapter.getName());
              program.getChapters().add(destinationIndex, newChapter);
              for(CustomProgramDrill sourceDrill : insertedChapter.getDrills()) {
                CustomProgramDrill newDrill = new CustomProgramDrill();
                newDrill.setUID(CustomProgramManager.generateDrillUid(program));
                newDrill.setCustomDrillString(sourceDrill.getCustomDrill().serialize());
                newDrill.setVersion();
                newDrill.setScoringVersion();
                CustomProgramManager.applyProgramSettings(program, newDrill);
                newChapter.getDrills().add(newDrill);
              }
              program.setVersion();

              if(clipBoard.isCut) {
                sourceProgram.getChapters().remove(insertedChapter);
                sourceProgram.setVersion();
                boolean needsUpload = programHelper.removeOutdatedScores(sourceProgram.getUID());
                programHelper.saveDataInBackground(sourceProgram.getUID(), false, false,
                    needsUpload);
              }

              insertedChapter = newChapter;
            }
          }
        }
        else {
          insertedChapter = null;
        }

        programHelper.saveDataInBackground(programUID, false, false, false);
        syncManager.needsSync = true;

        if(insertedChapter != null) {
          View card = createChapterCard(destinationIndex + 1, insertedChapter);
          cardEditor.insertCard(card, destinationIndex);
          onCardChanged(destinationIndex);
        }

        for(int i = destinationIndex; i < chapters.size(); i++) {
          View otherCard = cardEditor.getCardView(i);
          setChapterNumber(otherCard, i + 1);
        }
      }

      // A copied chapter stays on the clipboard so it can be pasted again. A cut is cleared.
      if(clipBoard.isCut)
        programHelper.selection = null;

      activity.invalidateOptionsMenu();

      cardEditor.refreshCards();

      syncManager.loading = false;
    }
  }

  /**
   * Waits for a pending sync first and retries from the callback, then asks for confirmation.
   * Confirming resets this program's scores through the helper, flags a sync and calls
   * reloadProgram.
   */
  public final void resetScores() {
    if(syncManager.syncPending) {
      syncManager.waitForSync(activity, new SessionCallback() {
        public void onError(int statusCode) {
          if(isAdded()) {
            showRetrySnack();
            resetScores();
          }
        }

        @Override
        public void onSuccess() {
          int lastErrorCode = App.instance.getSessionState().lastErrorCode;
          if (lastErrorCode != 0) {
            onError(lastErrorCode);
            return;
          }
          if(isAdded())
            resetScores();
        }
      });
      return;
    }

    UiDialogs.showOkCancelDialog(
        activity,
        R.string.custom_program_reset_warning_title,
        R.string.custom_program_reset_warning_text,
        R.string.dialog_reset,
        R.string.dialog_cancel,
            new ClickableCallback() {
          @Override
          public void onClick(AppDialog dialog) {
            programHelper.resetScores(programUID);
            syncManager.needsSync = true;
            reloadProgram();
          }
        }, null);
  }

  /**
   * Static and given the fragment, so the menu dialogs and the sync callbacks can all call it
   * again. Once no sync is pending, it marks the program for deletion, saves it, flags a sync and
   * returns to the custom training screen. A sync error shows the retry snackbar and tries again.
   */
  public static void deleteProgram(final CustomProgramChaptersFragment fragment) {
    if(fragment.syncManager.syncPending) {
      fragment.syncManager.waitForSync(fragment.activity, new SessionCallback() {
        @Override
        public void onSuccess() {
          int lastErrorCode = App.instance.getSessionState().lastErrorCode;
          if (lastErrorCode != 0) {
            onError(lastErrorCode);
            return;
          }
          if(fragment.isAdded())
            deleteProgram(fragment);
        }

        public void onError(int statusCode) {
          if(fragment.isAdded()) {
            fragment.showRetrySnack();
            deleteProgram(fragment);
          }
        }
      });
    }
    else {
      fragment.syncManager.loading = true;

      fragment.program.setMarkedForDeletion(true);
      fragment.programHelper.saveDataInBackground(fragment.programUID, false, false, false);
      fragment.syncManager.needsSync = true;
      fragment.syncManager.loading = false;

      NavigationManager.getInstance().goToScreen2(Destination.CUSTOM_TRAINING, fragment.fragmentId, null);
    }
  }

  /**
   * Opens the CUSTOM_PROGRAM screen for this program once no sync is pending. A sync error shows
   * the retry snackbar and tries again.
   */
  public final void editProgram() {
    if(syncManager.syncPending) {
      syncManager.waitForSync(activity, new SessionCallback() {
        @Override
        public void onSuccess() {
          int lastErrorCode = App.instance.getSessionState().lastErrorCode;
          if (lastErrorCode != 0) {
            onError(lastErrorCode);
            return;
          }
          if(isAdded())
            editProgram();
        }

        public void onError(int statusCode) {
          if(isAdded()) {
            showRetrySnack();
            editProgram();
          }
        }
      });
    }
    else {
      Bundle bundle = new Bundle();
      bundle.putString("customProgramUID", programUID);
      NavigationManager.getInstance().goToScreen2(Destination.CUSTOM_PROGRAM, fragmentId, bundle);
    }
  }

  /**
   * In edit mode the floating button adds a chapter. With 20 chapters already present a snackbar
   * refuses; otherwise an empty name dialog opens.
   */
  @Override
  public void onFabAnimationEnd() {
    if(isEditing()) {
      if(chapters.size() >= 20) {
        Toaster.showSnackbarText(String.format(
            getResources().getString(R.string.error_snack_max_chapters),
            20));

        return;
      }

      AlertDialogBuilder builder =
          new AlertDialogBuilder(activity);
      builder.title = getResources().getString(R.string.custom_program_chapter_name_title);
      builder.content(getResources().getString(R.string.custom_program_chapter_name_text));
      builder.inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES |
          InputType.TYPE_TEXT_FLAG_AUTO_CORRECT;
      AlertDialogBuilder chapterNameDialog = builder.negativeText(R.string.dialog_cancel);
      chapterNameDialog.positiveText(R.string.dialog_create);
      chapterNameDialog.inputRange(CustomProgramChapter.NAME_MINIMUM_LENGTH,
          CustomProgramChapter.NAME_MAXIMUM_LENGTH,
          ResourceUtils.getThemeColor(R.attr.App_InputDialog_InvalidColor, activity));
      chapterNameDialog.input("",
          new ChapterNameListener() {
            @Override
            public void onChapterNameEdited(Editable input) {
              // Names are cleaned as in rename, and an empty result adds nothing.
              String value = input.toString().trim().replaceAll(" +", " ");

              if(value.isEmpty())
                // Empty string, do nothing
                return;

              syncManager.loading = true;

              CustomProgramChapter newChapter = new CustomProgramChapter();
              newChapter.setUID(CustomProgramManager.generateDrillUid(program));
              newChapter.setName(value);

              chapters.add(newChapter);
              program.setVersion();
              syncManager.loading = false;

              programHelper.saveDataInBackground(programUID, false, false, false);
              syncManager.needsSync = true;

              // The new chapter goes last, so its number is the new list size and its card index
              // is one less. With four chapters, the new card is number 5 at index 4.
              View card = createChapterCard(chapters.size(), newChapter);
              cardEditor.insertCard(card, chapters.size() - 1);
              onCardChanged(chapters.size() - 1);
            }
          });
      chapterNameDialog.show();
    }
  }

  /**
   * Width in pixels of the text drawn at the given size.
   */
  private int textWidth(String text, int textSize) {
    // Measured with a default Paint at the given pixel size and rounded up, so a width of 52.3
    // becomes 53.
    Paint paint = new Paint();
    paint.setTextSize(textSize);
    return (int) Math.ceil(paint.measureText(text));
  }

  /**
   * Ends the pull-to-refresh animation.
   */
  public void onRefreshComplete() {
    if (swipeRefreshLayout != null) {
      swipeRefreshLayout.setRefreshing(false);
    }
  }


  /**
   * Header image of the screen: the program's image ("custom:" plus its uid for an uploaded one).
   */
  public String headerImage;

  /**
   * Cards are rebuilt on restart only when this is set.
   */
  public boolean reloadOnRestart;

  @Override
  public String getFragmentName() {
    // Uses the header image string when one is set, and otherwise the base class name.
    return headerImage != null ? headerImage : super.getFragmentName();
  }


  /**
   * The rename dialog of a chapter, kept so it can be reached once shown.
   */
  public AppDialog renameDialog;

  /**
   * Opens the drills of the chapter.
   */
  public void onChapterClick(String chapterUID) {
    // Builds the same arguments as the card's own click listener in createChapterCard.
    Bundle bundle = new Bundle();
    bundle.putString("customProgramUID", programUID);
    bundle.putString("customProgramChapterUID", chapterUID);
    NavigationManager.getInstance().goToScreen2(Destination.CUSTOM_PROGRAM_DRILLS, fragmentId, bundle);
  }

}
