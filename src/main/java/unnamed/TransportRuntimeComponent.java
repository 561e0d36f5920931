package unnamed;

import java.io.Closeable;

/**
 * Closing this component closes only the store from the store provider, not the other providers.
 */
public final class TransportRuntimeComponent implements Closeable {
    public Provider baseProvider;
    public Dependency dependency;
    public Provider sharedProvider;
    public Module module;
    public Provider storeProvider;
    public Provider extraProvider;

    // Closes the store handed out by the store provider.
    @Override
    public final void close() {
        ((ClosableStore) storeProvider.get()).close();
    }
}
