package com.zalberio.completerhythmtrainer.fragments;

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

import com.zalberio.completerhythmtrainer.AppUtils;
import com.zalberio.completerhythmtrainer.CustomProgram;
import com.zalberio.completerhythmtrainer.CustomProgramChapter;
import com.zalberio.completerhythmtrainer.CustomProgramClipBoard;
import com.zalberio.completerhythmtrainer.CustomProgramDrill;
import com.zalberio.completerhythmtrainer.CustomProgramDrillScore;
import com.zalberio.completerhythmtrainer.CustomProgramHelper;
import com.zalberio.completerhythmtrainer.CustomProgramScores;
import com.zalberio.completerhythmtrainer.R;
import com.zalberio.completerhythmtrainer.SyncManager;
import com.zalberio.completerhythmtrainer.SyncManager.SyncCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CustomProgramChaptersFragment extends FlexibleEditableCardsFragment {
  public static final int DEFAULT_POSITION = 0;

  public String programUID;
  public CustomProgram program;
  public CustomProgramHelper programHelper;
  public SyncManager syncManager;
  public List<CustomProgramChapter> chapters;
  public CustomProgramChapter deletedChapter;
  public int deletedChapterIndex;
  public int headerHeight;
  public int accentColor;
  public boolean isOwner, useAltActionBar = false;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    super.onCreateView(inflater, container, savedInstanceState);

    this.syncManager = app.getSyncManager();
    this.programHelper = app.getCustomProgramHelper();

    Bundle arguments = getArguments();
    if(arguments == null) {
      // Without arguments there is no program UID. The screen closes and no view is returned.
      e.j_2.g(new IllegalStateException("CustomProgramChaptersFragment called without args"));
      activity.closeScreen(false);
      return null;
    }

    // The updating flag is raised around every change to the program model. It must be cleared on
    // each return path, as the early returns below do.
    this.syncManager.updating = true;

    programUID = arguments.getString("customProgramUID");
    if(programHelper.isDrillAvailable(activity, programUID, null, null)) {
      program = programHelper.getPrograms().get(programUID);
      isOwner = program.getCreator() == syncManager.user.getUID();
    }
    else {
      this.syncManager.updating = false;
      return null;
    }

    // A program without chapters is shown directly in the drills screen instead.
    if(!program.isWithChapters()) {
      this.syncManager.updating = false;

      Bundle bundle = new Bundle();
      bundle.putString("customProgramUID", programUID);
      activity.openFragment(CustomProgramDrillsFragment.class, bundle, null);
      return null;
    }

    activity.getApplicationContext().getPackageName();

    int colorIdentifier = CustomProgramHelper.getProgramColor(activity, program);
    headerHeight = colorIdentifier;

    accentColor = CustomProgramHelper.getProgramSecondaryColor(activity, program);

    rootView =
        inflateFlexibleLayout(
            R.layout.fragment_base_flexiblespace,
            R.layout.fragment_flexible_cards,
            container, headerHeight);
    setHeaderImage(CustomProgramHelper.getImageKey(program));

    if(isOwner) {
      // This sums an estimate of the full action bar's width: container paddings, action bar
      // paddings, icons, gaps and the two text labels. On large screens, every per-card term
      // counts twice and one container padding is added.
      int actionBarWidth = 0;

      // numberOfContainers
      actionBarWidth +=
          (getResources().getDimensionPixelSize(
              R.dimen.listOfCards_padding) +
          ((Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) ?
          activity.screenHelper.dpToPx(4.0f) : 0)) *
          (activity.screenHelper.isLargeScreen() ? 3 : 2);

      // numberOfActionBars
      actionBarWidth +=
          (getResources().getDimensionPixelSize(R.dimen.card_actionBar_paddingLeft) +
          getResources().getDimensionPixelSize(R.dimen.card_actionBar_paddingRight)) *
          (activity.screenHelper.isLargeScreen() ? 2 : 1);

      //  numberOfIcons
      int iconSize = activity.screenHelper.dpToPx(
          activity.screenHelper.getSmallestWidthDp() < 600 ? 16.0f : 18.0f);
      int actionBarPerIconWidth =
          (iconSize +
           getResources().getDimensionPixelSize(R.dimen.card_actionIcon_paddingLR) * 2);
      int iconWidth = actionBarPerIconWidth *
          (activity.screenHelper.isLargeScreen() ? 10: 5);
      actionBarWidth += iconWidth;

      // numberOfPaddings
      actionBarWidth +=
          getResources().getDimensionPixelSize(R.dimen.card_action_padding) *
          (activity.screenHelper.isLargeScreen() ? 8 : 4);

      // Rename label
      actionBarWidth +=
          s1.c_2.l(activity,
              getResources().getString(R.string.dialog_rename).toUpperCase(),
              getResources().getDimensionPixelSize(R.dimen.card_action_textSize)) *
          (activity.screenHelper.isLargeScreen() ? 2 : 1);

      // Delete label
      actionBarWidth +=
          s1.c_2.l(activity,
              getResources().getString(R.string.dialog_delete).toUpperCase(),
              getResources().getDimensionPixelSize(R.dimen.card_action_textSize)) *
          (activity.screenHelper.isLargeScreen() ? 2 : 1);

      // If the estimate exceeds the maximum width, every owner card inflates the alternative
      // action bar layout.
      if(actionBarWidth > activity.screenHelper.getMaxActionBarWidth())
        useAltActionBar = true;
    }

    if(program.isScoringEnabled()) {
      addRightAction(String.format(getResources()
              .getString(R.string.score), programHelper
              .getProgramScore(program)), R.drawable.ic_score,
          program.areLeaderboardsEnabled() ? this : null);
    }

    syncManager.updating = false;

    // dirty is set whenever edit mode is toggled, so an owner returning to this screen while dirty
    // comes back in edit mode.
    setEditMode(isEditing() || (programHelper.dirty && isOwner), false, false);

    setCurrentPage(0);

    return rootView;
  }

  @Override
  public void onRestart() {
    // Cards are rebuilt on restart only when reloadOnRestart is set.
    if(reloadOnRestart) {
      setupCards();
    }
  }

  @Override
  public String getTitle() {
    return program.getDisplayName(syncManager.user.getUID());
  }

  @Override
  public String getShareText() {
    return String.format(getResources().getString(R.string.share_custom_program_score),
        program.getDisplayName(-1), program.getShareUID(), programHelper.getProgramScore(program));
  }

  @Override
  public boolean onMenuItemVisible(int itemId) {
    // Refresh is always visible. Other items are decided by the activity.
    if(itemId == R.id.menu_refresh)
      return true;
    else
      return activity.handleMenuItem(itemId);
  }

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
            (programHelper.clipBoard != null) && (programHelper.clipBoard.isChaptersClip());
      case R.id.menu_paste_chapter:
        return (programHelper != null) && isEditing() &&
            (programHelper.clipBoard != null) && (programHelper.clipBoard.isChapterClip());
      case R.id.menu_add_shortcut:
        return (programHelper != null) && a0.a_2.a(activity);
      case R.id.menu_reset_scores:
        return true;
      case R.id.menu_delete_program:
        return (syncManager.user != null) && (program.getCreator() == syncManager.user.getUID());
      case R.id.menu_leave_program:
        // Leaving is offered only to users who are not the creator. Deleting and removing users
        // are offered only to the creator.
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
    switch (item.getItemId()) {
      case R.id.menu_share:
        if(isOwner) {
          Bundle bundle = new Bundle();
          bundle.putString("customProgramUID", programUID);
          activity.openFragment(ShareCustomProgramFragment.class, bundle, null);
          return true;
        }
        break;
      case R.id.menu_copy_all_chapters:
        programHelper.clipBoard = new CustomProgramClipBoard(false, programUID, null,
            null, true, false);
        activity.invalidateOptionsMenu();
        cardsAdapter.setSelectedCard(null);
        return true;
      case R.id.menu_cut_all_chapters:
        programHelper.clipBoard = new CustomProgramClipBoard(true, programUID, null,
            null, true, false);
        activity.invalidateOptionsMenu();
        cardsAdapter.setSelectedCard(null);
        return true;
      case R.id.menu_paste_all_chapters:
        pasteAllChapters(null);
        return true;
      case R.id.menu_paste_chapter:
        pasteChapter(null);
        return true;
      case R.id.menu_edit_program:
        editProgram();
        return true;
      case R.id.menu_add_shortcut:
        CustomProgramHelper.createPinnedShortcut(program, syncManager, activity);
        return true;
      case R.id.menu_reset_scores:
        resetScores();
        return true;
      case R.id.menu_delete_program:
        AppUtils.showConfirmDialog(
            activity,
            R.string.custom_program_delete_warning_title,
            R.string.custom_program_delete_warning_text,
            R.string.dialog_delete,
            R.string.dialog_cancel,
            0,
            new f1.g_2.f_2() {
              @Override
              public void a(f1.g_2 dialog, f1.b_2 which) {
                CustomProgramChaptersFragment.deleteProgram(CustomProgramChaptersFragment.this);
              }
            },
            null);
        return true;
      case R.id.menu_leave_program:
        AppUtils.showConfirmDialog(
            activity,
            R.string.custom_program_leave_warning_title,
            R.string.custom_program_leave_warning_text,
            R.string.dialog_leave,
            R.string.dialog_cancel,
            0,
            new f1.g_2.f_2() {
              @Override
              public void a(f1.g_2 dialog, f1.b_2 which) {
                CustomProgramChaptersFragment.deleteProgram(CustomProgramChaptersFragment.this);
              }
            },
            null);
        return true;
      case R.id.menu_remove_user:
        programHelper.showRemoveUserDialog(programUID, activity, null);
        return true;
      case R.id.menu_refresh:
        reloadProgram();
        return true;
      default:
        break;
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  public boolean canPullToRefresh() {
    // Pull-to-refresh is disabled while editing.
    return super.canPullToRefresh() && !isEditing();
  }

  @Override
  public void setupCards() {
    super.setupCards();

    if(leftColumn != null) {
      leftColumn.removeAllViews();
      rightColumn.removeAllViews();
      leftCardsList = leftColumn;
    }
    else
      leftCardsList.removeAllViews();

    syncManager.updating = true;

    if(programHelper.isDrillAvailable(activity, programUID, null, null)) {
      program = programHelper.getPrograms().get(programUID);

      isOwner = program.getCreator() == syncManager.user.getUID();
    }
    else {
      syncManager.updating = false;
      return;
    }

    if(!program.isWithChapters()) {
      syncManager.updating = false;
      Bundle bundle = new Bundle();
      bundle.putString("customProgramUID", programUID);
      activity.openFragment(CustomProgramDrillsFragment.class, bundle, null);
      return;
    }

    chapters = program.getChapters();
    if(chapters != null)
      for(int i = 0; i < chapters.size(); i++) {
        // Cards fill the left column first and switch to the right column at index (size + 1) / 2.
        // For example, with 5 chapters the switch happens at index 3, giving 3 cards on the left
        // and 2 on the right.
        if((rightColumn != null) && (i == (chapters.size() + 1) / 2))
          leftCardsList = rightColumn;

        View card = createChapterCard(i + 1, chapters.get(i));
        leftCardsList.addView(card);
        onPageChanged(i);

        activity.invalidateOptionsMenu();
      }

    syncManager.updating = false;

    showOverlayHelpers();
  }

  @Override
  public void onStop() {
    super.onStop();
    activity.openFragment(CustomTrainingFragment.class, null, null);
  }

  public final View createChapterCard(int chapterNumber, final CustomProgramChapter chapter) {
    final String chapterUID = chapter.getUID();

    final View card = inflater.inflate(isOwner ?
        (program.isProgressionEnabled() && program.isProgressionDisplayed() ?
            R.layout.card_chapter_editable : R.layout.card_chapter_editable_no_progression) :
        (program.isProgressionEnabled() && program.isProgressionDisplayed() ?
            R.layout.card_chapter : R.layout.card_chapter_no_progression), leftCardsList, false);

    setChapterNumber(card, chapterNumber);

    String name = chapter.getName();

    TextView titleView = (TextView) card.findViewById(R.id.card_title);
    titleView.setText(name);

    OnClickListener openChapterListener = new OnClickListener() {
      @Override
      public void onClick(View v) {
        Bundle bundle = new Bundle();
        bundle.putString("customProgramUID", programUID);
        bundle.putString("customProgramChapterUID", chapterUID);
        activity.openFragment(CustomProgramDrillsFragment.class, bundle, null);
      }
    };

    OnLongClickListener enterEditMode = null;

    if(isOwner)
      enterEditMode = new OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
          toggleEditMode(true, true);
          return true;
        }
      };

    // From Lollipop on, the listeners go on the card itself. Before Lollipop they go on the
    // card_selector frame, which also receives the hatching foreground below.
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

    if(isOwner) {
      ViewStub stub = (ViewStub) card.findViewById(R.id.card_action_bar_stub);
      stub.setLayoutResource(useAltActionBar ? R.layout.editable_card_action_bar_chapter_alt :
          R.layout.editable_card_action_bar_chapter);
      View actionBar = stub.inflate();

      actionBar.findViewById(R.id.card_rename).setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View v) {
          // The chapter is looked up by UID when the click happens, because the list may have been
          // reordered or changed since the card was built. A chapter that no longer exists makes
          // the click do nothing.
          final CustomProgramChapter current = program.getChapter(chapterUID);
          if(current != null) {
            f1.g_2.a_2 builder = new f1.g_2.a_2(activity);
            builder.b = getResources().getString(R.string.custom_program_chapter_rename_title);
            builder.b(getResources().getString(R.string.custom_program_chapter_rename_text));
            builder.a0 = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES |
                InputType.TYPE_TEXT_FLAG_AUTO_CORRECT;
            f1.g_2.a_2 chapterRenameDialog = builder.k(R.string.dialog_cancel);
            chapterRenameDialog.l(R.string.dialog_rename);
            chapterRenameDialog.f(CustomProgramChapter.NAME_MINIMUM_LENGTH,
                CustomProgramChapter.NAME_MAXIMUM_LENGTH,
                s1.c_2.m(activity, R.attr.App_InputDialog_InvalidColor));
            chapterRenameDialog.e("", current.getName(), new f1.g_2.c_2() {
              @Override
              public void a(f1.g_2 dialog, CharSequence input) {
                // Spaces are collapsed before the comparison, so a name that differs from the
                // current one only in repeated spaces counts as unchanged.
                String value = CustomProgramHelper.collapseSpaces(input.toString());

                if(value.equals(current.getName()))
                  // No change
                  return;

                if(value.isEmpty())
                  // Empty string, do nothing
                  return;

                syncManager.updating = true;

                current.setName(value);
                program.setVersion();

                syncManager.updating = false;

                programHelper.saveDataInBackground(programUID, false, false, false);
                syncManager.pendingSave = true;

                // The card is found by the chapter's current index, since moves and pastes can
                // change it after the card was created.
                int chapterIndex = chapters.indexOf(current);
                if(chapterIndex >= 0) {
                  View card = cardsAdapter.getCardView(chapterIndex);
                  String name = current.getName();
                  TextView titleView = (TextView) card.findViewById(R.id.card_title);
                  titleView.setText(name);
                }
              }
            });
            chapterRenameDialog.m();
          }
        }
      });

      actionBar.findViewById(R.id.card_delete).setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View v) {
          syncManager.updating = true;

          boolean clipBoardDeleted = false;

          if(programHelper.clipBoard != null) {
            if(programHelper.clipBoard.matches(programUID, chapterUID)) {
              programHelper.clipBoard = null;
              clipBoardDeleted = true;
            }
          }

          deletedChapter = program.getChapter(chapterUID);
          // The index is taken before removal so that undo can put the chapter back at the same
          // position. Only the latest deletion is kept in these fields.
          deletedChapterIndex = chapters.indexOf(deletedChapter);

          chapters.remove(deletedChapter);
          program.setVersion();

          programHelper.saveDataInBackground(programUID, false, false, false);
          syncManager.pendingSave = true;

          activity.invalidateOptionsMenu();

          // Both callbacks below offer the same undo snack. Undo reinserts the chapter, saves the
          // program and renumbers every card from the restored position onward.
          cardsAdapter.removeCard(deletedChapterIndex, clipBoardDeleted,
              new b1.i_2.d_2() {
                @Override
                public void a(b1.i_2 animation) {
                  AppUtils.showSnackWithAction(
                      R.string.snack_message_chapter_deleted,
                      R.string.snack_action_undo,
                      new OnClickListener() {
                        @Override
                        public void onClick(View undoView) {
                          if(chapterUID.equals(deletedChapter.getUID())) {
                            // If the user insists to deleting this
                            // chapter, the deletedChapter var is
                            // updated and this doesn't restore
                            // anything

                            syncManager.updating = true;

                            chapters.add(deletedChapterIndex, deletedChapter);
                            program.setVersion();
                            programHelper.saveDataInBackground(programUID, false, false,
                                false);
                            syncManager.pendingSave = true;

                            activity.invalidateOptionsMenu();

                            // When the fragment is gone, the chapter is still restored in the
                            // data, but no card is built.
                            if(!isAlive()) {
                              deletedChapter = null;
                              deletedChapterIndex = 0;

                              syncManager.updating = false;
                              return;
                            }

                            View card = createChapterCard(deletedChapterIndex + 1,
                                deletedChapter);
                            cardsAdapter.appendCard(card, deletedChapterIndex);
                            onPageChanged(deletedChapterIndex);
                            for(int j = deletedChapterIndex; j < chapters.size(); j++) {
                              View otherCard =
                                  cardsAdapter.getCardView(j);
                              setChapterNumber(otherCard, j + 1);
                            }

                            deletedChapter = null;
                            deletedChapterIndex = 0;

                            syncManager.updating = false;
                          }
                        }
                      });
                }

                @Override
                public void b(b1.i_2 animation) {
                  AppUtils.showSnackWithAction(
                      R.string.snack_message_chapter_deleted,
                      R.string.snack_action_undo,
                      new OnClickListener() {
                        @Override
                        public void onClick(View undoView) {
                          if(chapterUID.equals(deletedChapter.getUID())) {
                            // If the user insists to deleting this
                            // chapter, the deletedChapter var is
                            // updated and this doesn't restore
                            // anything

                            syncManager.updating = true;

                            chapters.add(deletedChapterIndex, deletedChapter);
                            program.setVersion();
                            programHelper.saveDataInBackground(programUID, false, false,
                                false);
                            syncManager.pendingSave = true;

                            activity.invalidateOptionsMenu();

                            if(!isAlive()) {
                              deletedChapter = null;
                              deletedChapterIndex = 0;

                              syncManager.updating = false;
                              return;
                            }

                            View card = createChapterCard(deletedChapterIndex + 1,
                                deletedChapter);
                            cardsAdapter.appendCard(card, deletedChapterIndex);
                            onPageChanged(deletedChapterIndex);
                            for(int j = deletedChapterIndex; j < chapters.size(); j++) {
                              View otherCard =
                                  cardsAdapter.getCardView(j);
                              setChapterNumber(otherCard, j + 1);
                            }

                            deletedChapter = null;
                            deletedChapterIndex = 0;

                            syncManager.updating = false;
                          }
                        }
                      });
                }

                @Override
                public void c(b1.i_2 animation) {
                }

                @Override
                public void d(b1.i_2 animation) {
                }

                @Override
                public void e(b1.i_2 animation) {
                }
              });

          // Removing a card shifts the later chapters up by one, so their numbers are rewritten
          // from the removed index onward.
          for(int j = deletedChapterIndex; j < chapters.size(); j++) {
            View otherCard = cardsAdapter.getCardView(j);
            setChapterNumber(otherCard, j + 1);
          }

          syncManager.updating = false;
        }
      });

      actionBar.findViewById(R.id.card_cut).setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View v) {
          // Cutting the chapter that is already cut clears the clipboard, so the button acts as a
          // toggle. Any other state replaces the clipboard with a cut of this chapter.
          if((programHelper.clipBoard != null) && programHelper.clipBoard.isCut &&
              programHelper.clipBoard.matches(programUID, chapterUID))
            programHelper.clipBoard = null;
          else
            programHelper.clipBoard = new CustomProgramClipBoard(true, programUID,
                chapterUID, null, false, false);

          activity.invalidateOptionsMenu();

          cardsAdapter.setSelectedCard(null);
        }
      });

      actionBar.findViewById(R.id.card_copy).setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View v) {
          // Copying the chapter that is already copied clears the clipboard. Otherwise the
          // clipboard becomes a copy of this chapter.
          if((programHelper.clipBoard != null) && !programHelper.clipBoard.isCut &&
              programHelper.clipBoard.matches(programUID, chapterUID))
            programHelper.clipBoard = null;
          else
            programHelper.clipBoard = new CustomProgramClipBoard(false, programUID,
                chapterUID, null, false, false);

          activity.invalidateOptionsMenu();

          cardsAdapter.setSelectedCard(null);
        }
      });

      actionBar.findViewById(R.id.card_paste).setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View v) {
          pasteChapter(chapterUID);
        }
      });

      actionBar.findViewById(R.id.card_move_up).setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View v) {
          syncManager.updating = true;

          // getChapterNumber is 1-based, so subtracting 1 gives the list index. The first chapter
          // cannot move up, so it only scrolls to itself.
          int sourceIndex = program.getChapterNumber(chapterUID) - 1;
          if(sourceIndex == 0) {
            cardsAdapter.scrollToCard(0);

            syncManager.updating = false;
            return;
          }
          int destinationIndex = sourceIndex - 1;
          Collections.swap(chapters, sourceIndex, destinationIndex);
          program.setVersion();

          programHelper.saveDataInBackground(programUID, false, false, false);
          syncManager.pendingSave = true;

          cardsAdapter.cardMovedUp(destinationIndex);

          View sourceCard =
              cardsAdapter.getCardView(destinationIndex);
          // Numbers are 1-based and indexes are 0-based. After moving index 2 up to index 1, the
          // moved card shows 2 and the card pushed down to index 2 shows 3.
          setChapterNumber(sourceCard, sourceIndex);

          View destinationCard =
              cardsAdapter.getCardView(sourceIndex);
          setChapterNumber(destinationCard, sourceIndex + 1);

          syncManager.updating = false;
        }
      });

      actionBar.findViewById(R.id.card_move_down).setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View v) {
          syncManager.updating = true;

          int sourceIndex = program.getChapterNumber(chapterUID) - 1;
          // The last chapter cannot move down, so it only scrolls to itself.
          if(sourceIndex >= (chapters.size() - 1)) {
            cardsAdapter.scrollToCard(chapters.size() - 1);

            syncManager.updating = false;
            return;
          }
          int destinationIndex = sourceIndex + 1;
          Collections.swap(chapters, sourceIndex, destinationIndex);
          program.setVersion();

          programHelper.saveDataInBackground(programUID, false, false, false);
          syncManager.pendingSave = true;

          cardsAdapter.cardMovedDown(destinationIndex);

          View sourceCard =
              cardsAdapter.getCardView(sourceIndex);
          // After moving index 1 down to index 2, the card now at index 1 shows 2 and the moved
          // card at index 2 shows 3.
          setChapterNumber(sourceCard, destinationIndex);

          View destinationCard =
              cardsAdapter.getCardView(destinationIndex);
          setChapterNumber(destinationCard, sourceIndex + 2);

          syncManager.updating = false;
        }
      });
    }

    if(program.isProgressionEnabled() && program.isProgressionDisplayed()) {
      int maxCompletionBarWidth =
          ((ImageView) card.findViewById(R.id.card_completion_bar_0)).getLayoutParams().width;
      int progress = programHelper.getChapterProgress(program, chapter);
      ImageView completionBarImage = (ImageView) card.findViewById(R.id.card_completion_bar_1);
      completionBarImage.setBackgroundColor(accentColor);
      ViewGroup.LayoutParams params = completionBarImage.getLayoutParams();
      // The width is multiplied before dividing, so small percentages don't truncate to zero. For
      // example, a 200 px bar at 37% gives 74 px.
      params.width = maxCompletionBarWidth * progress / 100;
      completionBarImage.setLayoutParams(params);
      TextView completionText = (TextView) card.findViewById(R.id.card_completion_text);
      completionText.setText(progress + "%");

      TextView perfectBadge = (TextView) card.findViewById(R.id.card_perfect);

      // Percentage of drills with five stars, -1 when stars are not used
      int progressStars;
      if(program.areStarsEnabled() && program.isProgressionEnabled()) {
        // A chapter with no drills gets 0 here, which also keeps the division below from dividing
        // by zero.
        if(chapter.getDrills().size() != 0) {
          CustomProgramScores scores = programHelper.programScores.get(program.getUID());
          if(scores != null) {
            int perfectDrills = 0;
            for(CustomProgramDrill drill : chapter.getDrills()) {
              CustomProgramDrillScore score = scores.getScore(drill.getUID());
              if(score != null && score.getStars() >= 5)
                perfectDrills++;
            }
            // This is an integer percentage of drills with at least five stars. For example, 3 of
            // 4 gives 75. Only 100, meaning every drill is perfect, shows the badge.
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

      boolean isPerfect = progressStars == 100;
      if(isPerfect)
        perfectBadge.getBackground().setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
      perfectBadge.setVisibility(isPerfect ? View.VISIBLE : View.GONE);
    }

    boolean isLocked = !programHelper.isChapterUnlocked(program, chapter);

    final FrameLayout cardSelector = (FrameLayout) card.findViewById(R.id.card_selector);
    ImageView cardLock = (ImageView) card.findViewById(R.id.card_lock);
    int lockColor = s1.c_2.m(activity, R.attr.App_CardLockTint);
    // A zero result leaves the lock icon untinted.
    if(lockColor != 0)
      cardLock.setColorFilter(lockColor, PorterDuff.Mode.SRC_IN);
    if(isLocked) {
      // In edit mode, a locked card hides its lock icon but keeps the space it takes. Outside edit
      // mode, it gets the locked hatching and shows the lock.
      if(isEditing()) {
        cardSelector.setForeground(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? null :
            getResources().getDrawable(
            s1.c_2.n(activity, R.attr.App_HatchingSelector)));
        cardLock.setVisibility(View.INVISIBLE);
      }
      else {
        cardSelector.setForeground(
            getResources().getDrawable(
                s1.c_2.n(activity, R.attr.App_HatchingLockedSelector)));
        cardLock.setVisibility(View.VISIBLE);
      }
    }
    else {
      cardSelector.setForeground(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? null :
          getResources().getDrawable(
          s1.c_2.n(activity, R.attr.App_HatchingSelector)));
      cardLock.setVisibility(View.GONE);
    }

    return card;
  }

  public final void setChapterNumber(View card, int chapterNumber) {
    // A non-breaking space is appended after the formatted chapter number.
    String numberString =
        String.format(getResources().getString(R.string.chapter_number),
            chapterNumber) +
            "\u00A0";
    TextView numberTextView = (TextView) card.findViewById(R.id.card_chapter_number);
    numberTextView.setText(numberString);
  }

  @Override
  public void onClick(View v) {
    if(!isAlive())
      return;

    if(v.getId() == R.id.flexible_space_right_text) {
      // show leaderboard
      Bundle bundle = new Bundle();
      bundle.putString("customProgramUID", programUID);
      activity.openFragment(CustomProgramLeaderboardFragment.class, bundle, null);
    }
  }

  @Override
  public void attachSyncListener() {
    SyncCallback callback = new SyncCallback() {
      @Override
      public void onError(int statusCode) {
        // An error still refreshes the screen through onSyncSuccess, and a retry snack is shown as
        // well.
        if(isAlive()) {
          onSyncSuccess();
          showRetrySnack();
        }
      }

      @Override
      public void onSuccess() {
        if(isAlive())
          onSyncSuccess();
      }
    };

    // If a sync is already running, this callback joins it instead of starting a second sync.
    if(syncManager.isSyncing)
      syncManager.addCallback(callback);
    else
      // Sync now
      syncManager.syncNow(callback, 0);
  }

  @Override
  public void onPageChanged(int index) {
    CustomProgramClipBoard tmpClipBoard =
        programHelper.clipBoard;
    // Only owner cards have editing state. Paste is offered while any chapter clip exists. A card
    // is marked as cut only in edit mode, when the cut clip is this chapter or the whole program.
    if(isOwner)
      cardsAdapter.setCardState(index, isEditing(),
          (tmpClipBoard != null) &&
              (tmpClipBoard.isChapterClip() || tmpClipBoard.isChaptersClip()),
          isEditing() && (tmpClipBoard != null) &&
              tmpClipBoard.isCut &&
              (tmpClipBoard.matches(programUID, chapters.get(index).getUID()) ||
              tmpClipBoard.isFromProgram(programUID)));
  }

  @Override
  public boolean canEnterEditMode() {
    return isOwner;
  }

  @Override
  public void onPause() {
    // Syncing is held back while editing, so in-progress changes are not synced from a pause.
    if(!isEditing())
      syncManager.scheduleSync(activity, 0);
  }

  @Override
  public void toggleEditMode(final boolean animate, final boolean fromUser) {
    // Make sure we are not syncing
    if(!isEditing() && syncManager.isSyncing) {
      syncManager.waitForSync(activity, new SyncCallback() {
        @Override
        public void onError(int statusCode) {
          if(isAlive()) {
            showRetrySnack();
            toggleEditMode(animate, fromUser);
          }
        }

        @Override
        public void onSuccess() {
          if(isAlive())
            toggleEditMode(animate, fromUser);
        }
      });
      return;
    }

    setEditMode(!isEditing(), animate, fromUser);

    // dirty mirrors edit mode, so it is true exactly while the owner is editing.
    programHelper.dirty = isEditing();

    if(program.isProgressivelyUnlocked()) {
      // Number (1-based) of the first locked chapter, 0 if none is locked
      int firstLockedChapter = 0;
      if(program.isProgressivelyUnlocked() && program.isProgressionEnabled() &&
          program.areStarsEnabled()) {
        // The last chapter is skipped, since it has no later chapter to lock. The first chapter
        // below 100% locks the chapter after it. For example, if index 1 is incomplete,
        // firstLockedChapter is 3, and cards from index 2 onward are locked. An empty list makes
        // the bound -1, so the loop does not run.
        for(int i = 0; i < program.getChapters().size() - 1; i++) {
          if(programHelper.getChapterProgress(program, program.getChapters().get(i)) < 100) {
            firstLockedChapter = i + 2;
            break;
          }
        }
      }

      if(chapters != null)
        for(int i = 0; i < chapters.size(); i++) {
          View card = cardsAdapter.getCardView(i);

          boolean isLocked = firstLockedChapter != 0 && i >= firstLockedChapter - 1;

          final FrameLayout cardSelector = (FrameLayout) card.findViewById(R.id.card_selector);
          ImageView cardLock = (ImageView) card.findViewById(R.id.card_lock);
          if(isLocked) {
            // Views are only touched when the lock state actually changes. Cards already showing
            // the right state are left as they are.
            if(isEditing() && cardLock.getVisibility() != View.INVISIBLE) {
              cardSelector.setForeground(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ?
                  null :
                  getResources().getDrawable(
                      s1.c_2.n(activity, R.attr.App_HatchingSelector))
              );
              cardLock.setVisibility(View.INVISIBLE);
            }
            else if(cardLock.getVisibility() != View.VISIBLE) {
              cardSelector
                  .setForeground(getResources().getDrawable(s1.c_2
                      .n(activity, R.attr.App_HatchingLockedSelector)));
              cardLock.setVisibility(View.VISIBLE);
            }
          }
          else {
            if(cardLock.getVisibility() != View.GONE) {
              cardSelector.setForeground(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ?
                  null :
                  getResources().getDrawable(
                      s1.c_2.n(activity, R.attr.App_HatchingSelector))
              );
              cardLock.setVisibility(View.GONE);
            }
          }
        }
    }

    showOverlayHelpers();

    // Leaving edit mode schedules a sync after 1000 ms. While editing, no sync is scheduled, here
    // or in onPause.
    if(!isEditing())
      syncManager.scheduleSync(activity, 1000);
  }

  public void showOverlayHelpers() {
    if(isAlive()) {
      final List<String> overlayKeys = new ArrayList<>();

      if(isOwner && !isEditing() && !n1.a_2.c("overlay_helper_custom_program_edit_mode"))
        overlayKeys.add("overlay_helper_custom_program_edit_mode");

      // The share helper is only offered when the program has at least one chapter.
      if(isOwner && (chapters.size() > 0) && !isEditing() &&
          !n1.a_2.c("overlay_helper_custom_program_share"))
        overlayKeys.add("overlay_helper_custom_program_share");

      if(overlayKeys.size() > 0) {
        prepareHelperOverlays();
        // The overlays are shown 500 ms after the helpers are prepared. The key list is built once
        // and captured by the Runnable.
        rootView.postDelayed(new Runnable() {
          @Override
          public void run() {
            activity.showOverlays(overlayKeys.toArray(new String[0]));
          }
        }, 500);
      }
    }
  }

  /**
   * This only waits for the current sync. Success needs no action here, and an error offers a
   * retry.
   */
  public void reloadProgram() {
    syncManager.waitForSync(activity, new SyncCallback() {
      @Override
      public void onError(int statusCode) {
        if(isAlive())
          showRetrySnack();
      }

      @Override
      public void onSuccess() {
      }
    });
  }

  public void showRetrySnack() {
    AppUtils.showSnackWithAction(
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
    final CustomProgramClipBoard clipBoard = programHelper.clipBoard;

    if((clipBoard != null) && clipBoard.isChaptersClip()) {
      syncManager.updating = true;

      // Just forget about the clipboard if we are "pasting" a cut
      // from the same location we are pasting in
      if(!clipBoard.isCut || !clipBoard.isFromProgram(programUID)) {
        int chaptersSize = programHelper.getPrograms().get(clipBoard.programUID)
            .getChapters().size();

        // Twenty chapters per program is the limit. For example, 15 existing plus 6 pasted is 21,
        // so the paste is refused and nothing changes.
        if((chapters.size() + chaptersSize) > 20) {
          AppUtils.showErrorSnack(String.format(
              getResources().getString(R.string.error_snack_max_chapters),
              20));

          syncManager.updating = false;
          return;
        }

        // getChapterNumber is 1-based, so using it as an index inserts right after that chapter.
        // For example, chapter number 3 gives index 3, the slot after the third chapter. A null
        // UID appends at the end.
        int destinationIndex = chapterUID == null ? chapters.size() :
            program.getChapterNumber(chapterUID);

        List<CustomProgramChapter> insertedChapters = new ArrayList<>();
        CustomProgram sourceProgram = programHelper.getPrograms().get(clipBoard.programUID);
        if((sourceProgram == null) || !sourceProgram.isWithChapters()) {
          insertedChapters = null;
        }
        else if(!clipBoard.isCut || (sourceProgram != program)) {
          List<CustomProgramChapter> sourceChapters =
              new ArrayList<>(sourceProgram.getChapters());
          int sourceChaptersSize = sourceChapters.size();
          for(int i = 0; i < sourceChaptersSize; i++) {
            CustomProgramChapter sourceChapter = sourceChapters.get(i);
            CustomProgramChapter newChapter = new CustomProgramChapter();
            // Pasted chapters and drills get fresh UIDs from this program, so a copy never shares
            // a UID with its source. The drill content is carried over through its custom drill
            // string.
            newChapter.setUID(programHelper.generateDrillUIDForProgram(program));
            newChapter.setName(sourceChapter.getName());
            program.getChapters().add(destinationIndex + i, newChapter);
            insertedChapters.add(newChapter);
            for(CustomProgramDrill sourceDrill : sourceChapter.getDrills()) {
              CustomProgramDrill newDrill = new CustomProgramDrill();
              newDrill.setUID(programHelper.generateDrillUIDForProgram(program));
              newDrill.setCustomDrillString(sourceDrill.getCustomDrill().toCustomDrillString());
              newDrill.setVersion();
              newDrill.setScoringVersion();
              programHelper.registerDrill(program, newDrill);
              newChapter.getDrills().add(newDrill);
            }
          }
          program.setVersion();

          // A cut from another program empties that program's chapters. That program is saved on
          // its own, and the upload flag comes from needsUpload for that program.
          if(clipBoard.isCut) {
            sourceProgram.getChapters().clear();
            sourceProgram.setVersion();
            boolean needsUpload = programHelper.needsUpload(sourceProgram.getUID());
            programHelper.saveDataInBackground(sourceProgram.getUID(), false, false, needsUpload);
          }
        }

        programHelper.saveDataInBackground(programUID, false, false, false);
        syncManager.pendingSave = true;

        for(int i = 0; i < insertedChapters.size(); i++) {
          View card = createChapterCard(destinationIndex + i + 1, insertedChapters.get(i));
          cardsAdapter.insertCard(card, destinationIndex + i);
          onPageChanged(destinationIndex + i);
        }

        // Every card from the insertion point to the end is renumbered, because the inserted cards
        // pushed the later ones down.
        for(int i = destinationIndex; i < chapters.size(); i++) {
          View otherCard = cardsAdapter.getCardView(i);
          setChapterNumber(otherCard, i + 1);
        }
      }

      // The whole-program clipboard is always cleared after pasting, for a copy as well as a cut,
      // so it can be pasted only once.
      programHelper.clipBoard = null;

      activity.invalidateOptionsMenu();

      cardsAdapter.notifyCardsChanged();

      syncManager.updating = false;
    }
  }

  /**
   * Pastes the clipboard chapter after the given chapter, or at the end of the program
   * when no chapter is given.
   */
  public final void pasteChapter(String chapterUID) {
    CustomProgramClipBoard clipBoard = programHelper.clipBoard;

    // A clipboard holding all chapters is handled by pasteAllChapters with the same anchor
    // chapter.
    if((clipBoard != null) && clipBoard.isChaptersClip()) {
      // Paste all chapters instead
      pasteAllChapters(chapterUID);
      return;
    }

    if((clipBoard != null) && clipBoard.isChapterClip()) {
      syncManager.updating = true;

      boolean didMove = false;

      // If we have cut from this program, then just move the
      // chapter there
      if(clipBoard.isCut && clipBoard.isChapterClip() &&
          clipBoard.programUID.equals(programUID)) {
        didMove = true;

        // Remove and add to list
        int sourceIndex = program.getChapterNumber(clipBoard.chapterUID) - 1;
        CustomProgramChapter insertedChapter = chapters.remove(sourceIndex);

        int destinationIndex = program.getChapterNumber(chapterUID);

        chapters.add(destinationIndex, insertedChapter);

        program.setVersion();

        programHelper.saveDataInBackground(programUID, false, false, false);
        syncManager.pendingSave = true;

        cardsAdapter.moveCard(sourceIndex, destinationIndex);

        // Renumbering starts at the lower of the two indexes, because every card between the old
        // and new positions shifted.
        for(int i = Math.min(sourceIndex, destinationIndex); i < chapters.size(); i++) {
          View otherCard = cardsAdapter.getCardView(i);
          setChapterNumber(otherCard, i + 1);
        }
      }

      if(!didMove) {
        // A single paste that is not a move adds one chapter, so a program already at 20 chapters
        // refuses it.
        if(chapters.size() >= 20) {
          AppUtils.showErrorSnack(String.format(getResources()
              .getString(R.string.error_snack_max_chapters),
              20));

          syncManager.updating = false;
          return;
        }

        int destinationIndex = chapterUID == null ? chapters.size() :
            program.getChapterNumber(chapterUID);

        CustomProgramChapter insertedChapter;
        CustomProgram sourceProgram = programHelper.getPrograms().get(clipBoard.programUID);
        if((sourceProgram != null) && sourceProgram.isWithChapters()) {
          insertedChapter = sourceProgram.getChapter(clipBoard.chapterUID);
          if(insertedChapter != null) {
            // A cut from this same program moves the existing chapter object and keeps its UID.
            // Every other case builds a copy with new UIDs.
            if(clipBoard.isCut && (sourceProgram == program)) {
              program.getChapters().remove(insertedChapter);
              program.getChapters().add(destinationIndex, insertedChapter);
              program.setVersion();
            }
            else {
              CustomProgramChapter newChapter = new CustomProgramChapter();
              newChapter.setUID(programHelper.generateDrillUIDForProgram(program));
              newChapter.setName(insertedChapter.getName());
              program.getChapters().add(destinationIndex, newChapter);
              for(CustomProgramDrill sourceDrill : insertedChapter.getDrills()) {
                CustomProgramDrill newDrill = new CustomProgramDrill();
                newDrill.setUID(programHelper.generateDrillUIDForProgram(program));
                newDrill.setCustomDrillString(sourceDrill.getCustomDrill().toCustomDrillString());
                newDrill.setVersion();
                newDrill.setScoringVersion();
                programHelper.registerDrill(program, newDrill);
                newChapter.getDrills().add(newDrill);
              }
              program.setVersion();

              if(clipBoard.isCut) {
                sourceProgram.getChapters().remove(insertedChapter);
                sourceProgram.setVersion();
                boolean needsUpload = programHelper.needsUpload(sourceProgram.getUID());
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
        syncManager.pendingSave = true;

        View card = createChapterCard(destinationIndex + 1, insertedChapter);
        cardsAdapter.insertCard(card, destinationIndex);
        onPageChanged(destinationIndex);

        for(int i = destinationIndex; i < chapters.size(); i++) {
          View otherCard = cardsAdapter.getCardView(i);
          setChapterNumber(otherCard, i + 1);
        }
      }

      // Only a cut clears the clipboard here. A copied chapter stays on the clipboard and can be
      // pasted again.
      if(clipBoard.isCut)
        programHelper.clipBoard = null;

      activity.invalidateOptionsMenu();

      cardsAdapter.notifyCardsChanged();

      syncManager.updating = false;
    }
  }

  /**
   * The confirmation is shown only after any running sync has finished. After an error it retries,
   * once the retry snack is shown.
   */
  public final void resetScores() {
    if(syncManager.isSyncing) {
      syncManager.waitForSync(activity, new SyncCallback() {
        @Override
        public void onError(int statusCode) {
          if(isAlive()) {
            showRetrySnack();
            resetScores();
          }
        }

        @Override
        public void onSuccess() {
          if(isAlive())
            resetScores();
        }
      });
      return;
    }

    AppUtils.showConfirmDialog(
        activity,
        R.string.custom_program_reset_warning_title,
        R.string.custom_program_reset_warning_text,
        R.string.dialog_reset,
        R.string.dialog_cancel,
        0,
        new f1.g_2.f_2() {
          @Override
          public void a(f1.g_2 dialog, f1.b_2 which) {
            programHelper.resetScores(programUID);
            syncManager.pendingSave = true;
            // After the scores are reset, a pending save is flagged and the program waits for sync
            // again.
            reloadProgram();
          }
        }, null);
  }

  /**
   * This is static and takes the fragment, so both delete and leave can reuse it from dialog
   * callbacks. If a sync is running, it waits and calls itself again. This also happens after an
   * error, once the retry snack is shown.
   */
  public static void deleteProgram(final CustomProgramChaptersFragment fragment) {
    if(fragment.syncManager.isSyncing) {
      fragment.syncManager.waitForSync(fragment.activity, new SyncCallback() {
        @Override
        public void onSuccess() {
          if(fragment.isAlive())
            deleteProgram(fragment);
        }

        @Override
        public void onError(int statusCode) {
          if(fragment.isAlive()) {
            fragment.showRetrySnack();
            deleteProgram(fragment);
          }
        }
      });
    }
    else {
      fragment.syncManager.updating = true;

      // The program is only marked and saved here, and the screen returns to the custom training
      // list.
      fragment.program.markForDeletion();
      fragment.programHelper.saveDataInBackground(fragment.programUID, false, false, false);
      fragment.syncManager.pendingSave = true;
      fragment.syncManager.updating = false;

      fragment.activity.openFragment(CustomTrainingFragment.class, null, null);
    }
  }

  /**
   * Opening the program editor waits for any running sync and retries after an error.
   */
  public final void editProgram() {
    if(syncManager.isSyncing) {
      syncManager.waitForSync(activity, new SyncCallback() {
        @Override
        public void onSuccess() {
          if(isAlive())
            editProgram();
        }

        @Override
        public void onError(int statusCode) {
          if(isAlive()) {
            showRetrySnack();
            editProgram();
          }
        }
      });
    }
    else {
      Bundle bundle = new Bundle();
      bundle.putString("customProgramUID", programUID);
      activity.openFragment(CustomProgramFragment.class, bundle, null);
    }
  }

  @Override
  public void onFloatingActionButtonClick() {
    if(isEditing()) {
      // Creating a chapter is refused once the program holds 20 chapters.
      if(chapters.size() >= 20) {
        AppUtils.showErrorSnack(String.format(
            getResources().getString(R.string.error_snack_max_chapters),
            20));

        return;
      }

      f1.g_2.a_2 builder =
          new f1.g_2.a_2(activity);
      builder.b = getResources().getString(R.string.custom_program_chapter_name_title);
      builder.b(getResources().getString(R.string.custom_program_chapter_name_text));
      builder.a0 = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES |
          InputType.TYPE_TEXT_FLAG_AUTO_CORRECT;
      f1.g_2.a_2 chapterNameDialog = builder.k(R.string.dialog_cancel);
      chapterNameDialog.l(R.string.dialog_create);
      chapterNameDialog.f(CustomProgramChapter.NAME_MINIMUM_LENGTH,
          CustomProgramChapter.NAME_MAXIMUM_LENGTH,
          s1.c_2.m(activity, R.attr.App_InputDialog_InvalidColor));
      chapterNameDialog.e("", "",
          new f1.g_2.c_2() {
            @Override
            public void a(f1.g_2 dialog, CharSequence input) {
              String value = CustomProgramHelper.collapseSpaces(input.toString());

              if(value.isEmpty())
                // Empty string, do nothing
                return;

              syncManager.updating = true;

              CustomProgramChapter newChapter = new CustomProgramChapter();
              newChapter.setUID(programHelper.generateDrillUIDForProgram(program));
              newChapter.setName(value);

              chapters.add(newChapter);
              program.setVersion();
              syncManager.updating = false;

              programHelper.saveDataInBackground(programUID, false, false, false);
              syncManager.pendingSave = true;

              // The new chapter is last, so its number equals the list size after adding it. For
              // example, the 4th chapter goes to index 3.
              View card = createChapterCard(chapters.size(), newChapter);
              cardsAdapter.appendCard(card, chapters.size() - 1);
              onPageChanged(chapters.size() - 1);
            }
          });
      chapterNameDialog.m();
    }
  }
}
