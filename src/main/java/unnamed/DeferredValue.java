/*
 * Holds a provider that may not be set yet, marked by the UNINITIALIZED sentinel. get forwards to
 * the current delegate. addWaiter gives a consumer the delegate at once if it is set, and
 * otherwise pushes the consumer onto a chain of waiters under the object's lock.
 */
package unnamed;

public final class DeferredValue implements Provider {
    public static final DialogActionListener LAZY_CAPACITY;
    public static final TaggedProvider UNINITIALIZED;
    public ProviderConsumer waiters;
    public volatile Provider delegate;

    static {
        LAZY_CAPACITY = new DialogActionListener(24);
        UNINITIALIZED = new TaggedProvider(5);
    }

    public DeferredValue(DialogActionListener waiters, Provider delegate) {
        this.waiters = waiters;
        this.delegate = delegate;
    }

    public final void addWaiter(ProviderConsumer consumer) {
        Provider current = delegate;
        TaggedProvider uninitialized = UNINITIALIZED;
        // Fast path without the lock: any delegate other than the sentinel is delivered directly.
        if (current != uninitialized) {
            consumer.accept(current);
            return;
        }

        Provider latest = null;
        synchronized(this) {
            // Read again under the lock, because delegate may have been set since the unlocked
            // read.
            latest = delegate;
            if (latest != uninitialized) {
                // delivered to the consumer after the synchronized block
            } else {
                ProviderConsumer previous = waiters;
                // Each new waiter wraps the previous head, so the chain holds the newest waiter
                // first.
                waiters = new TaskDispatcher(11, previous, consumer);
                // queued, so nothing is delivered now
                latest = null;
            }
        }

        if (latest != null) {
            consumer.accept(latest);
        }
    }

    @Override
    public final Object get() {
        return delegate.get();
    }
}
