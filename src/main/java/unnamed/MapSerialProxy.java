/*
 * Carries a HashMap through Java serialization; when it is read back, readResolve replaces this
 * object with a WrappedMap built from the map.
 */
package unnamed;

import java.io.ObjectStreamException;
import java.io.Serializable;
import java.util.HashMap;

public final class MapSerialProxy implements Serializable {
    public final HashMap map;

    public MapSerialProxy(HashMap map) {
        this.map = map;
    }

    private final Object readResolve() throws ObjectStreamException {
        return new WrappedMap(map);
    }
}
