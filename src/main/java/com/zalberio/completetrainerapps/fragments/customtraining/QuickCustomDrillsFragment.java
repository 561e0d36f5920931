/*
 * Shows the user's quick custom drills as editable cards in one or two columns and lets the user
 * open, edit, delete with undo, reorder, cut, copy and paste them. The order and contents come
 * from storage reached through ValueUtils, and drillUids caches that order so its indexes match
 * card positions in cardEditor. Each card action changes storage first, re-reads drillUids, and
 * then asks cardEditor to animate the same change, which keeps the two in step. The clipboard is
 * programHelper.selection, which can also hold drills of a custom program, so drills move between
 * programs and this list; after any selection change the menu is invalidated and cards are
 * refreshed so paste and cut states update. A deleted drill waits in pendingDrill and pendingIndex
 * until the undo snackbar calls confirmPendingInsert.
 */
package com.zalberio.completetrainerapps.fragments.customtraining;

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
import android.text.Html;

import androidx.transition.Transition;

import unnamed.AppDialog;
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
import java.util.Arrays;
import java.util.List;

public class QuickCustomDrillsFragment extends FlexibleEditableCardsFragment {

  /**
   * When set and the license is valid, onResumeFragment opens this drill.
   */
  public String pendingUid;
  /**
   * Cached drill keys in display order, re-read from storage after every change; index i is the
   * card at position i in cardEditor.
   */
  public String[] drillUids;
  /**
   * The last deleted drill as {uid, stored serialized drill}, kept so undo can restore it; set
   * back to null once restored.
   */
  public String[] pendingDrill;
  /**
   * Position the deleted drill held, as returned by deleteCustomDrill; undo reinserts it there.
   */
  public int pendingIndex;
  /**
   * Value pendingIndex is reset to after an undo; note it equals the first card position.
   */
  public final static int NO_INDEX = 0;
  /**
   * Chosen once in onCreateView from a width estimate and read by every card built later.
   */
  public boolean useAltActionBar = false;
  public CustomProgramManager programHelper;
  /**
   * Theme color as a hex string, placed in a font tag so field values in HTML descriptions stand
   * out.
   */
  public String valueColor;

  /**
   * The header shows the name of the hub card that opens this screen.
   */
  @Override
  public String getTitle() {
    return getString(R.string.quick_custom_drills_title);
  }

  @SuppressWarnings("deprecation")
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // The base class must run first; inflateLayout and the dimension lookups below rely on what it
    // sets up.
    super.onCreateView(inflater, container, savedInstanceState);

    programHelper = app.getAuxState(true);

    rootView = inflateLayout(R.layout.fragment_base_flexiblespace, 
      R.layout.fragment_flexible_cards, container, ResourceUtils.getThemeColor(R.attr.App_ActionBarCustomDrillsColor, activity));
    // One column holds list_of_cards; two columns hold a left and a right list.
    boolean twoColumns = rootView.findViewById(R.id.list_of_cards) == null;

    valueColor = ResourceUtils.colorToHex(ResourceUtils.getThemeColor(R.attr.App_CardCustomDrillFieldValue, activity));

    // The width estimate is a running sum: each value below adds its part to the one before. Gaps
    // around the columns come first, three with two columns and two with one, each widened by 4dp
    // before API 21. For example, with a 10px padding on API 21+, one column gives 20 and two give
    // 30.
    int colWidth = (
      getResources().getDimensionPixelSize(R.dimen.listOfCards_padding) +
      (Build.VERSION.SDK_INT < 21 ? activity.contextHelper.dpToPx(4) : 0)
    ) * (twoColumns ? 3 : 2);

    // Adds the action bar's left and right padding once per column.
    int colWidthActionBar =
      (getResources().getDimensionPixelSize(R.dimen.card_actionBar_paddingLeft) +
      getResources().getDimensionPixelSize(R.dimen.card_actionBar_paddingRight)) *
      (twoColumns ? 2 : 1) + colWidth;

