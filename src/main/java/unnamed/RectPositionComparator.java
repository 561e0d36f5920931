/*
 * Orders NodeInfo items by their bounds in reading order: top edge, then left, then bottom, then
 * right. Left and right comparisons are reversed when rtl is set. The two Rect fields are reused
 * for every comparison, so one instance must not serve concurrent sorts.
 */
package unnamed;

import android.graphics.Rect;

import java.util.Comparator;

public final class RectPositionComparator implements Comparator {
    public final Rect firstRect = new Rect();
    public final Rect secondRect = new Rect();
    public final boolean rtl;
    public final BoundsAdapter owner;

    public RectPositionComparator(boolean rtl, BoundsAdapter owner) {
        this.rtl = rtl;
        this.owner = owner;
    }

    @Override
    public final int compare(Object obj, Object obj2) {
        NodeInfo child1 = (NodeInfo) obj;
        NodeInfo child2 = (NodeInfo) obj2;
        Rect rect1 = this.firstRect;
        child1.getBounds(rect1);
        Rect rect2 = this.secondRect;
        child2.getBounds(rect2);
        if (rect1.top < rect2.top) {
            return -1;
        }
        if (rect1.top > rect2.top) {
            return 1;
        }
        // Example: with equal tops, left 10 vs 50 returns -1 normally but 1 with rtl, so the
        // rightmost item comes first.
        if (rect1.left < rect2.left) {
            return this.rtl ? 1 : -1;
        }
        if (rect1.left > rect2.left) {
            return this.rtl ? -1 : 1;
        }
        if (rect1.bottom < rect2.bottom) {
            return -1;
        }
        if (rect1.bottom > rect2.bottom) {
            return 1;
        }
        if (rect1.right < rect2.right) {
            return this.rtl ? 1 : -1;
        }
        if (rect1.right > rect2.right) {
            return this.rtl ? -1 : 1;
        }
        return 0;
    }
}
