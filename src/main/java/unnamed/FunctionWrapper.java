/*
 * Wraps a FragmentInfo by passing it straight to WrapperBase.
 */
package unnamed;

public final class FunctionWrapper extends WrapperBase {
    public FunctionWrapper(FragmentInfo fragmentInfo) {
        super(fragmentInfo);
    }
}
