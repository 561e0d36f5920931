package unnamed;

import android.view.View;
import android.view.ViewGroup;

import com.zalberio.completetrainerapps.api.data.CustomProgram;
import com.zalberio.completetrainerapps.fragments.MainFragment;

/**
 * Click listener of several kinds. 3: a custom program card of the main screen opens that
 * program. 5: a click on a wizard page's staff plays its score again.
 */
public final class StaffClickListener implements View.OnClickListener {

	public final int kind;
	public final Object target;
	public final Object argument;

	public StaffClickListener(int kind, Object target, Object argument) {
		this.kind = kind;
		this.target = target;
		this.argument = argument;
	}

	@Override
	public final void onClick(View view) {
		switch (kind) {
			case 3: {
				MainFragment fragment = (MainFragment) target;
				NavigationManager.getInstance().goToCustomProgram((CustomProgram) argument, null, fragment.fragmentId);
				return;
			}
			case 5: {
				// The staff view's parent holds it, so the page finds its staff there and replays.
				WizardStaffPage page = (WizardStaffPage) target;
				View staffView = (View) argument;
				page.onVisibilityChanged((ViewGroup) staffView.getParent(), true);
				return;
			}
			default:
				return;
		}
	}
}
