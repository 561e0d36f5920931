package unnamed;

/**
 * Adds nothing to ProxyBase; it only hands the ProxyTarget to the superclass constructor.
 */
public final class RequestWrapper extends ProxyBase {
    public RequestWrapper(ProxyTarget proxyTarget) {
        super(proxyTarget);
    }
}
