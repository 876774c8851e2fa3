/*
 * Turns an entity's metadata into query text: the names of its properties joined by commas, fit
 * to select every field of the entity.
 */
package kd.sdk.hr.hspm.common.utils;

import java.util.stream.Collectors;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.EntityMetadataCache;

public class DynamicTransformUtil {

    public static String getDynamicPropString(String entityName) {
        return EntityMetadataCache.getDataEntityType(entityName).getProperties().stream()
                .map(IDataEntityProperty::getName).collect(Collectors.joining(","));
    }
}
