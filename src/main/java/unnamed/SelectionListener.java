package unnamed;

/**
 * Told which item of a single-choice dialog list was picked.
 */
public interface SelectionListener {
    void onSelected(int index);
}
