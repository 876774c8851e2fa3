/*
 * Queries of any entity by name: the rows matching filters (selectProps "" loads all fields), the
 * first such row, or one row by id.
 */
package kd.sdk.hr.hpfs.utils;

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

    public static DynamicObject queryById(String entityNumber, Object id) {
        return new HRBaseServiceHelper(entityNumber).loadSingle(id);
    }
}
