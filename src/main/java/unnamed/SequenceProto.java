/*
 * Message type holding a label, an item list, start and end times and flags, with presence of the
 * scalar fields tracked in bitField. Setters mark their bit, and item edits first swap the shared
 * immutable list for a mutable copy. A default instance is registered at class load and backs
 * newBuilder and invokeMethod.
 */
package unnamed;

import java.util.List;

public final class SequenceProto extends ProtoMessage {

    private static final SequenceProto DEFAULT_INSTANCE;
    /**
     * Bits are 1 for label, 2 for start time, 4 for end time and 8 for flags; the setters here set
     * only the first three.
     */
    private int bitField;
    private String label_ = "";
    private ProtoList items_ = ArrayProtoList.EMPTY;
    private long startTime_;
    private long endTime_;
    private int flags_;

    public static SequenceBuilder newBuilder() {
        return (SequenceBuilder) DEFAULT_INSTANCE.createBuilder();
    }

    static {
        SequenceProto SequenceProto = new SequenceProto();
        DEFAULT_INSTANCE = SequenceProto;
        ProtoMessage.registerDefault(SequenceProto.class, SequenceProto);
    }

    /**
     * Set and remove go through ensureItemsCapacity first, so the shared empty list is never
     * changed in place.
     */
    public final void setItem(int i, SequenceItem SequenceItem) {
        this.ensureItemsCapacity();
        this.items_.set(i, SequenceItem);
    }

    public final void addItem(SequenceItem SequenceItem) {
        // getClass doubles as a null check: a null item throws NullPointerException before the
        // list is touched.
        SequenceItem.getClass();
        this.ensureItemsCapacity();
        this.items_.add(SequenceItem);
    }

    public final void addAllItems(Iterable iterable) {
        this.ensureItemsCapacity();
        MessageBase.addAll(iterable, this.items_);
    }

    /**
     * Points back at the shared empty list; no bitField bit is involved.
     */
    public final void clearItems() {
        this.items_ = ArrayProtoList.EMPTY;
    }

    public final void removeItem(int i) {
        this.ensureItemsCapacity();
        this.items_.remove(i);
    }

    public final void setLabel(String s) {
        s.getClass();
        this.bitField |= 1;
        this.label_ = s;
    }

    public final void setStartTime(long j) {
        this.bitField |= 2;
        this.startTime_ = j;
    }

    public final void setEndTime(long j) {
        this.bitField |= 4;
        this.endTime_ = j;
    }

    // Replaces an immutable item list with a mutable copy of twice the size
    public final void ensureItemsCapacity() {
        ProtoList protoList = this.items_;
        // An already mutable list is kept, so only the first edit copies; for example, 3 items get
        // a copy with capacity 6.
        if (!((AbstractProtoList) protoList).mutable) {
            int size = protoList.size();
            this.items_ = protoList.copyWithCapacity(size + size);
        }
    }

    @Override
    public final Object invokeMethod(int i) {
        // Same request codes as ConfigProto: 3 schema, 4 new message, 5 builder, 6 default, and 1
        // returns 1.
        int i2 = i - 1;
        if (i2 != 0) {
            if (i2 != 2) {
                if (i2 != 3) {
                    if (i2 == 4) {

                        return new SequenceBuilder(DEFAULT_INSTANCE);
                    }
                    if (i2 != 5) {
                        throw null;
                    }

                    return DEFAULT_INSTANCE;
                }

                return new SequenceProto();
            }
            Object[] objArr = {"", "", SequenceItem.class, "", "", "", ""};

            return new SchemaInfo(DEFAULT_INSTANCE, "", objArr);
        }

        return (byte) 1;
    }

    /**
     * Returns the live list, not a copy.
     */
    public final List getItemsList() {
        return this.items_;
    }

    public final int getItemsCount() {
        return this.items_.size();
    }

    public final SequenceItem getItem(int i) {
        return (SequenceItem)this.items_.get(i);
    }

    public final String getLabel() {
        return this.label_;
    }

    public final boolean hasStartTime() {
        return (this.bitField & 2) != 0;
    }

    public final long getStartTime() {
        return this.startTime_;
    }

    public final boolean hasEndTime() {
        return (this.bitField & 4) != 0;
    }

    public final long getEndTime() {
        return this.endTime_;
    }

    public final boolean hasFlags() {
        return (this.bitField & 8) != 0;
    }

    public final int getFlags() {
        return this.flags_;
    }
}
