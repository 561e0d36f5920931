/*
 * Click listener for the custom training wizard. The kind fixed at construction picks the action:
 * 0 goes to the default shortcut target, 1 and 2 step the wizard back or forward, and any other
 * value marks pendingAction as 3 and opens the login overlay.
 */
package unnamed;

import android.view.View;

import com.zalberio.completetrainerapps.fragments.customtraining.CustomTrainingWizardFragment;

public final class CustomTrainingClickListener implements View.OnClickListener {


	public final CustomTrainingWizardFragment fragment;
	public final int kind;


	public CustomTrainingClickListener(CustomTrainingWizardFragment fragment, int kind) {


		this.kind = kind;
		this.fragment = fragment;
	}

	@Override
	public final void onClick(View v) {

		switch (kind) {
			case 0:
				NavigationManager.getInstance().goToScreen2(ShortcutConstants.DEFAULT_TARGET,
						fragment.mainActivity, null);
				break;

			case 1:

				fragment.goBack();
				break;
			case 2:

				fragment.goForward();
				break;


			default:
				fragment.pendingAction=3;
				NavigationManager.getInstance().displayScreenOverlay2(Destination.LOGIN,
						fragment.mainActivity, null);

		}
	}

}
