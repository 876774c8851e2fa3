/*
 * Stands in for the host's kd.hr.hbp.common.util.HRDynamicObjectUtils: copies the values of every
 * property the target's type declares from a source that holds it, id included, except those
 * ignored; entry rows are copied as new rows of the target's entry.
 */
package kd.hr.hbp.common.util;

import java.util.Collections;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.orm.ORM;

public class HRDynamicObjectUtils {
    private HRDynamicObjectUtils() {
    }

    public static void copy(DynamicObject source, DynamicObject target) {
        copy(source, target, Collections.emptySet());
    }

    public static void copy(DynamicObject source, DynamicObject target, Set<String> ignore) {
        for (IDataEntityProperty property : target.getDynamicObjectType().getProperties()) {
            String name = property.getName();
            if (ignore.contains(name) || !source.containsProperty(name)) {
                continue;
            }
            Object value = source.get(name);
            if (value instanceof DynamicObjectCollection) {
                DynamicObjectCollection rows = target.getDynamicObjectCollection(name);
                rows.clear();
                ((DynamicObjectCollection) value).forEach(row -> rows.add(ORM.copy(row)));
            } else {
                target.set(name, value);
            }
        }
    }
}
