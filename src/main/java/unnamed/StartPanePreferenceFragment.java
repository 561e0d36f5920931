package unnamed;

/**
 * A settings fragment in the start pane of the two-pane layout: its list is inset on the start
 * side only.
 */
public abstract class StartPanePreferenceFragment extends BasePreferenceFragment {
}
