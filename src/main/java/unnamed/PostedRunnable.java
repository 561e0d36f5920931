package unnamed;

import com.zalberio.completetrainerapps.fragments.PolyrhythmEditFragment;
import com.zalberio.completetrainerapps.fragments.StaffEditFragment;
import com.zalberio.completetrainerapps.fragments.customdrills.TimeSignaturesFragment;

/**
 * Steps posted to run once the views are laid out or a save is done, by kind:
 * 3 and 7, the staff editors (polyrhythm and staff) build their renderer at the staff view's size,
 * draw the staff and hand it to the input controller;
 * 10, the time signatures page returns to the custom drills once the edited drill is saved;
 * 14, the input wheel lays its buttons out again for its new radius.
 */
public final class PostedRunnable implements Runnable {

	public final int kind;
	public final Object target;

	public PostedRunnable(int kind, Object target) {
		this.kind = kind;
		this.target = target;
	}

	@Override
	public void run() {
		switch(kind) {
			case 3: {
				PolyrhythmEditFragment fragment = (PolyrhythmEditFragment) target;
				if(fragment.staffRenderer != null) {
					return;
				}
				fragment.staffRenderer = new StaffRenderer(fragment.activity, fragment.rhythmElements, false);
				fragment.staffRenderer.onSizeChanged(fragment.staffView.getWidthMinusPadding(), fragment.staffView.getHeightMinusPadding());
				fragment.staffRenderer.renderToView(fragment.staff, fragment.staffView);
				fragment.inputController.attach(fragment.staff, fragment.staffRenderer, fragment.staffView, fragment.inputCursor);
				break;
			}
			case 7: {
				StaffEditFragment fragment = (StaffEditFragment) target;
				if(fragment.staffRenderer != null) {
					return;
				}
				fragment.staffRenderer = new StaffRenderer(fragment.activity, fragment.rhythmElements, fragment.twoVoices);
				fragment.staffRenderer.onSizeChanged(fragment.staffView.getWidthMinusPadding(), fragment.staffView.getHeightMinusPadding());
				fragment.staffRenderer.renderToView(fragment.staff, fragment.staffView);
				fragment.inputController.attach(fragment.staff, fragment.staffRenderer, fragment.staffView, fragment.inputCursor);
				break;
			}
			case 10: {
				TimeSignaturesFragment fragment = (TimeSignaturesFragment) target;
				NavigationManager.getInstance().popCustomDrills(fragment.fragmentId);
				break;
			}
			case 14:
				((WheelLayout) target).layoutWheel();
				break;
			default:
				break;
		}
	}
}
