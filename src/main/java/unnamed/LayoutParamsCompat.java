package unnamed;

import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;

/** ConstraintLayout layout parameters copied from another view's (size and margins). */
public class LayoutParamsCompat extends ConstraintLayout.LayoutParams {

	public LayoutParamsCompat(ViewGroup.LayoutParams source) {
		super(source);
	}
}
