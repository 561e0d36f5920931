package unnamed;

/**
 * Told which option of a single-choice dialog was picked (the mixed-meter helper dialogs).
 */
public interface OptionListener {
    void onOption(int index);
}
