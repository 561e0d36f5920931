/*
 * Holds up to nine optional SlotValue entries keyed by single-bit type masks and pushes them to
 * subclass hooks. setSlot fills entries. applySlots then combines the first two, fetching any
 * missing one from the resolver, and calls the 16, 32 and 64 hooks for entries that are set.
 */
package unnamed;

public abstract class ComponentSlots {
    public final SlotSource resolver;
    public SlotValue[] slots;

    public ComponentSlots() {
        this(new SlotSource());
    }

    public final void applySlots() {
        SlotValue[] currentSlots = this.slots;
        // Before any setSlot call the array is null and applying does nothing.
        if (currentSlots != null) {
            SlotValue first = currentSlots[0];
            SlotValue second = currentSlots[1];
            SlotSource source = this.resolver;
            if (second == null) {
                second = source.impl.getSlot(2);
            }
            if (first == null) {
                first = source.impl.getSlot(1);
            }
            onCombined(SlotValue.combine(first, second));
            SlotValue slot16 = this.slots[SlotTypes.typeToIndex(16)];
            if (slot16 != null) {
                onSlot16(slot16);
            }
            SlotValue slot32 = this.slots[SlotTypes.typeToIndex(32)];
            if (slot32 != null) {
                onSlot32(slot32);
            }
            SlotValue slot64 = this.slots[SlotTypes.typeToIndex(64)];
            if (slot64 != null) {
                onSlot64(slot64);
            }
        }
    }

    public abstract SlotSource getResolver();

    public abstract void onCombined(SlotValue value);

    public abstract void onPrimary(SlotValue value);

    public void onSlot16(SlotValue value) {
    }

    public void onSlot32(SlotValue value) {
    }

    public void onSlot64(SlotValue value) {
    }

    // Stores the value in every slot whose bit is set in the mask
    public void setSlot(int mask, SlotValue value) {
        if (this.slots == null) {
            // Nine entries, one for each bit from 1 to 256 that the loop below visits.
            this.slots = new SlotValue[9];
        }
        for (int bit = 1; bit <= 256; bit <<= 1) {
            if ((mask & bit) != 0) {
                // Example: mask 48 has bits 16 and 32, so both of those entries receive the same
                // value.
                this.slots[SlotTypes.typeToIndex(bit)] = value;
            }
        }
    }

    public ComponentSlots(SlotSource resolver) {
        this.resolver = resolver;
    }
}
