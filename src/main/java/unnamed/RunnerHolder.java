/*
 * Holds, set once in the constructor, an executor, an event scheduler, a main BackendCache and two
 * CacheStore instances, plus a static logger named after TransportLogSource; no logic runs here.
 */
package unnamed;

import java.util.concurrent.Executor;
import java.util.logging.Logger;

public final class RunnerHolder {
    public static final Logger LOGGER = Logger.getLogger(TransportLogSource.class.getName());
    public final CacheStore wal1Cache;
    public final CacheStore wal2Cache;
    public final BackendCache mainCache;
    public final Executor executor;
    public final EventScheduler eventStore;

    public RunnerHolder(
            Executor executor,
            EventScheduler eventStore,
            BackendCache mainCache,
            CacheStore wal1,
            CacheStore wal2
    ) {
        this.executor = executor;
        this.eventStore = eventStore;
        this.mainCache = mainCache;
        this.wal1Cache = wal1;
        this.wal2Cache = wal2;
    }
}
