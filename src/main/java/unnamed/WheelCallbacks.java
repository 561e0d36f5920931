/*
 * Callback contract for a wheel input: attachment, item selection and long press, item and drill
 * requests, reset, selection changes, and a check for pending changes.
 */
package unnamed;

import android.content.Context;
import android.view.View;

import com.zalberio.completetrainerapps.drill.DrillConfig;

import java.util.List;

public interface WheelCallbacks {

	public void onWheelAttached(Context context, WheelLayout wheelCommons);
	
	public boolean onItemSelected(View buttonInfo);
	
	public boolean onItemLongPress(View buttonInfo);

	public void onItemRequested(List notationItems);

	public boolean onDrillChosen(DrillConfig trainingDrill);

	public void onWheelReset();

	public void onSelectionChanged(WheelLayout wheelCommons, boolean states);

	public boolean hasPendingChanges();

}
