/*
 * Rows for the hpfs tests: a row of a declared entity from name/value pairs, saved or not, and the
 * entity objects that change records and mappings reference by number.
 */
package kd.sdk.hr.hpfs;

import java.util.Date;
import java.util.GregorianCalendar;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.ORM;

public final class Fixtures {
    private Fixtures() {
    }

    public static DynamicObject row(String entity, Object... nameValues) {
        DynamicObject row = new DynamicObject(EntityMetadataCache.getDataEntityType(entity));
        for (int i = 0; i < nameValues.length; i += 2) {
            row.set((String) nameValues[i], nameValues[i + 1]);
        }
        return row;
    }

    public static DynamicObject save(String entity, Object... nameValues) {
        return ORM.save(row(entity, nameValues));
    }

    public static void entityObjects(String... numbers) {
        EntityMetadataCache.declare("bos_entityobject", "number");
        for (String number : numbers) {
            save("bos_entityobject", "id", number, "number", number);
        }
    }

    public static Date date(int year, int month, int day) {
        return new GregorianCalendar(year, month - 1, day).getTime();
    }
}
