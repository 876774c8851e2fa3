/*
 * The properties of an entity as one comma-separated text, ready to select.
 */
package kd.sdk.hr.hspm.common.utils;

import java.util.stream.Collectors;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.EntityMetadataCache;

public class DynamicTransformUtil {

    public static String getDynamicPropString(String entityNumber) {
        return EntityMetadataCache.getDataEntityType(entityNumber).getProperties().stream()
                .map(IDataEntityProperty::getName).collect(Collectors.joining(","));
    }
}
