package unnamed;

/**
 * What an input wheel drives: the wheel holds it as its inputHelper and its buttons call the
 * RhythmInputHelper behind it.
 */
public interface InputHelper {
}
