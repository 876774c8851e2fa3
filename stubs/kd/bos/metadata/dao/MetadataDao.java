/* Stands in for the host's kd.bos.metadata.dao.MetadataDao: the ids of the design metadata that exist; a driver registers the forms there are. */
package kd.bos.metadata.dao;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.orm.ORM;

public class MetadataDao {
    private static final Map<String, String> IDS = new ConcurrentHashMap<>();

    private MetadataDao() {
    }

    public static String register(String number, MetaCategory category) {
        return IDS.computeIfAbsent(category + "/" + number, k -> String.valueOf(ORM.genLongId("bos_formmeta")));
    }

    public static void reset() {
        IDS.clear();
    }

    public static String getIdByNumber(String number, MetaCategory category) {
        return IDS.get(category + "/" + number);
    }
}