    // Adds five action icons per column, 16dp wide on screens narrower than 600dp and 18dp
    // otherwise, each with its padding on both sides.
    int colWidthActionIcon =
      (activity.contextHelper.dpToPx(activity.contextHelper.getScreenWidthDp() < 600 ? 16.0F : 18.0F) +
      getResources().getDimensionPixelSize(R.dimen.card_actionIcon_paddingLR) * 2) *
      (twoColumns ? 10 : 5) + colWidthActionBar;

    // Adds four action paddings per column.
    int colWidthActionPad =
      getResources().getDimensionPixelSize(R.dimen.card_action_padding) *
      (twoColumns ? 8 : 4) + colWidthActionIcon;

    // Adds the measured width of the upper-cased edit label per column, and the next value does
    // the same for the delete label.
    int colWidthActionEdit =
      textWidth(getResources().getString(R.string.card_action_edit).toUpperCase(),
      getResources().getDimensionPixelSize(R.dimen.card_action_textSize)) *
      (twoColumns ? 2 : 1) + colWidthActionPad;

    int colWidthActionDelete =
      textWidth(getResources().getString(R.string.dialog_delete).toUpperCase(),
      getResources().getDimensionPixelSize(R.dimen.card_action_textSize)) *
      (twoColumns ? 2 : 1) + colWidthActionEdit;

    // The alternative action bar is used when the regular one does not fit the screen width
    useAltActionBar = colWidthActionDelete > activity.contextHelper.getScreenWidth();

