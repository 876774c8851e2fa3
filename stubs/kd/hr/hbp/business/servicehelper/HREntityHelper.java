/* Stands in for the host's kd.hr.hbp.business.servicehelper.HREntityHelper: the fields of an entity type, by name. */
package kd.hr.hbp.business.servicehelper;

import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.EntityMetadataCache;

public class HREntityHelper {
    private HREntityHelper() {
    }

    public static Map<String, IDataEntityProperty> getAllFields(String entityNumber) {
        return EntityMetadataCache.getDataEntityType(entityNumber).getAllFields();
    }
}
