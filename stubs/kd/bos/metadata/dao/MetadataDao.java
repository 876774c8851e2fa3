/*
 * Stands in for the host's kd.bos.metadata.dao.MetadataDao: the store of runtime form metadata. A
 * driver saves a form's metadata with save; its id is "<number>#<category>".
 */
package kd.bos.metadata.dao;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.metadata.form.FormMetadata;

public class MetadataDao {
    private static final Map<String, Object> METAS = new ConcurrentHashMap<>();

    private MetadataDao() {
    }

    public static void save(FormMetadata metadata) {
        METAS.put(getIdByNumber(metadata.getNumber(), MetaCategory.Form), metadata);
    }

    public static void reset() {
        METAS.clear();
    }

    public static String getIdByNumber(String number, MetaCategory category) {
        return number + "#" + category;
    }

    public static Object readRuntimeMeta(String id, MetaCategory category) {
        return METAS.get(id);
    }
}
