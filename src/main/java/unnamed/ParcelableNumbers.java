/*
 * Parcelable holding three ints and two booleans. writeToParcel writes them as a header-wrapped
 * object. Each value is written as a 4-byte int tagged with field ids 1 to 5, and the booleans
 * become 1 or 0. The object header opened by FileIo.beginObjectHeader must be closed with the
 * position it returned, after the last field.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

public final class ParcelableNumbers extends ParcelableBase {
    public static final Parcelable.Creator<ParcelableNumbers> CREATOR = new IndexedCreator(8);
    public final int number;
    public final boolean enabled;
    public final boolean active;
    public final int count;
    public final int level;

    public ParcelableNumbers(int number, boolean enabled, boolean active, int count, int level) {
        this.number = number;
        this.enabled = enabled;
        this.active = active;
        this.count = count;
        this.level = level;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        // y is the position that finishObjectHeader needs. Every field write must happen between
        // these two calls.
        int y = FileIo.beginObjectHeader(parcel, 20293);
        // The field ids 1–5 and the 4-byte size set the written layout. Renumbering a field
        // changes the format that readers see.
        FileIo.writeHeader(parcel, 1, 4);
        parcel.writeInt(this.number);
        FileIo.writeHeader(parcel, 2, 4);
        parcel.writeInt(this.enabled ? 1 : 0);
        FileIo.writeHeader(parcel, 3, 4);
        parcel.writeInt(this.active ? 1 : 0);
        FileIo.writeHeader(parcel, 4, 4);
        parcel.writeInt(this.count);
        FileIo.writeHeader(parcel, 5, 4);
        parcel.writeInt(this.level);
        FileIo.finishObjectHeader(parcel, y);
    }
}
