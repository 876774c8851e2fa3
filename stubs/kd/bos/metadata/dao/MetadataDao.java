/*
 * Stands in for the host's kd.bos.metadata.dao.MetadataDao: the design metadata that exists. A
 * driver registers a form's number (register) or saves its runtime metadata (save); its id is
 * "<number>#<category>", and a number nobody registered has none.
 */
package kd.bos.metadata.dao;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.metadata.AbstractMetadata;
import kd.bos.metadata.form.FormMetadata;

public class MetadataDao {
    private static final Map<String, Object> METAS = new ConcurrentHashMap<>();

    private MetadataDao() {
    }

    public static String register(String number, MetaCategory category) {
        String id = number + "#" + category;
        METAS.putIfAbsent(id, id);
        return id;
    }

    public static void save(FormMetadata metadata) {
        METAS.put(register(metadata.getNumber(), MetaCategory.Form), metadata);
    }

    public static void reset() {
        METAS.clear();
    }

    public static String getIdByNumber(String number, MetaCategory category) {
        String id = number + "#" + category;
        return METAS.containsKey(id) ? id : null;
    }

    /** The saved runtime metadata; null for an id that was only registered. */
    public static AbstractMetadata readRuntimeMeta(String id, MetaCategory category) {
        Object meta = id == null ? null : METAS.get(id);
        return meta instanceof AbstractMetadata ? (AbstractMetadata) meta : null;
    }
}
