package unnamed;

import android.view.ViewGroup;
import android.widget.TextView;

import com.zalberio.completerhythmtrainer.R;

/**
 * One page of a Wizard. A plain page shows its text, and its title when it has one.
 * WizardStaffPage adds a staff that plays while the page is visible.
 */
public class WizardPage {

	public String title;
	public String text;

	public int getLayoutResId() {
		return R.layout.fragment_wizard;
	}

	/**
	 * Called by WizardFragment once the layout of getLayoutResId() is inflated.
	 */
	public final void bindViews(ViewGroup root) {
		TextView titleView = root.findViewById(R.id.wizard_title);
		if (titleView != null && title != null) {
			titleView.setText(title);
		}
		bindView(root);
	}

	public void bindView(ViewGroup root) {
		((TextView) root.findViewById(R.id.wizard_text)).setText(text);
	}

	public final void onPageSelected(ViewGroup root, boolean forward) {
		onVisibilityChanged(root, true);
	}

	/**
	 * The page is hidden, then put back in its initial state for the next time it is shown.
	 */
	public final void onPageDeselected(ViewGroup root) {
		onVisibilityChanged(root, false);
		resetPage(root);
	}

	/** A plain page has nothing to start or stop. */
	public void onVisibilityChanged(ViewGroup root, boolean visible) {
	}

	public void resetPage(ViewGroup root) {
	}

	public void stopPlayback() {
	}

	/** Called when the wizard activity stops: nothing may keep playing. */
	public final void onStop() {
		stopPlayback();
	}
}
