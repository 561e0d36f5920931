package unnamed;

/**
 * What DispatchTask action 21 needs to scroll a card of a card list into view: the fragment and
 * activity showing the list, the list's ScrollView, and the card layout (or, without one, the
 * container) holding the cards.
 */
public final class CardScroller {
    public final Object fragment;
    public final Object activity;
    public final Object scrollView;
    public final Object cardLayout;
    public final Object container;

    public CardScroller(Object fragment, Object activity, Object scrollView, Object cardLayout, Object container) {
        this.fragment = fragment;
        this.activity = activity;
        this.scrollView = scrollView;
        this.cardLayout = cardLayout;
        this.container = container;
    }
}
