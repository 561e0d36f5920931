/*
 * Base for card screens that have an edit mode. populateCards finds either one card column or a
 * left and right pair, then hands them and the scroll view to a CardEditor. setEditMode switches
 * the floating action button and the right-hand text, rebuilds the menu, and can relayout the
 * cards while keeping the scroll position by percentage. A QuickCustomDrillsFragment always counts
 * as editing, cannot leave edit mode, and does not show the edit menu item. editMode survives
 * recreation through the saved state.
 */
package com.zalberio.completetrainerapps.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.zalberio.completerhythmtrainer.R;
import com.zalberio.completetrainerapps.fragments.customtraining.QuickCustomDrillsFragment;

import unnamed.CardEditor;
import unnamed.CardEditorListener;

public class FlexibleEditableCardsFragment extends FlexibleSpaceWithFloatingActionButtonFragment
        implements CardEditorListener {

    public boolean editMode = false;

    /**
     * Created in populateCards, so setEditMode with animate set must not run before the cards are
     * populated.
     */
    public CardEditor cardEditor;

    /**
     * In a single-column layout leftColumn and rightColumn stay null.
     */
    public LinearLayout leftColumn, rightColumn, cardColumn;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // This key must match the one written in onSaveInstanceState.
            editMode = savedInstanceState.getBoolean("isInEditMode");
        }

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void populateCards() {
        // Get the list of cards, this could be a single column or a two column layout
        final View listOfCards = rootView.findViewById(R.id.list_of_cards);
        if (listOfCards != null) {
            // It's a single column layout, the cardColumn is our list of cards
            cardColumn = (LinearLayout)listOfCards;
        } else {
            // It's a two column layout, find the left and right columns and set the initial
            // active column to be the left one.
            leftColumn = (LinearLayout)rootView.findViewById(R.id.list_of_cards_left);
            rightColumn = (LinearLayout)rootView.findViewById(R.id.list_of_cards_right);
            cardColumn = leftColumn;
        }

        cardEditor = new CardEditor(activity,
                this,
                scrollView, cardColumn, leftColumn, rightColumn);
    }

    public final void refreshFabState() {
        if (isEditing()) {
            fabSuppressed = false;
            showFab();
        }
    }

    public boolean supportsEditMode() {
        return true;
    }

    public final boolean isEditing() {
        // Subclasses can turn off edit mode by overriding supportsEditMode. The instanceof check
        // wins over both supportsEditMode and the editMode flag.
        return this instanceof QuickCustomDrillsFragment || supportsEditMode() && editMode;
    }

    @Override
    public void onCardChanged(int cardPosition) {
    }

    @Override
    public final void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        if (editMode) {
            menu.findItem(R.id.menu_edit).setIcon(R.drawable.ic_close);
        } else {
            menu.findItem(R.id.menu_edit).setIcon(R.drawable.ic_edit);
        }
    }

    @Override
    public boolean isMenuItemVisible(final int itemId) {
        if (itemId == R.id.menu_edit) {
            // The edit item is shown only when editing can actually be toggled. Other items are
            // decided by the activity.
            return supportsEditMode() && !(this instanceof QuickCustomDrillsFragment);
        }

        return activity.isMenuItemVisible(itemId);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_edit) {
            toggleEditMode();
            return true;
        }

        return false;
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("isInEditMode", editMode);
    }

    public void toggleEditMode() {
        // This is based on isEditing, not the raw flag, so it agrees with what the screen
        // currently shows.
        setEditMode(!isEditing(), true, true);
    }

    public final void setEditMode(final boolean enable, final boolean animate, final boolean centerButtons) {
        // Turning edit mode on is refused when unsupported, and turning it off is refused for
        // QuickCustomDrillsFragment, so editMode is left untouched in those cases.
        if (enable && !supportsEditMode()) {
            return;
        }

        if (!enable && (this instanceof QuickCustomDrillsFragment)) {
            return;
        }

        editMode = enable;

        if (isEditing()) {
            hideRightText = true;
            rightText.setVisibility(View.INVISIBLE);
            fabSuppressed = false;
            showFab();
        } else {
            fabSuppressed = true;
            hideFab();

            hideRightText = false;
            // The pop-in animation runs only when the text is not faded out, judged by an alpha of
            // 0.05 or more.
            if (animate && rightText.getAlpha() >= 0.05f) {
                rightText.setVisibility(View.VISIBLE);
                rightText.animate().cancel();
                rightText.setScaleX(0);
                rightText.setScaleY(0);
                rightText.animate().scaleX(1).scaleY(1).setDuration(200).start();
            }
        }

        // Rebuilds the menu so onPrepareOptionsMenu can swap between the edit and close icons.
        activity.invalidateOptionsMenu();

        if (animate) {
            if (centerButtons) {
                // The scroll position is saved as a percentage because the relayout changes
                // maxScrollY. For example, scroll 300 out of 1200 gives 25. The guard avoids
                // dividing by zero when nothing can scroll.
                int percent = 0;
                if (maxScrollY > 0) {
                    percent = getCurrentScrollY() * 100 / maxScrollY;
                }
                // This returns early, so the plain updateLayout below runs only when animating
                // without centering. With animate false, no relayout happens at all.
                cardEditor.updateLayoutAnimated(new ScrollToPercentListener(this, percent));
                return;
            }

            cardEditor.updateLayout();
        }
    }
}
