/*
 * Builds a screen of cards, one for each visible custom training program plus a Quick Custom
 * Drills card, laid out in one column or split over two, and lets the user open, edit, delete,
 * leave or reorder programs. onCreateView picks the column layout and fetches the shared session
 * state and program state, and onResume calls populateCards and attachSyncListener so the cards
 * are rebuilt again once a pending sync or a refresh finishes. Reordering swaps ids in the full
 * program-id list, using the visible list only to find the neighbour, then has CardEditor move the
 * card and saves in the background. Edit mode is a flag read by the menu, by each card's state and
 * by the program manager's dirty flag; leaving edit mode, or pausing outside it, triggers a
 * refresh. The session's loading flag is set true around every change to the card list and cleared
 * afterwards.
 */
package com.zalberio.completetrainerapps.fragments.customtraining;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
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
import com.melnykov.fab.FloatingActionButton;
import com.melnykov.fab.ObservableScrollView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * CardEditor receives this fragment as its listener when it is built, and populateCards also calls
 * onCardChanged directly for each card it adds.
 */
public class CustomTrainingFragment extends BaseFragment implements CardEditorListener {
  /**
   * Null until onCreateView; its loading, needsSync, syncPending, user and lastErrorCode fields
   * are read and written throughout this class.
   */
  public UserSession syncManager;
  /**
   * Holds the programs map and the full ordered id list; its dirty flag mirrors edit mode so a
   * recreated view can restart in it.
   */
  public CustomProgramManager customProgramHelper;

  /**
   * Column that new cards go into; in the single-column layout it is the only column and
   * leftColumn and rightColumn stay null.
   */
  public LinearLayout currentColumn;
  public LinearLayout leftColumn;
  public LinearLayout rightColumn;

  public CardEditor cardReorderHelper;

  /**
   * Saved under "isInEditMode" in onSaveInstanceState and read back in onCreateView.
   */
  public boolean isInEditMode = false;

  /**
   * The toolbar shows the name of the home card that opens this screen.
   */
  @Override
  public String getTitle() {
    return getString(R.string.custom_training_title);
  }

  @Override
  public boolean isMenuItemVisible(int itemId) {
    if (itemId == R.id.menu_refresh) {
      return true;
    }
    return activity.isMenuItemVisible(itemId);
  }

  @Override
  public boolean isMenuItemEnabled(int itemId) {
    if (itemId == R.id.menu_edit) {
      // Counts the full id list, not the visible one, so one id disables editing even if hidden
      // programs exist.
      return customProgramHelper != null && customProgramHelper.getProgramIds().size() >= 2;
    } else if (itemId == R.id.menu_refresh) {
      // Refresh needs a signed-in user, since the sync works against that user's data.
      return syncManager != null && syncManager.user != null;
    }
    return activity.isMenuItemEnabled(itemId);
  }

  public boolean canLeave() {
    return !isInEditMode;
  }

