/*
 * Stands in for the host's kd.bos.servicehelper.permission.PermissionServiceHelper: a user holds a
 * permission item on an entity of an app when the stand-in store has a perm_specificperm row
 * (user, app, entity, permitem) for it; a driver grants with grant.
 */
package kd.bos.servicehelper.permission;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;

public class PermissionServiceHelper {
    private static final String ENTITY = "perm_specificperm";

    private PermissionServiceHelper() {
    }

    public static void grant(long userId, String appId, String entityNum, String permItemId) {
        DynamicObject row = new DynamicObject(EntityMetadataCache.getDataEntityType(ENTITY));
        row.set("user", userId);
        row.set("app", appId);
        row.set("entity", entityNum);
        row.set("permitem", permItemId);
        ORM.save(row);
    }

    public static boolean hasSpecificPerm(long userId, String orgViewType, String appId, String entityNum, String permItemId) {
        return !ORM.select(ENTITY, new QFilter[] {new QFilter("user", "=", userId), new QFilter("app", "=", appId),
            new QFilter("entity", "=", entityNum), new QFilter("permitem", "=", permItemId)}, null).isEmpty();
    }
}
