package unnamed;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

/** The served ConstraintSet, with the other names the screens use for clone. */
public class ConstraintSetHelper extends ConstraintSet {

	public void cloneFrom(ConstraintLayout layout) {
		clone(layout);
	}

	public void copyFrom(ConstraintLayout layout) {
		clone(layout);
	}
}
