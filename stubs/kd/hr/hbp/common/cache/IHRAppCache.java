/* Stands in for the host's kd.hr.hbp.common.cache.IHRAppCache: an app-wide cache. */
package kd.hr.hbp.common.cache;

public interface IHRAppCache {
    <T> T get(String key, Class<T> type);

    void put(String key, Object value);

    void remove(String key);
}
