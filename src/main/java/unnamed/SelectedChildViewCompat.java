/*
 * Static helpers that read and set the selected-child-view-enabled flag of an AbsListView by
 * calling the list view's own methods directly.
 */
package unnamed;

import android.widget.AbsListView;

public abstract class SelectedChildViewCompat {
    public static boolean isSelectedChildViewEnabled(AbsListView listView) {
        return listView.isSelectedChildViewEnabled();
    }

    public static void setSelectedChildViewEnabled(AbsListView listView, boolean enabled) {
        listView.setSelectedChildViewEnabled(enabled);
    }
}
