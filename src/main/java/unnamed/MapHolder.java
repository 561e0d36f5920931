/*
 * HolderBase variant carrying one insertion-ordered map, created empty for each instance.
 */
package unnamed;

import java.util.LinkedHashMap;

public final class MapHolder extends HolderBase {
    public final LinkedHashMap map = new LinkedHashMap();
}
