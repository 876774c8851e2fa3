/*
 * Queries of any entity by name: the rows matching filters (selectProps "" loads all fields), the
 * first such row, or one row by id; a save; and the common filters on versioned rows (current version,
 * valid data, effective business status).
 */
package kd.sdk.hr.hpfs.utils;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class RepositoryUtils {

    public static DynamicObject[] queryDynamicObjects(String entityNumber, String selectProps, QFilter... filters) {
        return new HRBaseServiceHelper(entityNumber).query(selectProps, filters);
    }

    public static DynamicObject queryDynamicObject(String entityNumber, String selectProps, QFilter filter) {
        return new HRBaseServiceHelper(entityNumber).queryOne(selectProps, filter);
    }

    public static void saveDynamicObjects(String entityNumber, List<DynamicObject> rows) {
        new HRBaseServiceHelper(entityNumber).save(rows.toArray(new DynamicObject[0]));
    }

    public static QFilter isCurrentVersion() {
        return new QFilter("iscurrentversion", "=", "1");
    }

    public static QFilter isDataStatus() {
        return new QFilter("datastatus", "=", "1");
    }

    public static QFilter isBusinessStatusEffect() {
        return new QFilter("businessstatus", "=", "1");
    }

    public static DynamicObject queryById(String entityNumber, Object id) {
        return new HRBaseServiceHelper(entityNumber).loadSingle(id);
    }
}
