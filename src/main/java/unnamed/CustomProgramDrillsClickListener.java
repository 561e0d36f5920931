/*
 * Dialog callback that forwards the click to a CustomProgramDrillsFragment. Kind 0 and every other
 * kind end in the same handleDialogResult call.
 */
package unnamed;

import com.zalberio.completetrainerapps.fragments.customtraining.CustomProgramDrillsFragment;

public final class CustomProgramDrillsClickListener implements ClickableCallback {


	public final CustomProgramDrillsFragment fragment;
	public final int kind;



	public CustomProgramDrillsClickListener(CustomProgramDrillsFragment fragment, int kind) {


		this.kind = kind;
		this.fragment = fragment;
	}

	@Override
	public final void onClick(AppDialog dialog) {

		switch (kind) {

			case 0:

				fragment.handleDialogResult();
				break;
			default:

				fragment.handleDialogResult();
				break;
		}
	}

}
