/* Stands in for the host's kd.bos.servicehelper.operation.SaveServiceHelper: saves rows into the stand-in store (ORM). */
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.ORM;

public class SaveServiceHelper {
    private SaveServiceHelper() {
    }

    public static void update(DynamicObject[] objects) {
        for (DynamicObject object : objects) {
            ORM.save(object);
        }
    }
}
