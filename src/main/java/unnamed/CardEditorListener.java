package unnamed;

/**
 * A screen whose cards a CardEditor lays out. It is told when the card at a position has been
 * added, moved or restored, so it can bind that card's contents and edit actions again.
 */
public interface CardEditorListener {

    void onCardChanged(int cardPosition);
}
