/* Stands in for the host's kd.bos.form.PageCache: a page's cache, a map in memory. */
package kd.bos.form;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PageCache implements IPageCache {
    private final Map<String, String> entries = new HashMap<>();

    @Override
    public String get(String key) {
        return entries.get(key);
    }

    @Override
    public void put(String key, String value) {
        entries.put(key, value);
    }

    @Override
    public void remove(String key) {
        entries.remove(key);
    }

    @Override
    public Map<String, String> getAll() {
        return new HashMap<>(entries);
    }

    @Override
    public void batchRemove(List<String> keys) {
        keys.forEach(entries::remove);
    }
}
