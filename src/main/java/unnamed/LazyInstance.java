/*
 * Wraps a Provider so that the first successful get() result is cached and returned by every later
 * call.
 */
package unnamed;

// Double-checked lazy initializer that caches the provider's value
public final class LazyInstance implements Provider {
  /**
   * A sentinel rather than null marks the unset state, so a null result is cached too.
   */
  public static final Object UNINITIALIZED = new Object();

  public volatile Provider provider;
  public volatile Object instance = UNINITIALIZED;

  public LazyInstance(Provider provider) {
    this.provider = provider;
  }

  @Override
  public final Object get() {
    Object result = instance;

    if (result == UNINITIALIZED) {
      synchronized (this) {
        result = instance;
        if (result == UNINITIALIZED) {
          instance = result = provider.get();
          // Clearing the provider after use lets it be collected; later calls return from instance
          // alone.
          provider = null;
        }
      }
    }
    return result;
  }
}
