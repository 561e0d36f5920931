package unnamed;

import android.content.Context;

/**
 * Callbacks a host implements to follow wheel attachment, item selection and requests, drill
 * choice, resets and pending changes.
 */
public interface WheelCallbacks {

	public void onWheelAttached(Context context, ItemContainer wheelCommons);
	
	public boolean onItemSelected(ContainerItem buttonInfo);
	
	public boolean onItemLongPress(ContainerItem buttonInfo);

	public void onItemRequested(ContainerCallback notationItems);

	public boolean onDrillChosen(SubContainer trainingDrill);

	public void onWheelReset();

	public void onSelectionChanged(ItemContainer wheelCommons, boolean states);

	public boolean hasPendingChanges();

}
