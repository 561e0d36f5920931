/*
 * Wraps an Entry to mark it as removed. toString prints it as "Removed[" + entry + "]", for
 * example Removed[null] when there is no entry.
 */
package unnamed;

public final class RemovedValue {

    public final Entry value;

    public RemovedValue(Entry value) {
        this.value = value;
    }

    @Override
    public final String toString() {
        return "Removed[" + value + "]";
    }
}
