package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.transition.AutoTransition;
import androidx.transition.Transition;
import androidx.transition.TransitionManager;

import com.zalberio.completerhythmtrainer.R;

import java.util.ArrayList;

/**
 * Keeps the cards of an editable card screen in order and lays them out, in one column or split
 * over two (the left column takes the extra card: 5 cards give 3 and 2). Cards can be inserted,
 * removed and moved, with an animated relayout, and show their edit actions while editing.
 */
public final class CardEditor {
    public final Context context;
    public final CardEditorListener listener;
    public final ScrollView scrollView;
    /**
     * The single column, or the left one in the two-column layout.
     */
    public final LinearLayout cardColumn;
    /**
     * Both null in the single-column layout.
     */
    public final LinearLayout leftColumn, rightColumn;
    /**
     * The cards in their order on screen, first column first.
     */
    public final ArrayList<View> cards = new ArrayList<>();

    public CardEditor(Context context, CardEditorListener listener, ScrollView scrollView,
                      LinearLayout cardColumn, LinearLayout leftColumn, LinearLayout rightColumn) {
        this.context = context;
        this.listener = listener;
        this.scrollView = scrollView;
        this.cardColumn = cardColumn;
        this.leftColumn = leftColumn;
        this.rightColumn = rightColumn;
        collectCards();
    }

    /**
     * Follows what the screen did to the columns itself: drops the cards it took out (a rebuild of
     * its cards) and takes in the ones it added, after the known ones.
     */
    public final void collectCards() {
        for (int i = cards.size() - 1; i >= 0; i--) {
            if (cards.get(i).getParent() == null) {
                cards.remove(i);
            }
        }
        LinearLayout[] columns = rightColumn != null
                ? new LinearLayout[]{leftColumn, rightColumn} : new LinearLayout[]{cardColumn};
        for (LinearLayout column : columns) {
            for (int i = 0; i < column.getChildCount(); i++) {
                View child = column.getChildAt(i);
                if (!cards.contains(child)) {
                    cards.add(child);
                }
            }
        }
    }

    public final int getCardCount() {
        return cards.size();
    }

    public final View getCardView(int position) {
        collectCards();
        return position >= 0 && position < cards.size() ? cards.get(position) : null;
    }

    /**
     * Puts every card in its column, in order.
     */
    public final void updateLayout() {
        collectCards();
        if (rightColumn == null) {
            cardColumn.removeAllViews();
            for (View card : cards) {
                detach(card);
                cardColumn.addView(card);
            }
            return;
        }
        leftColumn.removeAllViews();
        rightColumn.removeAllViews();
        int leftCount = (cards.size() + 1) / 2;
        for (int i = 0; i < cards.size(); i++) {
            View card = cards.get(i);
            detach(card);
            (i < leftCount ? leftColumn : rightColumn).addView(card);
        }
    }

    /**
     * Same as updateLayout, with the cards moving to their new places; the listener, if any, is
     * told when the movement ends.
     */
    public final void updateLayoutAnimated(Transition.TransitionListener transitionListener) {
        Transition transition = new AutoTransition();
        if (transitionListener != null) {
            transition.addListener(transitionListener);
        }
        ViewGroup root = (ViewGroup) (scrollView != null ? scrollView.getChildAt(0) : cardColumn.getParent());
        TransitionManager.beginDelayedTransition(root, transition);
        updateLayout();
    }

    public final void insertCard(View card, int position) {
        collectCards();
        cards.add(Math.max(0, Math.min(position, cards.size())), card);
        // In a column at once, so that the relayout keeps it
        detach(card);
        cardColumn.addView(card);
        updateLayoutAnimated(null);
        listener.onCardChanged(cards.indexOf(card));
    }

    /**
     * Puts back a card removed earlier, at the position it had.
     */
    public final void restoreCard(View card, int position) {
        insertCard(card, position);
    }

    public final void removeCard(int position, Transition.TransitionListener transitionListener) {
        collectCards();
        if (position < 0 || position >= cards.size()) {
            return;
        }
        View card = cards.remove(position);
        detach(card);
        updateLayoutAnimated(transitionListener);
    }

    /**
     * Moves the card at from to the position to; the cards between shift by one.
     */
    public final void moveCard(int from, int to) {
        collectCards();
        if (from < 0 || from >= cards.size() || to < 0 || to >= cards.size() || from == to) {
            return;
        }
        View card = cards.remove(from);
        cards.add(to, card);
        updateLayoutAnimated(null);
        for (int i = Math.min(from, to); i <= Math.max(from, to); i++) {
            listener.onCardChanged(i);
        }
        scrollToCard(to);
    }

    /**
     * The card below newPosition has moved up to it.
     */
    public final void moveCardUp(int newPosition) {
        moveCard(newPosition + 1, newPosition);
    }

    /**
     * The card above newPosition has moved down to it.
     */
    public final void moveCardDown(int newPosition) {
        moveCard(newPosition - 1, newPosition);
    }

    /**
     * Shakes a card sideways, for a move past the first or last place.
     */
    public final void signalCannotMove(int position) {
        View card = getCardView(position);
        if (card == null) {
            return;
        }
        float shift = context.getResources().getDisplayMetrics().density * 8;
        card.animate().cancel();
        card.setTranslationX(0);
        card.animate().translationX(shift).setDuration(60).withEndAction(() ->
                card.animate().translationX(-shift).setDuration(120).withEndAction(() ->
                        card.animate().translationX(0).setDuration(60).start()).start()).start();
    }

    public final void scrollToCard(int position) {
        View card = getCardView(position);
        if (card == null || scrollView == null) {
            return;
        }
        scrollView.post(() -> {
            int top = card.getTop() + ((View) card.getParent()).getTop();
            scrollView.smoothScrollTo(0, Math.max(0, top - card.getHeight() / 2));
        });
    }

    /**
     * Shows the card's edit actions while editing, its paste action when something can be pasted,
     * and dims a card that was cut.
     */
    public final void setCardState(int position, boolean editing, boolean pasteEnabled, boolean cut) {
        View card = getCardView(position);
        if (card == null) {
            return;
        }
        View actions = card.findViewById(R.id.card_action_bar);
        if (actions != null) {
            actions.setVisibility(editing ? View.VISIBLE : View.GONE);
        }
        View paste = card.findViewById(R.id.card_paste);
        if (paste != null) {
            paste.setVisibility(editing && pasteEnabled ? View.VISIBLE : View.GONE);
        }
        card.setAlpha(cut ? 0.5f : 1f);
    }

    /**
     * Has the screen bind every card again.
     */
    public final void refreshCards() {
        for (int i = 0; i < cards.size(); i++) {
            listener.onCardChanged(i);
        }
    }

    public static void detach(View card) {
        if (card.getParent() instanceof ViewGroup) {
            ((ViewGroup) card.getParent()).removeView(card);
        }
    }
}
