/*
 * Returns the value type at an index of a TypedArray by calling its getType.
 */
package unnamed;

import android.content.res.TypedArray;

public abstract class TypedArrayHelper {
    public static int getType(TypedArray typedArray, int index) {
        return typedArray.getType(index);
    }
}