  /**
   * Rebuilds every card from scratch, so it can be called again after each sync without
   * duplicating views.
   */
  public void populateCards() {
    // Sync callbacks can arrive after the fragment is detached; nothing is rebuilt then.
    if(!isAdded()) {
      return;
    }
    // Resetting currentColumn to the left column makes the split start over on each rebuild.
    if(leftColumn != null) {
      leftColumn.removeAllViews();
      rightColumn.removeAllViews();
      currentColumn = leftColumn;
    } else {
      currentColumn.removeAllViews();
    }
    syncManager.loading = true;
    final List<String> uids = customProgramHelper.getVisiblePrograms(App.instance.getSessionState().user);
    for (int i = 0; i < uids.size(); i++) {
      String uid = uids.get(i);
      // With 5 uids the switch happens at (5+1)/2 = 3, so cards 0 to 2 go left and 3 to 4 go
      // right; with 4 uids cards 0 and 1 go left.
      if(rightColumn != null) {
        // With two columns, the second half of the cards goes to the right column
        if(i == ((uids.size()+1)/2)) {
          currentColumn = rightColumn;
        }
      }
      // Inflated against the column for layout params but not attached; it is added only after all
      // listeners are set.
      final View mCard = layoutInflater.inflate(R.layout.card_custom_training, currentColumn, false);
      final RelativeLayout actionBar = ((RelativeLayout)mCard.findViewById(R.id.card_action_bar));

      View.OnClickListener clickListener = null;
      // Uid "0" is not a key in the programs map; its card gets fixed text and image and no action
      // bar, so it cannot be edited, deleted or moved.
      if(uid.equals("0")) {
        // Quick Custom Drills
        ((TextView)mCard.findViewById(R.id.card_title)).setText(R.string.quick_custom_drills_title);
        ((TextView)mCard.findViewById(R.id.card_text)).setText(R.string.quick_custom_drills_text);
        ((ImageView)mCard.findViewById(R.id.card_image)).setImageResource(R.drawable.custom_drills);
        
        clickListener = new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            // A null key list sends the user to type selection to create a first drill instead of
            // the drill list.
            if(ValueUtils.getCustomDrillKeys() != null) {
              NavigationManager.getInstance().goToScreen2(Destination.QUICK_CUSTOM_DRILLS, fragmentId, null);
            } else {
              NavigationManager.getInstance().goToScreen2(Destination.TYPE_SELECT, fragmentId, null);
            }
          }
        };
        
        actionBar.setVisibility(View.GONE);
      } else {
        // Every visible id other than "0" is expected to be present in the programs map.
        final CustomProgram program = customProgramHelper.getPrograms().get(uid);
        ((TextView)mCard.findViewById(R.id.card_title)).setText(program.getDisplayName(syncManager.user.getUID()));
        ((TextView)mCard.findViewById(R.id.card_text)).setText(program.getDisplayDescription(syncManager.user.getUID()));

        ImageView imageView = (ImageView)mCard.findViewById(R.id.card_image);
        // An unknown image key is reported through ErrorReporter but still falls back to the
        // classic mode drawable, so the card renders.
        switch(program.getImage()) {
          case "completerhythmtrainer": // Classic Mode
            imageView.setImageResource(R.drawable.classic_mode);
            break;
          case "arcade": // Arcade Mode
            imageView.setImageResource(R.drawable.arcade_mode);
            break;
          case "customdrills": // Quick Custom Drills
            imageView.setImageResource(R.drawable.custom_drills);
            break;
          case "level1": // Level 1
            imageView.setImageResource(R.drawable.level1);
            break;
          case "level2": // Level 2
            imageView.setImageResource(R.drawable.level2);
            break;
          case "level3": // Level 3
            imageView.setImageResource(R.drawable.level3);
            break;
          case "level4": // Level 4
            imageView.setImageResource(R.drawable.level4);
            break;
          case "achievements": // Achievements
            imageView.setImageResource(R.drawable.achievements);
            break;
          default:
            ErrorReporter.report(new RuntimeException("Invalid custom program image: " + program.getImage()));
            imageView.setImageResource(R.drawable.classic_mode);
        }
        
        // isWithChapters is read at click time and picks the chapters or drills screen; both get
        // the uid under "customProgramUID".
        clickListener = new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            boolean isWithChapters = program.isWithChapters();
            String customProgramImage = program.getImage();
            
            Bundle b = new Bundle();
            b.putString("customProgramUID", uid);
            
            if(isWithChapters) {
              NavigationManager.getInstance().goToScreen2(Destination.CUSTOM_PROGRAM_CHAPTERS, fragmentId, b);
            } else {
              NavigationManager.getInstance().goToScreen2(Destination.CUSTOM_PROGRAM_DRILLS, fragmentId, b);
            }
          }
        };

        // The creator gets edit and delete buttons, everyone else gets leave; both the delete and
        // the leave confirmations end in deleteProgram.
        if(program.getCreator() == syncManager.user.getUID()) {
          // The user is the creator of the program
          actionBar.findViewById(R.id.card_edit).setVisibility(View.VISIBLE);
          actionBar.findViewById(R.id.card_delete).setVisibility(View.VISIBLE);
          actionBar.findViewById(R.id.card_leave).setVisibility(View.GONE);
          actionBar.findViewById(R.id.card_edit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              Bundle b = new Bundle();
              b.putString("customProgramUID", uid);
              NavigationManager.getInstance().goToScreen2(Destination.CUSTOM_PROGRAM, fragmentId, b);
            }
          });
          actionBar.findViewById(R.id.card_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              UiDialogs.showOkCancelDialog(activity, R.string.custom_program_delete_warning_title,
                  R.string.custom_program_delete_warning_text,
                  R.string.dialog_delete, R.string.dialog_cancel,
                  new ClickableCallback() {
                    @Override
                    public void onClick(AppDialog dialog) {
                      deleteProgram(CustomTrainingFragment.this, uid);
                    }
                  }, null);
            }
          });
        } else {
          // The user is a member of the program
          actionBar.findViewById(R.id.card_edit).setVisibility(View.GONE);
          actionBar.findViewById(R.id.card_delete).setVisibility(View.GONE);
          actionBar.findViewById(R.id.card_leave).setVisibility(View.VISIBLE);
          actionBar.findViewById(R.id.card_leave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              UiDialogs.showOkCancelDialog(activity, R.string.custom_program_leave_warning_title,
                  R.string.custom_program_leave_warning_text,
                  R.string.dialog_leave, R.string.dialog_cancel,
                  new ClickableCallback() {
                    @Override
                    public void onClick(AppDialog dialog) {
                      deleteProgram(CustomTrainingFragment.this, uid);
                    }
                  }, null);
            }
          });
        }
      }
      
      // The long press toggles edit mode, so it also leaves edit mode when already in it.
      View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
          toggleEditMode(true, true);
          return true;
        }
      };
      
      // The card view preparation is finished, now we add the listeners
      if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        mCard.setOnClickListener(clickListener);
        mCard.setOnLongClickListener(longClickListener);
      } else {
        mCard.findViewById(R.id.card_selector).setOnClickListener(clickListener);
        mCard.findViewById(R.id.card_selector).setOnLongClickListener(longClickListener);
      }
      // Example: ids [A,B,C,D] with C hidden give the visible list [A,B,D]; moving D up finds B as
      // its visible predecessor and swaps main positions 1 and 3, giving [A,D,C,B], so the hidden
      // C keeps its slot.
      actionBar.findViewById(R.id.card_move_up).setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          syncManager.loading = true;
          // First calculate the indexOf in the original array
          int indexMain = customProgramHelper.getProgramIds().indexOf(uid);
          // Now calculate the indexOf in the filtered array
          final ArrayList<String> filteredUids = (ArrayList)customProgramHelper.getVisiblePrograms(App.instance.getSessionState().user);
          int index = filteredUids.indexOf(uid);
          // The top card cannot move up; loading is cleared before CardEditor signals the bounce
          // at position 0.
          if(index == 0) {
            // Bounce if index is 0
            syncManager.loading = false;
            cardReorderHelper.signalCannotMove(0);
          } else {
            // Retrieve previous uid from the filtered array
            String uidPrevious = filteredUids.get(index - 1);
            
            // Calculate the index of previous uid in the original array
            int indexPreviousMain = customProgramHelper.getProgramIds().indexOf(uidPrevious);
            
            Collections.swap(customProgramHelper.getProgramIds(), indexMain,
                indexPreviousMain);
  
            syncManager.loading = false;
            // CardEditor takes the target position in the visible list, not in the full id list.
            cardReorderHelper.moveCardUp(index - 1);
            customProgramHelper.saveDataInBackground(null, false, true, false);
            // needsSync marks the new order for sending to the server on a later sync.
            syncManager.needsSync = true;
          }
        }
      });
      actionBar.findViewById(R.id.card_move_down).setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          syncManager.loading = true;
          // First calculate the indexOf in the original array
          int indexMain = customProgramHelper.getProgramIds().indexOf(uid);
          // Now calculate the indexOf in the filtered array
          final ArrayList<String> filteredUids = (ArrayList)customProgramHelper.getVisiblePrograms(App.instance.getSessionState().user);
          int index = filteredUids.indexOf(uid);
          // The last visible card cannot move down; its position is size minus one.
          if(index >= (filteredUids.size()-1)) {
            // Bounce if index is last
            syncManager.loading = false;
            cardReorderHelper.signalCannotMove(filteredUids.size()-1);
          } else {
            // Retrieve next uid from the filtered array
            String uidNext = filteredUids.get(index + 1);
            
            // Calculate the index of next uid in the original array
            int indexNextMain = customProgramHelper.getProgramIds().indexOf(uidNext);
            
            Collections.swap(customProgramHelper.getProgramIds(), indexMain,
                indexNextMain);
            
            syncManager.loading = false;
            cardReorderHelper.moveCardDown(index + 1);
            customProgramHelper.saveDataInBackground(null, false, true, false);
            syncManager.needsSync = true;
          }
        }
      });

      // Add the view to the layout and update its state
      currentColumn.addView(mCard);
      // Sets the new card's state straight away so its edit controls match the current mode.
      onCardChanged(i);
    }
    syncManager.loading = false;
  }


  /**
   * Marks the program for deletion rather than removing it from the map; an unknown or already
   * marked uid changes nothing, so a repeated confirmation is ignored.
   */
  public static void deleteProgram(CustomTrainingFragment fragment, String programUID) {
    fragment.syncManager.loading = true;

    CustomProgram program = fragment.customProgramHelper.getPrograms().get(programUID);
    if(program != null && !program.isMarkedForDeletion()) {
      // The position is looked up in the visible list before the program is marked, and CardEditor
      // removes the card at that position.
      int position = fragment.customProgramHelper.getVisiblePrograms(App.instance.getSessionState().user).indexOf(programUID);

      program.setMarkedForDeletion(true);
      fragment.cardReorderHelper.removeCard(position, null);
      fragment.customProgramHelper.saveDataInBackground(programUID, false, false, false);
      fragment.syncManager.needsSync = true;
    }

    // Cleared on every path, including when nothing was deleted.
    fragment.syncManager.loading = false;
  }
  
  @Override
  public void onStop() {
    super.onStop();
    // Changes made in edit mode are synced when the screen stops; in view mode onPause already
    // refreshed.
    if(isInEditMode) {
      // Sync the changes made in edit mode
      syncManager.refresh(0, null);
    }
    // Cleared unconditionally, so the next onCreateView restarts in edit mode only if the saved
    // state says so.
    customProgramHelper.dirty = false;
  }
  
  @Override
  public void onPause() {
    super.onPause();
    if(!isInEditMode) {
      syncManager.refresh(0, null);
    }
  }
  
  @Override
  public void onCardChanged(int position) {
    // indexOf returns -1 when the Quick Custom Drills card is not visible, so then no position
    // matches.
    int indexQuickCustomDrills = customProgramHelper.getVisiblePrograms(App.instance.getSessionState().user).indexOf("0");
    if(position == indexQuickCustomDrills) {
      // The Quick Custom Drills card never shows edit controls; every other card follows
      // isInEditMode.
      cardReorderHelper.setCardState(position, false, false, false);
    } else {
      cardReorderHelper.setCardState(position, isInEditMode, false, false);
    }
  }
  
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Restored before setEditMode runs below, so a rotation keeps edit mode.
    if(savedInstanceState != null) {
      isInEditMode = savedInstanceState.getBoolean("isInEditMode");
    }
    super.onCreateView(inflater, container, savedInstanceState);
    rootView = inflateLayout(R.layout.fragment_base, R.layout.fragment_custom_training, container, ResourceUtils.getThemeColor(R.attr.App_ActionBarCustomDrillsColor, activity));
    
    View listOfCards = rootView.findViewById(R.id.list_of_cards);
    // The layout resource decides the column count: list_of_cards exists only in the single-column
    // variant.
    if(listOfCards != null) {
      // Single column view
      currentColumn = (LinearLayout) listOfCards;
    } else {
      // Two columns view
      leftColumn = (LinearLayout)rootView.findViewById(R.id.list_of_cards_left);
      rightColumn = (LinearLayout)rootView.findViewById(R.id.list_of_cards_right);
      currentColumn = leftColumn;
    }
    syncManager = app.getSessionState();
    customProgramHelper = app.getAuxState(true);
    
    // Start in edit mode if we were already in edit mode before
    // or if the customProgramHelper.dirty flag is set
    setEditMode(isInEditMode || customProgramHelper.dirty, false, false);
    
    cardReorderHelper = new CardEditor(activity, this, (ScrollView)rootView.findViewById(R.id.scrollView), currentColumn, leftColumn, rightColumn);
    
    FloatingActionButton fab = (FloatingActionButton)rootView.findViewById(R.id.bottomFloatingActionButton);
    // Pressed color is 80% and ripple 110% of the primary color's brightness.
    fab.setColorNormal(primaryColor);
    fab.setColorPressed(ResourceUtils.adjustBrightness(primaryColor, 0.8f));
    fab.setColorRipple(ResourceUtils.adjustBrightness(primaryColor, 1.1f));

    ObservableScrollView scrollView = (ObservableScrollView)rootView.findViewById(R.id.scrollView);
    // The button is tied to the scroll view so the library can show and hide it as the list
    // scrolls.
    fab.attachToScrollView(scrollView);

    fab.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        NavigationManager.getInstance().goToScreen2(Destination.CUSTOM_TRAINING_WIZARD, fragmentId, null);
      }});
    
    return rootView;
  }

  @Override
  public void onResume() {
    super.onResume();
    // Cards are built and the sync listener attached only while the fragment is actually resumed.
    if(isResumed()) {
      populateCards();
      attachSyncListener();
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == R.id.menu_edit) {
      toggleEditMode(true, true);
      return true;
    } else if (item.getItemId() == R.id.menu_refresh) {
      // A full sync; RetrySyncCallback shows a retry snackbar if it fails.
      syncManager.sync(activity, new RetrySyncCallback(this) );
      return true;
    }
    return false;
  }

  @Override
  public void onPrepareOptionsMenu(Menu menu) {
    super.onPrepareOptionsMenu(menu);
    if (isInEditMode) {
      menu.findItem(R.id.menu_edit).setIcon(R.drawable.ic_close);
    } else {
      menu.findItem(R.id.menu_edit).setIcon(R.drawable.ic_edit);
    }
  }

  /**
   * Waits for a pending sync instead of starting a refresh on top of it; either way the cards are
   * rebuilt when it ends, with a retry snackbar added on error.
   */
  public void attachSyncListener() {
    SessionCallback callback = new SessionCallback() {
      @Override
      public void onSuccess() {
        // The session reports failures through onSuccess too, so a nonzero lastErrorCode is routed
        // to onSyncFailed.
        int lastErrorCode = App.instance.getSessionState().lastErrorCode;
        if (lastErrorCode != 0) {
          onSyncFailed(lastErrorCode);
          return;
        }
        if(isAdded()) {
          populateCards();
        }
      }

      public void onSyncFailed(int errorCode) {
        if(isAdded()) {
          populateCards();
          showErrorWithRetry();
        }
      }
    };
    if (syncManager.syncPending) {
      syncManager.waitForSync( null, callback );
    } else {
      syncManager.refresh( 0, callback );
    }
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putBoolean("isInEditMode", isInEditMode);
  }

  public void showErrorWithRetry() {
    Toaster.showSnackbarResources(R.string.error_api_general_short, R.string.dialog_retry,
        new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        syncManager.sync( activity, new RetrySyncCallback(CustomTrainingFragment.this) );
      }
    });
  }
  
  /**
   * Only sets the flag and invalidates the menu so onPrepareOptionsMenu swaps the icon; card views
   * change only when animate is true.
   */
  public void setEditMode(boolean editModeOn, boolean animate, boolean keepScrollPosition) {
    isInEditMode = editModeOn;
    activity.invalidateOptionsMenu();
    if(animate) {
      if(keepScrollPosition) {
        final int scrollPercent;
        ScrollView scrollView = (ObservableScrollView)rootView.findViewById(R.id.scrollView);
        int max = Math.max(0, scrollView.getChildAt(0).getHeight() - scrollView.getHeight());
        // Example: content 3000 px in a 1000 px view gives max 2000; scrollY 500 gives 25%, and if
        // the content then grows to 4000 px, onTransitionEnd scrolls to 750.
        scrollPercent = max > 0 ? (scrollView.getScrollY() * 100) / max : 0;
        cardReorderHelper.updateLayoutAnimated(new androidx.transition.Transition.TransitionListener() {
          @Override
          public void onTransitionEnd(androidx.transition.Transition animation) {
            // Restore the relative scroll position once the layout has changed
            if(isInEditMode) {
              ScrollView scrollView = (ObservableScrollView)rootView.findViewById(R.id.scrollView);
              scrollView.smoothScrollTo(0,
                  (scrollPercent * Math.max(0, scrollView.getChildAt(0).getHeight() - scrollView.getHeight())) / 100);
            }
          }
          
          @Override
          public void onTransitionStart(androidx.transition.Transition animation) {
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
      } else {
        cardReorderHelper.updateLayout();
      }
    }
  }
  
  
  /**
   * Leaving edit mode is always immediate; entering it waits for any pending sync to finish first.
   */
  public void toggleEditMode(final boolean animate, final boolean keepScrollPosition) {
    if(isInEditMode) {
      // In edit mode we switch back to view mode even if we're syncing
      setEditMode(!isInEditMode, animate, keepScrollPosition);
      customProgramHelper.dirty = isInEditMode; // Should always be false
      // We're now in view mode, sync
      syncManager.refresh(0, null);
    } else if(syncManager.syncPending) {
      // If we aren't in edit mode and we're currently syncing,
      // we wait for the sync to finish before we
      // toggle to edit mode
      syncManager.sync(activity, new SessionCallback() {
        @Override
        public void onSuccess() {
          int lastErrorCode = App.instance.getSessionState().lastErrorCode;
          if (lastErrorCode != 0) {
            onSyncFailed(lastErrorCode);
            return;
          }
          if (isAdded()) {
            toggleEditMode(animate, keepScrollPosition);
          }
        }

        public void onSyncFailed(int errorCode) {
          if(isAdded()) {
            showErrorWithRetry();
            toggleEditMode(animate, keepScrollPosition);
          }
        }
      });
    } else {
      // If we aren't in edit mode and we aren't syncing we're free
      // to toggle edit mode on/off
      setEditMode(!isInEditMode, animate, keepScrollPosition);
      // dirty mirrors the mode, so a recreated view restarts in edit mode, and onStop clears it.
      customProgramHelper.dirty = isInEditMode;
      if(!isInEditMode) {
        // If we're now in view mode, sync
        syncManager.refresh(0, null);
      }
    }
  }
}
