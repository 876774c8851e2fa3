/* Stands in for the host's kd.bos.form.IPageCache: string values kept per page. */
package kd.bos.form;

import java.util.List;
import java.util.Map;

public interface IPageCache {
    String get(String key);

    void put(String key, String value);

    void remove(String key);

    /** A copy of all entries. */
    Map<String, String> getAll();

    void batchRemove(List<String> keys);
}
