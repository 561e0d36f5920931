package unnamed;

/**
 * A settings fragment that fills the width of the screen: its list is inset on both sides.
 */
public abstract class FullScreenPreferenceFragment extends BasePreferenceFragment {
}
