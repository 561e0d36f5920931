package unnamed;

/**
 * A settings fragment in the end pane of the two-pane layout: its list is inset on the end side
 * only.
 */
public abstract class EndPanePreferenceFragment extends BasePreferenceFragment {
}
