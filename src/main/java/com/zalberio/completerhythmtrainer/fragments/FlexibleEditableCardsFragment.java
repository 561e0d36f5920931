/*
 * Base class for card screens with an edit mode. setupCards finds either one card list or a left
 * and right column pair and passes them to CardReorderHelper, which animates the cards when the
 * mode changes. isInEditMode and hasBeenInEditMode are restored in onCreateView and saved in
 * onSaveInstanceState. setEditMode updates the floating action button, the right text view, the
 * menu icon and the card animation. QuickCustomDrillsFragment always counts as editing and can
 * never leave edit mode.
 */
package com.zalberio.completerhythmtrainer.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.zalberio.completerhythmtrainer.CardReorderHelper;
import com.zalberio.completerhythmtrainer.R;

public class FlexibleEditableCardsFragment extends FlexibleSpaceWithFloatingActionButtonFragment
    implements CardReorderHelper.Listener {
  public CardReorderHelper cardsAdapter;
  public LinearLayout leftCardsList, leftColumn, rightColumn;
  /**
   * hasBeenInEditMode turns true the first time edit mode is entered, and nothing here resets it.
   */
  public boolean isInEditMode = false, hasBeenInEditMode = false;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Restored before super.onCreateView, so anything the superclass does while building the view
    // sees the saved mode.
    if (savedInstanceState != null) {
      isInEditMode = savedInstanceState.getBoolean("isInEditMode");
      hasBeenInEditMode = savedInstanceState.getBoolean("hasBeenInEditMode");
    }

    return super.onCreateView(inflater, container, savedInstanceState);
  }

  /**
   * Gets the list of cards from the layout.
   * Finds whether we have a single list or two columns and creates the
   * helper that manages them.
   */
  @Override 
  public void setupCards() {
    View listOfCards = rootView.findViewById(R.id.list_of_cards);
    if (listOfCards != null) {
      leftCardsList = (LinearLayout) listOfCards;
    } else {
      leftColumn = (LinearLayout) rootView.findViewById(R.id.list_of_cards_left);
      rightColumn = (LinearLayout) rootView.findViewById(R.id.list_of_cards_right);
      leftCardsList = leftColumn;
    }

    cardsAdapter = new CardReorderHelper(activity, this, scrollView,
      leftCardsList, leftColumn, rightColumn);
  }

  /**
   * Subclasses can return false to forbid edit mode; isEditing, setEditMode and isMenuItemEnabled
   * all check it.
   */
  public boolean canEnterEditMode() {
    return true;
  }

  public boolean isEditing() {
    if (this instanceof QuickCustomDrillsFragment) {
      // Force edit mode
      return true;
    } else {
      if (!canEnterEditMode()) {
        return false;
      } else {
        return isInEditMode;
      }
    }
  }

  @Override
  public void onResumeEditState() {
    if (isEditing()) {
      fabDisabled = false;
      showFloatingActionButton();
    }
  }

  public void setEditMode(boolean isEditing, boolean animate, boolean keepScrollPercent) {
    // A rejected request changes no state: either entering edit mode when it is not allowed, or
    // leaving it in QuickCustomDrillsFragment.
    if ((isEditing && !canEnterEditMode()) ||
        (!isEditing && this instanceof QuickCustomDrillsFragment)) {
      return;
    }

    isInEditMode = isEditing;
    if (isInEditMode) {
      hasBeenInEditMode = true;
    }

    // Uses isEditing rather than isInEditMode, so that forced editing also shows the button.
    if (isEditing()) {
      hideRightText = true;

      rightTextView.setVisibility(View.INVISIBLE);

      fabDisabled = false;
      showFloatingActionButton();
    } else {
      fabDisabled = true;
      hideFloatingActionButton();

      hideRightText = false;
      // The pop-in runs only if the text was visible enough, with alpha at least 0.05. It scales
      // from 0 to full size over 200 ms.
      if (animate && rightTextView.getAlpha() >= 0.05f) {
        rightTextView.setVisibility(View.VISIBLE);
        rightTextView.animate().cancel();

        rightTextView.setScaleX(0.0f);
        rightTextView.setScaleY(0.0f);
        rightTextView.animate().scaleX(1.0f).scaleY(1.0f).setDuration(200).start();
      }
    }

    // Rebuilding the menu lets onPrepareOptionsMenu swap the edit and close icons.
    activity.invalidateOptionsMenu();

    if (animate) {
      if (keepScrollPercent) {
        // The scroll position is kept as a whole percent. For example, position 300 of a range of
        // 1200 gives 25, and callback a then scrolls to 25% of the new range if still editing. A
        // range of 0 gives 0, which avoids dividing by zero.
        final int scrollPercent = (maxScrollRange > 0) ? 
          (100 * getScrollPosition() / maxScrollRange) : 0;

        cardsAdapter.animateCardsWithListener(new b1.i_2.d_2() {
          @Override 
          public void a(b1.i_2 animator) {
            if (isInEditMode) {
              scrollView.smoothScrollTo(0, (maxScrollRange * scrollPercent) / 100);
            }
          }

          @Override public void b(b1.i_2 animator) {}
          @Override public void c(b1.i_2 animator) {}
          @Override public void d(b1.i_2 animator) {}
          @Override public void e(b1.i_2 animator) {}
        });
      } else {
        cardsAdapter.animateCards();
      }
    }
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

  @Override 
  public boolean onOptionsItemSelected(MenuItem menuItem) {
    switch (menuItem.getItemId()) {
      case R.id.menu_edit:
        toggleEditMode(true, true);
        return true;
      default:
        break;
    }
    return false;
  }

  @Override
  public boolean isMenuItemEnabled(int menuItemId) {
    if (menuItemId == R.id.menu_edit) {
      // The edit item is disabled for QuickCustomDrillsFragment, because it cannot leave edit
      // mode. All other items defer to the activity.
      return (canEnterEditMode() && !(this instanceof QuickCustomDrillsFragment));
    }
    return activity.isMenuItemAvailable(menuItemId);
  }

  @Override 
  public void onSaveInstanceState(Bundle savedInstanceState) {
    super.onSaveInstanceState(savedInstanceState);

    savedInstanceState.putBoolean("isInEditMode", isInEditMode);
    savedInstanceState.putBoolean("hasBeenInEditMode", hasBeenInEditMode);
  }

  public void toggleEditMode(boolean animate, boolean keepScrollPercent) {
    // For QuickCustomDrillsFragment this requests false, which setEditMode ignores.
    setEditMode(!isEditing(), animate, keepScrollPercent);
  }

  @Override 
  public void onPageChanged(int page) {

  }
}
