/*
 * WrapperBase subclass that adds nothing of its own; it only passes the FragmentInfo to the base
 * constructor.
 */
package unnamed;

public final class WrapperAdapter extends WrapperBase {
    public WrapperAdapter(FragmentInfo info) {
        super(info);
    }
}
