/*
 * Saved view state that carries a set of strings through a Parcel. writeToParcel writes the count
 * and then the strings as an array, and the Parcel constructor reads them back in that same order
 * into a new HashSet. Order among the strings is not kept.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.AbsSavedState;

import java.util.Collections;
import java.util.HashSet;

public final class SavedStringSetState extends ParcelSavedState {
    public static final Parcelable.Creator<SavedStringSetState> CREATOR = new SavedStateCreator(6);
    public HashSet values;

    public SavedStringSetState(Parcel source) {
        super(source, 0);
        // readStringArray fills an array that already exists, so the count written first gives
        // that array its length.
        int setSize = source.readInt();
        this.values = new HashSet<>();
        String[] strings = new String[setSize];
        source.readStringArray(strings);
        Collections.addAll(this.values, strings);
    }

    /**
     * This constructor leaves values null; values must be set before writeToParcel is called.
     */
    public SavedStringSetState() {
        super(AbsSavedState.EMPTY_STATE);
    }

    @Override
    public final void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        // Must keep the order the Parcel constructor reads: base state, count, then the array.
        out.writeInt(this.values.size());
        out.writeStringArray((String[]) values.toArray(new String[values.size()]));
    }
}
