package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Saved view state holding an index and a flag
 */
public final class SavedState extends AbsSavedState2 {
    /**
     * Saved index
     */
    public int index;
    /**
     * Saved flag
     */
    public boolean enabled;

    public static final Parcelable.Creator<SavedState> CREATOR = new ParcelableCreator(9);

    /**
     * Restores savedState from Parcel
     */
    public SavedState(Parcel parcel, ClassLoader loader) {
        super(parcel, loader);
        // Fields must be read in the order writeToParcel writes them: the superclass state, then
        // index, then enabled.
        this.index = parcel.readInt();
        this.enabled = parcel.readInt() != 0;
    }

    @Override
    public final void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeInt(this.index);
        // The boolean is written as 1 or 0; on reading, any non-zero int counts as true.
        out.writeInt(this.enabled ? 1 : 0);
    }

    /**
     * @param superState the state of the superclass
     */
    public SavedState(Parcelable superState) {
        super(superState);
    }
}
