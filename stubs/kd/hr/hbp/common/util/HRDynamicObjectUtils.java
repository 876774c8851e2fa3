/* Stands in for the host's kd.hr.hbp.common.util.HRDynamicObjectUtils: copies the values of the target's properties that the source has, except those ignored. */
package kd.hr.hbp.common.util;

import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;

public class HRDynamicObjectUtils {
    private HRDynamicObjectUtils() {
    }

    public static void copy(DynamicObject source, DynamicObject target, Set<String> ignore) {
        for (IDataEntityProperty property : target.getDataEntityType().getProperties()) {
            String name = property.getName();
            if (!ignore.contains(name) && source.containsProperty(name)) {
                target.set(name, source.get(name));
            }
        }
    }
}
