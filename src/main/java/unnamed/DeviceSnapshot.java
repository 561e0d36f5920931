/*
 * Immutable record of one device reading: battery level and velocity, proximity, orientation, and
 * RAM and disk use. equals and hashCode both cover all six fields, so equal snapshots hash alike.
 */
package unnamed;

public final class DeviceSnapshot extends DeviceInfo {
    public final Double batteryLevel;
    public final int batteryVelocity;
    public final boolean proximityOn;
    public final int orientation;
    public final long ramUsed;
    public final long diskUsed;

    public DeviceSnapshot(Double batteryLevel, int batteryVelocity, boolean proximityOn, int orientation, long ramUsed, long diskUsed) {
        super();
        this.batteryLevel = batteryLevel;
        this.batteryVelocity = batteryVelocity;
        this.proximityOn = proximityOn;
        this.orientation = orientation;
        this.ramUsed = ramUsed;
        this.diskUsed = diskUsed;
    }

    @Override
    public final boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if (other instanceof DeviceSnapshot) {
            Double batteryLevel = this.batteryLevel;
            // batteryLevel is a boxed Double, so it is compared with equals rather than ==, and
            // null matches only null.
            if (batteryLevel == null ? ((DeviceSnapshot) other).batteryLevel == null : batteryLevel.equals(((DeviceSnapshot) other).batteryLevel)) {
                DeviceSnapshot snapshot = (DeviceSnapshot) other;
                if (this.batteryVelocity == snapshot.batteryVelocity
                        && this.proximityOn == snapshot.proximityOn
                        && this.orientation == snapshot.orientation
                        && this.ramUsed == snapshot.ramUsed
                        && this.diskUsed == snapshot.diskUsed) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public final int hashCode() {
        Double batteryLevel = this.batteryLevel;
        // Each field is folded in by XOR and then multiplied by 1000003; the boolean maps to 1231
        // or 1237 as Boolean.hashCode does, and a null level contributes 0.
        int hash = (((((batteryLevel == null ? 0 : batteryLevel.hashCode()) ^ 1000003) * 1000003 ^ this.batteryVelocity) * 1000003
                ^ (this.proximityOn ? 1231 : 1237)) * 1000003 ^ this.orientation) * 1000003;
        long ramUsed = this.ramUsed;
        long diskUsed = this.diskUsed;
        // Each long is reduced to an int by XORing its high and low halves, as Long.hashCode does;
        // 2^32 + 5 gives 1 ^ 5 = 4.
        return (hash ^ (int) (ramUsed ^ ramUsed >>> 32)) * 1000003 ^ (int) (diskUsed ^ diskUsed >>> 32);
    }

    @Override
    public final String toString() {
        return "Device{batteryLevel=" + this.batteryLevel + ", batteryVelocity=" + this.batteryVelocity + ", proximityOn=" + this.proximityOn + ", orientation=" + this.orientation + ", ramUsed=" + this.ramUsed + ", diskUsed=" + this.diskUsed + "}";
    }
}
