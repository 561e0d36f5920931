/*
 * create handles cache misses for one app id. It loads the config row from the measurement
 * database and returns null if none exists. Otherwise it parses the row and stores it through the
 * store, then copies the store's configCache entries under their lock and returns the entry for
 * this id.
 */
package unnamed;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public final class EesConfigCache extends IntArgBase {
    public final MeasurementConfigStore configStore;

    public EesConfigCache(MeasurementConfigStore configStore) {
        super(20);
        this.configStore = configStore;
    }

    @Override
    public final Object create(Object key) {
        String str = (String) key;
        // The key must be a non-empty app id; it is checked before store initialization and again
        // after.
        Checks.notEmpty(str);
        MeasurementConfigStore store = this.configStore;
        store.ensureInitialized();
        Checks.notEmpty(str);
        MeasurementDatabase database = store.service.database;
        ComponentChecks.checkInitialized(database);
        ConfigRow configRow = database.loadConfigRow(str);
        if (configRow == null) {
            return null;
        }
        MeasurementLogger logger = ((MeasurementRuntime) store.runtime).logger;
        MeasurementRuntime.checkInitialized(logger);
        logger.debugLog.log("Populate EES config from database on cache miss. appId", str);
        store.putConfig(str, store.parseConfig(str, (byte[]) configRow.data));
        IntArgBase cache = store.configCache;
        // Entries are copied while holding cache.lock so iteration sees a consistent map; the
        // lookup then runs on the copy outside the lock.
        LinkedHashMap linkedHashMap = new LinkedHashMap();
        SyncLock lock = (SyncLock) cache.lock;
        synchronized (lock) {
            MapHolder holder = (MapHolder) cache.entries;
            Iterable entrySet = ((LinkedHashMap) holder.map).entrySet();
            Iterator it = entrySet.iterator();
            while (it.hasNext()) {
                Map.Entry entry = (Map.Entry) it.next();
                linkedHashMap.put(entry.getKey(), entry.getValue());
            }
        }
        return (EesConfig) linkedHashMap.get(str);
    }
}
