/* Stands in for the host's kd.hr.hbp.common.cache.HRAppCache: named app caches, each a map in memory. */
package kd.hr.hbp.common.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Each name maps to one shared in-memory map, made on first get; reset empties every map but keeps
 * the names.
 */
public class HRAppCache {
    private static final Map<String, Map<String, Object>> CACHES = new ConcurrentHashMap<>();

    private HRAppCache() {
    }

    public static IHRAppCache get(String name) {
        Map<String, Object> entries = CACHES.computeIfAbsent(name, n -> new ConcurrentHashMap<>());
        return new IHRAppCache() {
            @Override
            public <T> T get(String key, Class<T> type) {
                return type.cast(entries.get(key));
            }

            @Override
            public void put(String key, Object value) {
                entries.put(key, value);
            }

            @Override
            public void remove(String key) {
                entries.remove(key);
            }
        };
    }

    public static void reset() {
        CACHES.values().forEach(Map::clear);
    }
}