    initLayout();
    refresh(0);
    return rootView;
  }

  /**
   * Builds the card for one stored drill and wires its open, edit, delete, cut, copy, paste and
   * move actions. Returns null when the stored drill cannot be parsed; the stored strings are
   * logged and the error reported, and refreshCards then deletes that drill.
   */
  public final View createDrillCard(final String uid) {
    CustomDrill customDrill;
    try {
      customDrill = ValueUtils.loadCustomDrill(uid);
    } catch (IllegalArgumentException e) {
      String serializedData = ValueUtils.getCustomDrillValue(uid);
      String serializedDrills = ValueUtils.getCustomDrillsString();
      DebugLogger.log(
        "IllegalArgumentException when getting a quick custom drill. " +
        "Uid: " + uid + ", customDrill string: " +
        serializedData + ", customDrills string: " +
        serializedDrills
      );
      ErrorReporter.report(e);
      return null;
    }

    // A drill with zero questions gets the layout without a score field.
    int numberOfQuestions = customDrill.getProperty("questions", 0);

    View card = layoutInflater.inflate(
      numberOfQuestions != 0 ? R.layout.card_quick_custom_drill_score
      : R.layout.card_quick_custom_drill_no_score, cardColumn, false
    );

    // Name mode 2 shows the custom name when one exists; any other mode, or a missing custom name,
    // falls back to the type name.
    if (
      (
        customDrill.getProperty("name", 1) == 2
      ) && (
        customDrill.getCustomName() != null
      )
    ) {
      ((TextView)card.findViewById(R.id.card_title)).setText(
        customDrill.getCustomName()
      );
    } else {
      ((TextView)card.findViewById(R.id.card_title)).setText(
        customDrill.getTypeName()
      );
    }

    // Mode 1 shows the plain generated description, mode 2 the user's text, and anything else,
    // including the default 0, the HTML description with values colored by valueColor.
    int descriptionMode = customDrill.getProperty("description", 0);
    if (descriptionMode == 1) {
      ((TextView)card.findViewById(R.id.card_text)).setText(
        customDrill.getDescription(activity)
      );
    } else if (descriptionMode == 2) {
      ((TextView)card.findViewById(R.id.card_text)).setText(
        customDrill.getCustomDescription()
      );  
    } else {
      ((TextView)card.findViewById(R.id.card_text)).setText(
        Html.fromHtml(customDrill.getHtmlDescription(activity, "<font color=\"" + valueColor + "\">"))
      );
    }

    ImageView image = ((ImageView)card.findViewById(R.id.card_image));
    image.setImageResource(DrillUtils.getDrillImage(customDrill.type));

    // Only the score layout has card_score; a stored score of zero or less shows the placeholder.
    if (numberOfQuestions != 0) {
      TextView score = (TextView)card.findViewById(R.id.card_score);
      int scoreValue = customDrill.getProperty("score", 0);
      if (scoreValue > 0) {
        score.setText("" + scoreValue);
      } else {
        score.setText(R.string.no_score_placeholder);
      }
    }

    // A zero color means the theme gives no tint, so the image keeps its own colors.
    int imageTintColor = ResourceUtils.getColorFromAttr(activity,
      R.attr.App_CardDrillImageTint);
    if (imageTintColor != 0) {
      image.setColorFilter(imageTintColor, PorterDuff.Mode.SRC_IN);
    }

    View.OnClickListener openListener = new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        openDrill(uid);
      }
    };

    // Before API 21 the listener goes on the card_selector frame instead of the whole card.
    if (Build.VERSION.SDK_INT >= 21) {
      card.setOnClickListener(openListener);
    } else {
      ((FrameLayout)card.findViewById(R.id.card_selector)).setOnClickListener(
        openListener
      );
    }

    // The stub is inflated with the chosen bar, so both bar layouts must contain every action id
    // used below.
    ViewStub actionBarStub = ((ViewStub)card.findViewById(R.id.card_action_bar_stub));
    actionBarStub.setLayoutResource(
      useAltActionBar ? R.layout.editable_card_action_bar_alt :
      R.layout.editable_card_action_bar
    );
    View actionBar = actionBarStub.inflate();

    // Edit reloads the drill at click time, so it uses the latest stored version rather than the
    // one the card was built from, then resets ValueUtils state and opens the time signature
    // screen with the drill's uid.
    actionBar.findViewById(R.id.card_edit).setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          CustomDrill customDrill = ValueUtils.loadCustomDrill(uid);

          Bundle bundle = new Bundle();
          bundle.putString("customDrillUID", uid);

          CustomDrill.prepareForEditing(customDrill.type);

          ValueUtils.reset();

          NavigationManager.getInstance().goToScreen2(Destination.TIME_SIGNATURES, fragmentId, bundle);
        }
      }
    );

    // Delete clears the clipboard first when it holds this drill, so a later paste cannot point at
    // a removed drill. The stored string is read before deleteCustomDrill so undo can write it
    // back.
    actionBar.findViewById(R.id.card_delete).setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          boolean clipBoardInvolvedInRemoval = false;
          if (
            programHelper.selection != null &&
            programHelper.selection.containsQuickDrill(uid)
          ) {
            programHelper.selection = null;
            clipBoardInvolvedInRemoval = true;
          }
          
          pendingDrill = new String[]{
            uid,
            App.getStringPreference("customDrill_" + uid, "")
          };
          pendingIndex = ValueUtils.deleteCustomDrill(uid);

          drillUids = ValueUtils.getCustomDrillKeys();

          activity.invalidateOptionsMenu();

          // With no drills left there is no card to animate away, so the screen goes to type
          // selection and shows the undo snackbar at once; confirmPendingInsert only rebuilds a
          // card if this fragment is still added.
          if (drillUids == null || drillUids.length == 0) {
            ValueUtils.reset();
            NavigationManager.getInstance().goToScreen2(Destination.TYPE_SELECT, fragmentId, null);
            Toaster.showSnackbarResources(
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
            // onTransitionEnd and onTransitionCancel show the same undo snackbar; the other
            // callbacks do nothing.
            cardEditor.removeCard(pendingIndex,
            new Transition.TransitionListener() {
              @Override
              public void onTransitionEnd(Transition transition) {
                Toaster.showSnackbarResources(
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
              public void onTransitionCancel(Transition transition) {
                Toaster.showSnackbarResources(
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
              public void onTransitionStart(Transition transition) {}

              @Override
              public void onTransitionPause(Transition transition) {}

              @Override
              public void onTransitionResume(Transition transition) {}
            });
          }
        }
      }
    );

    // Cut toggles: pressing it on the drill already cut clears the clipboard, otherwise it
    // replaces the clipboard with a cut of this single drill. The third argument false marks one
    // drill; the menu uses true for all drills.
    actionBar.findViewById(R.id.card_cut).setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if (
            programHelper.selection != null &&
            programHelper.selection.isCut && 
            programHelper.selection.containsQuickDrill(uid)
          ) {
            programHelper.selection = null;
          } else {
            programHelper.selection = new CustomProgramSelection(true, uid, false);
          }
          activity.invalidateOptionsMenu();
          cardEditor.refreshCards();
        }
      }
    );

    // Copy toggles the same way as cut, with isCut false.
    actionBar.findViewById(R.id.card_copy).setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if (
            programHelper.selection != null &&
            !programHelper.selection.isCut &&
            programHelper.selection.containsQuickDrill(uid)
          ) {
            programHelper.selection = null;
          } else {
            programHelper.selection = new CustomProgramSelection(false, uid, false);
          }
          activity.invalidateOptionsMenu();
          cardEditor.refreshCards();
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

    // Move up swaps this key with the one before it in freshly read storage. For [a, b, c] and uid
    // c at 2, storage becomes [a, c, b] and moveCardUp(1) runs. If the uid is not found,
    // movedPosition stays -1 and nothing is saved.
    actionBar.findViewById(R.id.card_move_up).setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          int movedPosition = -1;
          // The first card cannot move up, so the editor only signals that.
          if (drillUids[0].equals(uid)) {
            cardEditor.signalCannotMove(0);
          } else {
            int position = -1;
            String[] drills = ValueUtils.getCustomDrillKeys();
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
                ValueUtils.setCustomDrillKeys(drills);
              }
            }

            drillUids = ValueUtils.getCustomDrillKeys();
            cardEditor.moveCardUp(movedPosition);
          }
        }
      }
    );

    // Move down mirrors move up. For [a, b, c] and uid a at 0, storage becomes [b, a, c] and
    // moveCardDown(1) runs.
    actionBar.findViewById(R.id.card_move_down).setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          String[] drills;
          
          int movedPosition = -1;
          if (drillUids[drillUids.length - 1].equals(uid)) {
            cardEditor.signalCannotMove(drillUids.length - 1);
          } else {
            int position = -1;
            drills = ValueUtils.getCustomDrillKeys();

            if (drills != null) {
              // Starting at drills.length means a uid not found fails the check below, so nothing
              // is swapped and movedPosition stays -1.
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
                ValueUtils.setCustomDrillKeys(drills);
              }
            }

            drillUids = ValueUtils.getCustomDrillKeys();
            cardEditor.moveCardDown(movedPosition);
          }
        }
      }
    );

    return card;
  }

  /**
   * Without a valid license a buy dialog is shown instead. Otherwise the drill is loaded, its
   * serialized form is stored under tempCustomDrill for the drill session, and the session starts
   * for the drill's type with flags marking it as opened from a quick drill card.
   */
  public final void openDrill(String uid) {
    if (app.activityTracker.licenseValid) {
      CustomDrill customDrill;
      try {
        customDrill = ValueUtils.loadCustomDrill(uid);
      } catch (IllegalArgumentException e) {
        String serializedData = ValueUtils.getCustomDrillValue(uid);
        String serializedDrills = ValueUtils.getCustomDrillsString();
        DebugLogger.log(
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
      App.putString(
        "tempCustomDrill",
        customDrill.serialize()
      );
      bundle.putString("customDrillUID", uid);
      bundle.putBoolean("comingDirectlyFromCustomDrillCard", true);

      ValueUtils.reset();

      AppHelper.startDrillSession(customDrill.type, fragmentId, bundle, 0);
    } else {
      UiDialogs.showBuyDialog(activity, R.string.dialog_locked_drill_title, R.string.dialog_locked_custom_drills);
    }
  }

  public void onResumeFragment() {
    if (app.activityTracker.licenseValid && pendingUid != null) {
      openDrill(pendingUid);
    }
  }

  /**
   * Copy all and cut all are always enabled. Paste entries need edit mode and a clipboard of the
   * matching kind, which may come from a program or from this list.
   */
  @Override
  public boolean isMenuItemEnabled(int menuItemId) {
    switch(menuItemId) {
      case R.id.menu_copy_all_drills:
      case R.id.menu_cut_all_drills: {
        return true;
      }
      case R.id.menu_paste_all_drills: {
        boolean state = false;
        if (programHelper != null && isEditing()) {
          CustomProgramSelection clipBoard = programHelper.selection;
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
          CustomProgramSelection clipBoard = programHelper.selection;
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
  public void populateCards() {
    super.populateCards();

    refreshCards();
  }

  @Override
  public void onDataChanged() {
    if (viewsCreated) {
      refreshCards();
    }
  }

  /**
   * Rebuilds every card from storage and does nothing while the fragment is not added. An empty
   * stored string means there are no drills, so the screen goes to type selection instead.
   */
  public final void refreshCards() {
    if (isAdded()) {
      if (!ValueUtils.getCustomDrillsString().equals("")) {
        // A non-null leftColumn means the two-column layout, where rightColumn is expected too;
        // filling starts in the left column.
        if (leftColumn != null) {
          leftColumn.removeAllViews();
          rightColumn.removeAllViews();
          cardColumn = leftColumn;
        } else {
          cardColumn.removeAllViews();
        }

        drillUids = ValueUtils.getCustomDrillKeys();
        for (int i = 0; i < drillUids.length; i++) {
          // The right column starts at index (n + 1) / 2, so the left column takes the extra card:
          // five drills split three and two, four split two and two.
          if (rightColumn != null && i == ((drillUids.length + 1) / 2)) {
            cardColumn = rightColumn;
          }
          View card = createDrillCard(drillUids[i]);
          // An unreadable drill is deleted and the rebuild retried on the next message loop pass,
          // leaving the cards built so far until then.
          if (card == null) {
            // The drill could not be read: delete it and rebuild the cards later
            ValueUtils.deleteCustomDrill(drillUids[i]);
            final QuickCustomDrillsFragment self = this;
            rootView.post(new Runnable() {
              @Override
              public void run() {
                self.refreshCards();
              }
            });
            return;
          }
          cardColumn.addView(card);
          // Runs after addView so the card at i exists and drillUids is current when its state is
          // set.
          onCardChanged(i);
        }
      } else {
        NavigationManager.getInstance().goToScreen2(Destination.TYPE_SELECT, fragmentId, null);
      }

      activity.invalidateOptionsMenu();
    }
  }

  /**
   * Sets edit mode, whether paste is available (any clipboard kind), and the cut mark, which shows
   * only while editing when a cut clipboard holds this drill or all quick drills. drillUids must
   * already match the card positions.
   */
  @Override
  public void onCardChanged(int position) {
    CustomProgramSelection clipBoard =
      programHelper.selection;

    cardEditor.setCardState(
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
      clipBoard.isCut &&
      (
        clipBoard.containsQuickDrill(drillUids[position]) ||
        clipBoard.isAllQuickDrills()
      )
    );
  }

  @Override
  public void onFabAnimationEnd() {
    // Clears ValueUtils state before going to type selection, as every other navigation from this
    // screen does.
    ValueUtils.reset();
    NavigationManager.getInstance().goToScreen2(Destination.TYPE_SELECT, fragmentId, null);
  }

  public void onBackToCustomTraining() {

    ValueUtils.reset();
    NavigationManager.getInstance().goToScreen2(Destination.CUSTOM_TRAINING, fragmentId, null);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case R.id.menu_copy_all_drills:
        // Third argument true selects all drills; uid null since no single drill is chosen.
        programHelper.selection = new CustomProgramSelection(false, null, true);
        activity.invalidateOptionsMenu();
        cardEditor.refreshCards();
        return true;
      case R.id.menu_cut_all_drills:
        programHelper.selection = new CustomProgramSelection(true, null, true);
        activity.invalidateOptionsMenu();
        cardEditor.refreshCards();
        return true;
      case R.id.menu_paste_all_drills:
        // Menu pastes pass no target card.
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
   * Pastes the clipboard after the card targetUid; an all-drills clipboard is handed to
   * pasteAllDrills, and an empty or other kind of clipboard does nothing. A cut clipboard is
   * cleared after the paste, a copied one stays for more pastes.
   */
  public final void pasteDrill(String targetUid) {
    final CustomProgramSelection clipBoard = programHelper.selection;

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

    // A cut quick drill pasted in this list is a move, not a copy. For [a, b, c, d], cutting a and
    // pasting on c removes a to give [b, c, d], then inserts at indexOf(c) + 1 = 2, giving [b, c,
    // a, d] and moveCard(0, 2). A null target gives indexOf = -1, so the drill goes to the front.
    if (clipBoard.isCut && clipBoard.isQuickDrill()) {
      int sourceCardPosition = -1;

      for (int i = 0; i < drillUids.length; i++) {
        if (drillUids[i].equals(clipBoard.extra)) {
          sourceCardPosition = i;
          break;
        }
      }

      String sourceUid = clipBoard.extra;
      List<String> drills =
          new ArrayList<String>(Arrays.asList(ValueUtils.getCustomDrillKeys()));
      int targetCardPosition;
      // Pasting onto itself keeps storage unchanged; moveCard gets the same position twice.
      if (sourceUid.equals(targetUid)) {
        targetCardPosition = drills.indexOf(sourceUid);
      } else {
        drills.remove(sourceUid);
        targetCardPosition = drills.indexOf(targetUid) + 1;
        drills.add(
          targetCardPosition,
          sourceUid
        );
        ValueUtils.setCustomDrillKeys(drills.toArray(new String[0]));
      }

      drillUids = ValueUtils.getCustomDrillKeys();
      cardEditor.moveCard(sourceCardPosition, targetCardPosition);
    } else {
      String drillString;

      if (clipBoard.isQuickDrill()) {
        drillString = ValueUtils.getCustomDrillValue(clipBoard.extra);
      } else {
        CustomProgram program = programHelper.getPrograms()
          .get(clipBoard.programUid);
        
        CustomDrill sourceDrill;
        if (program.isWithChapters()) {
          sourceDrill = program
            .getChapter(clipBoard.chapterUid)
            .getDrill(clipBoard.drillUid)
            .getCustomDrill();
        } else {
          sourceDrill = program
            .getDrill(clipBoard.drillUid)
            .getCustomDrill();
        }
        
        // Star thresholds and the forced time limit are set to the type defaults before
        // serializing, so the quick drill does not keep the program's scoring settings.
        DrillConfig config = sourceDrill.getConfig();
        DrillConfig defaultConfig = DrillConfig.getDefaultConfig(sourceDrill.type);
        config.maxWrongAnswers_4stars = defaultConfig.maxWrongAnswers_4stars;
        config.maxWrongAnswers_3stars = defaultConfig.maxWrongAnswers_3stars;
        config.maxWrongAnswers_2stars = defaultConfig.maxWrongAnswers_2stars;
        config.forcedTimeLimit = defaultConfig.forcedTimeLimit;
        
        drillString = sourceDrill.serialize();
      }

      // Storage creates a new key for the pasted drill and returns where it went, which is also
      // the card position.
      int position = ValueUtils.insertCustomDrill(drillString, targetUid);

      drillUids = ValueUtils.getCustomDrillKeys();

      View card = createDrillCard(drillUids[position]);

      cardEditor.insertCard(card, position);

      // Cutting from a program removes the source drill from its chapter or from the program. The
      // program then gets a new version and its outdated scores are removed, and it is saved in
      // the background; the pruned flag tells the save whether scores changed.
      if (clipBoard.isCut && clipBoard.isProgramDrill()) {
        CustomProgram program = programHelper.getPrograms().get(clipBoard.programUid);
        if (program.isWithChapters()) {
          CustomProgramChapter chapter = program.getChapter(clipBoard.chapterUid);
          chapter.getDrills().remove(chapter.getDrill(clipBoard.drillUid));
        } else {
          program.getDrills().remove(program.getDrill(clipBoard.drillUid));
        }

        program.setVersion();
        boolean pruned = programHelper.removeOutdatedScores(program.getUID());
        programHelper.saveDataInBackground(program.getUID(), false, false, pruned);
      }
    }

    if (clipBoard.isCut) {
      programHelper.selection = null;
    }

    activity.invalidateOptionsMenu();
    cardEditor.refreshCards();
  }

  /**
   * Pastes every clipboard drill after targetUid. Cutting all quick drills onto this same list
   * moves nothing, so only the clipboard is cleared. The clipboard is always cleared here, even
   * after a copy.
   */
  public final void pasteAllDrills(String targetUid) {
    final CustomProgramSelection clipBoard = programHelper.selection;

    if (
      clipBoard == null || (
        !clipBoard.isAllProgramDrills() &&
        !clipBoard.isAllQuickDrills()
      )
    ) {
      return;
    }

    if (!clipBoard.isCut || !clipBoard.isAllQuickDrills()) {
      // All strings are collected before any insert, so copying all quick drills reads only the
      // drills that existed before the paste.
      List<String> drillStrings = new ArrayList<String>();
      if (clipBoard.isAllQuickDrills()) {
        for (int i = 0; i < drillUids.length; i++) {
          drillStrings.add(ValueUtils.getCustomDrillValue(drillUids[i]));
        }
      } else {
        CustomProgram program = programHelper.getPrograms()
          .get(clipBoard.programUid);
        List<CustomProgramDrill> drills;
        if (program.isWithChapters()) {
          drills = program.getChapter(clipBoard.chapterUid).getDrills();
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

      // Each drill goes after the one inserted before it, which keeps clipboard order. With target
      // t and drills s1, s2: s1 goes after t, then s2 after s1.
      for (int i = 0; i < drillStrings.size(); i++) {
        int position = ValueUtils.insertCustomDrill(drillStrings.get(i), targetUidLocal);

        drillUids = ValueUtils.getCustomDrillKeys();
        View card = createDrillCard(drillUids[position]);
        cardEditor.insertCard(card, position);
        targetUidLocal = drillUids[position];
      }

      // Cutting all drills of a program empties its chapter or drill list, then bumps the version,
      // prunes scores and saves as in pasteDrill.
      if (clipBoard.isCut && clipBoard.isAllProgramDrills()) {
        CustomProgram program = programHelper.getPrograms().get(clipBoard.programUid);
        if (program.isWithChapters()) {
          program.getChapter(clipBoard.chapterUid).getDrills().clear();
        } else {
          program.getDrills().clear();
        }
        program.setVersion();
        boolean pruned = programHelper.removeOutdatedScores(program.getUID());
        programHelper.saveDataInBackground(program.getUID(), false, false, pruned);
      }
    }

    programHelper.selection = null;
    activity.invalidateOptionsMenu();
    cardEditor.refreshCards();
  }

  /**
   * Undo callback for a delete. It is static and takes the fragment so the snackbar can call it
   * after navigating away. A uid that no longer matches pendingDrill comes from an older snackbar
   * and is ignored.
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
    App.putString("customDrill_" + newUid, drill[1]);

    String[] oldDrills = ValueUtils.getCustomDrillKeys();
    List<String> drillsList;
    if (oldDrills != null) {
      drillsList = new ArrayList<String>(
        Arrays.asList(oldDrills)
      );
    } else {
      drillsList = new ArrayList<String>();
    }

    // The list may have shrunk since the delete, so the old index is capped at its size. A drill
    // deleted at index 4 from a list now holding two goes to index 2, the end.
    index = Math.min(
      index,
      drillsList.size()
    );

    drillsList.add(index, newUid);
    ValueUtils.setCustomDrillKeys(drillsList.toArray(new String[0]));
    fragment.drillUids = ValueUtils.getCustomDrillKeys();

    fragment.activity.invalidateOptionsMenu();

    // The card is only rebuilt when the fragment is still added; storage is restored either way.
    if (fragment.isAdded()) {
      View card = fragment.createDrillCard(fragment.drillUids[index]);

      fragment.cardEditor.restoreCard(card, index);
    }

    fragment.pendingDrill = null;
    fragment.pendingIndex = NO_INDEX;
  }


  /**
   * Width in pixels of the text drawn at the given size.
   */
  private int textWidth(String text, int textSize) {
    // Rounded up, so the width estimate in onCreateView never comes out too small.
    Paint paint = new Paint();
    paint.setTextSize(textSize);
    return (int) Math.ceil(paint.measureText(text));
  }

}
