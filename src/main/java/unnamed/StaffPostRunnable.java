package unnamed;

import android.view.ViewGroup;

/**
 * Retries WizardStaffPage.onVisibilityChanged with the same arguments, posted while the page's
 * staff is not ready yet.
 */
public final class StaffPostRunnable implements Runnable {

	public final WizardStaffPage page;
	public final boolean visible;
	public final ViewGroup root;

	public StaffPostRunnable(WizardStaffPage page, boolean visible, ViewGroup root) {
		this.page = page;
		this.visible = visible;
		this.root = root;
	}

	@Override
	public final void run() {
		page.onVisibilityChanged(root, visible);
	}
}
