/* Stands in for the host's kd.hr.hbp.business.servicehelper.HREntityHelper: the fields of an entity, those of its entries included, by key. */
package kd.hr.hbp.business.servicehelper;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.property.EntryProp;

public class HREntityHelper {
    private HREntityHelper() {
    }

    public static Map<String, IDataEntityProperty> getAllFields(String entityName) {
        Map<String, IDataEntityProperty> fields = new LinkedHashMap<>();
        addFields(EntityMetadataCache.getDataEntityType(entityName), fields);
        return fields;
    }

    private static void addFields(DynamicObjectType type, Map<String, IDataEntityProperty> fields) {
        for (IDataEntityProperty property : type.getProperties()) {
            if (property instanceof EntryProp) {
                addFields(((EntryProp) property).getDynamicCollectionItemPropertyType(), fields);
            } else if (!"id".equals(property.getName())) {
                fields.put(property.getName(), property);
            }
        }
    }
}
