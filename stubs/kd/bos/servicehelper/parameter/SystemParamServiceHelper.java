/*
 * Stands in for the host's kd.bos.servicehelper.parameter.SystemParamServiceHelper: app
 * parameters, kept in the stand-in store as rows of bos_appparam (app, org, key, value); a driver
 * sets one with setAppParameter. An unset parameter reads null.
 */
package kd.bos.servicehelper.parameter;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.param.AppParam;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;

public class SystemParamServiceHelper {
    private static final String ENTITY = "bos_appparam";

    private SystemParamServiceHelper() {
    }

    public static void setAppParameter(String appId, Long orgId, String key, Object value) {
        DynamicObject row = new DynamicObject(EntityMetadataCache.getDataEntityType(ENTITY));
        row.set("app", appId);
        row.set("org", orgId);
        row.set("key", key);
        row.set("value", value);
        ORM.save(row);
    }

    public static Object loadAppParameterFromCache(AppParam appParam, String key) {
        return loadAppParameterFromCache(appParam).get(key);
    }

    /** All parameters of the app and org, by key; a key set twice reads its latest value. */
    public static Map<String, Object> loadAppParameterFromCache(AppParam appParam) {
        Map<String, Object> params = new HashMap<>();
        ORM.select(ENTITY, new QFilter[] {new QFilter("app", "=", appParam.getAppId()),
            new QFilter("org", "=", appParam.getOrgId())}, null).forEach(row -> params.put(row.getString("key"), row.get("value")));
        return params;
    }
}
