/*
 * Builder wrapper that calls ensureMutable before appending the given values to its wrapped
 * ListMessage.
 */
package unnamed;

import java.util.ArrayList;

public final class ListWriter extends WrapperBase {
    public ListWriter(FragmentInfo base) {
        super(base);
    }

    public final void updateList(ArrayList values) {
        ensureMutable();
        ((ListMessage) this.instance).addAll(values);
    }
}
